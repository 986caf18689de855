package com.bradatro.rxbus;

/**
 * One event on the {@link RxBus}: the code it was posted under and its payload.
 */
public class Events<T> {
    final int code;
    public final T content;

    Events(int code, T content) {
        this.code = code;
        this.content = content;
    }
}

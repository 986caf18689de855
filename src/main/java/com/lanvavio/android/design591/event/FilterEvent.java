/*
 * Holds a single text string, set once at construction and read back through getText.
 */
package com.lanvavio.android.design591.event;

public class FilterEvent {

    private String text;

    public FilterEvent(String msg) {
        text = msg;
    }

    public String getText() {
        return text;
    }
}

/*
 * Callback pair for a request: the parsed result on success, a status code on failure.
 */
package com.lanvavio.android.design591.comm;

public interface OnHttpListener<T> {
    void onSuccess(T data);

    void onError(int statusCode);
}

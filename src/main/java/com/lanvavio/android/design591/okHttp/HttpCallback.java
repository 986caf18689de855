/*
 * Abstract string-response callback that the HttpUtils request methods accept, so every subclass
 * must supply both error and response handling.
 */
package com.lanvavio.android.design591.okHttp;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class HttpCallback extends StringCallback {
    @Override
    public abstract void onError(Call call, Exception e, int id);

    @Override
    public abstract void onResponse(String response, int id);
}

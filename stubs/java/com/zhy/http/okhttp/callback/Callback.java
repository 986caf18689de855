// Stands in for okhttputils' Callback base (com.zhy:okhttputils, not served): turns an OkHttp response into a
// result on the calling thread (parseNetworkResponse), which OkHttpUtils then hands to onResponse on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

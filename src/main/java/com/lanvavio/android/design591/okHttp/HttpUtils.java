/*
 * Static helpers that send OkHttp requests through the OkHttpUtils builder, attach app-wide
 * headers and pass string responses through a shared wrapper. URLs are formed by prefixing a
 * relative path with one of two base URL families, chosen by MyApplication.environment. Every
 * request is tagged with the calling Context. String requests hand the caller's HttpCallback to
 * wrapCallback, which diverts maintenance responses before the caller sees them. File and bitmap
 * requests take a full URL and their own callback types, so they skip both the base prefix and the
 * maintenance check.
 */
package com.lanvavio.android.design591.okHttp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavio.android.design591.MyApplication;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.comm.UUIDUtil;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.entry.MaintenanceBean;
import com.lanvavio.android.design591.entry.UserBean;
import com.lanvavio.android.design591.page.MaintenanceActivity;
import com.bradatro.utils.AppUtils;
import com.google.gson.JsonParseException;
import com.google.gson.internal.bind.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * [网络请求]
 */
public class HttpUtils {
    /**
     * Prefixes the path with the API base URL for environment 1, 2 or 3. Any other value falls
     * back to the same base as case 1. Used by post, postWithParams and postShortTimeout.
     */
    public static String buildUrl(String url) {
        switch (MyApplication.environment) {
            case 1: return Config.apiBaseUrl + url;
            case 2: return Config.apiDebugBaseUrl + url;
            case 3: return Config.apiDevBaseUrl + url;
        }
        return Config.apiBaseUrl + url;
    }
    /**
     * Same selection as buildUrl but over the root URL family. Used by getRequest, getWithParams
     * and postAlt.
     */
    public static String buildAltUrl(String url) {
        switch (MyApplication.environment) {
            case 1: return Config.apiRootUrl + url;
            case 2: return Config.apiDebugRootUrl + url;
            case 3: return Config.apiDevRootUrl + url;
        }
        return Config.apiRootUrl + url;
    }

    /**
     * Produces space-separated name/value tokens such as "version/<name> version_code/<code>
     * clients/android imei/<id> model/<model> system/<release>". The device id comes from
     * UUIDUtil.getInstance(context) here, whereas buildHeaders reads the static field.
     */
    public static String buildUserAgent(Context context) {
        StringBuffer userAgent = new StringBuffer();
        userAgent.append("version/");
        userAgent.append(AppUtils.getVersionName());
        userAgent.append(" version_code/");
        userAgent.append(AppUtils.getVersionCode());
        userAgent.append(" clients/android");
        userAgent.append(" imei/");
        userAgent.append(UUIDUtil.getInstance(context).getDeviceId());
        userAgent.append(" model/");
        userAgent.append(Build.MODEL);
        userAgent.append(" system/");
        userAgent.append(Build.VERSION.RELEASE);
        return userAgent.toString();
    }

    /**
     * Builds a fresh map on every call. CommWebViewActivity also uses it for its WebView user
     * agent. The time entry is the current epoch milliseconds, so no two calls are meant to match.
     */
    public static HashMap<String, String> buildHeaders(Context context) {
        String version = AppUtils.getVersionName();
        // This static field is read directly. While it is null the imei header is left out, even
        // though the User-Agent still carries an id fetched through getInstance.
        String uuid = UUIDUtil.deviceId;
        String time = String.valueOf(System.currentTimeMillis());
        String userAgent = buildUserAgent(context);
        HashMap<String, String> headers = new HashMap<>();
        // String concatenation turns a null version into the text "null" instead of dropping the
        // header.
        headers.put("version", "" + version);
        if (uuid != null) {
            headers.put("imei", "" + uuid);
        }
        headers.put("time", "" + time);
        headers.put("User-Agent", "" + userAgent);
        // The dev cookie is sent only when environment is 3 and a local IP string is set.
        if(!TextUtils.isEmpty(MyApplication.locationIp) && MyApplication.environment == 3) {
            headers.put("Cookie", "dev=" + MyApplication.locationIp);
        }
        UserBean user = UserInfo.getInstance().user;
        // The bearer token is added whenever UserInfo holds a user object. Without one, the
        // request goes out with no Authorization header.
        if (user != null) {
            headers.put("Authorization", "Bearer " + user.data.access_token);
        }
        return headers;
    }

    /**
     * Adapts an HttpCallback into the library's StringCallback. Errors are logged and forwarded
     * unchanged. Responses are first parsed as MaintenanceBean so that a 503 status can be caught.
     */
    private static StringCallback wrapCallback(final Context context, final HttpCallback callback) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.e("HttpUtil", "onError: " + e.toString());
                callback.onError(call, e, i);
            }

            @Override
            public void onResponse(String response, int i) {
                Log.d("HttpUtil", "onResponse: " + response);
                MaintenanceBean maintenanceBean = null;
                try {
                    // A body that fails JSON parsing is logged and then treated as an ordinary
                    // response, because maintenanceBean stays null.
                    maintenanceBean = GsonUtils.buildGson().fromJson(response, MaintenanceBean.class);
                } catch (JsonParseException e) {
                    Log.e("HttpUtil", "onResponse parse: " + e.toString());
                }
                // A body status of 503 opens MaintenanceActivity with the raw response. In that
                // case the caller gets neither onResponse nor onError, so anything it is waiting
                // to close, such as a loading dialog, gets no signal.
                if (maintenanceBean != null && maintenanceBean.status == 503) {
                    Intent intent = new Intent(context, MaintenanceActivity.class);
                    // NEW_TASK is needed because the context may not be an Activity, and Android
                    // will not start an activity from such a context without this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("response", response);
                    context.startActivity(intent);
                } else {
                    callback.onResponse(response, i);
                }

            }
        };
    }

    /**
     * GET against the root URL family with 10-second connect, read and write timeouts. The
     * caller's context is set as the request tag.
     */
    public static void getRequest(Context context, String path, HttpCallback callback) {
        OkHttpUtils.get().tag(context).url(HttpUtils.buildAltUrl(path)).headers(buildHeaders(context)).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(wrapCallback(context, callback));
    }

    /**
     * The path is used as given, with no base prefix. The FileCallBack receives the result
     * directly, without the maintenance check.
     */
    public static void downloadFile(Context context, String path, FileCallBack fileCallBack) {
        OkHttpUtils.get().tag(context).url(path).headers(buildHeaders(context)).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(fileCallBack);
    }

    /**
     * Same pattern as downloadFile, but the body is decoded as a Bitmap. The string tag is set on
     * the builder after the context tag.
     */
    public static void loadBitmap(Context context, String path, String tag, BitmapCallback bitmapCallback) {
        OkHttpUtils.get().tag(context).url(path).tag(tag).headers(buildHeaders(context)).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(bitmapCallback);
    }

    public static void getWithParams(Context context, String path, HashMap<String, String> params, HttpCallback callback) {
        // The params map is handed to the GET builder, which adds it to the URL as a query string.
        OkHttpUtils.get().tag(context).url(HttpUtils.buildAltUrl(path)).headers(buildHeaders(context)).params(params).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(wrapCallback(context, callback));
    }

    public static void post(Context context, String path, HttpCallback callback) {
        // POST to the API base family with no form fields.
        OkHttpUtils.post().tag(context).url(HttpUtils.buildUrl(path)).headers(buildHeaders(context)).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(wrapCallback(context, callback));
    }

    public static void postAlt(Context context, String path, HttpCallback callback) {
        // Differs from post only in using the root URL family.
        OkHttpUtils.post().tag(context).url(HttpUtils.buildAltUrl(path)).headers(buildHeaders(context)).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(wrapCallback(context, callback));
    }

    public static void postWithParams(Context context, String path, HashMap<String, String> params, HttpCallback callback) {
        // POST to the API base family with params sent as form fields. RoleActivity and
        // StartActivity submit through this method.
        OkHttpUtils.post().tag(context).url(HttpUtils.buildUrl(path)).params(params).headers(buildHeaders(context)).build()
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(wrapCallback(context, callback));
    }

    public static void postShortTimeout(Context context, String path, HttpCallback callback) {
        // Same as post but with 5-second timeouts, so a slow server reaches onError sooner.
        OkHttpUtils.post().tag(context).url(HttpUtils.buildUrl(path)).headers(buildHeaders(context)).build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(wrapCallback(context, callback));
    }


}

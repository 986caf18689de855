/*
 * Keeps one shared copy of the album list, fetched by a POST to Config.getSimpleAlbumPath with a
 * page size of 100. The response is parsed with Gson into the public album field. The optional
 * AlBumBack callback fires only when the parsed status is 200.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;

import com.lanvavio.android.design591.entry.SimpleAlbum;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.T;
import com.google.gson.internal.bind.GsonUtils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Process-wide holder of the album list last fetched from Config.getSimpleAlbumPath.
 */
public class AlBumUtils {
    /**
     * Created lazily with double-checked locking in getInstance.
     */
    private static AlBumUtils instance;
    /**
     * Overwritten on every response before the status is checked, so it can hold a failed reply.
     * It stays null until the first response arrives.
     */
    public SimpleAlbum album;
    private AlBumUtils() {
    }

    public static AlBumUtils getInstance() {
        if (instance == null) {
            synchronized (AlBumUtils.class) {
                if (instance == null) {
                    instance = new AlBumUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Fire-and-forget load: with no callback, failures show no toast.
     */
    public void loadAlbum(Context context) {
        loadAlbumWithCallback(context, null);
    }

    public void loadAlbumWithCallback(Context context, AlBumBack callback) {
        String zhubiUrl = Config.getSimpleAlbumPath;
        HashMap<String, String> params = new HashMap<>();
        // Asks for up to 100 albums in one request.
        params.put("pagesize","100");
        HttpUtils.postWithParams(context, zhubiUrl, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The slow-network toast is shown only when a callback was passed, so background
                // loads fail silently.
                if (callback != null)
                    T.showShort(context,"網絡緩慢");
            }

            @Override
            public void onResponse(String response, int id) {
            album = GsonUtils.buildGson().fromJson(response, SimpleAlbum.class);
            // The callback is called only for status 200.
            if (album.status == 200)
            if (callback != null)
                callback.onAlbumLoaded();
            }
        });




    }


    public interface AlBumBack {
        void onAlbumLoaded();
    }
}

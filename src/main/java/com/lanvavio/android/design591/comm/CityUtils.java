/*
 * Keeps the shared city and area list in a static field, filled first from a cached JSON copy and
 * then from the server. loadCities parses the cache and calls back at once if it holds any cities,
 * then always calls fetchCities, which refreshes the list and the cache on a 200 response. A
 * caller's callback can therefore run twice: once from the cache and once from the network.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavio.android.design591.entry.ChooseBean;
import com.lanvavio.android.design591.entry.CityBean;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.SPUtils;
import com.google.gson.internal.bind.GsonUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class CityUtils {
    /**
     * Shared and mutable: it is cleared and refilled only when a non-empty list arrives, so
     * callers see the last good data.
     */
    public static ArrayList<ChooseBean> cities=new ArrayList<>();

    public static void loadCities(Context context, CallBack callback) {
        // The cache holds the raw server response saved by saveCityData, so it parses as the same
        // CityBean.
        String json = (String) SPUtils.get(context, "citydata", "");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<ChooseBean> citybeans = GsonUtils.buildGson().fromJson(json, CityBean.class).data;
            // An empty cached list leaves cities as it was and skips the early callback.
            if (!citybeans.isEmpty()) {
                cities.clear();
                cities.addAll(citybeans);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
        // Runs even after a cache hit, so the cache is refreshed on every load.
        fetchCities(context, callback);
    }

    public static void saveCityData(Context context, String json) {
        if (!TextUtils.isEmpty(json)) {
            // Empty strings are not stored, so a blank response cannot replace a good cache.
            SPUtils.put(context, "citydata", json);
        }
    }

    public static void fetchCities(Context context, CallBack callback) {
        HttpUtils.post(context, Config.companyAreaPath, new HttpCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("citydata", "城市地区获取失败");
            }

            @Override
            public void onResponse(String response, int id) {
                CityBean cityBean = GsonUtils.buildGson().fromJson(response, CityBean.class);
                // Non-200 replies change nothing and trigger no callback.
                if (cityBean.status == 200) {
                    ArrayList<ChooseBean> citybeans = cityBean.data;
                    // An empty list keeps the previous cities, but the response is still cached
                    // and the callback still runs. The next loadCities then finds an empty cache
                    // list and waits for the network.
                    if (!citybeans.isEmpty()) {
                        cities.clear();
                        cities.addAll(citybeans);
                    }
                    saveCityData(context, response);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    public interface CallBack {
        void onComplete();
    }

}

/*
 * Wraps the base library's GET and POST helpers so each returns the base helper's response text
 * unchanged. When the SYS_IS_DEBUG constant is set or the application reports an HTTP-debug
 * device, it also posts a record of the request and its response to a fixed reporting endpoint.
 * Both methods fetch first and report second, so the record carries the result actually returned.
 * An IOException from the report is printed and does not reach the caller.
 */
package com.lanvavio.android.design591.util;

import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * [HttpUtils]
 * Custom HttpUtils extend {@link com.lanvavio.android.baselib.util.HttpUtils}
 * 
 */
public class HttpUtils extends com.lanvavio.android.baselib.util.HttpUtils {
    /**
     * 用来记录http请求情况，用于请求是否通畅
     * send to desktop server
     *
     * @param orgUrl
     * @return
     */
    public static String GetContentFromUrl(String orgUrl) {
        // Fetched before any reporting, so the value returned is the same whether or not a report
        // is sent.
        String result = com.lanvavio.android.baselib.util.HttpUtils.GetContentFromUrl(orgUrl);
        BaseDesignApplication mApp = BaseDesignApplication.getDesignApplication();

        // Either flag alone enables the report. With both false, the method only passes the result
        // through.
        if (Constants.SYS_IS_DEBUG || mApp.isHttpCfgDebugDevice()) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("module", "android");
                map.put("action", "appHttp");
                map.put("appId", InfoUtils.getInstance().getAppId());
                // Each value is URL-encoded here before the map is handed to doPost.
                map.put("url", URLEncoder.encode(orgUrl));
                map.put("result", URLEncoder.encode(result));
                com.lanvavio.android.baselib.util.HttpUtils.doPost("http://www.design-site.example/api.php", map);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 用来记录http请求情况，用于请求是否通畅
     * send to desktop server
     *
     * @param url
     * @param params
     * @return
     */
    public static String GetContentFromPostParams(String url, Map<String, String> params) {
        String result = com.lanvavio.android.baselib.util.HttpUtils.GetContentFromPostParams(url, params);
        BaseDesignApplication mApp = BaseDesignApplication.getDesignApplication();

        if (Constants.SYS_IS_DEBUG || mApp.isHttpCfgDebugDevice()) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("module", "android");
                map.put("action", "appHttp");
                map.put("appId", InfoUtils.getInstance().getAppId());
                // The reported url joins the address and the map's toString form. For example,
                // address "a" with params {k=v} gives "a? {k=v}", which is then encoded.
                map.put("url", URLEncoder.encode(url + "? " + params.toString()));
                map.put("result", URLEncoder.encode(result));
                com.lanvavio.android.baselib.util.HttpUtils.doPost("http://www.design-site.example/api.php", map);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

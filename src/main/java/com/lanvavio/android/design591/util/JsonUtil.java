package com.lanvavio.android.design591.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [Json Utils for App]
 * 
 * 
 */
public class JsonUtil {

    /**
     * 返回指定KEY的VALUE值
     * 
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getValueByKey(JSONObject jsonObject, String key) {
        // Returns null when the key is absent; the JSONException is only printed.
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}

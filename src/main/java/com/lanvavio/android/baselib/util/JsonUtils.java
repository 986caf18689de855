/*
 * Converts a JSON response text into plain Java maps and lists. mapperJson reads the top-level
 * "status" and "update" strings and the "data" field, which must itself hold a JSON object.
 * JSONObjectParser and JSONArrayParser then call each other recursively, so nested objects become
 * HashMaps and nested arrays become Lists. Strings, numbers, booleans and JSONObject.NULL are kept
 * as the values org.json returns, and parse errors are printed rather than thrown.
 */
package com.lanvavio.android.baselib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 解析Json数据
     *
     * @param json
     * @return HashMap数据内容
     */
    public static HashMap<String, Object> mapperJson(String json) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // The literal text "null" is treated like a missing body, so null, "" and "null" all give
        // a null result rather than an empty map.
        if (json != null && !json.equals("") && !json.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.optString("status");
                String update = jsonObject.optString("update");
                String datas = jsonObject.optString("data");
                // When "data" is absent, optString yields "" and this constructor throws. Because
                // the puts come after it, the caught exception leaves an empty map, not a partial
                // one.
                JSONObject jsonObject2 = new JSONObject(datas);

                result.put("status", status);
                result.put("update", update);
                result.put("data", JSONObjectParser(jsonObject2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            result = null;
        }

        return result;
    }

    /*
     * Starting JSONObject Parser
	 */
    private static HashMap<String, Object> JSONObjectParser(
            JSONObject jsonObject) {
        JSONArray nameArray = jsonObject.names();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // names() is null for an empty object, so {} becomes an empty map instead of failing.
        int length = nameArray == null ? 0 : nameArray.length();
        for (int i = 0; i < length; i++) {
            try {
                String key = (String) nameArray.get(i);
                Object value = null;
                value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    map.put(key, JSONObjectParser((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    map.put(key, JSONArrayParser((JSONArray) value));
                } else {
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /* 
     * Starting JSONArray Parser
     */
    private static List<Object> JSONArrayParser(JSONArray jsonArray) {
        List<Object> list = new ArrayList<Object>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    list.add(JSONObjectParser((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    list.add(JSONArrayParser((JSONArray) value));
                } else {
                    list.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}

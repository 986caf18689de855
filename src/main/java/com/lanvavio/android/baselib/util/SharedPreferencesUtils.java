/*
 * Thin wrapper over a private SharedPreferences file, "preferences" unless another name is given,
 * with one editor per instance. set only stages a string, and nothing persists until save commits
 * the staged edits.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Title: SharedPreferencesUtils
 * Description: SharedPreference工具类
 */
public class SharedPreferencesUtils {
    public static final String DEFAULT_NAME = "preferences";
    private SharedPreferences sp = null; // data
    private SharedPreferences.Editor editor = null; // edit

    public SharedPreferencesUtils(Context context) {
        init(context, DEFAULT_NAME);
    }

    public SharedPreferencesUtils(Context context, String name) {
        init(context, name);
    }

    private void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String get(String key, String defaultvalue) {
        if (sp == null) {
            return "";
        }
        // Returns defaultvalue when the key was never saved.
        return sp.getString(key, defaultvalue);
    }

    public void set(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    public void save() {
        if (editor != null) {
            // commit writes synchronously and blocks until the edits are stored.
            editor.commit();
        }
    }
}

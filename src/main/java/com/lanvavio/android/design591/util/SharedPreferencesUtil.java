package com.lanvavio.android.design591.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * [SharedPreferences utils]
 * 
 */
public class SharedPreferencesUtil {
    private SharedPreferences sharedPref;
    /**
     * One editor is created in the constructor and shared by every setter, remove and clear.
     */
    private SharedPreferences.Editor editor;
    private static final int DEFAULT_CODE = -1;

    /**
     * init sharedPreferences
     * 
     * @param fileName
     * @param context
     */
    public SharedPreferencesUtil(String fileName, Context context) {
        sharedPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    /**
     * set int
     * 
     * @param key
     * @param value can not be null
     */
    public void setInt(String key, int value) {
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.putInt(key, value);
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }

    /**
     * get int
     * 
     * @param key
     * @return if not exists ,will return -1
     */
    public int getInt(String key) {
        // A missing key gives -1, so a stored -1 cannot be told apart from an absent key.
        if (sharedPref.contains(key)) {
            // A key stored with another type makes the platform getter throw ClassCastException.
            return sharedPref.getInt(key, -1);
        } else {
            return DEFAULT_CODE;
        }

    }

    /**
     * set float
     * 
     * @param key
     * @param value
     */
    public void setFloat(String key, float value) {
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * get float
     * 
     * @param key
     * @return if not exits will return -1
     */
    public float getFloat(String key) {
        if (sharedPref.contains(key)) {
            // A missing key gives -1.0f, which is the same as a stored -1.0f.
            return sharedPref.getFloat(key, -1);
        } else {
            return DEFAULT_CODE;
        }
    }

    /**
     * set boolean
     * 
     * @param key
     * @param value can not be null
     */
    public void setBoolean(String key, boolean value) {
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * get boolean
     * 
     * @param key
     * @return if not exist ,return default value :false
     */
    public boolean getBoolean(String key) {
        if (sharedPref.contains(key)) {
            // A missing key gives false, which is the same as a stored false.
            return sharedPref.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * set long
     * 
     * @param key
     * @param value can not be null
     */
    public void setLong(String key, long value) {
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * get long
     * 
     * @param key
     * @return if not exist, return default value:-1
     */
    public long getLong(String key) {
        // A missing key gives -1L, which is the same as a stored -1.
        if (sharedPref.contains(key)) {
            return sharedPref.getLong(key, -1);
        } else {
            return DEFAULT_CODE;
        }

    }

    /**
     * set String
     * 
     * @param key
     * @param value can not be null
     */
    public void setString(String key, String value) {
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * get String
     * 
     * @param key
     * @return if not exist , will return default String :"null"
     */
    public String getString(String key) {
        if (sharedPref.contains(key)) {
            // A missing key gives the four-character string "null", not a null reference.
            return sharedPref.getString(key, "null");
        } else {

            return "null";
        }
    }

    /**
     * get all
     * 
     * @return
     */
    public Map<String, ?> getAll() {
        return sharedPref.getAll();
    }

    /**
     * remove value
     * 
     * @param key
     */
    public void remove(String key) {
        // Nothing is written when the key is absent.
        if (sharedPref.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * clear shared preferences
     */
    public void clear() {
        if (editor != null) {
            // Removes every key in this preferences file, not only those written through this
            // class.
            editor.clear();
            editor.commit();
        }
    }

}

package com.google.gson.internal.bind;

import com.google.gson.Gson;

/**
 * The app's shared Gson (a project class placed in Gson's package by its callers' imports).
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson buildGson() {
        return GSON;
    }
}

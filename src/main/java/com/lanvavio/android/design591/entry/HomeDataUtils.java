/*
 * Keeps one process-wide HomeDataUtils, built on the first getInstance call. Its public hashMap
 * holds HomeData by String key, and any caller can read or change it.
 */
package com.lanvavio.android.design591.entry;

import java.util.HashMap;

public class HomeDataUtils {
    private static HomeDataUtils homeDataUtils;
    public HashMap<String, HomeData> hashMap = new HashMap<>();

    public static HomeDataUtils getInstance() {
        if (homeDataUtils == null) {
            synchronized (HomeDataUtils.class) {
                if (homeDataUtils == null)
                    homeDataUtils = new HomeDataUtils();
            }
        }
        return homeDataUtils;
    }
}

package com.bradatro.utils;

import com.lanvavio.android.design591.MyApplication;

/**
 * Network state, read through the application context.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        return com.lanvavio.android.baselib.util.NetworkUtils.isNetworkConnected(MyApplication.getInstance());
    }
}

package com.lanvavio.android.design591;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

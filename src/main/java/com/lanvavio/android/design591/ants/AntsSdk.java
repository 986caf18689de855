/*
 * Records user behaviour events. initialize must run first, because it stores the Context that
 * every upload uses, and it then logs an app-open event. onEvent stamps each event with the
 * current epoch milliseconds and sends it through AntsUtils.upSingleLoad.
 */
package com.lanvavio.android.design591.ants;

import android.content.Context;

/**
 * 收集用户行为事件并上传
 */
public class AntsSdk {
    private static Context mContext;

    public static void initialize(Context context) {
        mContext = context;
        onEvent("打开APP", "", "自动打开");
    }


    public static void onEvent(String screen_class, String screen_id, String event) {
        UpEntry entry = new UpEntry();
        entry.screen_class = screen_class;
        entry.screen_id = screen_id;
        entry.event = event;
        entry.time = System.currentTimeMillis() + "";
        AntsUtils.upSingleLoad(mContext, entry);

        System.out.println("ants " + screen_class + " " + screen_id + " " + event);
    }
}

/*
 * Keeps a per-app first-launch flag in private shared preferences: isFirstLaunch reads true until
 * markFirstLaunchDone stores false. Both methods build the same file name, a prefix from Utility
 * plus a fixed suffix.
 */
package com.evrerio.ats;

import android.content.Context;
import android.content.SharedPreferences;

import vpadn.Utility;

class StorageSharedPreference {

    static void markFirstLaunchDone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                getPreferenceName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("appFirstLaunch", false);
        // commit writes synchronously, so a later isFirstLaunch call sees false.
        editor.commit();
    }

    static boolean isFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                getPreferenceName(context), Context.MODE_PRIVATE);

        return sp.getBoolean("appFirstLaunch", true);
    }

    private static String getPreferenceName(Context context) {
		return Utility.getPreferencePrefix(context) + "vponAts";
    }
}

/*
 * Asks the launcher, through a broadcast, for a home-screen shortcut to the app's launch intent,
 * and records in the "desktop" preferences that the request went out.
 */
package com.lanvavio.android.design591.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The app's shortcut on the home screen.
 */
public class DesktopUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/** Asks the launcher, once per install, for a shortcut that starts the app. */
	public static void createDeskShortCut(Context context, int iconRes, String name) {
		SharedPreferences prefs = context.getSharedPreferences("desktop", Context.MODE_PRIVATE);
		// The flag records only that the broadcast was sent, not that the launcher added a
		// shortcut, so the request is never repeated.
		if (prefs.getBoolean("shortcut_created", false)) {
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launch intent there is nothing for a shortcut to start, so nothing is sent and
		// nothing is recorded.
		if (launch == null) {
			return;
		}
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
		prefs.edit().putBoolean("shortcut_created", true).apply();
	}
}

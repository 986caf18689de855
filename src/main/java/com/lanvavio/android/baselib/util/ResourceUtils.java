package com.lanvavio.android.baselib.util;

import android.content.Context;

public class ResourceUtils {

	/** Id of the app resource of that type and name, 0 when there is none. */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

package com.lanvavio.android.baselib.util;

import android.util.Base64;

public class Base64Utils {

	/** Base64 text of the bytes, on one line. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

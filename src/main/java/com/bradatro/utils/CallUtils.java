package com.bradatro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls: opens the dialer with the number filled in.
 */
public class CallUtils {

    public static void call(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }
}

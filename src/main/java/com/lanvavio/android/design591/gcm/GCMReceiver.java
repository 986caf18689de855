/*
 * Routes GCM broadcasts to GCMIntentService by fully qualified name; renaming that class requires
 * changing this string.
 */
package com.lanvavio.android.design591.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.lanvavio.android.design591.gcm.GCMIntentService";
    }
}

// Stands in for Facebook SDK 3's com.facebook.AppEventsLogger (facebook-android-sdk 3.x cannot share the class
// path with the served SDK 4.38.1, whose logger lives in com.facebook.appevents): app-event logging is not
// rebuilt; activateApp records nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }
}

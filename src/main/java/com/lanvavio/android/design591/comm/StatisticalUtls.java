/*
 * Logs a Firebase Analytics event named eventName, carrying value under the standard TAX parameter
 * key, with a fresh Bundle built on each call.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class StatisticalUtls {
    public static void logEvent(Context context,String eventName, String value){
        Bundle itemBundle = new Bundle();
        itemBundle.putString(FirebaseAnalytics.Param.TAX, value);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(eventName,itemBundle);
    }


}

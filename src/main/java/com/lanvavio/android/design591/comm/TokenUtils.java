/*
 * Caches the push token in preferences under "pushToken". getPushToken returns the cached value
 * or, when it is empty, asks FirebaseInstanceId and saves the result. savePushToken refuses empty
 * tokens, so an unavailable token is never cached and the next call asks Firebase again.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.utils.SPUtils;
import com.google.firebase.iid.FirebaseInstanceId;

public class TokenUtils {
    public static String getPushToken(final Context mContext) {
        String mPushToken = (String) SPUtils.get(mContext,"pushToken","");
        if (TextUtils.isEmpty(mPushToken)) {
            mPushToken = FirebaseInstanceId.getInstance().getToken();
            savePushToken(mContext,mPushToken);
        }
        return mPushToken;
    }

    public static void savePushToken(final Context mContext, String mPushToken) {
        if (!TextUtils.isEmpty(mPushToken)) {
            SPUtils.put(mContext,"pushToken",mPushToken);
        } else {
            Log.e("TOKEN","推送token 为空");
        }
    }
}

/*
 * Receives Firebase token refreshes and stores each new token in the private "file_regid"
 * preferences, where PushIntentModule polls for it.
 */
package com.lanvavio.android.design591.push;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //重新生成註冊權杖時執行的動作。
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String regid){
        if (!regid.isEmpty()) {
            SharedPreferences sharedPreferences = getSharedPreferences("file_regid", Activity.MODE_PRIVATE); //規定檔名
            String savePrefFilter = sharedPreferences.getString("regid", null);
            // Writes only when the token differs from the stored one, and marks it with
            // regid_isPass true, which PushIntentModule passes to JavaScript with the token.
            if (savePrefFilter == null || !savePrefFilter.equals(regid)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("regid", regid);
                editor.putBoolean("regid_isPass", true);
                // commit writes synchronously, so the next poll sees the new token.
                editor.commit();
                Log.d("MyFirebaseIIDService", "Refreshed token: ok");
            }
        }

    }
}

/*
 * Whenever Firebase reports a refreshed instance ID token, reads the current token and passes it,
 * with the application context, to TokenUploader for upload.
 */
package com.lanvavio.android.design591.firebase

import com.lanvavio.android.design591.utils.TokenUploader
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        // 取得 token
        val refreshedToken = FirebaseInstanceId.getInstance().token;

        // 上傳 token
        TokenUploader.uploadToken(applicationContext, refreshedToken);
    }
}

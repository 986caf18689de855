/*
 * Revokes the app's Facebook or Google authorisation for the current user. After a successful
 * revoke, each function logs the revoke to the server with action "cancel", posts event 31 with an
 * empty payload on RxBus, and shows a toast. Facebook decides between success and failure from the
 * Graph response error. The Google function runs the same success steps whenever its task
 * completes.
 */
package com.lanvavio.android.design591.firebase

import android.content.Context
import android.util.Log

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import okhttp3.Call

/**
 * 撤销各方登录方式的授权 解除绑定关系 谷歌和facebook登录使用
 */
fun revokeFacebookLogin(context: Context) {
    // With no Facebook access token there is nothing to revoke, so the function returns without a
    // toast, an event or a server log.
    if (AccessToken.getCurrentAccessToken() == null) {
        return
    }
    // A DELETE on /me/permissions removes every permission granted to the app. It runs
    // asynchronously, and the callback picks the toast text based on whether the response carries
    // an error.
    GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions",
            null, HttpMethod.DELETE, object : GraphRequest.Callback {
        override fun onCompleted(graphResponse: GraphResponse) {
            Log.e("RevokingLogin", "revokingLoginFromFaceBook$graphResponse")
            val message: String?
            if (graphResponse.error == null) {
                uploadRevokeLog(context, "facebook")
                RxBus.getInstance().post(31, "")
                message = "解除綁定成功"
            } else
                message = "解除綁定失敗"
            T.showShort(context, message?:"")
        }
    }).executeAsync()
}

fun revokeGoogleLogin(context: Context) {
    val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
            .requestServerAuthCode(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
    // revokeAccess removes the app's access to the Google account, which goes beyond signing the
    // user out.
    val googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions)
    googleSignInClient.revokeAccess().addOnCompleteListener(object : OnCompleteListener<Void>{
        override fun onComplete(task: Task<Void>) {
            uploadRevokeLog(context, "google")
            RxBus.getInstance().post(31, "")
            T.showShort(context, "解除綁定成功")
        }

    })

}

/**
 * Sends the provider name and action "cancel" to Config.permissionRecordPath. Success and failure
 * are only logged, and nothing is retried.
 */
private fun uploadRevokeLog(context: Context, type: String) {

    val params = HashMap<String, String>()
    params["type"] = type
    params["action"] = "cancel"
    HttpUtils.postWithParams(context, Config.permissionRecordPath, params, object : HttpCallback() {
        override fun onResponse(response: String, id: Int) {
            Log.d("revokeAction","上传取消授权log成功$response")
        }

        override fun onError(call: Call, e: Exception, id: Int) {
            Log.e("revokeAction","上传取消授权log失败")
        }

    })

}

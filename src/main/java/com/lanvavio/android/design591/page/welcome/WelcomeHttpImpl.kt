/*
 * Sends the welcome screen's two POST requests and reports each outcome to an OnHttpListener.
 * updateToken posts the stored refresh token with holdLogin set to forever, and reports success
 * only when the parsed status is 200. loadData parses the start-page response into a WelcomeBean.
 * Error code 0 means the request failed, and 1 means a non-200 status.
 */
package com.lanvavio.android.design591.page.welcome

import android.content.Context

import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.entry.WelcomeBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.google.gson.internal.bind.GsonUtils

import okhttp3.Call

class WelcomeHttpImpl : WelcomeHttp {

    override fun updateToken(context: Context, onHttpListener: OnHttpListener<String>) {
        val apiPath = Config.refreshTokenPath
        val params = HashMap<String, String>()
        params["holdLogin"] = "forever"
        // The user and its data must already be loaded in UserInfo before this call.
        params["refresh_token"] = UserInfo.getInstance().user.data.refresh_token
        HttpUtils.postWithParams(context, apiPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                onHttpListener.onError(0)
            }

            override fun onResponse(response: String, i: Int) {
                val resultBean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                if (resultBean.status == 200) {
                    // The body is parsed only to check the status, so callers get the raw string
                    // and must parse it again.
                    onHttpListener.onSuccess(response)
                } else {
                    onHttpListener.onError(1)
                }
            }
        })
    }

    override fun loadData(context: Context, listener: OnHttpListener<WelcomeBean>?) {
        HttpUtils.post(context, Config.worksStartPagePath, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                if (listener != null) {
                    listener.onError(0)
                }
            }

            // No status check happens here, so a non-200 body still reaches onSuccess.
            override fun onResponse(response: String, i: Int) {
                val welcomeBean = GsonUtils.buildGson().fromJson(response, WelcomeBean::class.java)
                if (listener != null) {
                    listener.onSuccess(welcomeBean)
                }
            }
        })
    }
}

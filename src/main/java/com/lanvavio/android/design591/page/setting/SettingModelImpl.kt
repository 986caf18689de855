/*
 * Asks the server whether push is enabled for a device: it posts the registration id as reg_id to
 * Config.isOpenPushPath and hands the parsed reply to the listener.
 */
package com.lanvavio.android.design591.page.setting

import android.content.Context
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.entry.PushOpenBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.google.gson.internal.bind.GsonUtils
import okhttp3.Call

class SettingModelImpl : SettingModel<PushOpenBean> {

    override fun isPushOpen(context: Context, regid: String, onHttpListener: OnHttpListener<PushOpenBean>) {

        val url = Config.isOpenPushPath
        val maps = hashMapOf<String, String>()
        maps.put("reg_id", regid)
        HttpUtils.postWithParams(context, url, maps, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Any transport failure is reported with code 0; the exception itself is not
                // passed on.
                onHttpListener.onError(0)
            }

            override fun onResponse(response: String?, id: Int) {
                // The raw body is parsed straight into PushOpenBean with no status check;
                // SettingPresenterImpl checks the status afterward.
                val pushOpenBean = GsonUtils.buildGson().fromJson(response, PushOpenBean::class.java)
                onHttpListener.onSuccess(pushOpenBean)
            }
        })
    }
}

/*
 * Sends feedback text to the suggestion endpoint as the single form field "content" and reports
 * the result to an OnHttpListener. The model does not check the status: a response is parsed into
 * a ResultBean and passed on, and a transport error becomes onError(0). The presenter decides what
 * each outcome means.
 */
package com.lanvavio.android.design591.page.feedback

import android.content.Context
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.google.gson.internal.bind.GsonUtils
import okhttp3.Call
import java.util.HashMap

class FeedBackModelImpl:FeedBackModel<ResultBean> {

    override fun feedback(context: Context, value: String,
                          onHttpListener: OnHttpListener<ResultBean>) {
        val apiPath = Config.recordUserSuggestionPath
        val params = HashMap<String,String>().apply {
            put("content",value)
        }
        HttpUtils.postWithParams(context,apiPath,params, object:HttpCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // The exception and call are dropped; the listener only learns that the request
                // failed.
                onHttpListener.onError(0)
            }

            override fun onResponse(response: String?, id: Int) {
                val bean = GsonUtils.buildGson().fromJson(response,ResultBean::class.java)
                onHttpListener.onSuccess(bean)
            }
        })

    }
}

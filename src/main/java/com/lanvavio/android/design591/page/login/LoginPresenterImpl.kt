/*
 * Handles a phone-number login: it validates the input locally, then posts the account, password,
 * login type and Firebase token to the login endpoint. On status 200 it saves the raw response as
 * the user, loads the album, posts RxBus event 8, shows toasts and closes the page. On any other
 * status it toasts the server's info. The loading dialog is shown before the request and hidden in
 * both callbacks.
 */
package com.lanvavio.android.design591.page.login

import android.content.Context
import android.text.TextUtils
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.internal.bind.GsonUtils
import okhttp3.Call
import java.util.HashMap

class LoginPresenterImpl(val context: Context,view:LoginView)
    : LoginPresenter {
    private val view:LoginView = view

    override fun login(userName: String, pwd: String) {
        if(!validateInput(userName,pwd)) return

        view.showLoading()
        // The login type is stored before the request is sent, so it is saved even if the login
        // fails.
        UserInfo.getInstance().saveLoginType(context, "mobile")
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // The token may be null, in which case reg_id is sent empty.
        val regId = firebaseInstanceId.token

        val apiPath = Config.loginPath
        val params = HashMap<String,String>().apply {
            put("account",userName)
            put("password",pwd)
            put("login_type", "mobile")
            put("holdLogin","forever")
            put("reg_id",regId ?: "")
        }

        HttpUtils.postWithParams(context,apiPath,params, object : HttpCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {
                T.showShort(context, "請求失敗")
                view.hideLoading()
            }
            override fun onResponse(response: String, id: Int) {
                // The dialog is hidden before parsing, so it closes whatever the status turns out
                // to be.
                view.hideLoading()

                val bean = GsonUtils.buildGson().fromJson(response,ResultBean::class.java)
                if (bean.status == 200) {
                    // The whole response JSON is stored, not just the parsed bean.
                    UserInfo.getInstance().saveUser(context, response)
                    AlBumUtils.getInstance().loadAlbum(context)
                    // Subscribers registered for code 8 are notified with no payload.
                    RxBus.getInstance().post(8, "")
                    T.showShort(context, "登入成功")
                    view.showToast("账号登入成功")
                    view.closePage()
                } else T.showShort(context,bean.info)
            }
        })
    }



    /**
     * Checks the account first, so only one message is shown. For example, "0912345678" (10
     * characters) passes and "091234567" (9) fails. The password is only checked for emptiness.
     */
    fun validateInput(userName:String,password:String):Boolean{
        val msg = when{
            TextUtils.isEmpty(userName) || userName.length != 10 -> "行動電話號碼格式錯誤"
            TextUtils.isEmpty(password) -> "密碼不能為空"
            else -> return true
        }
        T.showShort(context,msg)
        return false

    }


}

/*
 * Turns a Firebase sign-in into a login request to the app's server. login gathers the profile,
 * provider id and token, login type and Firebase instance token into a form map, and postLogin
 * posts it to Config.loginPath. On status 200 the raw response is saved as the user, the album is
 * loaded, RxBus event 8 is posted and the view closes. Any other status shows the server's info
 * text. A failed request signs out of Firebase and Facebook and hides the logout button.
 */
package com.lanvavio.android.design591.page.loginselect

import android.content.Context

import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.internal.bind.GsonUtils

import okhttp3.Call

class LoginSelectPresenterImpl constructor(
        val context: Context,
        private val loginSelectView: LoginSelectView
) : LoginSelectPresenter {

    /**
     * loginType is written with toString, so a null provider name is stored and sent as "null".
     */
    override fun login(user: FirebaseUser?, userId: String?, token: String?, loginType: String?) {

        // The loading dialog is hidden again in both postLogin callbacks.
        loginSelectView.showLoading()

        // The login type is saved before the request, so it stays saved even when the server
        // rejects the login.
        UserInfo.getInstance().saveLoginType(context, loginType.toString())

        // The token may be null; reg_id then gets an empty string.
        val refreshedToken = FirebaseInstanceId.getInstance().token

        val name = user?.displayName

        val photoUrl = user?.photoUrl

        // get(0) throws if the provider list is empty. A null entry leaves email null.
        val email = user?.providerData?.get(0)?.email

        val map = HashMap<String, String>()
        // toString turns null ids, tokens, names or URLs into the literal text "null", e.g. a user
        // with no photo sends icon=null.
        map["auth_id"] = userId.toString()
        map["auth_token"] = token.toString()
        map["login_type"] = loginType.toString()
        map["nickname"] = name.toString()
        map["icon"] = photoUrl.toString()
        // A missing email is sent as a single space rather than "null".
        if (email==null) {
           map["auth_account"] = " "
        }
        else {
            map["auth_account"] = email.toString()
        }
        map["reg_id"] = refreshedToken ?: ""
        map["holdLogin"] = "forever"

        postLogin(map)

    }

    private fun postLogin(map: HashMap<String, String>) {
        val LoginPath = Config.loginPath
        HttpUtils.postWithParams(context, LoginPath, map, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                T.showShort(context,"請求失敗")
                loginSelectView.hideLoading()
                FirebaseAuth.getInstance().signOut()
                com.facebook.login.LoginManager.getInstance().logOut()
                loginSelectView.hideLogoutButton()
            }
            override fun onResponse(response: String, id: Int) {
                loginSelectView.hideLoading()
                // Only status and info are read from the parsed bean; the full response string is
                // what gets saved.
                val bean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                if (bean.status == 200) {
                    UserInfo.getInstance().saveUser(context, response)
                    AlBumUtils.getInstance().loadAlbum(context)
                    // Event 8 is the one LoginSelectActivity subscribes to, and it finishes on it;
                    // closeView below finishes the view directly as well.
                    RxBus.getInstance().post(8, "")
                    T.showShort(context,"登入成功")
                    loginSelectView.closeView()
                } else {
                    T.showShort(context, bean.info)
                }
            }
        })
    }
}

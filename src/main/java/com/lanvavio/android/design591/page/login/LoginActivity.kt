/*
 * Login screen that reads the account and password and hands them to LoginPresenterImpl, which
 * validates them, sends the request and calls back through LoginView to show or hide the loading
 * dialog and to close the page. The forget-password link opens ForgetPwdActivity instead. In
 * onResume the page starts its MobclickAgent session and reports its screen name to
 * FirebaseAnalytics.
 */
package com.lanvavio.android.design591.page.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.page.ForgetPwdActivity
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.login_main.*

class LoginActivity : AntsAppCompatActivity(),View.OnClickListener,LoginView {
    private var presenter:LoginPresenter? = null
    private var loadingDialog:LoadingDialog? = null

    private fun initViews(){
        id_toolbar?.title = "帳號登入"
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#F7F7F7"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar?.setNavigationOnClickListener {
            finish()
        }

        // This activity serves as both the Context and the LoginView, so presenter callbacks act
        // directly on this screen.
        presenter = LoginPresenterImpl(this,this)
        loadingDialog = LoadingDialog(this)

        // Both clickable views share one listener and are told apart by id in onClick.
        login.setOnClickListener(this)
        login_forgetpwd.setOnClickListener(this)
    }

    override fun showToast(s: String?) {
        // The message goes to sendEvent and is not displayed; the presenter shows its own toasts
        // through T.
        sendEvent(s)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consumes the back key on key down and finishes at once.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_main)
        StatusBarCompat.setStatusBarColor(this,Color.parseColor("#000000"))
        initViews()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // This runs on every resume, so each return to the page records the screen again.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this@LoginActivity,
                "LoginActivity","账号登录")
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun closePage() = finish()


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.login ->{
                // Both fields are trimmed before validation, so surrounding spaces do not count
                // toward the 10-character phone check.
                val userName = login_username?.text?.trim().toString()
                val password = login_password?.text?.trim().toString()
                presenter?.login(userName,password)
            }
            R.id.login_forgetpwd -> {
                startActivity(Intent(this,ForgetPwdActivity::class.java))
            }
            else -> {}
        }

    }
}

/*
 * Presents the sign-in choices: Google and Facebook sign-in through Firebase, plus links to the
 * registration and account-login screens. Facebook results arrive through the LoginButton callback
 * registered with mCallbackManager, and Google results arrive in onActivityResult under
 * googleSignInRequestCode. Both paths exchange the provider token for a Firebase credential and,
 * on success, hand the Firebase user and token to LoginSelectPresenter. The presenter then drives
 * the loading dialog, the logout button and closing through the LoginSelectView methods at the
 * bottom. initView must run after setContentView, because it looks up views and builds
 * loadingDialog and the presenter that later callbacks use.
 */
package com.lanvavio.android.design591.page.loginselect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.page.RegisteActivity
import com.lanvavio.android.design591.page.login.LoginActivity
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.umeng.analytics.MobclickAgent

import rx.functions.Action1

class LoginSelectActivity : AntsAppCompatActivity(), View.OnClickListener, LoginSelectView {

    private val context: Context = this

    /**
     * Starts the Google sign-in intent and identifies its result in onActivityResult; results
     * under other codes are left to Facebook's callback manager.
     */
    private val googleSignInRequestCode = 123

    private lateinit var loginSelectPresenter: LoginSelectPresenter

    private lateinit var mGoogleSignInClient: GoogleSignInClient

    private lateinit var mCallbackManager: CallbackManager



    /**
     * Created on first use by findCachedView and keyed by view id; an id whose lookup returned
     * null is stored as null and looked up again next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Assigned in initView, and onDestroy dismisses it, so onCreate must have reached initView
     * before the activity is destroyed.
     */
    private lateinit var loadingDialog: LoadingDialog


    /**
     * Facebook登入
     * @param token
     */
    private fun loginWithFacebook(token: AccessToken) {

        // The logout button appears as soon as Facebook returns a token, before Firebase has
        // confirmed the sign-in.
        showLogoutButton()

        val credential = FacebookAuthProvider.getCredential(token.token)

        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        FirebaseAuth.getInstance()?.signInWithCredential(credential)?.addOnCompleteListener(this) { task ->

            if (task.isSuccessful) {

                val user = FirebaseAuth.getInstance()?.currentUser

                sendEvent("FB登入成功")

                // The argument order is user, the token's user id, the token itself, then the provider name, which
                // the presenter stores as the login type.
                loginSelectPresenter.login(user, token.userId, token.token, "facebook")

            } else {

                // On failure the presenter is not called and the logout button shown above stays
                // visible.
                T.showShort(context, "Authentication failed")

            }
        }
    }

    /**
     * Google登入
     */
    private fun loginWithGoogle(account: GoogleSignInAccount?) {

        // The Google credential is built from the ID token alone, with a null access token; a null
        // account gives a null ID token.
        val credential = GoogleAuthProvider.getCredential(account?.idToken, null)

        FirebaseAuth.getInstance()?.signInWithCredential(credential)?.addOnCompleteListener(this) { task ->

            if (task.isSuccessful) {

                val user = FirebaseAuth.getInstance()?.currentUser

                sendEvent("GOOGLE登入成功")

                // For Google the account id is sent as the user id and the ID token as the token.
                loginSelectPresenter.login(user, account?.id, account?.idToken, "google")
            } else {

                T.showShort(context, "Google登入失敗")

            }
        }
    }

    /**
     * Closes this screen when RxBus event 8 arrives, which LoginSelectPresenterImpl posts after a
     * successful server login.
     */
    private fun subscribeFinishEvent() {
        RxBus.with(this).setEvent(8).onNext(Action1<Events<*>> { finish() }).create()
    }

    private fun initView() {

        // Built before the presenter so that showLoading and hideLoading work for any presenter
        // callback.
        loadingDialog = LoadingDialog(this)

        /* setting presenter and view */
        loginSelectPresenter = LoginSelectPresenterImpl(this, this)

        /* Config google login */

        val gso = GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail().build()

        // Used only by the email-row click, which builds the sign-in intent from it.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        /* Config facebook login */

        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create()

        (findCachedView(R.id.button_facebook_login) as LoginButton).setReadPermissions("email", "public_profile")

        (findCachedView(R.id.button_facebook_login) as LoginButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_facebook, 0, 0, 0)

        (findCachedView(R.id.button_facebook_login) as LoginButton).registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {

            // The access token from Facebook is passed on for the Firebase exchange.
            override fun onSuccess(loginResult: LoginResult) {

                sendEvent("FB")

                loginWithFacebook(loginResult.accessToken)
            }

            // A cancelled Facebook login is only printed; the screen is not changed.
            override fun onCancel() {

                println("facebook:onCancel")

            }

            override fun onError(error: FacebookException) {

                T.showShort(context, "FaceBook登入失敗")
            }
        })

        // 頁面上按鈕的點擊事件
        (findCachedView(R.id.login_select_close) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.login_fb_out) as Button?)?.setOnClickListener(this)
        (findCachedView(R.id.login_select_email) as RelativeLayout?)?.setOnClickListener(this)
        (findCachedView(R.id.login_select_mobile) as LinearLayout?)?.setOnClickListener(this)
        (findCachedView(R.id.login_select_login) as TextView?)?.setOnClickListener(this)

        // Each time the screen is created, any existing Firebase and Facebook session is cleared
        // and the logout button is hidden to match, so the screen starts signed out.
        FirebaseAuth.getInstance().signOut()
        com.facebook.login.LoginManager.getInstance().logOut()
        hideLogoutButton()

    }

    /**
     * The first call for an id runs findViewById, and later calls return the stored view; the
     * casts at the call sites assume the stored type matches.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * Both sign-in flows report here: the Google result is handled under its own request code, and
     * every result is then passed to Facebook's manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass the activity result to the Facebook login button.

        if (requestCode == googleSignInRequestCode) {

            // Null data is ignored. An ApiException is printed and a short message is shown on
            // screen.
            if (data != null) {

                // getResult throws ApiException when the Google sign-in failed or was cancelled,
                // and the catch below handles that case.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {

                    loginWithGoogle(task.getResult(ApiException::class.java))

                } catch (e: ApiException) {

                    println(e.toString())

                    T.showShort(context, "Google登入失敗")
                }
            }
        }

        // This runs for every request code, including Google's; CallbackManager acts only on the
        // codes it recognises.
        mCallbackManager.onActivityResult(requestCode, resultCode, data)

    }

    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.login_select_close -> {

                finish()
                sendEvent("关闭点击")
            }

            // The email row starts Google sign-in, and the result comes back through
            // onActivityResult.
            R.id.login_select_email -> {

                sendEvent("GOOGLE")

                // Google登入
                val signInIntent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, googleSignInRequestCode)
            }

            R.id.login_select_mobile -> {

                sendEvent("注册")

                val intent = Intent(context, RegisteActivity::class.java)

                startActivity(intent)
            }

            R.id.login_select_login -> {

                sendEvent("账号登入点击")

                val intent = Intent(context, LoginActivity::class.java)

                startActivity(intent)
            }

            R.id.login_fb_out -> {

                // Signs out of Firebase and Facebook locally and hides the button; no server call
                // is made.
                FirebaseAuth.getInstance().signOut()
                com.facebook.login.LoginManager.getInstance().logOut()
                (findCachedView(R.id.login_fb_out) as Button).visibility = View.GONE
            }
        }
    }

    /**
     * Life Cycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout, which contains the Facebook LoginButton, is inflated.
        FacebookSdk.sdkInitialize(this.applicationContext)

        StatusBarCompat.compat(this)

        setContentView(R.layout.loginselect_main)

        // Must follow setContentView, because initView finds views by id.
        initView()

        subscribeFinishEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it does not outlive the window.
        hideLoading()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(context)
        FirebaseAnalytics.getInstance(context).setCurrentScreen(this, "LoginSelectActivity", "登录界面")

    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate on every start, so the sign-out done in initView is already in
        // effect the first time.
        var FirebaseAuth = FirebaseAuth.getInstance()
        // The button follows whether currentUser is null, and this is re-checked on every start.
        if (FirebaseAuth?.currentUser!=null) {
            //登陆成功后
            showLogoutButton()
        }
        else {
            //登陆失败
            hideLogoutButton()
        }
    }

    /*
     * Presenter View
     */
    override fun showLoading() {
        // Called by the presenter when the server request begins.
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    fun showLogoutButton() {
        (findCachedView(R.id.login_fb_out) as Button).visibility = View.VISIBLE
    }

    override fun hideLogoutButton() {
        (findCachedView(R.id.login_fb_out) as Button).visibility = View.GONE
    }

    /**
     * Called by the presenter after a status-200 login response.
     */
    override fun closeView() {
        finish()
    }
}

/*
 * Drives a phone-number registration screen: the user requests an SMS code, fills in code and
 * password, agrees to the terms and submits. onCreate builds the views once through initViews, and
 * every later lookup goes through the cached findView. Clicks route through onClick. Sending a
 * code calls requestVerifyCode, which on success starts a 60-second button countdown. Submitting
 * runs validateForm before submitRegistration, which saves the user and closes the screen on
 * success. countdownDisposable is the only state shared with the lifecycle; onDestroy uses it to
 * stop the timer.
 */
package com.lanvavio.android.design591.page

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.entry.UserBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Call

class RegisteActivity : AntsAppCompatActivity(), View.OnClickListener {
    /**
     * Created in initViews and shown or dismissed around both network requests, so it must exist
     * before any click handler runs.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Handle to the running countdown subscription; it is set in onSubscribe and disposed in
     * onDestroy so ticks stop touching views after the activity is gone.
     */
    private var countdownDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.registe_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        initViews()
    }

    /**
     * Consumes only the key-down of Back and finishes the activity; the matching key-up and every
     * other key still reach the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Must run after setContentView, because every findView call here resolves views from the
     * inflated layout and caches them.
     */
    private fun initViews() {
        val toolbar = findView<Toolbar?>(R.id.id_toolbar)
        toolbar?.setTitle("帳號註冊")
        findView<Toolbar>(R.id.id_toolbar).setTitleTextColor(Color.parseColor("#666666"))
        findView<Toolbar>(R.id.id_toolbar).setBackgroundColor(Color.parseColor("#F7F7F7"))
        setSupportActionBar(findView<Toolbar?>(R.id.id_toolbar))
        findView<Toolbar?>(R.id.id_toolbar)?.setNavigationIcon(R.drawable.svg_to_left)
        findView<Toolbar>(R.id.id_toolbar).setNavigationOnClickListener {
            // 触发返回事件的代码
            finish()
        }
        loadingDialog = LoadingDialog(this)
        // The watcher re-checks the phone field on every edit to show or hide the confirmation
        // icon.
        findView<EditText?>(R.id.registe_username)?.addTextChangedListener(textWatcher)
        findView<Button?>(R.id.registe_send)?.setOnClickListener(this)
        findView<Button?>(R.id.registe)?.setOnClickListener(this)
        findView<LinearLayout?>(R.id.registe_login)?.setOnClickListener(this)
        // The agreement spans are built from whatever text the layout gives register_text, so the
        // layout text decides where the links fall.
        findView<TextView>(R.id.register_text).text = buildAgreementText(findView<TextView>(R.id.register_text))
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        findView<TextView>(R.id.register_text).movementMethod = LinkMovementMethod.getInstance()
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        // Ignores the text argument apart from the emptiness test and re-reads the field through
        // isPhoneValid, so the icon shows only for a full valid number such as 0912345678.
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            val imageView = findView<ImageView?>(R.id.registe_username_sure) ?: return
            imageView.visibility = if (!TextUtils.isEmpty(text) && isPhoneValid()) View.VISIBLE else View.GONE
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    /**
     * Each button validates before any network call, so invalid input shows a toast and sends
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.registe_send -> {
                if (isPhoneValid()) {
                    // A null view gives the string "null" through toString, but isPhoneValid has
                    // already returned false in that case, so this branch never sees it.
                    val username = findView<EditText?>(R.id.registe_username)?.text?.trim()
                    requestVerifyCode(username.toString())
                } else {
                    T.showShort(this, "行動電話號碼格式錯誤")
                }
            }

            R.id.registe -> {
                if (validateForm())
                    submitRegistration()
            }

            R.id.registe_login -> finish()
        }
    }

    /**
     * Read the fields only after validateForm has passed; reg_type and is_agree are fixed values,
     * because only mobile sign-up is offered and the checkbox must be ticked to get here.
     */
    private fun submitRegistration() {
        loadingDialog.show()
        val phone = findView<EditText?>(R.id.registe_username)?.text?.trim().toString()
        val code = findView<EditText?>(R.id.registe_code)?.text?.trim().toString()
        val password = findView<EditText?>(R.id.registe_password)?.text?.trim().toString()
        HttpUtils.postWithParams(applicationContext, Config.registerPath,
            hashMapOf(
                "account" to phone,
                "password" to password,
                "verify_code" to code,
                "reg_type" to "mobile",
                "is_agree" to "1"
            ),
            object : HttpCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    T.showShort(applicationContext, "請求失敗")
                    loadingDialog.dismiss()
                }

                override fun onResponse(string: String, id: Int) {
                    // The dialog is dismissed before parsing, so it still closes even if the
                    // status is not 200.
                    loadingDialog.dismiss()
                    val userBean = GsonUtils.buildGson().fromJson(string, UserBean::class.java)
                    if (200 == userBean.status) {
                        T.showShort(applicationContext, "注册成功")
                        sendEvent("注册成功")
                        // Stores the raw response body as it is, not the parsed bean.
                        UserInfo.getInstance().saveUser(applicationContext, string)
                        //获取所有相册
                        AlBumUtils.getInstance().loadAlbum(activity);
                        // Posts event code 8 with an empty payload before finishing, so listeners
                        // elsewhere can react to the new login.
                        RxBus.getInstance().post(8, "")
                        finish()
                    } else {
                        T.showShort(applicationContext, userBean.info)
                    }
                }
            })
    }

    /**
     * Inside the anonymous HttpCallback, this refers to the callback, so this getter gives the
     * callback a way to pass the activity on.
     */
    private val activity: RegisteActivity
        get() {
            return this
        }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time. Order: phone, code, password presence, length, forbidden characters, digit runs, then
     * the agreement checkbox.
     */
    private fun validateForm(): Boolean {
        val phone = findView<EditText?>(R.id.registe_username)?.text?.trim()
        if (phone.isNullOrEmpty()) {
            T.showShort(this, "行動電話不能為空")
            return false
        }
        // Accepts a number only if it starts with 09, is at least 10 characters and does not start
        // with 094. For example, 0912345678 passes, 0941234567 fails the inner check and 091234567
        // fails the length check.
        if (phone.startsWith("09") && phone.length >= 10) {
            if (phone.startsWith("094")) {
                T.showShort(this, "行動電話號碼格式錯誤")
                return false
            }
        } else {
            T.showShort(this, "行動電話號碼格式錯誤")
            return false
        }
        val code = findView<EditText>(R.id.registe_code).text.trim()
        if (TextUtils.isEmpty(code)) {
            T.showShort(this, "請輸入驗證碼")
            return false
        }
        val password = findView<EditText>(R.id.registe_password).text.trim()
        if (TextUtils.isEmpty(password)) {
            T.showShort(this, "請輸入密碼")
            return false
        }
        // Length counts the trimmed text, so padding spaces do not help reach six characters.
        if (password.length<6) {
            T.showShort(this, "密碼格式有誤")
            return false
        }
        // Rejects the password if it holds any one of the four characters #, %, & or *. For
        // example, abc#123 fails here before the digit-run check is reached.
        for (i in 0 until password.length) {
            if ("#%&*".contains(password[i])) {
                T.showShort(this, "密碼格式有誤")
                return false
            }
        }
        if (containsSequentialDigits(password.toString())) {
            T.showShort(this, "新密碼不能出現3位連續數字")
            return false
        }
        // The terms are accepted only through this checkbox; when it is unticked, a dialog is
        // shown instead of a toast, and its button simply closes it.
        val registeCheck = findView<AppCompatCheckBox?>(R.id.registe_check)
        if (!registeCheck!!.isChecked) {
            val builder = AlertDialog.Builder(this@RegisteActivity)
            builder.setMessage("請先同意 「服務條款」「免責聲明」「隱私權聲明」等內容 ")
                .setPositiveButton("好的") { dialog: DialogInterface?, which: Int -> }
            builder.show()
            return false
        }

        return true
    }

    /**
     * Returns true if the password contains any three consecutive digits running up or down. For
     * example, pw1234 matches 123, while 135790 matches none of the 15 patterns.
     */
    private fun containsSequentialDigits(pwd: String): Boolean {
        val patterns: MutableList<String?> = ArrayList<String?>(
            listOf<String?>(
                "012", "123", "234", "345", "456", "567", "678", "789",
                "987", "876", "765", "654", "543", "432", "321"
            )
        )

        for (pattern in patterns) {
            if (pwd.contains(pattern!!)) {
                return true
            }
        }

        return false
    }

    private fun startCountdown() {
        // interval emits its first value at once and then once per second. Work happens on the io
        // scheduler, but delivery is moved to the main thread because tick updates the button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                // Starts at 60 and drops by one each tick. The first tick at time 0 shows 59 s,
                // the tick at 58 s shows 1 s, and the next tick restores the button and disposes.
                private var countdown = 60
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    // Kept in two places: the local copy lets tick stop itself, and the field lets
                    // onDestroy stop it.
                    countdownDisposable = d
                }

                override fun onNext(aLong: Any) {
                    // interval emits Long values, but the observer is typed Any, so the value is
                    // cast back through Number; tick itself counts with its own counter and
                    // ignores the value.
                    tick((aLong as Number).toLong())
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }

                private fun tick(aLong: Long) {
                    if (countdown > 1) {
                        countdown--
                        findView<Button?>(R.id.registe_send)?.text = "$countdown s"
                        // The button stays disabled for the whole countdown, which blocks a second
                        // code request until it ends.
                        findView<Button?>(R.id.registe_send)?.isEnabled = false
                    } else {
                        findView<Button?>(R.id.registe_send)?.text = "獲取驗證碼"
                        findView<Button?>(R.id.registe_send)?.isEnabled = true
                        disposable!!.dispose()
                    }
                }
            })
    }

    /**
     * 求獲驗證碼
     */
    private fun requestVerifyCode(phoneNumber: String) {
        // The request type is reg, and the countdown starts only after the server answers with
        // status 200, so a failed send leaves the button free to retry.
        loadingDialog.show()
        HttpUtils.postWithParams(applicationContext, Config.sendVerifyCodePath,
            hashMapOf("mobile" to phoneNumber, "type" to "reg"),
            object : HttpCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    T.showShort(applicationContext, "請求失敗")
                    loadingDialog.dismiss()
                }

                override fun onResponse(string: String, id: Int) {
                    loadingDialog.dismiss()
                    val err = GsonUtils.buildGson().fromJson(string, ResultBean::class.java)
                    if (200 == err.status) {
                        startCountdown()
                        T.showShort(applicationContext, "發送成功")
                    } else {
                        T.showShort(applicationContext, err.info)
                    }
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // The analytics pause and resume calls are paired with the lifecycle so that time spent on
        // the screen is measured.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Tags the screen in Firebase each time it comes to the foreground, not only on first
        // creation.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "RegisteActivity", "注册页面")
    }

    override fun onDestroy() {
        // Disposes the timer before the views are torn down; if no code was ever sent, the field
        // is null and nothing happens.
        countdownDisposable?.dispose()
        super.onDestroy()
    }

    private var viewCache: MutableMap<Int, View?>? = null
    /**
     * Looks up a view once and caches it by id in a lazily created map. A null result is stored
     * but treated as a miss, so the lookup is retried next time. The cast to T is unchecked, so
     * asking for the wrong view type fails at the caller.
     */
    fun <T : View?> findView(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var result = viewCache!![id]
        if (result == null) {
            result = findViewById(id)
            viewCache!![id] = result
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Spans use fixed character offsets (7–12, 13–18, 19–26), so the layout text must be at least
     * 26 characters long or setSpan throws. Editing that text means moving these offsets with it.
     */
    private fun buildAgreementText(registeText: TextView): SpannableString {
        val text = registeText.text.toString()
        val spannable = SpannableString(text)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisteActivity, CommWebViewActivity::class.java)
                intent.putExtra("url", Config.noticeUrl250)
                intent.putExtra("title", "服務條款")
                startActivity(intent)
            }
        }, 7, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisteActivity, CommWebViewActivity::class.java)
                intent.putExtra("url", Config.noticeUrl249)
                intent.putExtra("title", "免責聲明")
                startActivity(intent)
            }
        }, 13, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisteActivity, CommWebViewActivity::class.java)
                intent.putExtra("url", Config.noticeUrl253)
                intent.putExtra("title", "隱私權聲明")
                startActivity(intent)
            }
        }, 19, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // Covers the full link range; the overridden draw state sets the link color and turns the
        // underline off for that whole range.
        spannable.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint?) {
                ds?.color = Color.parseColor("#1296DB")
                ds?.isUnderlineText = false
            }
        }, 7, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        return spannable
    }

    /**
     * Reads the field directly, with the same rules as the phone check in validateForm: non-empty,
     * starts with 09, at least 10 characters, and not starting with 094.
     */
    fun isPhoneValid(): Boolean {
        val phone = findView<EditText?>(R.id.registe_username)?.text?.trim()

        if (phone.isNullOrEmpty()
            || !phone.startsWith("09")
            || phone.length < 10
            || phone.startsWith("094")
        )
            return false
        return true
    }
}

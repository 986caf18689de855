/*
 * Runs the first step of password recovery: the user enters a mobile number, asks for a
 * verification code, then submits the number and code for checking. The send button goes through
 * isPhoneValid and sendCode, and a successful send starts runCountdown, which disables the button
 * and counts down on its label. The next button goes through validateUsername and
 * submitVerifyCode, which on success posts RxBus events carrying the submitted values. Both
 * requests show loadingDialog, so initViews must create it before either button can act. The
 * countdown subscription is kept in countdownDisposable so that onDestroy can stop it.
 */
package com.lanvavio.android.design591.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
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
import java.util.concurrent.TimeUnit
import okhttp3.Call

class ForgetPwdCodeFragment : AntsFragmentV4(), View.OnClickListener {

    /**
     * Created in initViews; shown before each request and dismissed in both callbacks.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Latest countdown subscription, disposed in onDestroy so that ticks stop once the fragment is
     * destroyed.
     */
    private var countdownDisposable: Disposable? = null


    /**
     * Checks both the phone number and the entered code, shows a toast for the first check that
     * fails, and returns false.
     */
    private fun validateUsername(): Boolean{
        val username = view?.findViewById<EditText>(R.id.forgetpwd_username)?.text?.trim()
        if (TextUtils.isEmpty(username)) {
            T.showShort(context,"行動電話不能為空")
            return false
        }

        // Same rule as isPhoneValid: for example, 0912345678 passes, while 0941234567 and the
        // nine-character 091234567 fail.
        if (username != null && !(username.startsWith("09") && username.length >= 10 && !username.startsWith("094"))) {
            T.showShort(context,"行動電話號碼格式錯誤")
            return false
        }

        val code = view?.findViewById<EditText>(R.id.forgetpwd_code)?.text?.trim()
        if (TextUtils.isEmpty(code)) {
            T.showShort(activity,"輸入驗證碼")
            return false
        }

        return true
    }

    private fun submitVerifyCode(){
        loadingDialog.show()
        val username = view?.findViewById<EditText>(R.id.forgetpwd_username)?.text?.trim().toString()
        val code = view?.findViewById<EditText>(R.id.forgetpwd_code)?.text?.trim().toString()
        val url = Config.findPwdStepOnePath
        val paramsMap = HashMap<String,String>()
        paramsMap.put("account",username)
        paramsMap.put("verify_code",code)
        HttpUtils.postWithParams(activity!!.applicationContext,url,paramsMap,object :HttpCallback(){
            override fun onError(call: Call, e: Exception, i: Int) {
                T.showShort(context,"請求失敗")
                loadingDialog.dismiss()
            }

            override fun onResponse(response: String, i: Int) {
                loadingDialog.dismiss()
                val bean = GsonUtils.buildGson().fromJson(response,ResultBean::class.java)
                if(bean.status == 200){
                    T.showShort(context,"驗證成功")
                    // On success two events are posted: code 5 with an empty payload, then code 9
                    // with the map holding account and verify_code.
                    RxBus.getInstance().post(5, "")
                    RxBus.getInstance().post(9, paramsMap)
                }else {
                    // Failures show the server's info text; the dialog has already been dismissed
                    // by this point.
                    T.showShort(context,bean.info)
                }
            }
        })
    }

    private fun sendCode(){
        val username = view?.findViewById<EditText>(R.id.forgetpwd_username)?.text?.trim().toString()
        loadingDialog.show()
        val url = Config.sendVerifyCodePath
        val paramsMap = HashMap<String,String>()
        paramsMap.put("mobile",username)
        paramsMap.put("type","findpwd")
        HttpUtils.postWithParams(activity!!.applicationContext,url,paramsMap,object :HttpCallback(){
            override fun onError(call: Call, e: Exception, i: Int) {
                T.showShort(context,"請求失敗")
                loadingDialog.dismiss()
            }

            override fun onResponse(response: String, i: Int) {
                loadingDialog.dismiss()
                val bean = GsonUtils.buildGson().fromJson(response,ResultBean::class.java)
                if(bean.status == 200){
                    // Only status 200 starts the countdown; any other status leaves the send
                    // button usable.
                    runCountdown()
                    T.showShort(context,"發送成功")
                }else {
                    T.showShort(context,bean.info)
                }
            }
        })
    }

    private fun runCountdown() {
        // interval(0, 1) emits at once and then every second; results are observed on the main
        // thread so that tick can touch the button.
        Observable.interval(0,1,TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    private var disposable: Disposable? = null
                    // The counter belongs to this subscription, so each call to runCountdown
                    // starts again from 60.
                    private var countdown: Int = 60
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        // The subscription is stored twice: disposable lets tick end its own
                        // subscription, and countdownDisposable lets onDestroy end it.
                        countdownDisposable = d
                    }

                    override fun onNext(number: Any) {
                        tick((number as Number).toLong())
                    }
                    override fun onError(e: Throwable) {
                    }
                    fun tick(number: Long) {
                        // Trace: the tick at 0 s shows 59s, the tick at 58 s shows 1s, and the
                        // tick at 59 s finds countdown at 1, restores the label, re-enables the
                        // button and disposes the subscription.
                        if(countdown > 1){
                            countdown -= 1
                            view?.findViewById<Button>(R.id.forgetpwd_send)?.text = "${countdown}s"
                            // While the button is disabled its click listener does not fire, so a
                            // second countdown cannot start during a running one.
                            view?.findViewById<Button>(R.id.forgetpwd_send)?.isEnabled = false
                        } else {
                            view?.findViewById<Button>(R.id.forgetpwd_send)?.text = "獲取驗證碼"
                            view?.findViewById<Button>(R.id.forgetpwd_send)?.isEnabled = true
                            disposable!!.dispose() // 停止訂閱
                        }
                    }
                })
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("ForgetPwdCodeFragment")
        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!,"ForgetPwdCodeFragment","找回密码验证码")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.forgetpwd_code_content,container,false)
    }

    /**
     * Valid means starting with 09, at least 10 characters after trimming, and not starting with
     * 094; it shows no toast, so the text watcher can call it on every keystroke.
     */
    fun isPhoneValid():Boolean{
        val username = view?.findViewById<EditText>(R.id.forgetpwd_username)?.text?.trim()
        if (TextUtils.isEmpty(username)) {
            return false
        }
        return username != null && username.startsWith("09") && username.length >= 10 &&  !(username.startsWith("094"))
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("ForgetPwdCodeFragment")
    }

    override fun onDestroy() {
        // Stops a running countdown; the safe call does nothing if no countdown was ever started.
        countdownDisposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    fun initViews() {
        loadingDialog = LoadingDialog(activity!!)
        view?.findViewById<EditText>(R.id.forgetpwd_username)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The check mark is visible only while the typed number passes isPhoneValid, and
                // is hidden again as soon as it stops passing.
                if (!TextUtils.isEmpty(s) && isPhoneValid()) {
                    view?.findViewById<ImageView>(R.id.forgetpwd_username_sure)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<ImageView>(R.id.forgetpwd_username_sure)?.visibility = View.GONE
                }
            }

        })

        view?.findViewById<Button>(R.id.forgetpwd_send)?.setOnClickListener(this)
        view?.findViewById<Button>(R.id.forgetpwd_next)?.setOnClickListener(this)
    }

    /**
     * The send button checks only the phone number, while the next button also needs a non-empty
     * code before it submits.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.forgetpwd_send -> {
                if (isPhoneValid()) {
                    sendCode()
                } else T.showShort(context,"行動電話號碼格式錯誤")
            }
            R.id.forgetpwd_next -> {//下一步
                if (validateUsername()) {
                    submitVerifyCode()
                }
            }
        }
    }
}

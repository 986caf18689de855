/*
 * Checks a new password typed twice and submits it to finish the password-reset flow. Once the
 * activity exists, the fragment builds its loading dialog, wires the confirm button and subscribes
 * to bus event 9, whose content becomes the request map. A confirm tap runs the password rules,
 * then the match check. Only if both pass does it add the two passwords to that map and post it. A
 * 200 status closes the activity, and any other status shows the server's message.
 */
package com.lanvavio.android.design591.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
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
import okhttp3.Call

class ForgetPwdSureFragment : AntsFragmentV4(), View.OnClickListener {

    lateinit var loadingDialog: LoadingDialog
    /**
     * Comes only from the content of bus event 9, and submitNewPassword adds its keys to this same
     * map, so that event must arrive before a submit.
     */
    lateinit var requestParams: HashMap<String, String>

    /**订阅事件*/
    private fun subscribeEvents() {
        // The cast keeps the event's content object itself rather than a copy. A null content
        // leaves the previous map in place.
        RxBus.with(this).setEvent(9).onNext {
            it.content?.let { requestParams = it as HashMap<String, String> }
        }.create()

    }

    private fun isValidPassword(): Boolean {
        val password = view?.findViewById<EditText>(R.id.forgetpwd_pwd)?.text?.trim()
        // Rules run in order, and the first failure shows one toast and returns false: first empty
        // input, then fewer than 6 characters after trimming.
        val msg = when {
            TextUtils.isEmpty(password) -> "請輸入新密碼"
            password!!.length < 6 -> "新密碼不能少於6位"
            else -> null
        }
        msg?.let {
            T.showShort(activity, it)
            return false
        }
        val specialChars = "#%&*"
        // Any one of the four characters anywhere rejects the password, so "abc#1234" fails here
        // before the digit check.
        password!!.forEach { char ->
            if (char in specialChars) {
                T.showShort(context, "密碼格式有誤")
                return false
            }
        }
        if (hasConsecutiveDigits(password.toString())) {
            T.showShort(context, "新密碼不能出現3位及以上連續數字")
            return false
        }
        return true
    }


    private fun isPasswordConfirmed(): Boolean {
        val password = view?.findViewById<EditText>(R.id.forgetpwd_pwd)?.text?.trim()
        val repeat = view?.findViewById<EditText>(R.id.forgetpwd_repeat)?.text?.trim()
        val msg = when {
            TextUtils.isEmpty(repeat) -> "請入確認密碼"
            // Both sides are trimmed before comparing, so "abc123 " and "abc123" match.
            password?.toString() != repeat?.toString() -> "兩次密碼不一致"
            else -> null
        }
        msg?.let {
            T.showShort(activity, it)
            return false
        }
        return true
    }

    private fun submitNewPassword() {
        loadingDialog.show()
        val password = view?.findViewById<EditText>(R.id.forgetpwd_pwd)?.text?.trim().toString()
        val repeat = view?.findViewById<EditText>(R.id.forgetpwd_repeat)?.text?.trim().toString()
        val url = Config.findPwdStepTwoPath
        requestParams["pwd"] = password
        requestParams["pwd_confirm"] = repeat
        HttpUtils.postWithParams(context, url, requestParams, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, code: Int) {
                T.showShort(context, "請求失敗")
                loadingDialog.dismiss()
            }

            override fun onResponse(response: String, code: Int) {
                loadingDialog.dismiss()
                val result = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                // Only status 200 counts as success, and it ends the flow by finishing the host
                // activity. Otherwise the server's info text is shown and the user stays on the
                // form.
                if (result.status == 200) {
                    T.showShort(context, "修改成功")
                    activity?.finish()
                } else {
                    T.showShort(context, result.info)
                }
            }
        })
    }


    /**判断是否含有3位及以上连续数字*/
    private fun hasConsecutiveDigits(password: String): Boolean {
        // Fifteen fixed runs (eight ascending, seven descending) are searched as plain substrings,
        // not regexes. "ab1234" matches through "123", while "13579" and "1a2b3" do not, because
        // their digits are not adjacent.
        val regexStrings = arrayListOf<String>()
        regexStrings.add("012")
        regexStrings.add("123")
        regexStrings.add("234")
        regexStrings.add("345")
        regexStrings.add("456")
        regexStrings.add("567")
        regexStrings.add("678")
        regexStrings.add("789")
        regexStrings.add("987")
        regexStrings.add("876")
        regexStrings.add("765")
        regexStrings.add("654")
        regexStrings.add("543")
        regexStrings.add("432")
        regexStrings.add("321")
        regexStrings.forEach { regex ->
            if (password.contains(regex)) {
                return true
            }
        }
        return false
    }


    override fun onResume() {
        super.onResume()
        // The page start here pairs with the page end in onPause, so the analytics page time
        // covers the time on screen.
        MobclickAgent.onPageStart("ForgetPwdSureFragment")
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.setCurrentScreen(activity!!, "ForgetPwdSureFragment", "找回密码确认界面")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.forgetpwd_sure_content, container, false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("ForgetPwdSureFragment")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the button lookup finds the inflated view and the dialog
        // gets a non-null activity.
        initViews()
        subscribeEvents()
    }

    fun initViews() {
        loadingDialog = LoadingDialog(activity!!)
        view?.findViewById<Button>(R.id.forgetpwd_sure)?.setOnClickListener(this@ForgetPwdSureFragment)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The && stops at the first failing check, so at most one toast appears and the match
            // is only checked for a valid password.
            R.id.forgetpwd_sure -> if (isValidPassword() && isPasswordConfirmed())
                submitNewPassword()
        }
    }


}

/*
 * Shows a feedback form whose text is handed to a FeedBackPresenter, which drives the screen back
 * through the FeedbackView callbacks: the loading dialog, toasts, opening another page and closing
 * this one. The views come from the feedback_main layout, so initViews must run after
 * setContentView in onCreate. Going back, submitting and the first keystroke each send an
 * analytics event through sendEvent, and the MobclickAgent calls in onPause and onResume track the
 * page session.
 */
package com.lanvavio.android.design591.page.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.T
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.feedback_main.*

class FeedBackActivity : AntsAppCompatActivity(), FeedbackView {
    // The activity itself, used as the Context for the presenter, dialog and toasts; it is first
    // read in initViews, after the activity is attached.
    private var mContext:Context = this
    private var presenter:FeedBackPresenter? = null
    private var loadingDialog:LoadingDialog? = null
    // Set on the first text change so the typing event fires once per activity instance; it is not
    // saved, so a recreated activity can send it again.
    private var inputHinted:Boolean = false

    private val textWatcher:TextWatcher = object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // the input event is sent only once, on the first change
            s?.apply {
                if (!inputHinted) {
                    inputHinted = true
                    sendEvent("输入内容")
                }
            }
        }
    }


    private fun initViews(){
        id_toolbar?.title = "意見反饋"
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar.setNavigationOnClickListener {
            sendEvent("返回")
            closePage()
        }

        // The presenter gets this activity as its FeedbackView and is built before the submit
        // listener is attached, so a click always finds it set.
        presenter = FeedbackPresenterImpl(mContext,this)
        loadingDialog = LoadingDialog(mContext)

        feedback_edit.addTextChangedListener(textWatcher)
        feedback_submit?.setOnClickListener {
            sendEvent("送出")
            // The raw text is passed on; trimming, the length limit and the keyword check all
            // happen in the presenter's validateFeedback.
            presenter?.submit(feedback_edit.text.toString())
        }
    }

    override fun showToast(value: String) {
        T.showShort(mContext, value)
    }

    // The presenter calls this for its keyword shortcut.
    override fun openPage(intent: Intent?) = startActivity(intent)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Handled on key down and returns true, so the default back handling of that event
            // does not run after finish().
            closePage()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_main)
        StatusBarCompat.setStatusBarColor(this,Color.parseColor("#000000"))
        initViews()
    }
    override fun onPause() {
        super.onPause()
        // The MobclickAgent pause and resume calls are paired across the lifecycle to time the
        // page session.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    // The presenter calls this after any server response, and the toolbar and back key call it
    // too.
    override fun closePage() = finish()


}

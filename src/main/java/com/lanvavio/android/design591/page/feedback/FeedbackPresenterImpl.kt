/*
 * Validates feedback text and, if it passes, shows the loading dialog and asks FeedBackModelImpl
 * to send it, registering itself as the listener. Both callbacks hide the dialog. A reply of any
 * kind shows a toast and closes the page, while a transport error leaves the page open.
 */
package com.lanvavio.android.design591.page.feedback

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.page.EvgChangeActivity

class FeedbackPresenterImpl(private val context: Context,
                            feedbackView: FeedbackView)
    :OnHttpListener<ResultBean>, FeedBackPresenter {
    private val view:FeedbackView = feedbackView
    private val model:FeedBackModel<ResultBean> = FeedBackModelImpl()

    /**
     * The dialog is hidden and a toast is shown; the page stays open, so the user can submit again.
     */
    override fun onError(id: Int) {
        view.hideLoading()
        view.showToast("提交失敗，請稍後再試")
    }
    override fun onSuccess(bean: ResultBean?) {
        view.hideLoading()
        // Only status 200 counts as success; any other status shows the server's info text, and
        // the page closes either way.
        if(bean != null && bean.status == 200) view.showToast("感謝您的反饋")
        else view.showToast(bean?.info.toString())
        view.closePage()
    }

    override fun submit(value: String) {
        if(validateFeedback(value)){
            view.showLoading()
            // The model receives the untrimmed value, even though the checks below ran on the
            // trimmed text.
            model.feedback(context,value,this)
        }
    }

    /**
     * The checks run in this order on the trimmed text, and the first match shows its message and
     * returns false. For example, "   " trims to empty and is rejected, 201 characters is too
     * long, and " 100design " trims to the keyword.
     */
    fun validateFeedback(value: String):Boolean{
        val text = value.trim()
        when {
            TextUtils.isEmpty(text) -> view.showToast("反饋內容不能為空")
            text.length > 200 -> view.showToast("反饋內容不能超過200個字")
            // this keyword opens EvgChangeActivity instead of being submitted
            text == "100design" -> view.openPage(Intent(context, EvgChangeActivity::class.java))
            else ->  return true
        }
        return false
    }


}

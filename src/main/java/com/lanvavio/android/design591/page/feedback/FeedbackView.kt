/*
 * Screen operations a feedback presenter drives: toasts, navigation, loading indicator and
 * closing.
 */
package com.lanvavio.android.design591.page.feedback

import android.content.Intent

interface FeedbackView {
    fun showToast(value: String)
    fun openPage(intent: Intent?)
    fun showLoading()
    fun hideLoading()
    fun closePage()
}

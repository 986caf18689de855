/*
 * Contract for sending a feedback text and reporting the result to an OnHttpListener.
 */
package com.lanvavio.android.design591.page.feedback

import android.content.Context
import com.lanvavio.android.design591.comm.OnHttpListener

interface FeedBackModel<T> {
    fun feedback(context: Context, value: String, onHttpListener: OnHttpListener<T>)
}

/*
 * Facebook share result listener registered with the share dialog; success, cancellation and
 * errors are all received and ignored.
 */
package com.lanvavio.android.design591.page

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

class FacebookShareCallback : FacebookCallback<Sharer.Result> {
    override fun onSuccess(result: Sharer.Result) {
    }

    override fun onCancel() {}
    override fun onError(error: FacebookException) {
    }
}

/*
 * Facebook share callback registered on the activity's ShareDialog. It receives cancel, error and
 * success, and takes no action on any of them.
 */
package com.lanvavio.android.design591.page

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

class ShareCallback : FacebookCallback<Sharer.Result>{
    override fun onCancel() {

    }

    override fun onError(error: FacebookException) {

    }

    override fun onSuccess(result: Sharer.Result) {

    }

}

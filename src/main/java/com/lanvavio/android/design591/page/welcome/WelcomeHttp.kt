/*
 * Network calls of the welcome page: updating a token and loading the welcome data, each reporting
 * through an OnHttpListener, which loadData accepts as null.
 */
package com.lanvavio.android.design591.page.welcome

import android.content.Context

import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.entry.WelcomeBean

interface WelcomeHttp {
    fun updateToken(context: Context, onHttpListener: OnHttpListener<String>)

    fun loadData(context: Context, listener: OnHttpListener<WelcomeBean>?)
}

/*
 * Contract for asking whether push is open for a registration id.
 */
package com.lanvavio.android.design591.page.setting

import android.content.Context
import com.lanvavio.android.design591.comm.OnHttpListener

interface SettingModel<T> {
    fun isPushOpen(context: Context, regid: String, onHttpListener: OnHttpListener<T>)
}

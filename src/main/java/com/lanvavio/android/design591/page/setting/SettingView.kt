/*
 * Settings screen operations: refreshing the list, showing the push state, and showing toasts.
 */
package com.lanvavio.android.design591.page.setting

import com.lanvavio.android.design591.entry.PushOpenBean

interface SettingView {
    fun refreshList()
    fun showPushOpen(pushOpenBean: PushOpenBean)
    fun showToast(value: String)
}

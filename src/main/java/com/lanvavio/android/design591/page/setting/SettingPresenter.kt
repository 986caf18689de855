/*
 * Settings contract: requests the push state for a registration id, applies it to a header list,
 * and builds the drawer's header rows.
 */
package com.lanvavio.android.design591.page.setting

import com.lanvavio.android.design591.entry.HeaderBean
import com.lanvavio.android.design591.entry.PushOpenBean

interface SettingPresenter {
    fun requestPushOpen(regid: String?)
    fun updatePushState(headers: ArrayList<HeaderBean>, pushOpenBean: PushOpenBean)
    fun drawersData(): ArrayList<HeaderBean>
}

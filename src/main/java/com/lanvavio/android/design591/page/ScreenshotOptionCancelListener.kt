/*
 * Cancel button handler for the screenshot register prompt; it does nothing beyond letting the
 * dialog close.
 */
package com.lanvavio.android.design591.page

import android.content.DialogInterface

object ScreenshotOptionCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}

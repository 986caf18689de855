/*
 * Click listener that only dismisses the DialogBottomSheet it was built with, as the save sheet's
 * cancel button uses it.
 */
package com.lanvavio.android.design591.page

import android.view.View

import com.bradatro.weidgt.dialog.DialogBottomSheet

class DismissClickListener(private val dialog: DialogBottomSheet) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

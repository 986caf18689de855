/*
 * Adds 100 pixels of space below every item in the share grid; the top, left and right offsets
 * stay at zero.
 */
package com.lanvavio.android.design591.page

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class ShareItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = 100
    }
}

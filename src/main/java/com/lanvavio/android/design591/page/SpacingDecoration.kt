/*
 * RecyclerView decoration that leaves a fixed 100 pixel gap below every item; the activity adds it
 * under each share grid cell.
 */
package com.lanvavio.android.design591.page

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 100
    }
}

// Stands in for RWidgetHelper's RLinearLayout (com.ruffian.library:RWidgetHelper, not served): a LinearLayout.
// The library's shape attributes (corners, borders, state colours) are not read; layouts give it a plain
// android:background.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RLinearLayout extends LinearLayout {

    public RLinearLayout(Context context) {
        super(context);
    }

    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

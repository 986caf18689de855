// Stands in for RWidgetHelper's RRelativeLayout (com.ruffian.library:RWidgetHelper, not served): a RelativeLayout.
// The library's shape attributes (corners, borders, state colours) are not read; layouts give it a plain
// android:background.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RRelativeLayout extends RelativeLayout {

    public RRelativeLayout(Context context) {
        super(context);
    }

    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

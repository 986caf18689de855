package com.lanvavio.android.design591.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * [A SectionedLinearLayout wrapped LinearLayout]
 * 
 * 
 */
public class SectionedLinearLayout extends LinearLayout {

    /**
     * @param context
     * @param attrs
     */
    public SectionedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context
     */
    public SectionedLinearLayout(Context context) {
        super(context);
        init();
    }

    /**
     * add one or more views to the container
     * 
     * @param views
     */
    public void addSections(View... views) {
        // Views are added left to right in argument order. A view that already has a parent makes
        // addView throw IllegalStateException.
        for (View v : views) {
            addView(v);
        }
    }

    private void init() {
        // Runs in both constructors, so any orientation given in XML attributes is overridden to
        // horizontal.
        setOrientation(HORIZONTAL);
    }
}

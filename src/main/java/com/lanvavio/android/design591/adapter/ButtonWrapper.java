package com.lanvavio.android.design591.adapter;

import android.widget.TextView;

/**
 * Carries one search-grid cell's text view between getView calls through the view tag.
 */
class ButtonWrapper {
        
        //保存控制对象
        TextView textView;
    }

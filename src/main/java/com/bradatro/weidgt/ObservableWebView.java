package com.bradatro.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling: reaching the top, reaching the bottom, or scrolling between.
 */
public class ObservableWebView extends WebView {
    private OnScrollChangeListener onScrollChangeListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        float contentHeight = getContentHeight() * getScale();
        if (contentHeight - (getHeight() + t) < 1) {
            onScrollChangeListener.onScrolledToBottom(l, t, oldl, oldt);
        } else if (t == 0) {
            onScrollChangeListener.onScrolledToTop(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrolling(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScrolledToBottom(int l, int t, int oldl, int oldt);

        void onScrolledToTop(int l, int t, int oldl, int oldt);

        void onScrolling(int l, int t, int oldl, int oldt);
    }
}

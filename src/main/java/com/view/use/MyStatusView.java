package com.view.use;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a page's content (the children added to it) and switches between four states: loading,
 * empty, error (a click on it calls the retry listener) and the content itself. Its state views
 * are built here in code, with plain text.
 */
public class MyStatusView extends FrameLayout {
    private final View loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    private onRetryClickLister onRetryClickLister;

    public MyStatusView(Context context) {
        this(context, null);
    }

    public MyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context));
        TextView loadingText = new TextView(context);
        loadingText.setText("加載中...");
        loading.addView(loadingText);
        loadingView = loading;

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("暫無數據");

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText("加載失敗，點擊重試");
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryClickLister != null) {
                    onRetryClickLister.onRetryClick();
                }
            }
        });

        for (View stateView : new View[]{loadingView, emptyView, errorView}) {
            stateView.setVisibility(GONE);
            super.addView(stateView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnRetryClickListener(onRetryClickLister listener) {
        this.onRetryClickLister = listener;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows the given state view alone, or, for null, the content children without the state views.
     */
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = child == loadingView || child == emptyView || child == errorView;
            boolean visible = stateView == null ? !isStateView : child == stateView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
        // State views are kept on top of the content.
        if (stateView != null) {
            stateView.bringToFront();
        }
    }

    public interface onRetryClickLister {
        void onRetryClick();
    }
}

// Stands in for XListView (me.maxwin.view, a source-only widget with no artifact): a ListView with pull-to-refresh
// (pull the list down at its top past the threshold and let go: onRefresh) and a "load more" footer (tap it, or
// reach it by scrolling: onLoadMore). stopRefresh/stopLoadMore end the two states.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "鬆開刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_MORE = "查看更多";
    private static final String TEXT_LOADING = "載入中...";

    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerTime;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean canRefresh = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = dp(60);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setText(TEXT_PULL);
        headerTime = new TextView(context);
        header.addView(headerText);
        header.addView(headerTime);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, dp(12), 0, dp(12));
        footer.setText(TEXT_MORE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.setVisibility(GONE);
        addFooterView(footer, null, false);
        // This stub does not override setOnScrollListener, so a listener a caller sets replaces
        // this one, and the footer no longer loads when scrolled to. XListView keeps its own
        // listener and passes the events on.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** Whether a pull may start a refresh now (both this and setPullRefreshEnable must allow it). */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        setVisibilityFooterView(enable);
    }

    public void setVisibilityFooterView(boolean visible) {
        footer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setText(TEXT_PULL);
        // The header closes at once here. XListView animates it back with a Scroller.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText(TEXT_MORE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullRefreshEnable && canRefresh && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastY < 0) {
                        lastY = ev.getRawY();
                    }
                    float dy = ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    if (getFirstVisiblePosition() == 0 && (header.getHeight() > 0 || dy > 0)) {
                        // The header grows by half the finger's travel here. XListView divides by
                        // 1.8 instead.
                        setHeaderHeight((int) Math.max(0, header.getLayoutParams().height + dy / 2));
                        headerText.setText(header.getLayoutParams().height > threshold ? TEXT_RELEASE : TEXT_PULL);
                        return true;
                    }
                    break;
                default:
                    lastY = -1;
                    if (header.getLayoutParams().height > threshold) {
                        refreshing = true;
                        headerText.setText(TEXT_REFRESHING);
                        setHeaderHeight(threshold);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        if (pullLoadEnable && footer.getVisibility() == VISIBLE && !loadingMore && listener != null) {
            loadingMore = true;
            footer.setText(TEXT_LOADING);
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

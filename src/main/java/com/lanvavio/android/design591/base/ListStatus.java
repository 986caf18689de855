package com.lanvavio.android.design591.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.design591.R;
import com.view.use.MyStatusView;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.List;

/**
 * The list state that BaseActivity and BaseFragment share: a status view (loading, empty, error
 * with retry, content) around part of the layout, and paging through a load-more footer. The
 * busy flag stays with the owner, whose subclasses set it too.
 */
abstract class ListStatus {
    /**
     * Called when the list's load-more footer comes into view.
     */
    interface LoadMore {
        void onLoadMore();
    }

    /** Set by setOnRetryClickListener; null until then. */
    MyStatusView statusView;
    /** The adapter given to setupLoadMore, wrapped with the load-more footer. */
    LoadMoreWrapper loadMoreWrapper;
    private boolean hasMore = true;
    private View loadMoreProgress;
    private TextView loadMoreEnd;

    /** True from the footer's load-more request until a result is shown (a status, onPageLoaded, onLoadFailed, setLoadMore). */
    abstract boolean isLoading();

    abstract void setLoading(boolean loading);

    /**
     * Puts content inside a status view, in content's place in its parent, and sets the listener
     * that the error state's click calls.
     */
    void setOnRetryClickListener(View content, MyStatusView.onRetryClickLister listener) {
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        statusView = new MyStatusView(content.getContext());
        parent.removeView(content);
        parent.addView(statusView, index, content.getLayoutParams());
        statusView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView.setOnRetryClickListener(listener);
    }

    void showLoadingView() {
        if (statusView != null) statusView.showLoading();
    }

    void showContent() {
        setLoading(false);
        if (statusView != null) statusView.showContent();
    }

    void showEmpty() {
        setLoading(false);
        if (statusView != null) statusView.showEmpty();
    }

    void showErrorView() {
        setLoading(false);
        if (statusView != null) statusView.showError();
    }

    /**
     * Shows adapter in recyclerView through loadMoreWrapper. With a loadMore, the footer
     * (list_load_more) calls it when it comes into view while more pages are expected; noMoreText,
     * if given, replaces the footer's end text. Without a loadMore there is no footer.
     */
    void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, String noMoreText, final LoadMore loadMore) {
        loadMoreWrapper = new LoadMoreWrapper<>(adapter);
        if (loadMore != null) {
            View footer = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_load_more, recyclerView, false);
            loadMoreProgress = footer.findViewById(R.id.list_load_progress);
            loadMoreEnd = footer.findViewById(R.id.list_load_end);
            if (noMoreText != null) loadMoreEnd.setText(noMoreText);
            loadMoreWrapper.setLoadMoreView(footer);
            loadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if (hasMore && !isLoading()) {
                        setLoading(true);
                        loadMore.onLoadMore();
                    }
                }
            });
            setLoadMore(true);
        }
        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * The footer shows the loading spinner while more pages are expected, else the end text.
     */
    void setLoadMore(boolean hasMore) {
        this.hasMore = hasMore;
        setLoading(false);
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            loadMoreEnd.setVisibility(hasMore ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * For page 1 (the page just requested) shows the empty or the content state; more pages are
     * expected while a page comes back full (pageSize items).
     */
    void onPageLoaded(List<?> list, int page, int pageSize) {
        if (page == 1) {
            if (list == null || list.isEmpty()) showEmpty();
            else showContent();
        }
        setLoadMore(list != null && list.size() >= pageSize);
    }

    /**
     * A failed page 1 shows the error state; a failed later page leaves load-more on, so the
     * footer asks for it again.
     */
    void onLoadFailed(int page) {
        if (page == 1) showErrorView();
        setLoadMore(page > 1);
    }
}

package com.lanvavio.android.design591.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvavio.android.design591.dialog.LoadingDialog;
import com.view.use.MyStatusView;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.List;

/**
 * Base of the list and detail screens: a status view (loading, empty, error with retry, content)
 * around part of the layout, a loading dialog, and paging through a load-more footer; the
 * status and paging are ListStatus, shared with BaseFragment.
 */
public class BaseActivity extends AntsAppCompatActivity {
    /**
     * Called when the list's load-more footer comes into view.
     */
    public interface LoadMore extends ListStatus.LoadMore {
    }

    /** True from the footer's load-more request until a result is shown (a status, onPageLoaded, onLoadFailed, setLoadMore). */
    protected boolean isLoading;
    private final ListStatus listStatus = new ListStatus() {
        @Override
        boolean isLoading() {
            return isLoading;
        }

        @Override
        void setLoading(boolean loading) {
            isLoading = loading;
        }
    };
    private LoadingDialog loadingDialog;

    /** The status view set by setOnRetryClickListener; null until then. */
    protected MyStatusView getStatusView() {
        return listStatus.statusView;
    }

    /** The adapter given to setupLoadMore, wrapped with the load-more footer. */
    protected LoadMoreWrapper getLoadMoreWrapper() {
        return listStatus.loadMoreWrapper;
    }

    public void setOnRetryClickListener(View content, MyStatusView.onRetryClickLister listener) {
        listStatus.setOnRetryClickListener(content, listener);
    }

    public void showLoadingView() {
        listStatus.showLoadingView();
    }

    public void showContent() {
        listStatus.showContent();
    }

    public void showEmpty() {
        listStatus.showEmpty();
    }

    public void showErrorView() {
        listStatus.showErrorView();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, LoadMore loadMore) {
        listStatus.setupLoadMore(recyclerView, adapter, null, loadMore);
    }

    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, String noMoreText, LoadMore loadMore) {
        listStatus.setupLoadMore(recyclerView, adapter, noMoreText, loadMore);
    }

    public void setLoadMore(boolean hasMore) {
        listStatus.setLoadMore(hasMore);
    }

    public void onPageLoaded(List<?> list, int page, int pageSize) {
        listStatus.onPageLoaded(list, page, pageSize);
    }

    public void onLoadFailed(int page) {
        listStatus.onLoadFailed(page);
    }
}

// Stands in for zhy base-rvadapter's LoadMoreWrapper (com.zhy:base-rvadapter, not served): wraps an adapter, shows
// the load-more view after its rows (while it has rows) and asks the listener for more when that view is bound.
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class LoadMoreWrapper<T extends RecyclerView.Adapter> extends WrapperAdapter<T> {
    private static final int LOAD_MORE_TYPE = 300000;

    private View loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    public LoadMoreWrapper(T adapter) {
        super(adapter);
    }

    public LoadMoreWrapper<T> setLoadMoreView(View view) {
        loadMoreView = view;
        return this;
    }

    public LoadMoreWrapper<T> setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    /**
     * Needs at least one inner row, unlike the library's wrapper, which shows the load-more view,
     * and so asks the listener for more, even when the inner adapter is empty.
     */
    private boolean showsLoadMore() {
        return loadMoreView != null && innerAdapter.getItemCount() > 0;
    }

    @Override
    boolean isOwnRow(int position) {
        return showsLoadMore() && position == innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isOwnRow(position)) {
            return LOAD_MORE_TYPE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_TYPE) {
            return new FixedViewHolder(loadMoreView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isOwnRow(position)) {
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (showsLoadMore() ? 1 : 0);
    }
}

// Stands in for zhy base-rvadapter's HeaderAndFooterWrapper (com.zhy:base-rvadapter, not served): wraps an adapter
// and shows the added header views above its rows and the added footer views below them.
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderAndFooterWrapper<T extends RecyclerView.Adapter> extends WrapperAdapter<T> {
    private static final int HEADER_TYPE_BASE = 100000;
    private static final int FOOTER_TYPE_BASE = 200000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();

    public HeaderAndFooterWrapper(T adapter) {
        super(adapter);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public void addFootView(View view) {
        footViews.add(view);
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return HEADER_TYPE_BASE + position;
        }
        if (position >= headerViews.size() + getRealItemCount()) {
            return FOOTER_TYPE_BASE + position - headerViews.size() - getRealItemCount();
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE_BASE) {
            return new FixedViewHolder(footViews.get(viewType - FOOTER_TYPE_BASE));
        }
        if (viewType >= HEADER_TYPE_BASE) {
            return new FixedViewHolder(headerViews.get(viewType - HEADER_TYPE_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isOwnRow(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - headerViews.size());
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getRealItemCount() + footViews.size();
    }

    /**
     * Own rows span the whole width only in a GridLayoutManager; the library's wrapper also gives
     * header and footer rows full span in a StaggeredGridLayoutManager, which this stub leaves
     * alone.
     */
    @Override
    boolean isOwnRow(int position) {
        return getItemViewType(position) >= HEADER_TYPE_BASE;
    }
}

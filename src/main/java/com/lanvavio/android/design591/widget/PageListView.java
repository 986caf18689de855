/*
 * A ListView that adds a load-more footer inflated from a layout and registers itself as its own
 * scroll listener, forwarding each scroll event to any listener set from outside. onScroll records
 * the index of the last visible row. When scrolling stops, onScrollStateChanged compares that
 * index against the adapter's count plus the footer row. Callers must use setAdapter(BaseAdapter)
 * so mAdapter is set before the first scroll-state change. They switch the footer between its
 * loading and more states with showFooterLoading and showFooterToGetMore, or drop it with
 * removeFooterGetMoreView.
 */
package com.lanvavio.android.design591.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.design591.R;

/**
 * [ListView which used for paging]
 * 
 * 
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

	static final String TAG = "PageListView";
	private Context mContext;
	private OnScrollListener mOnScrollListener;

    /**
     * Position of the last visible row, with the footer counted as a row, refreshed on every
     * onScroll.
     */
    private int mVisibleLast = 0;
    private int mVisibleCount = 0; 
    private int mItemTotal = 0;

    private LayoutInflater mInflater;
    private BaseAdapter mAdapter;

    //Footer view for load more
    private LinearLayout footerLoadMoreLoading;
    private TextView footerLoadMoreBtn;
    private View footerLoadMoreView;

    /*===== Constructor =====*/
    public PageListView(Context c) {
        super(c);
        // Every constructor runs init, so the footer and the self-registered listener exist
        // however the view is created.
        init(c);
    }

    public PageListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public PageListView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init(c);
    }

    /**
     * Init the listview
     *
     * @param c
     */
    private void init(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //LoadMore View inflate
        footerLoadMoreView = mInflater.inflate(R.layout.design_layout_list_page_load, null,
                false);
        // These two children of the footer are toggled by the show methods below and must exist in
        // the inflated layout.
        footerLoadMoreLoading = (LinearLayout) footerLoadMoreView.findViewById(R.id.load_id);
        footerLoadMoreBtn = (TextView) footerLoadMoreView.findViewById(R.id.more_id);
        footerLoadMoreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        //Add the footer view
        addFooterView(footerLoadMoreView);

        //Add the default onscroll listener, this can be overrided
        super.setOnScrollListener(this);
    }

    /*===== Overriden Listview methods =====*/
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // An outside listener is kept and called from onScroll and onScrollStateChanged below,
        // so this view stays the platform listener and mVisibleLast keeps being updated.
        super.setOnScrollListener(this);
        mOnScrollListener = l;
    }

    /**
     * 在设置adapter的时候必须也调用该方法把mAdapter设置进来
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // Keeps the adapter typed as BaseAdapter for getCount in onScrollStateChanged. The
        // inherited setAdapter(ListAdapter) does not set it.
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    /**
     * 当页面在load more时调用该方法设置itemTotal
     *
     * @param itemTotal
     */
    public void setItemTotal(int itemTotal){
        mItemTotal = itemTotal;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    	mVisibleCount = visibleItemCount;
        // Zero-based last visible position. For example, first visible 5 with 4 rows visible gives
        // 8.
        mVisibleLast = firstVisibleItem + visibleItemCount - 1;

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 10 data items the footer sits at position 10, so lastIndex is 10. The condition
        // holds only when the footer is the last visible row and scrolling is idle.
        int itemsLastIndex = mAdapter.getCount() - 1;//数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;//加上底部的loadMoreView项
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE 
        		&& mVisibleLast == lastIndex) {

            int adapterTotalCount = mAdapter.getCount();
        }

        // The outside listener is notified after this view's own check, with the same arguments.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    /**
     * 显示正在加载动画
     */
    public void showFooterLoading(){
    	// The loading and more states are exclusive: each show method hides one footer child and
    	// shows the other.
    	footerLoadMoreBtn.setVisibility(View.GONE);
    	footerLoadMoreLoading.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示加载更多
     */
    public void showFooterToGetMore(){
    	footerLoadMoreBtn.setVisibility(View.VISIBLE);
    	footerLoadMoreLoading.setVisibility(View.GONE);
    }
    
    /**
     * 计划中途没有任何记载，移除加载更多布局
     */
    public void removeFooterGetMoreView(){
    	// Detaches the whole footer. The show methods after this only change views no longer in
    	// the list.
    	removeFooterView(footerLoadMoreView);
    }
}

/*
 * A ScrollView holds a vertical body: a header whose height follows the user's pull, two columns
 * that the adapter's views fill in turn, and a footer for loading more. Touches go to pull()
 * before normal scrolling, and the header's layout height holds the pull state, compared with a 60
 * dp threshold on release. mRefreshing and mLoadingMore block repeated callbacks until the owner
 * calls stopRefresh() or stopLoadMore(). Each data change rebuilds every item view.
 */
package com.lanvavio.android.house591.pla;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * A two-column list (items go to the columns in turn) that scrolls, with a pull-to-refresh header and a
 * load-more footer: a pull past the header's height calls onRefresh(), reaching the end or a tap on the
 * footer calls onLoadMore().
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "鬆開刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_MORE = "查看更多";
	private static final String TEXT_LOADING = "載入中...";
	private static final int COLUMNS = 2;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final ScrollView mScrollView;
	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final TextView mHeaderTime;
	private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
	private final TextView mFooter;
	/**
	 * Pull height in pixels past which a release starts a refresh; at density 2.0, 60 dp is 120
	 * px.
	 */
	private final int mThreshold;
	private ListAdapter mAdapter;
	private IXListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	/**
	 * -1 means no pull is being tracked; a MOVE that arrives without a DOWN starts measuring from
	 * its own position.
	 */
	private float mLastY = -1;

	/**
	 * Any change or invalidation of the adapter's data rebuilds both columns from scratch.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThreshold = dp(60);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setText(TEXT_PULL);
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderText);
		mHeader.addView(mHeaderTime);
		body.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 splits the row evenly between the columns.
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		body.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, dp(12), 0, dp(12));
		mFooter.setText(TEXT_MORE);
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		body.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Subclassed so that touches reach pull() first and reaching the bottom starts loading
		// more.
		mScrollView = new ScrollView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				// A move that pull() consumes doesn't scroll; DOWN and the release still reach the
				// ScrollView.
				return pull(ev) || super.onTouchEvent(ev);
			}

			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				View content = getChildAt(0);
				// The bottom is reached once scroll offset plus viewport covers the content: with
				// 2000 px of content and an 800 px viewport, t >= 1200. This fires on every scroll
				// there, so startLoadMore's guards keep it to one call.
				if (content != null && t + getHeight() >= content.getHeight()) {
					startLoadMore();
				}
			}
		};
		mScrollView.addView(body);
		addView(mScrollView);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillColumns();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		setVisibilityFooterView(enable);
	}

	public void setVisibilityFooterView(boolean visible) {
		mFooter.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * The owner calls this when its refresh ends; it collapses the header and accepts the next
	 * pull.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setText(TEXT_PULL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooter.setText(TEXT_MORE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The ScrollView always gets this view's full size, read from the specs whatever their
		// mode.
		mScrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mScrollView.layout(0, 0, r - l, b - t);
	}

	private void fillColumns() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Even positions go to the left column and odd positions to the right: items 0, 2 and
			// 4 go left, 1 and 3 go right.
			final ViewGroup column = mColumns[i % COLUMNS];
			// No convertView is passed, so every rebuild asks the adapter for new views.
			final View item = mAdapter.getView(i, null, column);
			if (item == null) {
				continue;
			}
			final int position = i;
			final long id = mAdapter.getItemId(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, id);
				}
			});
			column.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private boolean pull(MotionEvent ev) {
		// While a refresh runs, pulls are ignored and the header stays at the threshold height.
		if (!mPullRefreshEnable || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mLastY < 0) {
					mLastY = ev.getRawY();
				}
				float dy = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				int height = mHeader.getLayoutParams().height;
				// The header moves only when the list is scrolled to the top; once open, it
				// follows moves in both directions.
				if (mScrollView.getScrollY() == 0 && (height > 0 || dy > 0)) {
					// Half the finger's travel is applied: a 100 px move down adds 50 px, and the
					// height never goes below 0.
					setHeaderHeight((int) Math.max(0, height + dy / 2));
					mHeaderText.setText(mHeader.getLayoutParams().height > mThreshold ? TEXT_RELEASE : TEXT_PULL);
					return true;
				}
				return false;
			// Any other action, such as UP or CANCEL, ends the pull: a header past the threshold
			// snaps to it and refreshes, otherwise it collapses.
			default:
				mLastY = -1;
				if (mHeader.getLayoutParams().height > mThreshold) {
					mRefreshing = true;
					mHeaderText.setText(TEXT_REFRESHING);
					setHeaderHeight(mThreshold);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				return false;
		}
	}

	private void startLoadMore() {
		// Runs only when loading more is enabled, the footer is visible, no load is in progress
		// and a listener is set.
		if (mPullLoadEnable && mFooter.getVisibility() == VISIBLE && !mLoadingMore && mListener != null) {
			mLoadingMore = true;
			mFooter.setText(TEXT_LOADING);
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	private int dp(int value) {
		// Converts dp to pixels with the display density, truncating: 12 dp at density 1.5 gives
		// 18 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}

package com.lanvavio.android.design591.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.view.use.MyStatusView;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment的基类。
 * 在onPause和onResume时，依次调用mListeners中已注册的BackPressHandler
 * 的activityOnPause()和activityOnResume()。
 */
public class BaseFragment extends AntsFragmentV4 {

	private Context context = getActivity();
    public interface BackPressHandler {
        void activityOnResume();
        void activityOnPause();
    }

    public static ArrayList<BackPressHandler> mListeners = new ArrayList<BaseFragment.BackPressHandler>();	
    

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//umeng debug
		MobclickAgent.setDebugMode( false );
		//Turn off message log (daily)
		UMConfigure.setLogEnabled(false);
		// Exception 
		MobclickAgent.setCatchUncaughtExceptions(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    public void onStart() {
       super.onStart();
       EasyTracker.getInstance(context).activityStart(this.getActivity());
    }

	@Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(context).activityStop(this.getActivity());
    }
    
    @Override
    public void onPause() {
    	super.onPause();

    	MobclickAgent.onPause(context);
    	AppEventsLogger.activateApp(getActivity());
		// 通知已注册的监听
		if (mListeners.size() > 0) {
			for (BackPressHandler l : mListeners) {
				l.activityOnPause();
			}
		}

    }
	

	// 下面的被@Override的函数中，子类必须先调用super.xxx()方法，之后再添加自己的语句。
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	MobclickAgent.onResume(context);
    	AppEventsLogger.activateApp(getActivity());
		// 通知已注册的监听
		if (mListeners.size() > 0) {
			for (BackPressHandler l : mListeners) {
				l.activityOnResume();
			}
		}  
 
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Called when the list's load-more footer comes into view.
     */
    public interface LoadMore {
        void onLoadMore();
    }

    /** Set by setOnRetryClickListener; null until then. */
    protected MyStatusView statusView;
    /** The adapter given to setupLoadMore, wrapped with the load-more footer. */
    protected LoadMoreWrapper loadMoreWrapper;
    /** True from the footer's load-more request until a result is shown (a status, onPageLoaded, onLoadFailed, setLoadMore). */
    protected boolean isLoading;
    /** The page the list has loaded up to. */
    protected int currentPage = 1;
    private boolean hasMore = true;
    private View loadMoreProgress;
    private TextView loadMoreEnd;
    private LoadingDialog loadingDialog;

    /**
     * Puts content inside a status view, in content's place in its parent, and sets the listener
     * that the error state's click calls.
     */
    public void setOnRetryClickListener(View content, MyStatusView.onRetryClickLister listener) {
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        statusView = new MyStatusView(content.getContext());
        parent.removeView(content);
        parent.addView(statusView, index, content.getLayoutParams());
        statusView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView.setOnRetryClickListener(listener);
    }

    public void showLoadingView() {
        if (statusView != null) statusView.showLoading();
    }

    public void showContent() {
        isLoading = false;
        if (statusView != null) statusView.showContent();
    }

    public void showEmpty() {
        isLoading = false;
        if (statusView != null) statusView.showEmpty();
    }

    public void showErrorView() {
        isLoading = false;
        if (statusView != null) statusView.showError();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, LoadMore loadMore) {
        setupLoadMore(recyclerView, adapter, null, loadMore);
    }

    /**
     * Shows adapter in recyclerView through loadMoreWrapper. With a loadMore, the footer
     * (list_load_more) calls it when it comes into view while more pages are expected; noMoreText,
     * if given, replaces the footer's end text. Without a loadMore there is no footer.
     */
    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, String noMoreText, final LoadMore loadMore) {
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
                    if (hasMore && !isLoading) {
                        isLoading = true;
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
    public void setLoadMore(boolean hasMore) {
        this.hasMore = hasMore;
        isLoading = false;
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            loadMoreEnd.setVisibility(hasMore ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Redraws the list; for page 1 (the page just requested) shows the empty or the content state;
     * more pages are expected while a page comes back full (pageSize items).
     */
    public void onPageLoaded(List<?> list, int page, int pageSize) {
        if (loadMoreWrapper != null) loadMoreWrapper.notifyDataSetChanged();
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
    public void onLoadFailed(int page) {
        if (page == 1) showErrorView();
        setLoadMore(page > 1);
    }
}

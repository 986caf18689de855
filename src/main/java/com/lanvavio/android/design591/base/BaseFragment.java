/*
 * Base fragment that reports lifecycle steps to the analytics libraries and hands list status and
 * paging to a private ListStatus. onPause and onResume also notify every BackPressHandler in a
 * static list shared by all fragments, so a handler hears every fragment's pause and resume, not
 * just its own. The list helpers forward to ListStatus: setOnRetryClickListener supplies the
 * status view and setupLoadMore wraps the adapter with a load-more footer. isLoading and
 * currentPage are kept as fields here so subclasses can read them.
 */
package com.lanvavio.android.design591.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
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

	/**
	 * getActivity() returns null while the fragment is being constructed; onAttach supplies the
	 * real Activity.
	 */
	private Context context = getActivity();
    public interface BackPressHandler {
        void activityOnResume();
        void activityOnPause();
    }

    /**
     * Static, so it outlives any single fragment, and entries stay until something removes them.
     */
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
       // Uses the context that onAttach stored.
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
			// Handlers are called in the order they were added.
			for (BackPressHandler l : mListeners) {
				l.activityOnPause();
			}
		}

    }
	

	// 下面的被@Override的函数中，子类必须先调用super.xxx()方法，之后再添加自己的语句。
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Uses the Activity context stored in onAttach.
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
    public interface LoadMore extends ListStatus.LoadMore {
    }

    /** True from the footer's load-more request until a result is shown (a status, onPageLoaded, onLoadFailed, setLoadMore). */
    protected boolean isLoading;
    /**
     * Reads and writes this fragment's isLoading field, so subclasses and the helper share one
     * flag.
     */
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

    /** The page the list has loaded up to. */
    protected int currentPage = 1;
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
        // Created on first use and then reused, so repeated calls show the same dialog.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing if showLoadingDialog was never called.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, LoadMore loadMore) {
        // A null noMoreText leaves the footer text to ListStatus.
        listStatus.setupLoadMore(recyclerView, adapter, null, loadMore);
    }

    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, String noMoreText, LoadMore loadMore) {
        listStatus.setupLoadMore(recyclerView, adapter, noMoreText, loadMore);
    }

    public void setLoadMore(boolean hasMore) {
        listStatus.setLoadMore(hasMore);
    }

    /**
     * Redraws the list, then shows its state as ListStatus.onPageLoaded does.
     */
    public void onPageLoaded(List<?> list, int page, int pageSize) {
        // The wrapper is null until setupLoadMore has run; in that case only the status update
        // happens.
        if (listStatus.loadMoreWrapper != null) listStatus.loadMoreWrapper.notifyDataSetChanged();
        listStatus.onPageLoaded(list, page, pageSize);
    }

    public void onLoadFailed(int page) {
        listStatus.onLoadFailed(page);
    }
}

package com.lanvavio.android.design591.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.ArrayList;

/**
 * Fragment的基类。
 * 在onPause和onResume时，依次调用mListeners中已注册的BackPressHandler
 * 的activityOnPause()和activityOnResume()。
 */
public class BaseFragment extends Fragment {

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
		Log.LOG = false;
		// Exception 
		MobclickAgent.onError(context);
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

}

package com.lanvavio.android.design591.ui;

import android.view.View;

/**
 * Callback receiving a view and an index.
 */
public interface ICallBackListener {
	
	/**
	 * Receives the view that triggered the callback and its index.
	 */
	void callBackAction(final View v, final int index);

}

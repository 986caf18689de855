/*
 * Shows the screen that follows a successful design post and gives it two exits: the back button
 * goes to MainActivity and the submit button goes to WorksListActivity. Each exit finishes this
 * activity, so pressing back later does not return to it.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;

public class DesignResultActivity extends BaseActivity {
	
	static final String TAG = "DesignResultActivity";
	
	private Context mContext;
	private BaseDesignApplication mApp;
	private ImageButton headLeftBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示布局
        setContentView(R.layout.design_activity_design_result);
        mContext = this;
        mApp = (BaseDesignApplication) getApplication();
        initViews();
	}
	
	/**
	 * Initial the Views in this page
	 */
	private void initViews() {
		// LeftBtn click
		headLeftBtn = (ImageButton)findViewById(R.id.head_left_btn);
		// This opens MainActivity explicitly instead of only finishing, because DesignPostActivity
		// finished itself when it opened this screen.
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DesignResultActivity.this, MainActivity.class);
				startActivity(intent);
				DesignResultActivity.this.finish();
			}
		});
	
		initSubmit();
	}
	
	/**
	 * Initial the Submit Button
	 */
	private void initSubmit() {
		final Button submitBtn = (Button)findViewById(R.id.user_login_btn);
				// This reuses the user_login_btn id from the layout and leads to
				// WorksListActivity.
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DesignResultActivity.this, WorksListActivity.class);
						startActivity(intent);
						DesignResultActivity.this.finish();
					}
				});
	}
}

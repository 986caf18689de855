/*
 * Lists the service steps passed in the "serviceProcess" extra, each next to a numbered step
 * image. The string is split on the literal "|*|", and getData pairs step i with imageArray[i] in
 * maps that a SimpleAdapter binds to the row icon and text.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 服務流程
 * 
 * 
 */
public class CompanyProgressActivity extends BaseActivity {
	static final String TAG = "CompanyCostActivity";

	private SimpleAdapter mAdapter;
	private List<HashMap<String, Object>> mHashMaps;
	private HashMap<String, Object> map;
	private ImageButton headLeftBtn;
	private String serviceProcess;
	private String[] progressList;
	/**
	 * Fourteen step images, one per step index, which caps how many steps can be shown.
	 */
	private int[] imageArray = { R.drawable.progress01, R.drawable.progress02, R.drawable.progress03,
			R.drawable.progress04, R.drawable.progress05, R.drawable.progress06, R.drawable.progress07,
			R.drawable.progress08, R.drawable.progress09, R.drawable.progress10, R.drawable.progress11,
			R.drawable.progress12, R.drawable.progress13, R.drawable.progress14 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_company_progress);
		// The "serviceProcess" extra must be present, since split runs on it directly.
		serviceProcess = getIntent().getExtras().getString("serviceProcess");
		// Both bars and the star are escaped, so the split matches "|*|" literally; "a|*|b|*|c"
		// gives three steps.
		progressList = serviceProcess.split("\\|\\*\\|");
		initViews();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);

		headLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView progressList = (ListView) findViewById(R.id.progress_list);
		mAdapter = new SimpleAdapter(this, getData(), R.layout.design_item_service_progress, new String[] { "image",
				"info" }, new int[] { R.id.list_item_icon, R.id.list_item_text });
		progressList.setAdapter(mAdapter);

	}

	private List<HashMap<String, Object>> getData() {
		mHashMaps = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < progressList.length; i++) {
			// The length check covers the whole array, so more steps than images yields an empty
			// list rather than a partial one. With three steps the rows get progress01 to
			// progress03.
			if (!(progressList[i].equals(null)) && (progressList.length <= imageArray.length)) {
				map = new HashMap<String, Object>();
				map.put("image", imageArray[i]);
				map.put("info", progressList[i]);
				mHashMaps.add(map);
			}
		}
		return mHashMaps;
	}

}

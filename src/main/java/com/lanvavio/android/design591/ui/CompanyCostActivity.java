/*
 * Shows three per-area fee values that the opening screen passes in as string extras, plus a
 * header button that closes the screen. Each value is drawn as coloured text followed by a fixed
 * unit suffix. onCreate copies the extras into fields before initViews runs, because initViews
 * builds the texts from those fields.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;

public class CompanyCostActivity extends BaseActivity {
	private ImageButton headLeftBtn;
	static final String TAG = "CompanyCostActivity";
	
	private String homeFee;
	private String tradeFee;
	private String officeFee;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_company_cost);
        
    	// The caller must supply extras, and each key must match the one the caller put in. A
    	// missing key gives null, which the concatenation below shows as the text null.
    	Bundle bunde = getIntent().getExtras();
    	homeFee = bunde.getString("homeFee");
    	tradeFee = bunde.getString("tradeFee");
    	officeFee = bunde.getString("officeFee");

        initViews();
	}


	@SuppressLint("InflateParams") 
	private void initViews() {
		headLeftBtn = (ImageButton)findViewById(R.id.head_left_btn);
    	headLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CompanyCostActivity.this.finish();
			}
		});
    	
    	TextView homeFeeTv = (TextView)findViewById(R.id.home_fee);
    	TextView tradeFeeTv = (TextView)findViewById(R.id.trage_fee);
    	TextView officeFeeTv = (TextView)findViewById(R.id.office_fee);
    	
    	// Only the value sits inside the font tag, so Html.fromHtml colours the number alone; e.g.
    	// 1.2 becomes a coloured 1.2 followed by 元/坪.
    	homeFeeTv.setText(Html.fromHtml("<font color=#FF4A09>"+homeFee+"</font>元/坪"));
    	tradeFeeTv.setText(Html.fromHtml("<font color=#FF4A09>"+tradeFee+"</font>元/坪"));
    	officeFeeTv.setText(Html.fromHtml("<font color=#FF4A09>"+officeFee+"</font>元/坪"));
	}
}

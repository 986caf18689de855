/*
 * Shows four company profile values passed in as string extras, a concept remark, team size,
 * founding time and registered capital, plus a header button that closes the screen. onCreate
 * reads the extras into fields first, because initViews sets the texts from them.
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

public class CompanyIntroActivity extends BaseActivity {
	private ImageButton headLeftBtn;
	static final String TAG = "CompanyIntroActivity";
	private String conceptRemark;
	private String teamSize;
	private String foundTime;
	private String regMoney;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_company_intro);
        // Extras must be present; a key the caller did not supply gives null.
        Bundle bunde = getIntent().getExtras();
    	conceptRemark = bunde.getString("conceptRemark");
    	teamSize = bunde.getString("teamSize");
    	foundTime = bunde.getString("foundTime");
    	regMoney = bunde.getString("regMoney");
		
        initViews();
	}


	@SuppressLint("InflateParams") 
	private void initViews() {
		headLeftBtn = (ImageButton)findViewById(R.id.head_left_btn);
    	headLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CompanyIntroActivity.this.finish();
			}
		});
    	
    	TextView conceptRemarkTv = (TextView)findViewById(R.id.concept_remark);
    	TextView teamSizeTv = (TextView)findViewById(R.id.team_size);
    	TextView foundTimeTv = (TextView)findViewById(R.id.found_time);
    	TextView regMoneyTv = (TextView)findViewById(R.id.reg_money);
    	
    	conceptRemarkTv.setText(conceptRemark);
    	teamSizeTv.setText(teamSize);
    	foundTimeTv.setText(foundTime);
    	// Only registered capital goes through Html.fromHtml, with the value coloured and 萬
    	// appended, e.g. 500 shows as 500萬. A null value shows as the text null.
    	regMoneyTv.setText(Html.fromHtml("<font color=#FF4A09>"+regMoney+"</font>萬"));
		
	}
}

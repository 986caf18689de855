/*
 * Shows a bid demand's need, budget, required points and the account's point balance, all taken
 * from the launching intent. Tapping the bid button posts demand_id in a background BidCaseTask,
 * which returns the raw response. onPostExecute parses it as JSON, packs the status with either
 * the point totals or the error fields into a Bundle, and opens PromptActivity. The demand_id
 * field is set in initViews and read by the click handler and the task. progressDialog is created
 * in the click handler and cancelled in onPostExecute.
 */
package com.lanvavio.android.design591.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 招标接案确认界面
 */
public class BidCaseConfirmActivity extends BaseActivity {

    static final String TAG = "BidCaseConfirmActivity";

    private Context mContext;
    private BaseDesignApplication mApp;

    private ImageButton headLeftBtn;

    private TextView demandNeed;
    private TextView demandCost;
    private TextView jatCost;
    private TextView buyCoin;

    private String demand_id;
    private Button bidCase;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_bid_case_confirm);
        //变量初始化
        mContext = this;
        mApp = ((BaseDesignApplication) this.getApplication());
        //初始化控件
        initViews();
        //检测网络
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
        if (!isNetworkAvailable) {
            Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        headLeftBtn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 返回到上一个Activity
                BidCaseConfirmActivity.this.finish();
            }
        });

        demandNeed = (TextView) findViewById(R.id.demand_need);
        demandCost = (TextView) findViewById(R.id.demand_cost);
        jatCost = (TextView) findViewById(R.id.jat_cost);
        buyCoin = (TextView) findViewById(R.id.buy_coin);

        // Missing string extras default to an empty string for the text fields and to "0" for the
        // point counts.
        if (this.getIntent().getExtras() != null) {
            Bundle bunde = this.getIntent().getExtras();
            String demand_need=(bunde.getString("demand_need") == null) ? "" : bunde.getString("demand_need");
            String demand_cost=(bunde.getString("demand_cost") == null) ? "" : bunde.getString("demand_cost");
            String jat_cost=(bunde.getString("jat_cost") == null) ? "0" : bunde.getString("jat_cost");
            String buy_coin=(bunde.getString("buy_coin") == null) ? "0" : bunde.getString("buy_coin");
            demand_id=bunde.getString("demand_id");
            // Integer.valueOf throws NumberFormatException if demand_id is missing or not numeric.
            // A value of zero or below only shows a toast, and the bid button still posts that id.
            if (Integer.valueOf(demand_id) <= 0) {
                Toast.makeText(mContext, R.string.data_error, Toast.LENGTH_SHORT).show();
            }
            demandNeed.setText("招標需求：" + demand_need);
            demandCost.setText("招標預算：" + demand_cost);
            // Html.fromHtml shows the point count in orange-red between the fixed label and the
            // unit.
            jatCost.setText(Html.fromHtml("所需接案通點數：<font color=#FF4400>" + jat_cost + "</font>點"));
            buyCoin.setText(Html.fromHtml("賬戶接案通餘數：<font color=#FF4400>" + buy_coin + "</font>點"));
        }
        bidCase = (Button) findViewById(R.id.bid_case);
        bidCase.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击接案后开始在接口获取数据
                progressDialog = ProgressDialog.show(mContext, "", "正在請求數據...", true);
                // setCancelable(true) lets the user dismiss the dialog with back, so the screen
                // does not stay blocked while the request runs.
                progressDialog.setCancelable(true);

                // Builds the base POST parameters for the bid action, and the demand id is added
                // to them on the next line.
                Map<String, String> params = CommonUtils.getPostParams("http://www.design.example/api.php",Urls.DO_BID_CASE);
                params.put("demand_id", demand_id);
                new BidCaseTask().execute(params);
            }
        });
    }

    /**
     * Runs the bid request off the UI thread and hands the response string to onPostExecute on the
     * UI thread.
     */
    public class BidCaseTask extends AsyncTask<Map<?, ?>, Integer, String>{
    	
        @Override
        protected String doInBackground(Map<?, ?>... params) {
            String result = null;
            boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);

            // When offline, result stays null, and onPostExecute checks connectivity again before
            // it uses the result.
            if (!isNetworkAvailable) {
            } else {
                Map<String, String> mParams = (Map<String, String>) params[0];
                Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "http://www.design.example/api.php" + "?" + mParams.toString());
                result = HttpUtils.GetContentFromPostParams("http://www.design.example/api.php", mParams);
                Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, result + "");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
            // In this branch the progress dialog is not cancelled, so the user has to dismiss it.
            if (!isNetworkAvailable) {
                Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            } else {
            	progressDialog.cancel();
                HashMap<String, Object> mapData = JsonUtils.mapperJson(response);
                // A null result from JsonUtils.mapperJson, for example when the request was
                // skipped, shows a load-error toast.
                if (mapData == null || mapData.equals("null")|| mapData.equals(""))
                    Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();
                else {
                    // A response without a status key closes the dialog and does nothing else.
                    if (mapData.containsKey("status")) {
                        String status = (String) mapData.get("status");
                        //将需要传递的变量放入Bundle并跳转到 PromptActivity
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Both outcomes send design_type "1" and the demand id, so PromptActivity
                        // receives them whatever the status.
                        bundle.putString("design_type","1");
                        bundle.putString("demand_id",demand_id);
                        HashMap<String, Object> data = null;
                        // A missing data object becomes an empty map, so the lookups below give
                        // null instead of throwing.
                        if (mapData.containsKey("data"))
                            data = (HashMap<String, Object>) mapData.get("data");
                        else
                            data = new HashMap<String, Object>();
                        // On status "1", the server's buy_sum and coin_sum are passed on under the
                        // names jat_cost and buy_coin, the same names this screen reads from its
                        // own intent.
                        if (status.equals("1")) {
                            bundle.putString("jat_cost", (String)data.get("buy_sum"));
                            bundle.putString("buy_coin", (String)data.get("coin_sum"));
                        } else {
                            // On any other status, msg is always put, even when it is null. The
                            // optional fields are put only when present.
                            bundle.putString("msg",(String) data.get("msg"));
                            if(data.get("demand_cost") != null) {
                                bundle.putString("demand_cost", (String)data.get("demand_cost"));
                            }
                            if(data.get("jat_cost") != null) {
                                bundle.putString("jat_cost",(String) data.get("jat_cost"));
                            }
                            if(data.get("jat_coin") != null) {
                                bundle.putString("jat_coin",(String) data.get("jat_coin"));
                            }
                            if(data.get("error_code") != null) {
                                bundle.putString("error_code",(String) data.get("error_code"));
                            }
                        }
                        // The status is added on both paths so PromptActivity can choose between
                        // the success and failure display.
                        bundle.putString("status", status);
                        intent.putExtras(bundle);
                        intent.setClass(BidCaseConfirmActivity.this, PromptActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}

/*
 * Shows the outcome of a bid, a points purchase or a bidding-condition setup, chosen by the
 * "design_type" extra ("1", "2" or "3") and the "status" extra ("1" means success). The chosen
 * branch sets the image, texts and visibility, and stores string tags on the two bottom buttons.
 * The click listeners later read those tags to pick the next activity, always finishing this
 * screen first. Both extras default to "1" when absent. The back key closes the screen directly,
 * with no confirmation.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;

public class PromptActivity extends BaseActivity {
	static final String TAG = "PromptActivity";

	private Context mContext;
	private ImageButton headLeftBtn;

	private ImageView promptImg;
	private TextView titleTv;
	private TextView reasonTv;
	private TextView jatCostTv;
	private TextView buyCoinTv;
	private Button nowPay;
	private Button goBackUsecenter;

	/**
	 * Read from the extras in the bid branches only, and sent to DemandDetailActivity when nowPay
	 * carries tag "3".
	 */
	private String demandId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_prompt);
		mContext = this;
		initViews();
	}

	private void initViews() {
		// 頭部返回button
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		promptImg = (ImageView) findViewById(R.id.prompt_img);
		titleTv = (TextView) findViewById(R.id.prompt_title);
		reasonTv = (TextView) findViewById(R.id.prompt_reason);
		jatCostTv = (TextView) findViewById(R.id.jat_cost);
		buyCoinTv = (TextView) findViewById(R.id.buy_coin);
		nowPay = (Button) findViewById(R.id.now_pay);
		goBackUsecenter = (Button) findViewById(R.id.go_back_usecenter);

		// Without extras the layout keeps its inflated texts and neither button gets a tag.
		if (getIntent().getExtras() != null) {
			Bundle bunde = getIntent().getExtras();
			String design_type;
			String status;
			String msg;

			// Because missing values become "1", an intent carrying only jat_cost and buy_coin
			// shows the bid-success layout.
			if (bunde.getString("design_type") == null) {
				design_type = "1";
			} else {
				design_type = bunde.getString("design_type");
			}

			if (bunde.getString("status") == null) {
				status = "1";
			} else {
				status = bunde.getString("status");
			}

			if (design_type.equals("1")) { // 競標
				if (status.equals("1")) { // 競標成功
					// Missing point values show as "0". Html colours the number, so jat_cost "30"
					// renders 消費接案通點數：30點 with 30 in orange.
					String jatCost = "0";
					String buyCoin = "0";

					if (bunde.getString("jat_cost") == null) {
						jatCost = "0";
					} else {
						jatCost = bunde.getString("jat_cost");
					}

					if (bunde.getString("buy_coin") == null) {
						buyCoin = "0";
					} else {
						buyCoin = bunde.getString("buy_coin");
					}

					demandId = bunde.getString("demand_id");

					promptImg.setImageDrawable(getResources().getDrawable(R.drawable.buy_success));
					titleTv.setText("恭喜你，競標成功");
					titleTv.setTextColor(Color.parseColor("#FD8E1B"));
					reasonTv.setText("此次競標消費明細如下：");
					jatCostTv.setText(Html.fromHtml("消費接案通點數：" + "<font color=#FF4400>" + jatCost
							+ "</font>點"));
					buyCoinTv.setText(Html.fromHtml("賬戶接案通餘點：" + "<font color=#FF4400>"
							+ buyCoin + "</font>點"));
					nowPay.setText("業主聯繫方式");
					goBackUsecenter.setText("管理我的競標");
					buyCoinTv.setVisibility(View.VISIBLE);
					// Tag "3" opens the demand detail in bid-record mode, and "4" opens
					// BidCaseListActivity.
					nowPay.setTag("3");
					goBackUsecenter.setTag("4");
				} else {
					if (bunde.getString("msg") == null) {
						msg = "";
					} else {
						msg = bunde.getString("msg");
					}

					String error_code = "";
					demandId = bunde.getString("demand_id");

					// Failure hides the reason and balance rows first, then shows each one again
					// only when its extra is present. The title becomes msg, which is empty if msg
					// is absent.
					buyCoinTv.setVisibility(View.GONE);
					reasonTv.setVisibility(View.GONE);
					titleTv.setText(msg);

					if (bunde.getString("demand_cost") != null) {
						String demand_cost = bunde.getString("demand_cost");
						reasonTv.setText("招標預算：" + demand_cost);
						reasonTv.setVisibility(View.VISIBLE);
					}

					if (bunde.getString("jat_cost") != null) {
						String jatCost = bunde.getString("jat_cost");
						jatCostTv.setText(Html.fromHtml("所需接案通點數：" + "<font color=#FF4400>"
								+ jatCost + "</font>點"));
						jatCostTv.setVisibility(View.VISIBLE);
					}

					if (bunde.getString("jat_coin") != null) {
						String jatCoin = bunde.getString("jat_coin");
						buyCoinTv.setText(Html.fromHtml("賬戶接案通餘點：" + "<font color=#FF4400>"
								+ jatCoin + "</font>點"));
						buyCoinTv.setVisibility(View.VISIBLE);
					}

					// "has_bid" points nowPay at the bid record (tag "3"), and "no_open" hides
					// nowPay and tells the user to enable ads on the desktop site. Any other code
					// leaves nowPay's layout text and tag unchanged. With no code at all, nowPay
					// offers buying points (tag "5").
					if (bunde.getString("error_code") != null) {
						if (bunde.getString("error_code").equals("has_bid")) {
							error_code = bunde.getString("error_code");
							nowPay.setText("查看競標記錄");
							nowPay.setTag("3");
							error_code = "has_bid";
						} else if (bunde.getString("error_code").equals("no_open")) {
							error_code = bunde.getString("error_code");
							reasonTv.setText("請登入電腦端開啟廣告！");
							reasonTv.setVisibility(View.VISIBLE);
							nowPay.setVisibility(View.GONE);
							error_code = "no_open";
						}
					} else {
						nowPay.setText("購買接案通");
						nowPay.setTag("5");
					}

					// Only "no_open" sends the second button to the member centre (tag "0":
					// MainActivity with selectedid "2"). Every other failure, including unknown
					// codes, returns to the tender list (tag "6").
					if (error_code.equals("no_open")) {
						goBackUsecenter.setTag("0");
						goBackUsecenter.setText("返回會員中心");
					} else {
						goBackUsecenter.setText("返回裝潢招標");
						goBackUsecenter.setTag("6");
					}
				}
			} else if (design_type.equals("2")) { // 購買接案通
				// A successful purchase shows the bought amount, defaulting to "0", and tag "1"
				// leads to DemandCaseListActivity. A failure only shows the "reason" extra and
				// sets no tags.
				if (status.equals("1")) {
					String cost;
					if (bunde.getString("cost") == null) {
						cost = "0";
					} else {
						cost = bunde.getString("cost");
					}
					promptImg.setImageDrawable(getResources().getDrawable(R.drawable.buy_success));
					titleTv.setText("購買成功");
					titleTv.setTextColor(Color.parseColor("#FD8E1B"));
					reasonTv.setText(Html.fromHtml("您本次購買" + "<font color=#FF4400>" + cost
							+ "</font>點"));
					nowPay.setText("立即參與競標");
					nowPay.setTag("1");
				} else {
					if (bunde.getString("reason") == null) {
						msg = "";
					} else {
						msg = bunde.getString("reason");
					}
					reasonTv.setText(msg);
				}
			} else if (design_type.equals("3")) { // 招標條件設置
				// Success points nowPay at DemandSettingActivity (tag "7") and hides the second
				// button. A failure only shows "reason".
				if (status.equals("1")) {
					promptImg.setImageDrawable(getResources().getDrawable(R.drawable.buy_success));
					titleTv.setText("招標條件設置成功");
					titleTv.setTextColor(Color.parseColor("#FD8E1B"));
					reasonTv.setText("591將會根據您的設置條件");
					jatCostTv.setText("進行標案推送");
					nowPay.setText("查看已設條件");
					nowPay.setTag("7");
					goBackUsecenter.setVisibility(View.GONE);
				} else {
					if (bunde.getString("reason") == null) {
						msg = "";
					} else {
						msg = bunde.getString("reason");
					}
					reasonTv.setText(msg);
				}
			}
		}

		nowPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing before starting the next screen means back from that screen does not
				// return here. A tag that matches no branch only closes this screen.
				finish();
				if (nowPay.getTag().equals("0")) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewebActivity.class);
					startActivity(intent);
				} else if (nowPay.getTag().equals("1")) {
					Intent intent = new Intent();
					intent.setClass(mContext, DemandCaseListActivity.class);
					startActivity(intent);
				} else if (nowPay.getTag().equals("3")) {
					// A missing demand_id is sent as "0".
					demandId = (demandId == null) ? "0" : demandId;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("demand_id", demandId);
					bundle.putString("isGebotRecord", "1");
					bundle.putString("jump", "1");
					intent.putExtras(bundle);
					intent.setClass(mContext, DemandDetailActivity.class);
					startActivity(intent);
				} else if (nowPay.getTag().equals("5")) {
					Intent intent = new Intent();
					intent.setClass(mContext, BuyJatActivity.class);
					startActivity(intent);
				} else if (nowPay.getTag().equals("7")) {
					Intent intent = new Intent();
					intent.setClass(mContext, DemandSettingActivity.class);
					startActivity(intent);
				}
			}

		});

		// 返回
		goBackUsecenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				if (goBackUsecenter.getTag().equals("0")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("selectedid", "2");
					intent.putExtras(bundle);
					intent.setClass(mContext, MainActivity.class);
					startActivity(intent);
				} else if (goBackUsecenter.getTag().equals("4")) { // 管理我的競標
					Intent intent = new Intent();
					intent.setClass(mContext, BidCaseListActivity.class);
					startActivity(intent);
				} else if (goBackUsecenter.getTag().equals("6")) {
					Intent intent = new Intent();
					intent.setClass(mContext, DemandCaseListActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed. finish runs only on its first ACTION_DOWN, so key-up
		// and auto-repeat events do not call it again. All other keys go to the default handling.
		boolean retBool = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 当按下的是返回键时
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				finish();
			}
		} else {
			retBool = super.dispatchKeyEvent(event);
		}

		return retBool;
	}

}

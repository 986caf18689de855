/*
 * Builds a user-center screen from three corner-styled lists and a header showing the avatar,
 * company name and coin balances. Each list row is an icon/text/count map shown through a
 * SimpleAdapter. onCreateView inflates the layout and fills the lists. When the application
 * reports a logged-in user, it also wires the buttons and starts a user-center sync, whose
 * callback writes counts into the rows and may show a notice banner. onResume tries a login with
 * the stored credentials when no user is logged in, and on success reruns initUserView. Logout
 * goes through the application and then the hosting activity, which onAttach casts to
 * OnLoginOutListener.
 */
package com.lanvavio.android.design591.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.base.BaseFragment;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.entity.User;
import com.lanvavio.android.design591.listeners.listener;
import com.lanvavio.android.design591.tool.UserHelper;
import com.lanvavio.android.design591.widget.CornerListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	static final String TAG = "UserCenterFragment";
	/**
	 * Request code shared by the pay and buy-JAT launches, so a result for either activity arrives
	 * with this same code.
	 */
	protected static final int REQUEST_CODE = 1001;
	
	private CornerListView listView1 = null;
	private CornerListView listView2 = null;
	private CornerListView listView3 = null;

	private View headRightView = null;

	/**
	 * Row data for the three lists; each row map holds item_icon, item_text and item_number,
	 * matching the adapters' from-keys. The sync callback rewrites rows 0 and 1 of listData1 and
	 * row 0 of listData3, so those rows must exist before it runs.
	 */
	private List<Map<String,Object>> listData1 = null;
	private List<Map<String,Object>> listData2 = null;
	private List<Map<String,Object>> listData3 = null;
	private Button buyJat;

	private SimpleAdapter adapter1 = null;
	private SimpleAdapter adapter2 = null;
	private SimpleAdapter adapter3 = null;
	
	private BaseDesignApplication mApp;

	private Context mContext;

	private Button headRightBtn;
	
	private LinearLayout iHouseMsgLayout;
	private TextView iHouseMsgText;
	
	private TextView companyNameTv;
	private TextView jatCoinTv;
	private TextView userCoinTv;
	private ImageView userAvatar;
	/**
	 * Held per instance. The login started in onResume shows it, and both the login callback
	 * and the user-center sync callback dismiss it if it is still showing. onDestroy dismisses
	 * and releases it.
	 */
	private ProgressDialog progressDialog;
	
	private LinearLayout iHouseUserLayout;
	/**
	 * Text of the only row in list 2, picked in initViews, which must therefore run before
	 * getListData2 reads it.
	 */
	private String demandSettingTitle;

	/** Root view of the fragment */
	private View centerLayoutView;
	private listener.OnLoginOutListener loginListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity serves as the context for intents, dialogs, toasts and analytics
		// events across the fragment.
		mContext = getActivity();
		mApp = (BaseDesignApplication) getActivity().getApplication();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The order matters: initViews finds the lists and sets demandSettingTitle before the
		// showListData methods use them, and initUserView runs last because its sync callback
		// updates adapters those methods create.
		centerLayoutView = inflater.inflate(R.layout.design_fragment_usercenter, container, false); 
		initViews(centerLayoutView);
        showListData1();
		showListData2();
		showListData3();
		initUserView(centerLayoutView);
		return centerLayoutView;
	}

	private void initViews(View centerLayoutView) {
		/** init views by findViewById */
		headRightBtn = (Button)centerLayoutView.findViewById(R.id.head_right_btn);
		headRightView = (View)centerLayoutView.findViewById(R.id.head_right_view);
		iHouseMsgLayout = (LinearLayout)centerLayoutView.findViewById(R.id.i_house_msg_layout);
		iHouseMsgText = (TextView)centerLayoutView.findViewById(R.id.i_house_msg_text);
		
		listView1 = (CornerListView) centerLayoutView.findViewById(R.id.list_view1);
		listView2 = (CornerListView) centerLayoutView.findViewById(R.id.list_view2);
		listView3 = (CornerListView) centerLayoutView.findViewById(R.id.list_view3);
		
		iHouseUserLayout =  (LinearLayout)centerLayoutView.findViewById(R.id.i_house_user_layout);
		User user = mApp.getUserInfo();
		// A flag of "1" yields the edit-conditions title, and any other value yields the
		// set-conditions title. The user and the flag must be non-null here.
		demandSettingTitle = user.getIsDemandSetting().equals("1") ? "修改招標條件" : "設置招標條件"; 
	}

	private void initUserView(View centerLayoutView) {
		userAvatar = (ImageView)centerLayoutView.findViewById(R.id.user_avatar);
		LinearLayout userInfoLayout = (LinearLayout)centerLayoutView.findViewById(R.id.user_info_layout);
		
		// Only the logged-in case changes anything; otherwise the header button, user info and
		// lists keep the visibility given by the layout.
		boolean isUserLogin = mApp.isUserLogin();
		if(isUserLogin) {
			Button actionPayTv = (Button)centerLayoutView.findViewById(R.id.action_pay_tv);
			actionPayTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewebActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			});
			buyJat = (Button)centerLayoutView.findViewById(R.id.buy_jat);
			buyJat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, BuyJatActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			});
			User user = mApp.getUserInfo();
			
			headRightBtn.setVisibility(View.VISIBLE);
			headRightView.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.VISIBLE);
			
			iHouseUserLayout.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.VISIBLE);
			listView3.setVisibility(View.VISIBLE);
			
			companyNameTv = (TextView)centerLayoutView.findViewById(R.id.company_name);
			userCoinTv = (TextView)centerLayoutView.findViewById(R.id.user_coin);
			jatCoinTv = (TextView)centerLayoutView.findViewById(R.id.jat_coin);
			
			final String imageUrl = user.getUserAvatar();
			// A non-null drawable returned at once by loadDrawable is applied immediately, and a
			// drawable delivered later through the callback replaces it; null results leave the
			// current image.
			if(imageUrl != null) {
				ImageLoaderUtils mImageLoaderUtils = new ImageLoaderUtils(mContext);
				Drawable cachedImage = mImageLoaderUtils.loadDrawable(imageUrl, new ImageLoaderUtils.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							userAvatar.setImageDrawable(imageDrawable);
						} 
					}
				});
				if (cachedImage != null) {
					userAvatar.setImageDrawable(cachedImage);
				}
			}
			
			// The callback dismisses progressDialog because the login started in onResume may have
			// left it showing when this sync completes.
			UserHelper.getInstance(mContext).doUserCenterSyncTask(true, new UserHelper.UserHelperCallback() {
				
				@Override
				public void onPostExecute(String result) {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// An empty result, or the literal string "null", is ignored and leaves the
					// screen as it was.
					if(result != null && !result.equals("") && !result.equals("null")) {
						HashMap<String, Object> content = JsonUtils.mapperJson(result);
						if(content != null && !content.equals("null") && !content.equals("")) {
							if(content.containsKey("status")) {
								String status = (String)content.get("status");
								// A missing data object becomes an empty map, so every lookup
								// below falls back to its default.
								HashMap<String, Object> data = content.containsKey("data") ? (HashMap<String, Object>)content.get("data") : new HashMap<String, Object>();
								if(status.equals("1")) {
									HashMap<String, Object> notice = new HashMap<String, Object>();
									
									String demandCase;
									String bidCase;
									String companyName;
									String userCoin;
									String jatCoin;
									String userPms;
									
									// Missing keys get defaults: no company_name shows "裝潢公司", and
									// missing balances or counts show "0".
									companyName = data.containsKey("company_name") ? (String)data.get("company_name") : "裝潢公司";
									userCoin = data.containsKey("user_coin") ? (String)data.get("user_coin") : "0";
									jatCoin = data.containsKey("jat_coin") ? (String)data.get("jat_coin") : "0";
									demandCase = data.containsKey("demand_case") ? (String)data.get("demand_case") : "0";
									bidCase = data.containsKey("bid_case") ? (String)data.get("bid_case") : "0";
									userPms = data.containsKey("pms") ? (String)data.get("pms") : "0";
									userCoinTv.setText(userCoin);
									
									companyNameTv.setText(companyName);
									userCoinTv.setText(userCoin);
									jatCoinTv.setText(jatCoin);
									
									// The row maps are changed in place, and set() stores the same
									// object back. For example, demand_case "3" and bid_case "5"
									// give rows showing 3 and 5 once notifyDataSetChanged redraws
									// the list.
									Map<String,Object> map = listData1.get(0);
									map.put("item_number", demandCase);
									listData1.set(0, map);
									
									map = listData1.get(1);
									map.put("item_number", bidCase);
									listData1.set(1, map);
									
									adapter1.notifyDataSetChanged();
									
									// The pms count goes to the single row of list 3, and its
									// adapter is notified separately.
									map = listData3.get(0);
									map.put("item_number", userPms);
									listData3.set(0, map);
									adapter3.notifyDataSetChanged();
									
									notice = data.containsKey("notice") ? (HashMap<String, Object>)data.get("notice") : new HashMap<String, Object>();
									String isNotice = notice.containsKey("is_notice") ? (String)notice.get("is_notice") : "0";
									
									// The banner appears only when is_notice is "1" and both view
									// and text are non-empty. If view or text is empty, the banner
									// keeps whatever visibility it already had.
									if(isNotice != null && isNotice.equals("1")) {
										Class<?> clazz = null;
										String view = notice.containsKey("view") ? (String)notice.get("view") : null;
										String text = notice.containsKey("text") ? (String)notice.get("text"): null;
										// Each entry's "key" and "val" become one string extra on
										// click. For example, [{key:"id", val:"7"}] adds extra id
										// = "7"; a missing bundle list adds none.
										final List<HashMap<String, String>> params = (List<HashMap<String, String>>) notice.get("bundle");
										if(view != null && !view.equals("") && text != null && !text.equals("")) {
											try {
												// view must be a fully qualified activity class
												// name. An unknown name hides the banner and ends
												// the callback.
												clazz = Class.forName(view);
											} catch (ClassNotFoundException e) {
												e.printStackTrace();
												iHouseMsgLayout.setVisibility(View.GONE);
												return;
											}
											final Class<?> clazz2 = clazz;
											iHouseMsgText.setText(text);
											iHouseMsgLayout.setVisibility(View.VISIBLE);
											
											HashMap<String,String> statMapTmp = new HashMap<String,String>();
											statMapTmp.put("page", "ihouse");
											statMapTmp.put("banner", "display");
											// A display event is logged each time a sync shows the
											// banner; the click handler logs a separate click
											// event.
											MobclickAgent.onEvent(mContext, "App_Ad_Data", statMapTmp);

											iHouseMsgLayout.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.setClass(getActivity().getApplicationContext(), clazz2);
													Bundle bundle = new Bundle();
													int len =   params == null ? 0 : params.size();
													for(int i = 0;i < len;i++) {
														bundle.putString(params.get(i).get("key"), params.get(i).get("val"));
													}
													intent.putExtras(bundle);
													startActivity(intent);
													
													HashMap<String,String> statMapTmp = new HashMap<String,String>();
													statMapTmp.put("page", "ihouse");
													statMapTmp.put("banner", "click");
													MobclickAgent.onEvent(mContext, "App_Ad_Data", statMapTmp);
												}
											});
											
										}
									} else {
										iHouseMsgLayout.setVisibility(View.GONE);
									}
								} else if(status.equals("0")) {
									// Status "0" toasts the server's msg; any other status value
									// is ignored.
									Toast.makeText(mContext, (String)data.get("msg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				
			});
			
			// For a logged-in user the header button becomes logout, guarded by a confirm dialog.
			headRightBtn.setText(R.string.user_logout_text);
			headRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("溫馨提示")
							.setMessage("您確定要登出會員嗎？")
							.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// The application session is cleared first, and only
											// then is the hosting activity told through
											// loginListener, which onAttach must have set.
											userLogout();
											loginListener.onLoginOut();
											MobclickAgent.onEvent(mContext, "IHouse_Action_Click", "userlogout");
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Cancel does nothing beyond the dialog's own dismissal.
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									}).create();
					dialog.show();
				}
			});
		}
	}
	
	private void showListData1() {
		listData1 = getListData1();
		adapter1 = new SimpleAdapter(mContext, listData1, R.layout.design_item_i_house,
				new String[] { "item_icon", "item_text", "item_number" },
				new int[] { R.id.list_item_icon,R.id.list_item_text,R.id.list_item_number});
		listView1.setAdapter(adapter1);
		listView1.setOnItemClickListener(this);
		ViewGroup.LayoutParams params = listView1.getLayoutParams();
		// Height comes from LIST_VIEW_HEIGHT indexed by row count, converted from dp to px. For
		// example, two rows read LIST_VIEW_HEIGHT[2], so the array needs an entry at every row
		// count used here.
		params.height = CommonUtils.dip2px(mContext,Constants.LIST_VIEW_HEIGHT[listData1.size()]);
		listView1.setLayoutParams(params);
	}
	
	private void showListData2() {
		listData2 = getListData2();
		adapter2 = new SimpleAdapter(mContext, listData2, R.layout.design_item_i_house,
				new String[] { "item_icon", "item_text", "item_number" },
				new int[] { R.id.list_item_icon,R.id.list_item_text,R.id.list_item_number});
		listView2.setAdapter(adapter2);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List 2 has only one row, so position 0 is the only one that opens the settings
				// screen.
				if(position == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, DemandSettingActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(mContext, "IHouse_Click", "setting");
				}
			}
			
		});
		ViewGroup.LayoutParams params = listView2.getLayoutParams();
		params.height = CommonUtils.dip2px(mContext,Constants.LIST_VIEW_HEIGHT[listData2.size()]);
		listView2.setLayoutParams(params);
	}
	
	private void showListData3() {
		listData3 = getListData3();
		adapter3 = new SimpleAdapter(mContext, listData3, R.layout.design_item_i_house,
				new String[] { "item_icon", "item_text", "item_number" },
				new int[] { R.id.list_item_icon,R.id.list_item_text,R.id.list_item_number});
		
		listView3.setAdapter(adapter3);
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only row 0, the message-notification row, reacts to a click.
				if(position == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, UserPmsActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(mContext, "IHouse_Click", "sms");
				}
				
			}
			
		});
		ViewGroup.LayoutParams params = listView3.getLayoutParams();
		params.height = CommonUtils.dip2px(mContext,Constants.LIST_VIEW_HEIGHT[listData3.size()]);
		listView3.setLayoutParams(params);
	}

	
	/**
	 * The first HashMap is replaced before use. Both rows start with a count of "0" until a sync
	 * fills them in.
	 */
	private List<Map<String, Object>> getListData1() {
		listData1 = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map = new HashMap<String, Object>();
		map.put("item_icon", R.drawable.i_demand_case);
		map.put("item_text", "招標中的標案");
		map.put("item_number", "0");
		listData1.add(map);
		
		map = new HashMap<String, Object>();
		map.put("item_icon", R.drawable.i_bid_case);
		map.put("item_text", "我參與的競標");
		map.put("item_number", "0");
		listData1.add(map);

		return listData1;
	}
	private List<Map<String, Object>> getListData2() {
		listData2 = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map = new HashMap<String, Object>();
		map.put("item_icon", R.drawable.i_set_case);
		// The row text is fixed when the list is built; a later change to the demand-setting flag
		// shows only after the view is rebuilt.
		map.put("item_text", demandSettingTitle);
		map.put("item_number", "");
		listData2.add(map);

		return listData2;
	}
	
	private List<Map<String, Object>> getListData3() {
		listData3 = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map = new HashMap<String, Object>();
		map.put("item_icon", R.drawable.ic_ihouse_pms);
		map.put("item_text", "簡訊通知");
		map.put("item_number", "0");
		listData3.add(map);
		
		return listData3;
	}


    
    public class CheckNewVersionTask extends AsyncTask<String, Integer, String> {

        
		@Override
		protected String doInBackground(String... params) {
		    SystemClock.sleep(2000);
		    
		    if(listView1.getChildCount() <= 0) {
			SystemClock.sleep(2000);
		    }
		    
			return null;
		}
        
		@Override
        protected void onPostExecute(String result) {
		    
		    int countTmp = listView3.getChildCount();
		    
        }

    }


	/**
	 * implement the OnItemClickListener interface
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, DemandCaseListActivity.class);
			startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.setClass(mContext, BidCaseListActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	
	/**
	 * The session is cleared through the application and the user gets a toast. The logout dialog
	 * then notifies loginListener separately.
	 */
	public void userLogout() {
		mApp.doUserLogout();
		Toast.makeText(mContext, "帳號已經登出！", Toast.LENGTH_SHORT).show();
	}
	

	@SuppressWarnings("static-access")
	@Override
	public void onResume() {
		super.onResume();
		
		User user = mApp.getUserInfo();
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		// Auto-login runs only when no user is logged in, a network is connected, and both the
		// stored user name and password are non-empty.
		if(!mApp.isUserLogin() && isNetworkAvailable == true && user.getUserName() != null && !user.getUserName().equals("") && user.getPassWord() != null && !user.getPassWord().equals("")) {
			// show is static and called through the field, hence the warning suppression. The
			// returned dialog is kept so both callbacks and onDestroy can dismiss it.
			progressDialog = progressDialog.show(mContext, "", "帳號登入中...", true);
			progressDialog.setCancelable(true);
			UserHelper.getInstance(mContext).doUserLogin(null, new UserHelper.UserHelperCallback() {
				
				@Override
				public void onPostExecute(String result) {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if(result != null && !result.equals("") && !result.equals("null")) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// getString throws JSONException when status is absent, and the catch
							// below swallows it. In that case the view stays as it is and the
							// result is still logged.
							String status = jsonObject.getString("status");
							if(status != null) {
								if(status.equals("1")) {
									// On success initUserView runs again; it now sees a logged-in
									// user, so it reveals the user views and starts a sync.
									initUserView(centerLayoutView);
								}else {
									// Any other status clears the stored login, so later resumes
									// skip auto-login unless credentials are stored again.
									mApp.doUserLogout();
									Toast.makeText(mContext, "帳號登入失敗", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The raw login response goes to the project Logger, under the debug flag
						// from Constants.
						Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG,result);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing before super avoids leaving a showing dialog tied to the departing activity.
		// Nulling the field makes any later callback's check skip it.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, the failure is only logged and
			// loginListener stays null.
			loginListener = (listener.OnLoginOutListener) activity;
		} catch (ClassCastException e) {
			Log.e(TAG, activity.getClass().getSimpleName()
					+ "must implements OnLoginOutListener");
		}
	}

}

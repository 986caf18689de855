/*
 * Hosts a four-button bottom tab bar and swaps fragments into main_content according to a tab
 * index from 0 to 4. onCreate and onNewIntent read the "selectedid" and "demand_id" extras. A
 * demand id other than "0" forwards the activity's own intent to DemandDetailActivity; otherwise
 * the index goes to setTabSelection. Index 2 chooses between a login fragment and one of two
 * member-center fragments by login state and user role, and may first run autoLogin, whose success
 * callback comes back through setTabSelection with index 4. The login and logout listener
 * callbacks also route through setTabSelection.
 */
package com.lanvavio.android.design591.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.entity.User;
import com.lanvavio.android.design591.gcm.GCMUtils;
import com.lanvavio.android.design591.listeners.listener;
import com.lanvavio.android.design591.tool.UserHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements View.OnClickListener, listener.OnLoginInListener,
		listener.OnLoginOutListener {

	static final String TAG = "MainActivity";
	private RadioButton rbHome, rbHousePost, rbIHouse, rbMore;
	private FragmentManager fragmentManager;
	private HomeFragment homeFrament;
	private MoreFragment moreFrament;
	private UserCenterFragment UserCenterFragment;
	private RoomerCenterFragment RoomerCenterFragment;
	private UserLoginFragment loginFragMent;
	/**
	 * Static, so it is shared by every instance; autoLogin stores its dialog here and onDestroy
	 * dismisses it and sets it back to null.
	 */
	private static ProgressDialog progressDialog;
	private BaseDesignApplication mApp;
	/**
	 * Opaque ARGB text colour that clearSelection applies to every tab before one is highlighted.
	 */
	private int color = 0xff82858b;
	/**
	 * Tab index handed to setTabSelection; it stays 0 (home) when onCreate gets no extras.
	 */
	private int selectedid = 0;
	/**
	 * "0" means there is no demand to open; it stays null in onCreate when the intent has no
	 * extras.
	 */
	private String demandId;
	private String selectColor = "#FD8E1B";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (BaseDesignApplication) getApplication();
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_main);
		// Must precede setTabSelection, since clearSelection dereferences all four buttons.
		initViews();

		/***** GCM初始化 */
		GCMUtils.getInstance().initGCM();
		fragmentManager = getSupportFragmentManager();
		String getid;
		// Example: extras holding only demand_id "12" give getid "2", so the member tab is
		// selected, and then DemandDetailActivity is started.
		if (getIntent().getExtras() != null) {
			Bundle bunde = getIntent().getExtras();
			if (bunde.getString("selectedid") == null) {
				getid = "2";
			} else {
				getid = bunde.getString("selectedid");
			}
			demandId = (bunde.getString("demand_id") == null ? "0" : bunde.getString("demand_id"));
			// Throws NumberFormatException if the extra is not a decimal integer.
			selectedid = Integer.parseInt(getid);
		}
		setTabSelection(selectedid);
		if (demandId != null && !demandId.equals("0")) {
			// Reuses the current intent; putExtras merges into its existing extras, so
			// "selectedid" travels along with "demand_id".
			getIntent().setClass(this, DemandDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("demand_id", demandId);
			getIntent().putExtras(bundle);
			startActivity(getIntent());
		}

	}

	/**
	 * Writes nothing into outState and does not call super, so no fragment or tab state is saved;
	 * the tab is rebuilt from the intent instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void initViews() {
		rbHome = (RadioButton) findViewById(R.id.tab_home);
		rbHome.setText("首頁");
		rbHome.setOnClickListener(this);
		rbHousePost = (RadioButton) findViewById(R.id.tab_house_post);
		rbHousePost.setText("免費設計");
		rbHousePost.setOnClickListener(this);
		rbIHouse = (RadioButton) findViewById(R.id.tab_house);
		rbIHouse.setText("會員中心");
		rbIHouse.setOnClickListener(this);
		rbMore = (RadioButton) findViewById(R.id.tab_more);
		rbMore.setText("更多");
		rbMore.setOnClickListener(this);

	}

	/**
	 * Resets every tab to its normal look, then highlights the chosen tab and replaces
	 * main_content in a single transaction; indexes outside 0 to 4 only reset the tabs.
	 */
	private void setTabSelection(int index) {

		// 判断activity状态
		if (!isFinishing()) {
			clearSelection();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The role is read before the switch and is used by cases 2 and 4 to pick the center
			// fragment.
			User user = mApp.getUserInfo();
			String userRole = user.getUserRole();
			switch (index) {
			case 0:

				if (homeFrament == null) {
					homeFrament = new HomeFragment();
				}
				transaction.replace(R.id.main_content, homeFrament);

				rbHome.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawables(R.drawable.ic_tab_home_pressed), null, null);
				rbHome.setTextColor(Color.parseColor(selectColor));

				break;
			// Replaces no fragment: the tab is highlighted, the previous content stays in place,
			// and DesignPostActivity is opened.
			case 1:

				rbHousePost.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawables(R.drawable.ic_tab_design_pressed), null, null);
				rbHousePost.setTextColor(Color.parseColor(selectColor));
				startActivity(DesignPostActivity.class);
				
				break;

			case 2:
				if (mApp.isUserLogin()) {
					if (userRole.equals("design")) {
						if (UserCenterFragment == null) {
							UserCenterFragment = new UserCenterFragment();
						}
						transaction.replace(R.id.main_content, UserCenterFragment);
					} else {
						if (RoomerCenterFragment == null) {
							RoomerCenterFragment = new RoomerCenterFragment();
						}
						transaction.replace(R.id.main_content, RoomerCenterFragment);
					}
				} else {
					// The login fragment is shown only if autoLogin has not marked the user logged
					// in by the time it returns; userRole still holds the value read before that
					// call.
					autoLogin();
					if (!mApp.isUserLogin()) {
						loginFragMent = new UserLoginFragment();
						transaction.replace(R.id.main_content, loginFragMent);
					} else if (userRole.equals("design")) {
						if (UserCenterFragment == null) {
							UserCenterFragment = new UserCenterFragment();
						}
						transaction.replace(R.id.main_content, UserCenterFragment);
					} else {
						if (RoomerCenterFragment == null) {
							RoomerCenterFragment = new RoomerCenterFragment();
						}
						transaction.replace(R.id.main_content, RoomerCenterFragment);
					}
				}
				rbIHouse.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawables(R.drawable.ic_tab_user_pressed), null, null);
				rbIHouse.setTextColor(Color.parseColor(selectColor));
				break;

			case 3:
				if (moreFrament == null) {
					moreFrament = new MoreFragment();
				}
				transaction.replace(R.id.main_content, moreFrament);

				rbMore.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawables(R.drawable.ic_tab_more_pressed), null, null);
				rbMore.setTextColor(Color.parseColor(selectColor));

				break;
			// Shows the role-specific center without checking login state; it is reached from the
			// autoLogin status "1" path and from onLoginIn.
			case 4:
				if (userRole.equals("design")) {
					if (UserCenterFragment == null) {
						UserCenterFragment = new UserCenterFragment();
					}
					transaction.replace(R.id.main_content, UserCenterFragment);
				} else {
					if (RoomerCenterFragment == null) {
						RoomerCenterFragment = new RoomerCenterFragment();
					}
					transaction.replace(R.id.main_content, RoomerCenterFragment);
				}
				rbIHouse.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawables(R.drawable.ic_tab_user_pressed), null, null);
				rbIHouse.setTextColor(Color.parseColor(selectColor));
				break;
			default:
				break;
			}
			// Unlike commit(), this does not throw if the state has already been saved; the change
			// may then be lost when the activity is recreated.
			transaction.commitAllowingStateLoss();

		}
	}

	private void clearSelection() {
		rbHome.setCompoundDrawablesWithIntrinsicBounds(null,
				getDrawables(R.drawable.ic_tab_home_normal), null, null);
		rbHome.setTextColor(color);
		rbHousePost.setCompoundDrawablesWithIntrinsicBounds(null,
				getDrawables(R.drawable.ic_tab_design_normal), null, null);
		rbHousePost.setTextColor(color);
		rbIHouse.setCompoundDrawablesWithIntrinsicBounds(null,
				getDrawables(R.drawable.ic_tab_user_normal), null, null);
		rbIHouse.setTextColor(color);
		rbMore.setCompoundDrawablesWithIntrinsicBounds(null,
				getDrawables(R.drawable.ic_tab_more_normal), null, null);
		rbMore.setTextColor(color);
	}

	/**
	 * Ids that match no tab fall back to the home tab.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tab_home) {
			setTabSelection(0);
		} else if (v.getId() == R.id.tab_house_post) {
			setTabSelection(1);
		} else if (v.getId() == R.id.tab_house) {
			setTabSelection(2);
		} else if (v.getId() == R.id.tab_more) {
			setTabSelection(3);
		} else {
			setTabSelection(0);
		}

	}

	/**
	 * Uses Resources.getDrawable(int), which is deprecated and is covered by the class-level
	 * suppression.
	 */
	private Drawable getDrawables(int drawbale) {
		return getResources().getDrawable(drawbale);
	}
	
	/**
	 * Back finishes the activity on its first ACTION_DOWN. All back events return true and never
	 * reach super, while other keys use the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				finish();
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	/**
	 * Shows a quit prompt and logs the user's choice as an analytics event. Finishing requires the
	 * context to be an Activity; a failed cast in the OK handler is caught and ignored.
	 */
	public static void QuitConfirmDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.sys_ask_quit_app)
				.setTitle(R.string.sys_ask_quit_title)
				.setPositiveButton(R.string.sys_btn_text_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									MobclickAgent.onEvent(context,
											"App_Global_Data", "ask_exit_yes");
									((Activity) context).finish();
								} catch (Exception e) {
								}
							}
						})
				.setNegativeButton(R.string.sys_btn_text_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MobclickAgent.onEvent(context,
										"App_Global_Data", "ask_exit_cancel");
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		// A Boolean that may be null, so it is checked for null before unboxing.
		Boolean isRegister = GCMUtils.getInstance().getIsRegister();
		if (isRegister != null && isRegister) {
			GCMUtils.getInstance().GCMOnDestroy();
		}
		// Cleared here so the static field does not keep a dialog tied to this destroyed activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
	
    /**
     * A login request is sent only when the user is not logged in, the network is up, and both the
     * stored user name and password are non-null and non-empty.
     */
    public void autoLogin() {
    	User user = mApp.getUserInfo();
    	boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(MainActivity.this);
    	boolean isloginin = mApp.isUserLogin();
    	if (!isloginin&&isNetworkAvailable&&user.getUserName()!=null&&!user.getUserName().equals("")&&user.getPassWord()!=null&&!user.getPassWord().equals("")){
    		final ProgressDialog dialog = ProgressDialog.show(MainActivity.this, "", "正在登入中...", true);
    		// The callback dismisses the local reference, while onDestroy reaches the same dialog
    		// through the static field.
    		progressDialog = dialog;
        	progressDialog.setCancelable(true);
            UserHelper.getInstance(MainActivity.this).doUserLogin(null, new UserHelper.UserHelperCallback() {
                @Override
                public void onPostExecute(String result) {
                	dialog.dismiss();
                    // Empty results and the literal string "null" are ignored.
                    if(result != null && !result.equals("") && !result.equals("null")){
                    	HashMap<String, Object> content = JsonUtils.mapperJson(result);
                    	if(content != null && !content.equals("null") && !content.equals("")){
                    		if(content.containsKey("status")){
	                    		// The cast assumes the status is a String. "1" switches to the
	                    		// member center via index 4, "0" clears the stored user info, and
	                    		// any other value does nothing.
	                    		String status = (String) content.get("status");
	                    		if (status.equals("1")) {
	                    			setTabSelection(4);
	                    		}else if(status.equals("0")){
	                        		mApp.cleanUserInfo();
	                        	}
                    		}
                    	}
                    }
                }
            });
    	}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Dropped so that the next selection builds new center fragments, for example after the
		// user or role has changed.
		UserCenterFragment = null;
		RoomerCenterFragment = null;
		setIntent(intent);
		String getid;
		if (getIntent().getExtras() != null) {
			Bundle bunde = getIntent().getExtras();
			if (bunde.getString("selectedid") == null) {
				getid = "2";
			} else {
				getid = bunde.getString("selectedid");
			}
			demandId = (bunde.getString("demand_id") == null ? "0" : bunde.getString("demand_id"));
		} else {
			getid = "2";
			demandId = "0";
		}
		// Unlike onCreate, the tab changes only when no demand is opened.
		if (demandId != null && !demandId.equals("0")) {
			getIntent().setClass(this, DemandDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("demand_id", demandId);
			getIntent().putExtras(bundle);
			startActivity(getIntent());
		} else {
			selectedid = Integer.parseInt(getid);
			setTabSelection(selectedid);
		}
	}

	/**
	 * Calls with a Class argument bind here rather than to startActivity(Intent). Any argument
	 * that is not a Class throws ClassCastException.
	 */
	public void startActivity(Object object) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, (Class<?>) object);
		this.startActivity(mIntent);
	}
	
	@Override
	public void onLoginOut() {
		// After logout, index 2 falls through to autoLogin or the login fragment.
		setTabSelection(2);

	}

	@Override
	public void onLoginIn() {
		// After login, index 4 shows the center fragment that matches the user's role.
		setTabSelection(4);		
	}
}

/*
 * Carries out the actions a web page requests through JavaScriptinterface, each receiving the raw
 * text the page sent. doMsgExit closes the hosting Activity, first showing a message if the JSON
 * carries one. doUserLogin reports the stored user id to the page, logs in again with stored
 * credentials, or opens MainActivity for a result. doUserLogout clears the stored user and tells
 * the page. Results go back by loading javascript: URLs into the WebView, and the Context must be
 * an Activity because finish and startActivityForResult are called on it.
 */
package com.lanvavio.android.design591.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.entity.User;
import com.lanvavio.android.design591.tool.UserHelper;
import com.lanvavio.android.design591.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserHandler { 

	static final String TAG = "BrowserHandler";
	/**
	 * Captured at construction, so it is null if this handler is built before the application's
	 * onCreate.
	 */
	private BaseDesignApplication mApp = BaseDesignApplication.getDesignApplication();
	private Context  mContext;
	private WebView  mWebView;
	private ProgressDialog progressDialog;
	protected static final int REQUEST_CODE = 1001;
	
	public BrowserHandler(Context c,WebView w){
		mContext = c;
		mWebView = w;
	}
	
	public void doMsgExit(String txt){
		Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, txt);
		HashMap<String,Object> content = JsonUtils.mapperJson(txt);
		HashMap<String, Object> data;
		String msg = "";
		// For example, {"status":"1","data":{"msg":"Saved"}} yields the dialog text "Saved", while
		// {"status":"0"} or unparseable text leaves msg empty.
		if(content != null && !content.equals("null") && !content.equals("") && content.containsKey("status") ){
			String status = (String) content.get("status");
			
			if(content.containsKey("data"))
				data = (HashMap<String, Object>) content.get("data");
			else
				data = new HashMap<String,Object>();
			
			if(status.equals("1") && data.containsKey("msg")){
				msg = (String)data.get("msg");
			}		
		}
		
		// With no message, the Activity closes at once; otherwise it closes only after the
		// dialog's button is pressed.
		if(msg.equals(""))
			((Activity) mContext).finish();
		else{
			new AlertDialog.Builder(mContext)
			 .setMessage(msg)
			 .setTitle("溫馨提示")
			 .setNegativeButton(R.string.sys_btn_text_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {						
					((Activity) mContext).finish();
				}
				})
			 .show();	
		}
	}
	
	public void doUserLogin(String txt){
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if(!isNetworkAvailable){
			Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();		
		}else{
			// Already logged in skips straight to the page callback; otherwise stored credentials
			// decide between a silent login and the MainActivity screen.
			boolean isUserLogin = BaseDesignApplication
					.getDesignApplication().isUserLogin();
			
			if(!isUserLogin){
				User user = mApp.getUserInfo();
				// Both the user name and the decoded password must be non-empty before a
				// background login is tried.
				if(isNetworkAvailable && user.getUserName() != null && !user.getUserName().equals("") && user.getPassWord() != null && !user.getPassWord().equals("")){
					
					progressDialog = ProgressDialog.show(mContext, "", "帳號登入中...", true);
					progressDialog.setCancelable(true);
					
					final UserHelper myHelper = UserHelper.getInstance(mContext);
					myHelper.doUserLogin(null, new UserHelper.UserHelperCallback() {
						@Override
						public void onPostExecute(String result) {
							// The dialog is dismissed before the result is inspected, so it closes
							// whatever the outcome.
							progressDialog.dismiss();							
							if(result!=null && !result.equals("") && !result.equals("null")){
								try {
									JSONObject root = new JSONObject(result);
									String status = root.getString("status");
					                if (status != null){
					                	if(status.equals("1")){
					                		// The id is read from storage again after the helper
					                		// returns, not taken from the user fetched above.
					                		mWebView.loadUrl("javascript:doUserLoginCallBack('"+BaseDesignApplication.getDesignApplication().getUserInfo().getUserId()+"')");				
					                	}else{
					                		// Any status other than "1" clears the stored user
					                		// before showing the failure toast.
					                		mApp.doUserLogout();
					                		Toast.makeText(mContext, "帳號登入失敗", Toast.LENGTH_SHORT).show();					                		
					                	}
					                }
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(mContext, "帳號登入失敗", Toast.LENGTH_SHORT).show();
								}
								
								Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, result);
							}		
						}
					});
					
				}else{
					// The empty Bundle adds no extras; the result comes back to the Activity's
					// onActivityResult under REQUEST_CODE 1001.
					Intent intent = new Intent();
					intent.setClass(mContext, MainActivity.class);
					   Bundle bundle = new Bundle(); 	                    
					     
					    intent.putExtras(bundle); 
					((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
					MobclickAgent.onEvent(mContext, "HouseReview_Action_Click", "autologin");
				}
			}else{
				mWebView.loadUrl("javascript:doUserLoginCallBack('"+BaseDesignApplication.getDesignApplication().getUserInfo().getUserId()+"')");				
			}	
		}
	
	}
	
	public void doUserLogout(String txt){
		mApp.doUserLogout();
		// The id passed to the page is read back after the user info has been removed.
		mWebView.loadUrl("javascript:doUserLogoutCallBack('"+BaseDesignApplication.getDesignApplication().getUserInfo().getUserId()+"')");
	
	}
}

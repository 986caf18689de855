/*
 * Keeps the context and application in a singleton and runs login and user-centre sync requests in
 * AsyncTasks, handing the raw response string or null to a UserHelperCallback. Login starts from
 * base post parameters, lets the caller's map override them, fills any missing credentials from
 * the saved user, and adds the GCM id and app id. On status "1" it builds a User from the response
 * data and saves it; on status "0" it logs out. mContext is static and set only by the first
 * getInstance call, and redirectLogin and checkLogin rely on it, so getInstance must run before
 * them.
 */
package com.lanvavio.android.design591.tool;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.User;
import com.lanvavio.android.design591.ui.MainActivity;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserHelper {
	private final static String TAG = "UserHelper";
	private static UserHelper mInstance;
	/**
	 * Static and set only in the constructor, so contexts passed to later getInstance calls are
	 * ignored.
	 */
	private static Context mContext;
	private BaseDesignApplication mApp;
	
	/**
	 * A zero-length array works as a cheap, unique object to lock on.
	 */
	public static final byte[] _writeLock = new byte[0];
	
	public static UserHelper getInstance(Context context){
		if(mInstance==null){
			mInstance = new UserHelper(context);
		}
		return mInstance;
	}
	
	private UserHelper(Context context){		
        mContext = context;
       	mApp = BaseDesignApplication.getDesignApplication();
	}
		
	/**
	 * User Login
	 */
	public void doUserLogin(Map<String, String> params,UserHelperCallback callback) {
		// Caller entries are copied over these base parameters, so a key that appears in both
		// takes the caller's value.
		Map<String, String> userData = CommonUtils.getPostParams("http://www.vendor.example/api.php",Urls.DO_USER_LOGIN_ACTION);
		if(params!=null&&params.size()>0){
			Iterator it = params.entrySet().iterator();  
			while (it.hasNext()) {  
				Map.Entry<String,String> entry = (Map.Entry<String,String>)it.next();				
				userData.put(entry.getKey(), entry.getValue());
			}  
		}       
        User user = mApp.getUserInfo();
        // Defaults only fill keys the caller left out; a caller who passes username and password
        // still gets access_token from the saved user.
        if(!userData.containsKey("ajax"))
        	userData.put("ajax", "1");
        if(!userData.containsKey("username"))
        	userData.put("username", user.getUserName());
        if(!userData.containsKey("password"))
        	userData.put("password", user.getPassWord());
        if(!userData.containsKey("access_token"))
        	userData.put("access_token", user.getAccessToken());
        if(!userData.containsKey("login_type"))
        	userData.put("login_type", "android");
        
		// gcmId
		final SharedPreferencesUtils mPrefs = new SharedPreferencesUtils(mContext, "design591");
		String gcmId = mPrefs.get("APP_GCM_ID", "");
		// gcmId is always overwritten; it is empty when no id is stored.
		userData.put("gcmId", gcmId);
		userData.put("appId", InfoUtils.getInstance().getAppId());
		
        // Runs on the thread pool, so login is not queued behind tasks started with plain
        // execute(), such as the sync task.
        new UserLoginTask(userData,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class UserLoginTask extends AsyncTask<Map<String, String>, Integer, String>{	
		Map<String, String> userData ;
		UserHelperCallback callback; 
		public UserLoginTask(Map<String, String> userData,UserHelperCallback callback){
			this.userData = userData;
			this.callback = callback;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	    }
		@Override
		protected String doInBackground(Map<String, String>... params) {
			boolean is_network = NetworkUtils.isNetworkConnected(mContext);
			// Without network it returns null, and onPostExecute passes that null to the callback.
			if(!is_network){
				return null;
			}
    	    String content = HttpUtils.GetContentFromPostParams("http://www.vendor.example/api.php", userData);
    	    
			Logger.initialize(mContext)
				.debug(Constants.SYS_IS_DEBUG)
				.i(TAG,"http://www.vendor.example/api.php"+"&map="+userData.keySet().toString());
			return content;
		}
		@Override
		protected void onPostExecute(String response) {		
			// Each early return still calls the callback, so the caller gets exactly one
			// onPostExecute per login.
			if (response == null || response.equals("") || response.equals("null")) {		
				callback.onPostExecute(response);
				return ;
			}		
			HashMap<String, Object> content = JsonUtils.mapperJson(response);		
			if (content == null || content.equals("null") || content.equals("")) {			
				callback.onPostExecute(response);
				return ;
			}
			if (!content.containsKey("status")) {			
				callback.onPostExecute(response);
				return ;
			}		
			String status = (String) content.get("status");			
			HashMap<String, Object> data;
			if (content.containsKey("data")) {
				data = (HashMap<String, Object>) content.get("data");
			}else{
				data = new HashMap<String, Object>();
			}
	        // Status "1" means success: every missing field falls back to an empty string, or "0"
	        // for coin, expiry and demand setting.
	        if (status.equals("1")) { 

	        	String userId;
						if (data.containsKey("user_id")) {
	        	userId = (String) data.get("user_id");
				}else{
					userId = "";
				}
					
	        	String userCoin;
				if (data.containsKey("user_coin")) {
	        	userCoin = (String) data.get("user_coin");
				}else{
					userCoin = "0";
				}

					
	        	String accessToken ;
				if (data.containsKey("access_token")) {
	        	accessToken = (String) data.get("access_token");
				}else{
					accessToken = "";
				}

				String expireTime;
				if (data.containsKey("expire_time")) {
	        	expireTime = (String) data.get("expire_time");
				}else{
					expireTime = "0";
				}
						
	        	String realName ;
				if (data.containsKey("real_name")) {
	        	realName = (String) data.get("real_name");
				}else{
					realName = "";
				}
				String avatar ;
				if (data.containsKey("user_avatar")) {
	        	avatar = (String) data.get("user_avatar");
				}else{
					avatar = "";
				}
				String userMobile ;
				if (data.containsKey("user_mobile")) {
	        	userMobile = (String) data.get("user_mobile");
				}else{
					userMobile = "";
				}
				String linkMan ;
				if (data.containsKey("link_man")) {
	        	linkMan = (String) data.get("link_man");
				}else{
					linkMan = "";
				}
														
				String userRole;
				if (data.containsKey("user_role")) {
	        	userRole = (String) data.get("user_role");
				}else{
					userRole = "";
				}
				String demand_setting;
				if (data.containsKey("demand_setting")) {
	        		demand_setting = (String) data.get("demand_setting");
					}else{
						demand_setting = "0";
				}
		        User user = new User();	        
		        // Only an explicit "0" for isPassWordRemeber blanks the saved credentials; if the
		        // key is absent or has any other value, they are kept.
		        if(userData.get("isPassWordRemeber")!=null&&userData.get("isPassWordRemeber").equals("0")){
		        	user.setUserName("");
		        	user.setPassWord("");
		        }else{
			        user.setUserName(userData.get("username"));
			        user.setPassWord(userData.get("password"));
		        }
		        user.setUserRole(userRole);		        
		        user.setUserId(userId);
		        user.setUserCoin(userCoin);
		        user.setAccessToken(accessToken);
		        user.setExpireTime(expireTime);
		        user.setLinkMan(linkMan);
			    user.setRealName(realName);
				user.setUserAvatar(avatar);
				user.setUserMobile(userMobile);
				user.setIsDemandSetting(demand_setting);
		        mApp.saveUserInfo(user);
			} else if(status.equals("0")){
				// Status "0" logs the user out; any other status leaves the stored user unchanged,
				// and the callback is still called.
				mApp.doUserLogout();
			}
			callback.onPostExecute(response);
	    }
	}
	
	/**
	 * User Center Sync
	 */
	public void doUserCenterSyncTask(boolean isSyncDb,UserHelperCallback callback){
		new UserCenterSyncTask(isSyncDb,callback).execute();
	}
	
	private class UserCenterSyncTask extends AsyncTask<String, Integer, String>{	
		UserHelperCallback callback; 
		public UserCenterSyncTask(boolean isSyncDb,UserHelperCallback callback){
			this.callback = callback;
		}
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			// Sync needs both a logged-in user and a network; otherwise null goes to the callback.
			boolean isLogin = mApp.isUserLogin();
			boolean is_network = NetworkUtils.isNetworkConnected(mContext);
			if(!is_network || !isLogin){
				return content;
			}
			boolean isSync = true;
			if(isLogin && isSync){
				// Timestamp in whole seconds, e.g. 1,700,000,000,123 ms becomes "1700000000".
				String timestamp = String.valueOf(System.currentTimeMillis()/1000L);
				String url = new StringBuilder(Urls.DO_USER_I_HOUSE)
				.append("&access_token=")
				.append(mApp.getUserInfo().getAccessToken())
				.append("&timestamp=")
				.append(timestamp)
				.toString();		
				// The raw body is returned whatever its parsed status, and the callback interprets
				// it.
				content = HttpUtils.GetContentFromUrl(url);	
				HashMap<String, Object> _content = JsonUtils.mapperJson(content);	
				if(_content!=null && !_content.equals("null") && !_content.equals("")){
	            if (_content.containsKey("status")) {
				}
				}
			}				
		return content;
		}
		@Override
		protected void onPostExecute(String content) {
			callback.onPostExecute(content);
	    }
	}	
	
	/**
	 * Called on the UI thread with either the raw response body or null.
	 */
	public interface  UserHelperCallback {
		public void onPostExecute(String response);
	}
	
	/**
	 * Redirect login
	 */
	public static void redirectLogin() {
	    Intent intent = new Intent();	
	    intent.setClass(mContext, MainActivity.class); 
	    
	    Bundle bundle = new Bundle();
	    intent.putExtras(bundle);
	    
	    mContext.startActivity(intent);
	}
	/**
	 * check Login 
	 */
	public static void checkLogin() {
		// Sends the user to MainActivity only when the application reports no logged-in user.
		if (!BaseDesignApplication.getDesignApplication().isUserLogin()) {
			redirectLogin();		
		}
	}
}

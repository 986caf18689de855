/*
 * Application subclass that keeps a static reference to itself, turns on the debug flag when this
 * device's app id appears in a shared-preferences setting, configures the global image loader, and
 * stores the signed-in user in a properties store. saveUserInfo, getUserInfo and cleanUserInfo all
 * work on the same twelve "user.*" keys, with the password encoded on write and decoded on read.
 * isUserLogin reads those keys back, so it reflects only what saveUserInfo last wrote. The static
 * accessors return null until onCreate has run.
 */
package com.lanvavio.android.design591.base;

import android.content.Context;

import com.lanvavio.android.baselib.base.BaseApplication;
import com.lanvavio.android.baselib.util.DesUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.PropertiesUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.entity.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Hashtable;
import java.util.Properties;

public class BaseDesignApplication extends BaseApplication{
	
	static final String TAG = "BaseApplication";
	private static BaseDesignApplication instance;
	/**
	 * In-memory copy of the user id: saveUserInfo sets it and cleanUserInfo resets it to "0", the
	 * no-user value.
	 */
	public String      userId      = "0";

	/**
	 * Shared key/value cache created with the application; Hashtable synchronizes each individual
	 * call.
	 */
	public Hashtable<String, Object> mMemCache;
	
	public BaseDesignApplication() {
		
		mMemCache = new Hashtable<String, Object>();	      
	}
	
	public static BaseApplication getInstance()
	{	
		return getDesignApplication();
	}
	

	public static BaseDesignApplication getDesignApplication()
	{	
		return instance;
	}
	 
	
	public void onCreate() {
		super.onCreate();
		// Set before the init steps, so any code they reach through getDesignApplication already
		// sees this instance.
		instance = this;
		
		//只针对设定的debug机器开启debug模式
		initDebugEnv();
		//Init Image Config
		initImageLoader(getApplicationContext());   
	
    }

	
	/*
	 ****************************************************
	 *  定義初始化debug
	 ****************************************************
	 */
	
	
	/**
	* 設定debug模式
	*/	
	public void initDebugEnv()
	{
		
		
		  // Can only switch the flag on; an unlisted device leaves Constants.SYS_IS_DEBUG at
		  // whatever it already holds.
		  if(isHttpCfgDebugDevice())
		  {   
			  
			  Constants.SYS_IS_DEBUG = true;
		   }

		
		
	}
	

	/**
	 * 判定是否为需要debug的机器
	 */
	public boolean isHttpCfgDebugDevice()
	{
		SharedPreferencesUtils appconfig = new SharedPreferencesUtils(getApplicationContext(),"design591");
		String  debugDevices = appconfig.get("app_debug_device", "");
		Logger.initialize(this).debug(Constants.SYS_IS_DEBUG).i(TAG,debugDevices);	  
		boolean isCurrentCfg = false;
		String currentUDID =  InfoUtils.getInstance().getAppId();	  
		// A plain substring match: with a stored value of "abc123,xyz", the id "abc123" counts as
		// listed, and so does "c12".
		if ((debugDevices.indexOf(currentUDID)) != -1){
		        isCurrentCfg = true;
		}	  
		return isCurrentCfg;
		
	}

	 
	/**
	 * 初始化ImageConfig
	 * @param context
	 */
	public static void initImageLoader(Context context) {
	    	// Memory cache capped at 2 MB (2*1024*1024 bytes) and disc cache at 10 MB, with cached
	    	// files named by an MD5 hash of the image URI. LIFO order makes the most recently
	    	// requested image load first.
	    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.discCacheSize(10 * 1024 * 1024)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
	    	// Must run before any ImageLoader display call elsewhere, because the singleton
	    	// refuses work until it has been initialized.
	    	ImageLoader.getInstance().init(config);
	 }
	    
	public void saveUserInfo(final User user) {
		this.userId = user.getUserId();
		// The anonymous Properties subclass fills its entries in an instance initializer, so all
		// twelve keys reach PropertiesUtils in a single set call.
		PropertiesUtils.getInstance(instance).set(new Properties() {
			private static final long serialVersionUID = 1994643597787854312L;
			{				
				setProperty("user.userId", String.valueOf(user.getUserId()));
				setProperty("user.userName", user.getUserName());
				setProperty("user.linkMan", user.getLinkMan());
				setProperty("user.passWord", DesUtils.encode("android591" , user.getPassWord()));
				
				setProperty("user.userCoin", user.getUserCoin());
				setProperty("user.accessToken", user.getAccessToken());
				setProperty("user.expireTime", user.getExpireTime());
				setProperty("user.realName", user.getRealName());
				setProperty("user.userAvatar", user.getUserAvatar());
				setProperty("user.userMobile", user.getUserMobile());
				setProperty("user.userRole", user.getUserRole());
				setProperty("user.isDemandSetting", user.getIsDemandSetting());
			}
		});
	}
	
	
	public User getUserInfo() {
		User user = new User();
		
		// Each field is read back under the same key saveUserInfo wrote it with.
		user.setUserId(PropertiesUtils.getInstance(instance).get("user.userId"));
		user.setUserName(PropertiesUtils.getInstance(instance).get("user.userName"));
		user.setLinkMan(PropertiesUtils.getInstance(instance).get("user.linkMan"));	
		user.setPassWord(DesUtils.decode("android591" , PropertiesUtils.getInstance(instance).get("user.passWord") ));
		user.setUserCoin(PropertiesUtils.getInstance(instance).get("user.userCoin"));	
		user.setAccessToken(PropertiesUtils.getInstance(instance).get("user.accessToken"));
		user.setExpireTime(PropertiesUtils.getInstance(instance).get("user.expireTime"));	
		user.setRealName(PropertiesUtils.getInstance(instance).get("user.realName"));
		user.setUserAvatar(PropertiesUtils.getInstance(instance).get("user.userAvatar"));
		user.setUserMobile(PropertiesUtils.getInstance(instance).get("user.userMobile"));
		user.setUserRole(PropertiesUtils.getInstance(instance).get("user.userRole"));
		user.setIsDemandSetting(PropertiesUtils.getInstance(instance).get("user.isDemandSetting"));
		
		return user;
	}
	
	public void cleanUserInfo() {
		userId = "0";
		// Removes exactly the keys that saveUserInfo writes.
		PropertiesUtils.getInstance(instance).remove("user.userId", "user.userName", "user.linkMan",
				"user.passWord","user.userCoin","user.accessToken","user.expireTime","user.realName","user.userAvatar","user.userMobile","user.userRole","user.isDemandSetting");
	}
	
	public boolean isUserLogin() {
		User user = getUserInfo();
		String currentTime = System.currentTimeMillis() / 1000 +"";
		// Logged in means a positive numeric id and an expiry later than now, both in whole
		// seconds. For example, id "25" with expireTime "2000" at a current time of 1500 gives
		// true, while an empty id or expireTime "1400" gives false. Non-numeric values make
		// parseInt throw NumberFormatException.
		boolean loginState = (user.getUserId() == null || user.getUserId().equals("")) ? false : (Integer.parseInt(user.getUserId())>0);
		
		String expireTime = user.getExpireTime();					
		boolean expireState = (expireTime == null || expireTime.equals("")) ? false : (Integer.parseInt(expireTime)>Integer.parseInt(currentTime));
		
		return  loginState && expireState ? true : false;
	}
	
	public void doUserLogout() {
		// Logging out does nothing beyond clearing the stored user and resetting userId.
		cleanUserInfo();
	}
}

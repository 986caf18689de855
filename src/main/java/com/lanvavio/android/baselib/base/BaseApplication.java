/*
 * Keeps a handle to the running application and its application context in static fields, filled
 * in during onCreate, so getInstance and getContext return null until then. After storing them,
 * onCreate looks up the host package's config.Constants class by reflection. It switches that
 * class's SYS_IS_DEBUG flag on when this install's app id appears in SYS_DEBUG_DEVICE, then prints
 * the elapsed startup time.
 */
package com.lanvavio.android.baselib.base;

import android.app.Application;
import android.content.Context;

import com.lanvavio.android.baselib.util.InfoUtils;

import java.lang.reflect.Field;

/**
 * @Description： 基礎Application類，項目的Application繼承這個類
 */
public abstract class BaseApplication extends Application{

	static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication mApplication; 
    private static Context mContext; 
	
    public static BaseApplication getInstance(){  
    	return mApplication;  
    } 
    
    @Override   
    public void onCreate() {
    	
	    long start = System.currentTimeMillis();
    	
        super.onCreate();   
        
        // Must come before initSysIsDebug, which reads the package name through mApplication.
        mApplication = this;  
        mContext = getApplicationContext(); 
        
        //系統是否為調試模式
        initSysIsDebug();    
       
       long end = System.currentTimeMillis();
       System.out.printf("app load time:" + (end-start) );
    }
    
    public static Context getContext() { 
    	return mContext;  
    }
    
	/**
	 * 利用反射取得Constants的調試資料屬性，當設備資訊在SYS_DEBUG_DEVICE中時，將SYS_IS_DEBUG設為true
	 */
	public void initSysIsDebug() {

		// For package com.example.app this resolves com.example.app.config.Constants; a missing
		// class or field only prints a stack trace and startup continues.
		String className = mApplication.getPackageName() + ".config.Constants";
		try {
			Class<?> clazzConstants = Class.forName(className);
			try {

				final String deviceInfo = InfoUtils.getInstance().getAppId();

				Field debug_device = clazzConstants.getDeclaredField("SYS_DEBUG_DEVICE");
				String devices = (String) debug_device.get(clazzConstants);

				// A plain substring test: with SYS_DEBUG_DEVICE "abc,def" and app id "def" the
				// flag is set.
				if (devices.indexOf(deviceInfo) != -1) {
					Field is_debug = clazzConstants.getDeclaredField("SYS_IS_DEBUG");
					is_debug.setAccessible(true);
					is_debug.set("SYS_IS_DEBUG", true);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
}

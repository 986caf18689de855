package com.lanvavio.android.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvavio.android.baselib.base.BaseApplication;

import java.io.Serializable;
import java.util.UUID;

/**
 * <pre>
 * 功能：应用工具类<标识,IMEI,版本号,屏幕>
 * </pre>
 *
 * @function 工具类<标识,IMEI,版本号,屏幕>
 * @category Utilities
 */
public class InfoUtils implements Serializable {
    /**
     * <pre>
     * 功能：序列化标识
     * </pre>
     *
     * @function 序列化标识
     * @category Properties
     */
    private static final long serialVersionUID = 8011101087345994139L;

    /**
     * <pre>
     * 功能：单例
     * </pre>
     *
     * @function 单例
     * @category Properties
     */
    private static InfoUtils mInstance = null;

    private static Context mContext = null;

    /* 唯一标识符号的存储键 */
    private static String SYS_APP_UNIQUE_ID = "sys_app_id";

    /**
     * <pre>
     * 功能：包管理器
     * </pre>
     *
     * @function 包管理器
     * @category Utilities
     */
    private PackageInfo _packageInfo;

    /**
     * <pre>
     * 功能：屏幕
     * </pre>
     *
     * @function 屏幕
     * @category Utilities
     */
    private DisplayMetrics _displayMetrics;

    /**
     * <pre>
     * 功能：电话管理器
     * </pre>
     *
     * @function 电话管理器
     * @category Utilities
     */
    private TelephonyManager _telephonyManager;

    /**
     * 实现应用工具类唯一标示返回
     */
    public synchronized static InfoUtils getInstance() {
        // mContext must be set before the constructor runs, because init() reads it. The method is
        // synchronized, so only one instance is ever created.
        if (mInstance == null) {
            mContext = BaseApplication.getInstance().getApplicationContext();
            mInstance = new InfoUtils();
        }
        return mInstance;
    }

    private InfoUtils() {
        init();
    }

    /**
     * Display metrics, package info and the telephony manager are fetched once here and held for
     * the life of the singleton.
     */
    private void init() {
        /* 初始化屏幕 */
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        setDisplayMetrics(dm);
        /* 初始化包管理器 */
        PackageInfo info = null;
        try {
            info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // This stands in for an unknown package, so the getters never see a null _packageInfo.
        // With it, versionName is null and versionCode is 0, so getVersion() returns "null.0".
        if (info == null) {
            info = new PackageInfo();
        }
        setPackageInfo(info);
        /* 初始化电话管理器 */
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        setTelephonyManager(tm);
    }

    /**
     * <pre>
     * 功能：包管理器设置
     * </pre>
     *
     * @param packageInfo 包管理器
     * @function 包管理器设置
     * @category Utilities
     */
    private void setPackageInfo(PackageInfo packageInfo) {
        _packageInfo = packageInfo;
    }

    /**
     * <pre>
     * 功能：设置屏幕
     * </pre>
     *
     * @param displayMetrics 屏幕
     * @function 设置屏幕
     * @category Utilities
     */
    private void setDisplayMetrics(DisplayMetrics displayMetrics) {
        _displayMetrics = displayMetrics;
    }

    /**
     * <pre>
     * 功能：设置电话管理器
     * </pre>
     *
     * @param telephonyManager 电话管理器
     * @function 设置电话管理器
     * @category Utilities
     */
    private void setTelephonyManager(TelephonyManager telephonyManager) {
        _telephonyManager = telephonyManager;
    }

    /**
     * <pre>
     * 功能：获得屏幕信息
     * </pre>
     *
     * @return DisplayMetrics 屏幕信息
     * @function 获得屏幕信息
     * @category Utilities
     */
    public DisplayMetrics getDisplayMetrics() {
        return _displayMetrics;
    }

    /**
     * <pre>
     * 功能：获得屏幕高宽像素信息
     * </pre>
     *
     * @return String 屏幕高宽像素
     * @function 获得屏幕信息
     * @category Utilities
     */
    public String getSize() {
        // Width comes first, so a 1080 by 1920 portrait screen gives "1080x1920".
        return new StringBuilder(String.valueOf(_displayMetrics.widthPixels))
                .append("x").append(_displayMetrics.heightPixels).toString();
    }

    /**
     * <pre>
     * 功能：包管理器信息
     * </pre>
     *
     * @return PackageInfo 包管理器信息
     * @function 获得包管理器信息
     * @category Utilities
     */
    public PackageInfo getPackageInfo() {
        return _packageInfo;
    }

    /**
     * 获得version版本
     */
    public String getVersion() {
        // versionName "1.2" with versionCode 5 gives "1.2.5".
        return new StringBuilder(String.valueOf(_packageInfo.versionName))
                .append(".").append(_packageInfo.versionCode).toString();
    }

    /**
     * 获得VersionName
     */
    public String getVersionName() {
        return _packageInfo.versionName;
    }

    /**
     * 获得VersionCode
     */
    public int getVersionCode() {
        return _packageInfo.versionCode;
    }

    /**
     * <pre>
     * 功能：电话管理器信息
     * </pre>
     *
     * @return TelephonyManager 电话管理器信息
     * @function 获得电话管理器信息
     * @category Utilities
     */
    public TelephonyManager getTelephonyManager() {
        return _telephonyManager;
    }

    /**
     * <pre>
     * 功能：IMEI信息
     * </pre>
     *
     * @return String IMEI信息
     * @function 获得
     * @category IMEI信息
     */
    public String getImei() {
        // These TelephonyManager getters can return null, for example on devices without a SIM or
        // phone radio. Without READ_PHONE_STATE the platform throws SecurityException.
        return _telephonyManager.getDeviceId();
    }

    /**
     * <pre>
     * 功能：手机号码
     * </pre>
     *
     * @return String 手机号码
     * @function 获得
     * @category 手机号码信息
     */
    public String getTel() {
        return _telephonyManager.getLine1Number();
    }

    /**
     * <pre>
     * 功能：SIM卡号ICCID
     * </pre>
     *
     * @return String ICCID号
     * @function 获得
     * @category ICCID信息
     */
    public String getIccid() {
        return _telephonyManager.getSimSerialNumber();
    }

    /**
     * <pre>
     * 功能：卡号IMSI
     * </pre>
     *
     * @return String IMSI号
     * @function 获得
     * @category IMSI信息
     */
    public String getImsi() {
        return _telephonyManager.getSubscriberId();
    }

    /**
     * <pre>
     * 功能：随机数UUID
     * </pre>
     *
     * @return String 随机数UUID
     * @function 获得
     * @category UUID信息
     */
    public String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * <pre>
     * 功能：Android ID
     * </pre>
     *
     * @return String Android ID号
     * @function 获得
     * @category Android ID信息
     */
    public String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * <pre>
     * 功能：获取唯一标识符号
     * </pre>
     *
     * @return 设备唯一识别码
     * @function 获得
     * @category 唯一标识符号 ID号
     */
    public String getAppId() {
        // The ID is made once and stored under "sys_app_id" in the default preferences file. Later
        // calls return the stored value until that file is cleared.
        SharedPreferencesUtils spf = new SharedPreferencesUtils(mContext);
        String uniqueID = spf.get(SYS_APP_UNIQUE_ID, "");
        if (StringUtils.isEmpty(uniqueID)) {
            /** 优先使用IMEI，随机数UUID；WIFI版本androidid重复性较高 */
            String imei = null;
            try {
                imei = getImei();
            } catch (SecurityException e) {
            }
            if ((imei != null) && !imei.equals("")) {
                uniqueID = imei;
            } else if ((getRandomUUID() != null) && !getRandomUUID().equals("")) {
                uniqueID = getRandomUUID();
            } else if ((getAndroidId() != null) && !getAndroidId().equals("")) {
                uniqueID = getAndroidId();
            } else if ("9774d56d682e549c".equals(uniqueID)) {
                uniqueID = "";
            }
            // commit() writes synchronously on the calling thread.
            spf.set(SYS_APP_UNIQUE_ID, uniqueID);
            spf.save();
        }
        return uniqueID;
    }

    /**
     * <pre>
     * 功能：平台统一UA信息
     * </pre>
     *
     * @return 平台统一User Agent信息
     * @function 获得
     * @category UA信息
     */
    public String getUserAgent() {
        // For versionName 1.2, versionCode 5, a 1080x1920 screen and Android release 9, this gives
        // "com.lanvavio.android/1.2.5/1080x1920/Android/9/<model>/<appId>".
        String agent = "";
        String pkg = "com.lanvavio.android";
        pkg += new StringBuilder(String.valueOf('/'))
                .append(InfoUtils.getInstance().getPackageInfo().versionName)
                .append(".")
                .append(InfoUtils.getInstance().getPackageInfo().versionCode)
                .toString();
        String size = "/" + InfoUtils.getInstance().getSize();
        String ver = "/" + Build.VERSION.RELEASE;
        String model = "/" + Build.MODEL;
        // On the first call this may create and persist the app ID.
        String id = "/" + InfoUtils.getInstance().getAppId();

        agent = pkg + size + "/Android" + ver + model + id;
        return agent;
    }

}

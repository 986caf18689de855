/*
 * Exposes device, app and telephony details to React Native JavaScript under the module name
 * RNDeviceInfo. The constructor caches the display metrics, the package info and the telephony
 * service once, and the getters read those cached objects. getConstants gathers build, locale and
 * identity values into one map. That map includes a slash-separated user agent and a persisted id
 * from getAppId. getAppId keeps its id in the shared "preferences" file through
 * SharedPreferencesUtils, so the first call that stores an id fixes it for later calls and later
 * module instances.
 */
package com.lanvavio.android.design591.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.lanvavio.android.baselib.util.Base64Utils;
import com.lanvavio.android.baselib.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RNDeviceModule extends ReactContextBaseJavaModule {
    /**
     * Set once in the constructor, and not left null there, because a failed lookup is replaced by
     * an empty PackageInfo.
     */
    private PackageInfo _packageInfo;
    private DisplayMetrics _displayMetrics;
    private TelephonyManager _telephonyManager;
    /**
     * Preference key under which getAppId persists its chosen id.
     */
    private static String SYS_APP_UNIQUE_ID = "sys_app_id";
    ReactApplicationContext reactContext;

    public RNDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        DisplayMetrics dm = reactContext.getResources().getDisplayMetrics();
        setDisplayMetrics(dm);
        PackageInfo pInfo = null;
        try {
            pInfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // prevent NPE in case of error
        if (pInfo == null) {
            // An empty PackageInfo has a null versionName and a versionCode of 0, so getVersion
            // then yields "null.0".
            pInfo = new PackageInfo();
        }
        setPackageInfo(pInfo);
        // Backs the IMEI, phone number, SIM serial and subscriber getters; those calls throw
        // SecurityException when READ_PHONE_STATE is not granted.
        TelephonyManager tm = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
        setTelephonyManager(tm);
    }

    @Override
    public String getName() {

        // JavaScript reaches this module and its constants by this name.
        return "RNDeviceInfo";
    }

    private String getCurrentLanguage() {
        String deviceLanguage;

        Locale current = getReactApplicationContext().getResources().getConfiguration().locale;
        // toLanguageTag exists from API 21; below that the tag is rebuilt by hand, so language zh
        // with country TW gives zh-TW, and an empty country gives just zh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deviceLanguage = current.toLanguageTag();
        } else {
            StringBuilder builder = new StringBuilder();

            builder.append(current.getLanguage());

            if (current.getCountry() != null && !current.getCountry().isEmpty()) {
                builder.append("-");
                builder.append(current.getCountry());
            }

            deviceLanguage = builder.toString();
        }

        return deviceLanguage;
    }

    private String getCurrentCountry() {
        Locale current = getReactApplicationContext().getResources().getConfiguration().locale;
        // Returns an empty string when the locale carries no country.
        return current.getCountry();
    }

    private void setPackageInfo(PackageInfo packageInfo) {
        _packageInfo = packageInfo;
    }

    private void setDisplayMetrics(DisplayMetrics displayMetrics) {
        _displayMetrics = displayMetrics;
    }

    private void setTelephonyManager(TelephonyManager telephonyManager) {
        _telephonyManager = telephonyManager;
    }

    public DisplayMetrics getDisplayMetrics() {
        return _displayMetrics;
    }

    public String getSize() {
        // A 1080 by 1920 pixel screen gives 1080x1920.
        return _displayMetrics.widthPixels + "x" + _displayMetrics.heightPixels;
    }

    public PackageInfo getPackageInfo() {
        return _packageInfo;
    }

    public String getVersion() {
        // The char '.' joins name and code, so versionName 1.2 with versionCode 5 gives 1.2.5.
        return _packageInfo.versionName + '.' + _packageInfo.versionCode;
    }

    public String getVersionName() {
        return _packageInfo.versionName;
    }

    public int getVersionCode() {
        return _packageInfo.versionCode;
    }

    public TelephonyManager getTelephonyManager() {
        return _telephonyManager;
    }

    public String getImei() {
        return _telephonyManager.getDeviceId();
    }

    public String getTel() {
        return _telephonyManager.getLine1Number();
    }

    public String getIccid() {
        return _telephonyManager.getSimSerialNumber();
    }

    public String getImsi() {
        return _telephonyManager.getSubscriberId();
    }

    public String getRandomUUID() {
        // Each call yields a new random value, so a caller that needs one stable id must keep the
        // result.
        return UUID.randomUUID().toString();
    }

    public String getAndroidId() {
        // Reads ANDROID_ID from secure settings; getConstants does the same lookup for uniqueId.
        return Settings.Secure.getString(reactContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public Map<String, Object> getConstants() {
        // React Native reads this map and exposes each entry to JavaScript as a constant of
        // RNDeviceInfo.
        Map<String, Object> constants = new HashMap<>();
        final String packageName = reactContext.getPackageName();

        // These come from the cached package info, so the empty-PackageInfo case gives a null
        // appVersion and a buildNumber of 0.
        constants.put("appVersion", _packageInfo.versionName);
        constants.put("buildNumber", _packageInfo.versionCode);
        constants.put("deviceName", Build.MODEL);
        constants.put("systemName", "Android");
        constants.put("systemVersion", Build.VERSION.RELEASE);
        constants.put("model", Build.MODEL);
        // Filled from Build.BOARD, the board name, not from any telephony id.
        constants.put("deviceId", Build.BOARD);
        constants.put("deviceLocale", getCurrentLanguage());
        constants.put("deviceCountry", getCurrentCountry());
        constants.put("uniqueId",
                Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID)
        );
        constants.put("systemManufacturer", Build.MANUFACTURER);
        constants.put("bundleId", packageName);
        // http.agent is the platform's default HTTP user agent system property.
        constants.put("userAgent", System.getProperty("http.agent"));
        // Every slash in the custom user agent becomes @, and the string is turned into bytes with
        // the platform default charset and passed to Base64Utils.encode.
        constants.put("userAgent1", Base64Utils.encode(String.valueOf(getUserAgent().replace("/", "@")).getBytes()));
        // getUserAgent has already called getAppId, so any id it stored is the one read back here.
        constants.put("appid", getAppId());
        return constants;
    }

    public String getUserAgent() {
        String userAgent = "";
        String app = "com.lanvavio.android";
        // Each part carries its own leading slash, so version 1.2 code 5 on a 1080x1920 screen
        // joins as the fixed prefix followed by /1.2.5/1080x1920/Android/, then the release, model
        // and app id.
        String versionName = "/"+getPackageInfo().versionName+"."+getPackageInfo().versionCode;
        String displaymetrics = "/"+getSize();
        String android = "/Android";
        String system_version = "/"+Build.VERSION.RELEASE;
        String model = "/"+Build.MODEL;
        String appid = "/"+getAppId();

        userAgent = app + versionName + displaymetrics +android+ system_version + model + appid;
        return userAgent;
    }

    /**
     * Once an id is stored under sys_app_id it is returned on every call. Only while none is
     * stored does it pick one, trying the IMEI first when READ_PHONE_STATE and the platform allow it.
     */
    public String getAppId(){
        // Opens the same "preferences" file on each call, so the stored id survives restarts.
        SharedPreferencesUtils spf = new SharedPreferencesUtils(reactContext);
        String uniqueID = spf.get(SYS_APP_UNIQUE_ID, "");
        if (StringUtils.isEmpty(uniqueID)) {
            // A SecurityException from getImei, raised when the phone permission is missing, is
            // treated the same as having no IMEI.
            String imei = null;
            try {
                imei = getImei();
            } catch (SecurityException e) {
                imei = null;
            }
            if (null!=imei && !imei.equals(""))
                uniqueID = imei;
            else if (null!=getRandomUUID() && !getRandomUUID().equals(""))
                uniqueID = getRandomUUID();
            else if (null!=getAndroidId() && !getAndroidId().equals(""))
                uniqueID = getAndroidId();
            else if ("9774d56d682e549c".equals(uniqueID)) uniqueID = null;
            // Stored with a synchronous commit before returning, so a call made right after, as in
            // getConstants, reads the same id.
            spf.set(SYS_APP_UNIQUE_ID, uniqueID);
        }
        return uniqueID;
    }
}

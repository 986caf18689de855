/*
 * Hosts the React Native component design591 with developer support off, and registers one package
 * of native modules beside the stock MainReactPackage. onCreate copies the push payload into a
 * static field before the React host starts up, so the field already holds it when the modules
 * first read it.
 */
package com.lanvavio.android.design591;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.lanvavio.android.design591.model.RNDeviceModule;
import com.lanvavio.android.design591.push.PushIntentModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The React Native screen of the RN-era app (StartMain opens it): it hosts the JS app with the native
 * modules RNDeviceInfo and PushIntentModule. A push opens it with the extra "pushcontent", kept in
 * PushNotificationContent, which PushIntentModule hands on to JS.
 */
public class MainActivity extends ReactActivity {

    /**
     * Static, so it outlives the activity instance and is overwritten on each onCreate; it is null
     * when the launching intent has no such extra.
     */
    public static String PushNotificationContent;
    public static String RECEIVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field holds this launch's payload before React startup
        // begins.
        PushNotificationContent = getIntent().getStringExtra("pushcontent");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getMainComponentName() {
        // Must match the name the JS bundle registers its root component under.
        return "design591";
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        // False keeps the developer tools off, so the app runs its packaged JS bundle.
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new MainReactPackage(), new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                // A new list on each call, with one instance of each module built on the given
                // context.
                List<NativeModule> modules = new ArrayList<>();
                modules.add(new RNDeviceModule(reactContext));
                modules.add(new PushIntentModule(reactContext));
                return modules;
            }

            @Override
            public List<Class<? extends JavaScriptModule>> createJSModules() {
                return Collections.emptyList();
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }
        });
    }
}

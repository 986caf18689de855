package com.lanvavio.android.design591

import com.umeng.commonsdk.UMConfigure

import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.PluginRegistry

/**
 * Registered as the application class so the analytics SDK starts before any screen and plugins
 * are registered through this callback.
 */
class MyApplication : FlutterApplication(), PluginRegistry.PluginRegistrantCallback {
    override fun onCreate() {
        super.onCreate()
        // Logging is switched off before init so the setting already applies when the SDK starts.
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY",
                "google_play",
                UMConfigure.DEVICE_TYPE_PHONE,
                null)
    }

    override fun registerWith(registry: PluginRegistry) {
        FlutterPluginRegistrant.registerWith(registry)
    }
}

/*
 * Application entry point that, at process start, sets up Umeng analytics, applies the environment
 * saved in shared preferences, opens the database session, loads the stored user and initializes
 * AntsSdk. The companion holds process-wide state that the rest of the app reads. getInstance and
 * daoSession are usable only after onCreate has run.
 */
package com.lanvavio.android.design591

import com.bradatro.utils.SPUtils
import com.lanvavio.android.design591.ants.AntsSdk
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.UserCenter
import com.lanvavio.android.design591.gen.DaoMaster
import com.lanvavio.android.design591.gen.DaoSession
import com.umeng.commonsdk.UMConfigure

import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugins.GeneratedPluginRegistrant

class MyApplication : FlutterApplication(), PluginRegistry.PluginRegistrantCallback {
    companion object {
        /** 1 release, 2 debug, 3 dev (HttpUtils picks the base URL by it; EvgChangeActivity switches it) */
        @JvmField var environment = 1
        /** the dev address of environment 3 */
        @JvmField var locationIp: String? = null
        @JvmField var configType = 0
        @JvmField var userCenter: UserCenter? = null
        private lateinit var app: MyApplication

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate assigns app.
         */
        @JvmStatic
        fun getInstance(): MyApplication = app
    }

    lateinit var daoSession: DaoSession
        private set

    override fun onCreate() {
        super.onCreate()
        app = this
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY",
                "google_play",
                UMConfigure.DEVICE_TYPE_PHONE,
                null)
        // The environment chosen on EvgChangeActivity (0 = never chosen).
        val evg = SPUtils.get(this, "EVG", 0) as Int
        // A stored 0, or any value outside 1..3, keeps the default, so a fresh install runs as 1.
        if (evg in 1..3) environment = evg
        // Only environment 3 loads an address; otherwise locationIp stays null.
        if (environment == 3) locationIp = SPUtils.get(this, "EVG_LOCATION", "") as String
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, "design591-db").writableDb).newSession()
        UserInfo.getInstance().loadUser(this)
        AntsSdk.initialize(this)
    }

    override fun registerWith(registry: PluginRegistry) {
        GeneratedPluginRegistrant.registerWith(registry)
    }
}

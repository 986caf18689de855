/*
 * Displays a maintenance notice parsed from a JSON "response" string in the launching Intent, and
 * turns the back key into a two-press exit. Title and time are filled in only when the parsed
 * status equals 503; otherwise the layout's own text stays.
 */
package com.lanvavio.android.design591.page

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.TextView
import android.widget.Toast
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.entry.MaintenanceBean
import com.bradatro.rxbus.RxBus
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent

class MaintenanceActivity : AntsAppCompatActivity() {

    /**
     * Time in milliseconds of the last back press that showed the prompt. Starting at 0 means the
     * first press always shows it.
     */
    private var lastBackPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maintenance_main)

        showMaintenanceInfo()
    }

    private fun showMaintenanceInfo() {
        val response: String? = intent.getStringExtra("response")
        // A null or empty extra skips parsing and leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(response)) {
            val bean = GsonUtils.buildGson().fromJson(response, MaintenanceBean::class.java)
            if (bean.status== 503) {
                findViewById<TextView>(R.id.maintenance_title).text = bean.info
                findViewById<TextView>(R.id.maintenance_time).text = bean.response.time
            }
        }
    }

    // A second back press within two seconds exits the app
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10000 ms and 11500 ms differ by 1500, so the second one exits. A
            // gap of 3000 would instead show the toast again and restart the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
                return true
            } else {
                // Posts event 1 on the bus before the process is ended.
                RxBus.getInstance().post(1, "")
                System.exit(0)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}

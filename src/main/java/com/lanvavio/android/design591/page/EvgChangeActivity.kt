/*
 * Lets the user switch the app between three backend environments and copy the device id and the
 * Firebase token. The chosen environment is stored under "EVG", mirrored into
 * MyApplication.environment and shown by highlighting one of the three labels. Every switch clears
 * the stored user. The release and test choices also post RxBus event 32. The dev choice first
 * asks for an IP in a dialog, stores it under "EVG_LOCATION" and only then switches.
 */
package com.lanvavio.android.design591.page

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.MyApplication
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.comm.UUIDUtil
import com.lanvavio.android.design591.comm.UserInfo
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.DefineDialogUtils
import com.bradatro.utils.SPUtils
import com.bradatro.utils.T
import com.google.firebase.iid.FirebaseInstanceId
import com.umeng.analytics.MobclickAgent

class EvgChangeActivity : Activity(), View.OnClickListener {
    private var uuid: String? = null
    private var regId: String? = null

    /**
     * 初始化view
     */
    private fun initViews() {
        // A stored 0, which is also the default when nothing has been saved, is treated as 1, so a
        // first launch selects the release environment and writes 1 back.
        var environment = SPUtils.get(this, "EVG", 0) as Int
        if (environment == 0) {
            environment = 1
        }
        // Because selectEnvironment always clears the user, simply opening this screen logs the
        // user out.
        selectEnvironment(environment)
        uuid = UUIDUtil.deviceId
        regId = FirebaseInstanceId.getInstance().token
        findViewById<TextView>(R.id.evg_imei).text = "UUID: $uuid"
        findViewById<TextView>(R.id.evg_regid).text = "REGID: $regId"
        System.out.println("imei:$uuid")
        System.out.println("regid:$regId")
        findViewById<ImageView>(R.id.evg_back).setOnClickListener(this@EvgChangeActivity)
        findViewById<TextView>(R.id.evg_release).setOnClickListener(this@EvgChangeActivity)
        findViewById<TextView>(R.id.evg_debug).setOnClickListener(this@EvgChangeActivity)
        findViewById<TextView>(R.id.evg_dev).setOnClickListener(this@EvgChangeActivity)
        findViewById<Button>(R.id.evg_imei_copy).setOnClickListener(this@EvgChangeActivity)
        findViewById<Button>(R.id.evg_regid_copy).setOnClickListener(this@EvgChangeActivity)
    }

    /**
     * 调用系统粘贴板接口
     */
    private fun copyToClipboard(target: String?) {
        // The toast only reflects whether target is null; a null target is still assigned to the
        // clipboard.
        T.showShort(this@EvgChangeActivity, if (target != null) "复制成功" else "复制失败")
        val clipboard = this@EvgChangeActivity
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = target
    }

    /**
     * 根据环境改变布局变化
     *
     * @param environment 环境变量
     */
    private fun selectEnvironment(environment: Int) {
        // All three labels are reset first so that only the branch below highlights one. A value
        // outside 1 to 3 leaves none highlighted and MyApplication.environment unchanged, although
        // it is still stored and the user is still cleared.
        findViewById<TextView>(R.id.evg_release).setBackgroundResource(
                R.drawable.evg_text_unselect_round)
        findViewById<TextView>(R.id.evg_debug).setBackgroundResource(
                R.drawable.evg_text_unselect_round)
        findViewById<TextView>(R.id.evg_dev).setBackgroundResource(
                R.drawable.evg_text_unselect_round)
        SPUtils.put(this, "EVG", environment)
        UserInfo.getInstance().clearUser(applicationContext)
        when (environment) {
            1 -> {
                MyApplication.environment = 1
                findViewById<TextView>(R.id.evg_release).setBackgroundResource(
                        R.drawable.evg_text_select_round)
                findViewById<TextView>(R.id.evg_head_text).text = "正式环境"
            }
            2 -> {
                MyApplication.environment = 2
                findViewById<TextView>(R.id.evg_debug).setBackgroundResource(
                        R.drawable.evg_text_select_round)
                findViewById<TextView>(R.id.evg_head_text).text = "测试环境"
            }
            3 -> {
                MyApplication.environment = 3
                findViewById<TextView>(R.id.evg_dev).setBackgroundResource(
                        R.drawable.evg_text_select_round)
                // The IP is read back from preferences instead of being passed in, so reopening
                // the screen with environment 3 restores the last IP entered.
                MyApplication.locationIp = SPUtils.get(this, "EVG_LOCATION", "") as String
                if (TextUtils.isEmpty(MyApplication.locationIp)) {
                    findViewById<TextView>(R.id.evg_head_text).text = "无IP"
                } else {
                    findViewById<TextView>(R.id.evg_head_text).text = MyApplication.locationIp
                }
            }
        }
    }

    override fun dispatchKeyEvent(dispatch: KeyEvent): Boolean {
        // Back finishes the screen on key down and consumes the event, so super never sees that
        // press.
        if (dispatch.keyCode == KeyEvent.KEYCODE_BACK && dispatch.action == KeyEvent.ACTION_DOWN) {
            this.finish()
            return true
        }
        return super.dispatchKeyEvent(dispatch)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.evg_back -> this@EvgChangeActivity.finish()
            R.id.evg_debug -> {
                selectEnvironment(2)
                // Event 32 is posted with an empty payload after each release or test switch; the
                // dev path does not post it.
                RxBus.getInstance().post(32, "")
            }
            R.id.evg_imei_copy -> copyToClipboard(uuid)
            R.id.evg_regid_copy -> copyToClipboard(regId)
            R.id.evg_release -> {
                selectEnvironment(1)
                RxBus.getInstance().post(32, "")
            }
            R.id.evg_dev -> {
                // A new dialog is built on each click, and the environment changes only when its
                // button is pressed.
                val dialog = DefineDialogUtils.createDialog(this, R.layout.evg_location_dialog)
                val ipEdit = dialog.findViewById<EditText>(R.id.evg_location_ip)
                val loginbtn = dialog.findViewById<Button>(R.id.evg_location_btn)
                loginbtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Surrounding spaces are trimmed, and an empty entry is still stored,
                        // which makes the header read "无IP".
                        val getGoodName = ipEdit.text.toString().trim()
                        SPUtils.put(this@EvgChangeActivity, "EVG_LOCATION", getGoodName.toString())
                        selectEnvironment(3)
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.evgchange_main)
        StatusBarCompat.setStatusBarColor(this@EvgChangeActivity, Color.parseColor("#000000"))
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are reported in pairs so that Umeng can time this screen.
        MobclickAgent.onPause(this@EvgChangeActivity)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this@EvgChangeActivity)
    }
}

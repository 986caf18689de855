/*
 * Binds the push-notification row of the settings list, a label with an on/off switch. It also
 * reports switch changes to the server. convert sets the switch from the bean's isOpen flag and
 * only then attaches a listener. A change by the user writes the new state back to the bean and
 * calls updatePushSetting. That method posts the Firebase registration token together with "on" or
 * "off", then shows a toast based on the server's status.
 */
package com.lanvavio.android.design591.adapter

import android.content.Context
import android.widget.CompoundButton

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.ants.AntsSdk
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.HeaderBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.utils.T
import com.bradatro.weidgt.SwitchButton
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.internal.bind.GsonUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

/**
 * Delegate for HeaderBean rows whose type is 2.
 */
class SettingPushItemDelagate(
        val context: Context
) : ItemViewDelegate<HeaderBean> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.setting_push_item
    }

    override fun isForViewType(item: HeaderBean, position: Int): Boolean {
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, headerBean: HeaderBean, position: Int) {
        holder.setText(R.id.setting_item_name, headerBean.name)
        holder.setImageResource(R.id.setting_item_image, R.drawable.svg_notification)
        // The row layout is expected to hold a SwitchButton with this id. Otherwise the non-null
        // declaration fails when the view is cast.
        var s_button: SwitchButton = holder.getView(R.id.setting_item_switch)
        var instance = FirebaseInstanceId.getInstance()
        var token = instance.token
        // The switch is disabled while instance.token returns null, so it cannot be toggled until
        // that value exists.
        s_button.isEnabled = token != null
        // The old listener is removed before isChecked is set. Otherwise, setting the value for a
        // recycled row would fire the previous row's listener and send a needless update to the
        // server.
        s_button.setOnCheckedChangeListener(null)
        s_button.isChecked = headerBean.isOpen
        s_button.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The choice is stored on the bean so that a later rebind shows what the user
                // picked.
                headerBean.isOpen = isChecked
                updatePushSetting(isChecked)
            }
        })
    }


    /**
     * Sends one switch change to Config.switchPushPath as form parameters. The server response
     * drives the feedback shown.
     */
    private fun updatePushSetting(openNotification: Boolean) {
        var url = Config.switchPushPath
        var map = HashMap<String, String>()
        var instance = FirebaseInstanceId.getInstance()
        var token = instance.token
        // A missing token is sent as an empty reg_id rather than leaving the parameter out.
        map.put("reg_id", token ?: "")
        var antsNew: String
        if (openNotification) {
            map.put("option", "on")
            antsNew = "打开推送通知"
        } else {
            map.put("option", "off")
            antsNew = "关闭推送通知"
        }
        //ants上报
        AntsSdk.onEvent("会员中心", "设置页", antsNew)
        HttpUtils.postWithParams(context, url, map, object : HttpCallback() {
            override fun onResponse(response: String?, id: Int) {
                var resultBean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                // Only status 200 counts as success. A successful "on" stays silent, while a
                // successful "off" confirms with a toast.
                if (resultBean.status == 200) {
                    if (!openNotification) {
                        T.showShort(context, "不再接收推播訊息")
                    }
                } else {
                    // On any other status the server's info text is shown. The switch and bean
                    // keep the new value anyway.
                    T.showShort(context, resultBean.info)
                }
            }

            // Network errors are ignored. The switch keeps its new position with no message shown.
            override fun onError(call: Call?, e: Exception?, id: Int) {
            }
        })
    }
}

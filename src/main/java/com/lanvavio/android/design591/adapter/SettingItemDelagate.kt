/*
 * Binds the plain rows of the settings list and handles taps on them. Each row's HeaderBean
 * supplies its spacing, label, secondary text and icon. Two labels get a smaller, grey secondary
 * text. A tap is routed by the row's label to one action: clearing the Glide disk cache, unlinking
 * Facebook or Google, or opening feedback. Each action logs analytics events first. Because the
 * listener is set again on every bind, it always acts on the bean currently shown in that row.
 */
package com.lanvavio.android.design591.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.ants.AntsSdk
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.HeaderBean
import com.lanvavio.android.design591.firebase.revokeFacebookLogin
import com.lanvavio.android.design591.firebase.revokeGoogleLogin
import com.lanvavio.android.design591.page.feedback.FeedBackActivity
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Delegate for HeaderBean rows whose type is 1. SettingPushItemDelagate takes type 2, so the two
 * can share one multi-type adapter without overlap.
 */
class SettingItemDelagate(val context: Context) : ItemViewDelegate<HeaderBean> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.setting_item
    }

    override fun isForViewType(item: HeaderBean, position: Int): Boolean {
        return item.type == 1
    }

    override fun convert(holder: ViewHolder, headerBean: HeaderBean, position: Int) {
        holder.setVisible(R.id.setting_item_spacing, headerBean.isSpacing)
        holder.setText(R.id.setting_item_name, headerBean.name)
        holder.setText(R.id.setting_item_other, headerBean.other)
        // The secondary text is hidden only when it is exactly "0". The empty string set after a
        // cache clear still counts as visible.
        holder.setVisible(R.id.setting_item_other, headerBean.other != "0")
        holder.setImageResource(R.id.setting_item_image, headerBean.icon)
        val v: TextView? = holder.getView(R.id.setting_item_other)
        // Row views are recycled, so every branch sets both the colour and the size. Without the
        // else branch, a recycled row could keep the 12f grey style of another row.
        if (headerBean.name == "意見反饋") {
            holder.setTextColor(R.id.setting_item_other, Color.parseColor("#808080"))
            v?.textSize = 12f
        } else if (headerBean.name == "清理緩存") {
            holder.setTextColor(R.id.setting_item_other, Color.parseColor("#999999"))
            v?.textSize = 12f
        } else {
            v?.textSize = 15f
            holder.setTextColor(R.id.setting_item_other, Color.parseColor("#333333"))
        }
        // Actions are picked by comparing the displayed label with fixed strings. A label matching
        // none of them makes the tap do nothing.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (headerBean.name) {
                    "清理緩存" -> {
                        // Glide's disk-cache clearing must not run on the main thread, so it is
                        // started on a new thread. The following lines do not wait for it, so the
                        // success toast appears before clearing has finished.
                        Thread(Runnable { GlideApp.get(context).clearDiskCache() }).start()
                        // Blanks the shown cache size on the bean. The view itself only changes
                        // when the row is bound again.
                        headerBean.other = ""
                        // Posts code 10 with an empty payload on the shared RxBus.
                        RxBus.getInstance().post(10, "")
                        T.showShort(context, "清理成功")
                        StatisticalUtls.logEvent(context, "S_清缓存点击", "抽屉菜单")
                        //ants上报
                        AntsSdk.onEvent("会员中心", "设置页", "清除缓存")
                    }
                    "解除綁定Facebook賬號" -> {
                        StatisticalUtls.logEvent(context, "S_解除綁定Facebook賬號", "抽屉菜单")
                        //ants上报
                        AntsSdk.onEvent("会员中心", "设置页", "解绑Facebook")
                        revokeFacebookLogin(context)
                    }
                    "解除綁定Google賬號" -> {
                        StatisticalUtls.logEvent(context, "S_解除綁定Google賬號", "抽屉菜单")
                        //ants上报
                        AntsSdk.onEvent("会员中心", "设置页", "解绑Google")
                        revokeGoogleLogin(context)
                    }
                    "意見反饋" -> {
                        //ants上报
                        AntsSdk.onEvent("会员中心", "设置页", "意见反馈点击")
                        // Starts the activity with the context given to the constructor. That
                        // context must be able to start activities without NEW_TASK, so an
                        // Activity context is expected.
                        context.startActivity(Intent(context, FeedBackActivity::class.java))
                    }
                }
            }
        })
    }
}

/*
 * Builds the settings rows and relays push state between SettingModelImpl and the view.
 * requestPushOpen starts the request with this presenter as the listener. onSuccess forwards
 * accepted replies to showPushOpen. The view then calls updatePushState with its own row list,
 * which is edited in place before refreshList.
 */
package com.lanvavio.android.design591.page.setting

import android.content.Context
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.HeaderBean
import com.lanvavio.android.design591.entry.PushOpenBean
import com.bradatro.utils.AppUtils
import com.bradatro.utils.FileUtils

class SettingPresenterImpl(private val context: Context, private val settingView: SettingView) : OnHttpListener<PushOpenBean>, SettingPresenter {

    private val settingModel: SettingModel<PushOpenBean> = SettingModelImpl()

    override fun requestPushOpen(regid: String?) {
        // A null token stops here with a toast, so the model is never called.
        regid ?: let {
            settingView.showToast("未獲取到推送ID")
            return
        }
        settingModel.isPushOpen(context, regid, this)
    }

    override fun updatePushState(headers: ArrayList<HeaderBean>, pushOpenBean: PushOpenBean) {
        // Only type 2 rows, the push switch, change. is_close 0 sets isOpen true; 1 or any other
        // value sets it false.
        headers.filter { header -> header.type == 2 }.forEach { header -> header.isOpen = pushOpenBean.data.is_close == 0 }
        settingView.refreshList()
    }

    override fun onSuccess(data: PushOpenBean?) {
        data?.let {
            // Replies with any status other than 200, and null replies, are dropped without a
            // message.
            if (it.status == 200) {
                settingView.showPushOpen(it)
            }
        }
    }

    override fun onError(code: Int) {
    }


    /**
     * Rows come in this order: push switch, cache, feedback, then unbind only for google or
     * facebook logins. The list therefore holds 3 or 4 rows.
     */
    override fun drawersData(): ArrayList<HeaderBean> {
        val headers = arrayListOf<HeaderBean>()
        val header = HeaderBean().apply {
            type = 2
            name = "接收推送"
            isOpen = true
        }
        headers.add(header)

        val cacheHeader = HeaderBean().apply {
            name = "清理緩存"
            other = getCacheSize()
            type = 1
            icon = R.drawable.svg_cache
            isSpacing = true
        }
        headers.add(cacheHeader)

        val feedbackHeader = HeaderBean().apply {
            name = "意見反饋"
            type = 1
            icon = R.drawable.svg_feedback
            other = "V " + AppUtils.getVersionName()
            isSpacing = false
        }
        headers.add(feedbackHeader)

        val unbindHeader = HeaderBean().apply {
            val text = run {
                // Any other login type yields an empty name, which the check below uses to leave
                // the row out.
                when (UserInfo.getInstance().getLoginType(context)) {
                    "google" -> "解除綁定Google賬號"
                    "facebook" -> "解除綁定Facebook賬號"
                    else -> ""
                }
            }
            name = text
            type = 1
            isSpacing = true
        }

        if (unbindHeader.name != "") {
            headers.add(unbindHeader)
        }

        return headers
    }

    fun getCacheSize(): String {
        // Size of the image disk cache folder inside the app cache dir, as formatted by FileUtils.
        return FileUtils.getDirSize(context.cacheDir.toString() + "/image_manager_disk_cache")
    }
}

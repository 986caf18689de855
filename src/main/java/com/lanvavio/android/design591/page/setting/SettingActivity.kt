/*
 * Shows a settings screen whose rows come from SettingPresenterImpl and are drawn by a
 * SettingMultiItemAdapter wrapped in HeaderAndFooterWrapper. onCreate must run initViews before
 * initRecycler, because initViews creates the presenter that initRecycler asks for rows. initViews
 * also sends the Firebase token to the presenter. The push-state reply comes back through
 * showPushOpen, which has the shared headers list updated in place before refreshList redraws it.
 * RxBus events 10 and 31 either refresh the list or drop the unbind row and close the page.
 */
package com.lanvavio.android.design591.page.setting

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import com.lanvavio.android.design591.MyApplication
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.SettingMultiItemAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.entry.HeaderBean
import com.lanvavio.android.design591.entry.PushOpenBean
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.AppUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper
import kotlinx.android.synthetic.main.setting_main.*
import rx.functions.Action1

class SettingActivity : AntsAppCompatActivity(), SettingView {

    /**
     * The same list object is handed to the adapter and to updatePushState, so edits made by the
     * presenter show up after refreshList. It is replaced once, in initRecycler.
     */
    private var headers: ArrayList<HeaderBean> = arrayListOf()
    private lateinit var headerAdapter: HeaderAndFooterWrapper<SettingMultiItemAdapter>
    /**
     * Captured at construction; it is the activity itself, used for the presenter, the adapter and
     * toasts.
     */
    private val context: Context = this
    private lateinit var settingPresenter: SettingPresenter
    private lateinit var settingMultiItemAdapter: SettingMultiItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        initViews()
        initRecycler()
        registerEvents()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Reports this screen to Firebase Analytics on every resume, alongside the Umeng resume
        // call.
        var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "SettingActivity", "设置界面")
    }

    private fun initViews() {
        id_toolbar?.title = "設置界面"
        id_toolbar!!.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        // The toolbar back arrow passes a label to sendEvent before closing, which the hardware
        // back key in dispatchKeyEvent does not do.
        id_toolbar.setNavigationOnClickListener {
            sendEvent("返回")
            closePage()
        }
        settingPresenter = SettingPresenterImpl(context, this)
        // The token may be null; requestPushOpen then shows a toast and sends no request.
        val token = FirebaseInstanceId.getInstance().token
        settingPresenter.requestPushOpen(token)

        // debug builds show which API environment is in use
        if (AppUtils.getVersionName().contains("debug")) {
            env_text.visibility = View.VISIBLE
            // Environment 2 shows debug, 3 shows dev, and any other value shows release.
            env_text.text = when (MyApplication.environment) {
                2 -> "接口环境：debug"
                3 -> "接口环境：dev"
                else -> "接口环境：release"
            }
        } else {
            env_text.visibility = View.GONE
        }
    }

    private fun registerEvents() {
        RxBus.with(this)
                .setEvent(10)
                .onNext(object : Action1<Events<*>> {
                    override fun call(t: Events<*>?) {
                        refreshList()
                    }
                }).create()

        // drops the unbind row, if it is shown, and closes the page
        RxBus.with(this)
                .setEvent(31)
                .onNext(object : Action1<Events<*>> {
                    override fun call(t: Events<*>?) {
                        // Index 3 is the unbind row because drawersData appends it after the push,
                        // cache and feedback rows. The label check confirms that this row is
                        // present.
                        when (headers[3].name.contains("解除綁定")) {
                            true -> {
                                headers.removeAt(3)
                                refreshList()
                                finish()
                            }
                            else -> {}
                        }
                    }
                }).create()
    }


    private fun initRecycler() {
        headers = settingPresenter.drawersData()
        settingMultiItemAdapter = SettingMultiItemAdapter(context, headers)
        // refreshList notifies this wrapper rather than the inner adapter.
        headerAdapter = HeaderAndFooterWrapper(settingMultiItemAdapter)
        setting_recycler?.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        setting_recycler?.adapter = headerAdapter
    }

    override fun refreshList() {
        headerAdapter.notifyDataSetChanged()
    }

    override fun showPushOpen(pushOpenBean: PushOpenBean) {
        // The presenter edits headers in place and then calls refreshList back on this view.
        settingPresenter.updatePushState(headers, pushOpenBean)
    }

    override fun showToast(value: String) {
        T.showShort(context, value)
    }

    fun closePage() {
        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consumes the back key on press, so the page closes on key-down and the default back
        // handling never sees it.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            closePage()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

/*
 * Shows two pages in a ViewPager, DynamicFragment at index 0 and MessageFragment at index 1, and
 * keeps them in step with the message_group radio tabs in both directions. onCreate sets the
 * layout, then runs initView, then reports any push that opened the screen through handlePushBean.
 * Leaving, by the toolbar arrow, goes through backToMainTab, which starts MainTabNewActivity first
 * when nothing lies beneath this activity in its task.
 */
package com.lanvavio.android.design591.page

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.FragmentStateAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.fragment.DynamicFragment
import com.lanvavio.android.design591.fragment.MessageFragment
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.rxbus.RxBus
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.message_main.*
import java.util.ArrayList

class MessageActivity: AntsAppCompatActivity(){
    private lateinit var dynamicFragment: DynamicFragment
    private lateinit var messageFragment: MessageFragment

    /**
     * Sets up the toolbar, pager and tab listeners, and uses the synthetic view properties, so it
     * has to run after setContentView.
     */
    private fun initView(){
        id_toolbar.title = ""
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        // The click logs a back event first, then leaves through backToMainTab.
        id_toolbar.setNavigationOnClickListener { sendEvent("返回");backToMainTab() }

        // The order of this list fixes the page indices that both listeners below rely on: dynamic
        // is 0 and message is 1.
        val fragments = ArrayList<AntsFragmentV4>()
        dynamicFragment = DynamicFragment()
        messageFragment = MessageFragment()
        fragments.add(dynamicFragment)
        fragments.add(messageFragment)

        val stateAdapter = FragmentStateAdapter(supportFragmentManager,fragments)
        message_viewpager.adapter = stateAdapter

        message_viewpager.currentItem = 0
        message_viewpager.adapter = stateAdapter

        // Checking a tab moves the pager, so checking message_push selects page 1.
        message_group.setOnCheckedChangeListener { _, checkId ->
            when(checkId){
                R.id.message_dynamic -> {message_viewpager.currentItem = 0
                }
                R.id.message_push -> {message_viewpager.currentItem = 1
                }
            }

        }

        // A swipe is mirrored back into the tabs, and id_other is shown only on page 1. Setting
        // isChecked fires the check listener above, which sets currentItem to the page that is
        // already selected.
        message_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when(position){
                    0->{
                        message_dynamic.isChecked = true
                        id_other.visibility = View.GONE
                    }
                    1->{
                        message_push.isChecked = true
                        id_other.visibility = View.VISIBLE
                    }
                }
            }
        })

        /**
         * 点击 id_other 时通过 RxBus 发送事件 25
         * **/
        id_other?.setOnClickListener { RxBus.getInstance().post(25,"")}
    }

    /**
     * 返回到首页
     * */
    private fun backToMainTab(){
        // When this is the task root, for example when it was opened from a notification,
        // finishing alone would leave the app, so the main tab is started first.
        if(isTaskRoot){
            val intent = Intent()
            intent.setClass(this,MainTabNewActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    /**
     * 统计评论类推送点击次数
     * **/
    private fun handlePushBean(){
        // The extra is present only when a push opened this screen, and the cast assumes it is a
        // PushBean.
        val pushBean = intent.getSerializableExtra("pushBean")
        if(pushBean!=null) {
            PushStatistical.reportGroupPush(this,pushBean as PushBean);sendEvent("评论类推送点击数")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no logged-in user the login screen is started on top, and the setup below still
        // runs.
        if(UserInfo.getInstance().user ==null){
            val intent = Intent()
            intent.setClass(this,LoginSelectActivity::class.java)
            startActivity(intent)
        }

        // The layout must be set before initView because the synthetic properties look up views in
        // it.
        setContentView(R.layout.message_main)
        initView()
        handlePushBean()
    }

    override fun onPause() {
        super.onPause()
        // Umeng session tracking: this onPause call pairs with the onResume call below.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // The screen name is reported to Firebase on every resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"MessageActivity","我的消息")
    }
}

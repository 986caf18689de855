/*
 * Runs a two-step password recovery inside a pager that cannot be swiped. ForgetPwdCodeFragment is
 * on page 0 and ForgetPwdSureFragment on page 1. The only way to reach page 1 is RxBus event 5,
 * which is subscribed to in setupRxBus after the views exist. The toolbar arrow, the login link
 * and the back key all close the activity. Each resume reports the screen to Umeng and Firebase
 * Analytics.
 */
package com.lanvavio.android.design591.page

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.FragmentStateAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.fragment.ForgetPwdCodeFragment
import com.lanvavio.android.design591.fragment.ForgetPwdSureFragment
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.weidgt.NoScrollViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.trello.rxlifecycle.ActivityLifecycleProvider
import com.umeng.analytics.MobclickAgent
import rx.functions.Action1

class ForgetPwdActivity : AntsAppCompatActivity() {
    /**
     * 初始化view
     */
    private fun setupViews() {
        if (findViewById<Toolbar>(R.id.id_toolbar) != null) {
            findViewById<Toolbar>(R.id.id_toolbar).setTitle("找回密碼");
        }

        findViewById<Toolbar>(R.id.id_toolbar).setTitleTextColor(Color.parseColor("#666666"))
        findViewById<Toolbar>(R.id.id_toolbar).setBackgroundColor(Color.parseColor("#F7F7F7"))
        setSupportActionBar(findViewById<Toolbar>(R.id.id_toolbar))

        if (findViewById<Toolbar>(R.id.id_toolbar) != null) {
            findViewById<Toolbar>(R.id.id_toolbar)
                    .setNavigationIcon(R.drawable.svg_to_left)
        }

        if (findViewById<Toolbar>(R.id.id_toolbar) != null) {
            findViewById<Toolbar>(R.id.id_toolbar)
                    .setNavigationOnClickListener(object : View.OnClickListener {

                        override fun onClick(view: View) {
                            this@ForgetPwdActivity.finish()
                        }
                    });
        }

        // The order in which pages are added sets their indices: the code fragment becomes page 0
        // and the confirm fragment page 1, which showSecondPage relies on.
        val fragments = ArrayList<AntsFragmentV4>()

        val fragCode = ForgetPwdCodeFragment()
        val fragSure = ForgetPwdSureFragment()

        fragments.add(fragCode)
        fragments.add(fragSure)

        val adapter = FragmentStateAdapter(supportFragmentManager, fragments)

        // Swiping is turned off, so the user cannot skip the code step by hand.
        findViewById<NoScrollViewPager>(R.id.forgetpwd_noscrollviewpage).noScroll =
                true
        findViewById<NoScrollViewPager>(R.id.forgetpwd_noscrollviewpage).setAdapter(adapter)

        // The login link closes this activity instead of opening a new screen.
        if (findViewById<LinearLayout>(R.id.forgetpwd_login) != null){
            findViewById<LinearLayout>(R.id.forgetpwd_login)
                .setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        this@ForgetPwdActivity.finish()
                    }
                });
        }
    }

    /**
     * 绑定rxbus
     */
    private fun setupRxBus() {
        // The activity is passed as the lifecycle provider for this subscription. The event's
        // payload is ignored, so any event with code 5 moves the pager to page 1.
        RxBus.with(this@ForgetPwdActivity as ActivityLifecycleProvider).setEvent(5).onNext(
            object : Action1<Events<*>> {
                override fun call(events: Events<*>) {
                    showSecondPage(events)
                }

                /**
                 * 跳转到第二页
                 */
                private fun showSecondPage(events: Events<*>) {
                    // Setting the same item again is harmless, so repeated events leave the pager
                    // on page 1.
                    findViewById<NoScrollViewPager>(
                        R.id.forgetpwd_noscrollviewpage
                    ).setCurrentItem(1)
                }

            }
        )
            .create()
    }

    override fun dispatchKeyEvent(dispatch: KeyEvent): Boolean {
        // Back always closes the whole activity, even from page 1, instead of returning to page 0.
        if (dispatch.keyCode == KeyEvent.KEYCODE_BACK && dispatch.action == KeyEvent.ACTION_DOWN) {
            this.finish()
            return true
        }
        return super.dispatchKeyEvent(dispatch)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgetpwd_main)
        StatusBarCompat.setStatusBarColor(this@ForgetPwdActivity, Color.parseColor("#000000"))
        setupViews()
        setupRxBus()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this@ForgetPwdActivity)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this@ForgetPwdActivity)
        // The screen name is reported on every resume, including when returning from another
        // screen.
        var tFirebaseAnalytics = FirebaseAnalytics.getInstance(this@ForgetPwdActivity)
        tFirebaseAnalytics.setCurrentScreen(
            this@ForgetPwdActivity, "ForgetPwdActivity", "找回密码"
        )
    }
}

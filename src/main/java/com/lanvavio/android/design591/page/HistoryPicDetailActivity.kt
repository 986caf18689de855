/*
 * Shows a swipeable list of history pictures passed in through the launching Intent, starting at a
 * given index, with a page counter such as 3/10. The "listBeans" extra supplies the list and the
 * "position" extra supplies the starting page. initViews reads both once, hands the list to
 * HistoryPicAdapter, and keeps currentPosition and the counter in step with the pager. The back
 * key and the back image both close the activity.
 */
package com.lanvavio.android.design591.page

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.HistoryPicAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.entry.HistoryPicBean
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.weidgt.HackyViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent

class HistoryPicDetailActivity : AntsAppCompatActivity(), View.OnClickListener {

    private lateinit var beanList: ArrayList<HistoryPicBean.DataBean.ListBean>
    private lateinit var adapter: HistoryPicAdapter
    private val context: Context = this
    /**
     * Zero-based pager index; the counter displays it plus one.
     */
    private var currentPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.history_pic_detail_main)
        StatusBarCompat.translucentStatusBar(this, true)

        initViews()
    }

    private fun initViews() {
        // The extra is cast unchecked to the list type, and beanList is assigned only when the
        // extra is present.
        var beans:ArrayList<HistoryPicBean.DataBean.ListBean>? = intent.getSerializableExtra("listBeans") as ArrayList<HistoryPicBean.DataBean.ListBean>?
        if (beans!=null) {
            beanList=beans
        }
        // A missing position defaults to 0, the first picture.
        currentPosition = intent.getIntExtra("position", 0)

        // Example: position 2 in a list of 5 shows 3/5.
        findViewById<TextView>(R.id.history_pic_detail_page).text = (currentPosition+1).toString() + "/" + beanList.size.toString()

        adapter = HistoryPicAdapter(context, beanList)
        findViewById<HackyViewPager>(R.id.history_pic_detail_viewpager).adapter = adapter
        findViewById<HackyViewPager>(R.id.history_pic_detail_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }


            override fun onPageSelected(position: Int) {
                currentPosition=position
                findViewById<TextView>(R.id.history_pic_detail_page).text = "${(currentPosition + 1)}/${beanList.size}"
            }
        })
        // The counter text was already set above, so the first page shows the right count whether
        // or not onPageSelected runs for this assignment.
        findViewById<HackyViewPager>(R.id.history_pic_detail_viewpager).currentItem = currentPosition
        // The ?. call skips the listener if the layout has no back image.
        findViewById<ImageView>(R.id.history_pic_detail_back)?.setOnClickListener(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN is handled, so one press finishes the activity once. All other key
        // events go to the default dispatch.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onClick(v: View?) {
        // Only the back image is matched; clicks from any other view do nothing.
        when (v?.id) {
            R.id.history_pic_detail_back -> {
                sendEvent("返回")
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "HistoryPicDetailActivity", "历史记录详情")
    }
}

/*
 * Hosts a two-page history screen: a ViewPager holds a picture-history fragment at index 0 and an
 * article-history fragment at index 1, and a radio group stays in step with it in both directions.
 * A toolbar text view acts as a clear button. It opens a confirmation dialog and clears only the
 * fragment on the current page. Its visibility follows whether that page's fragment has any data.
 * onCreate must run initView before subscribeEvents, because the bus callback reads the fragment
 * fields that initView assigns.
 */
package com.lanvavio.android.design591.page

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.FragmentStateAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.fragment.HistoryAritcleFragment
import com.lanvavio.android.design591.fragment.HistoryPicFragment
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import rx.functions.Action1

class HistoryActivity : AntsAppCompatActivity() {

    /**
     * Assigned in initView and kept as fields, so the clear dialog and updateClearButton reach the
     * same instances the adapter shows.
     */
    lateinit var historyPicFragment: HistoryPicFragment
    lateinit var historyAritcleFragment: HistoryAritcleFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.history_new_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))


        initView()
        subscribeEvents()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        toolbar.title = ""
        toolbar.setTitleTextColor(Color.parseColor("#666666"))
        toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(toolbar)
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.svg_to_left)
        }
        toolbar.setNavigationOnClickListener {
            sendEvent("返回")
            finish()
        }

        // Order in this list sets the page index: picture history is 0 and article history is 1.
        // Every when branch in this class depends on that order.
        val fragments = ArrayList<AntsFragmentV4>()
        historyPicFragment = HistoryPicFragment()
        historyAritcleFragment = HistoryAritcleFragment()
        fragments.add(historyPicFragment)
        fragments.add(historyAritcleFragment)
        findViewById<TextView>(R.id.id_other).setOnClickListener {
            sendEvent("清除浏览记录")
            val builder = AlertDialog.Builder(this)
            // The message comes from the page shown when the dialog opens. Any other index leaves
            // the dialog without a message.
            when (findViewById<ViewPager>(R.id.history_new_viewpager).currentItem) {
                0 -> builder.setMessage("確認清除圖片所有記錄?")
                1 -> builder.setMessage("確認清除文章所有記錄?")
            }
            // The page is read again at click time. The negative button is the one that clears,
            // and the positive button does nothing.
            builder.setNegativeButton("是") { dialog, which ->
                when (findViewById<ViewPager>(R.id.history_new_viewpager).currentItem) {
                    0 -> historyPicFragment.clearHistory()
                    1 -> historyAritcleFragment.clearHistory()
                }
            }
            builder.setPositiveButton("否") { dialog, which -> }
            builder.show()
        }

        // Handles the radio-to-pager direction, and the page listener below handles the reverse.
        // Checking a button there re-enters this listener, which assigns the page already shown.
        findViewById<RadioGroup>(R.id.history_group).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.history_article) {
                findViewById<ViewPager>(R.id.history_new_viewpager).currentItem = 1
            } else if (checkedId == R.id.history_pic) {
                findViewById<ViewPager>(R.id.history_new_viewpager).currentItem = 0
            }
        }

        val fragmentStateAdapter = FragmentStateAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.history_new_viewpager).adapter = fragmentStateAdapter
        // Index 0 is set before the page listener is added, so onPageSelected does not run for
        // this first page. The clear button's visibility then waits for the bus event or a page
        // change.
        findViewById<ViewPager>(R.id.history_new_viewpager).currentItem = 0
        findViewById<ViewPager>(R.id.history_new_viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> findViewById<RadioButton>(R.id.history_pic).isChecked = true
                    1 -> findViewById<RadioButton>(R.id.history_article).isChecked = true
                }
                // Each page switch re-evaluates the button for the newly shown fragment.
                updateClearButton()
            }
        })

    }

    // Refresh the clear button whenever event 15 is posted on the bus
    @SuppressLint("CheckResult")
    private fun subscribeEvents() {
        RxBus.with(this).setEvent(15).onNext(Action1<Events<*>> {
            updateClearButton()
        }).create()
    }

    // Shows the clear button only when the current page has history entries
    private fun updateClearButton() {
        // Example: on page 1 with an empty article list, visible is false and the button becomes
        // GONE. An index outside 0..1 returns without touching the button.
        val visible: Boolean = when ( findViewById<ViewPager>(R.id.history_new_viewpager).currentItem) {
            0 -> historyPicFragment.getDataList().size > 0
            1 -> historyAritcleFragment.getDataList().size > 0
            else -> return
        }
        findViewById<TextView>(R.id.id_other).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Reports this screen to Firebase under a fixed screen name and class override on every
        // resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "HistoryActivity", "我看过的")
    }
}

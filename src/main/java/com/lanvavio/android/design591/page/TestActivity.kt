/*
 * Sets a black status bar on the test layout and builds a four-tab bottom navigation bar whose
 * first tab carries a small red badge.
 */
package com.lanvavio.android.design591.page

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.lanvavio.android.design591.R
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.ashokvarma.bottomnavigation.ShapeBadgeItem
import kotlinx.android.synthetic.main.test.*

class TestActivity : AppCompatActivity() {

    // Styling calls come before the items are added. initialise comes last, after
    // setFirstSelectedPosition(0), because the bar builds its tabs from what has been set at that
    // point.
    private fun initBottomNav() {
        bottom_navigation_bar.setMode(1);
        bottom_navigation_bar.setBackgroundStyle(1);
        bottom_navigation_bar.setBarBackgroundColor(R.color.white);
        bottom_navigation_bar.setBarBackgroundColor(R.color.white);
        bottom_navigation_bar.setActiveColor(R.color.mygreen);
        bottom_navigation_bar.setInActiveColor("#4d4d4d");
        // A 25 by 25 pixel shape badge in red_normal, set to hide once its tab is selected; only
        // the first item carries it.
        val numItem: ShapeBadgeItem = ShapeBadgeItem()
                .setShapeColorResource(R.color.red_normal)
                .setShape(0)
                .setSizeInPixels(25, 25)
                .setHideOnSelect(true);
        // Each item shows its select drawable when active and the separate drawable passed to
        // setInactiveIcon when inactive.
        val item = BottomNavigationItem(R.drawable.ic_picture_select, "图库").setInactiveIcon(ContextCompat.getDrawable(this@TestActivity, R.drawable.ic_picture)).setBadgeItem(numItem);
        val item2 = BottomNavigationItem(R.drawable.ic_article_select, "文章").setInactiveIcon(ContextCompat.getDrawable(this@TestActivity, R.drawable.ic_article));
        val item3 = BottomNavigationItem(R.drawable.ic_company_select, "公司").setInactiveIcon(ContextCompat.getDrawable(this@TestActivity, R.drawable.ic_company));
        val item4 = BottomNavigationItem(R.drawable.ic_collection_select, "收藏").setInactiveIcon(ContextCompat.getDrawable(this@TestActivity, R.drawable.ic_collection));
        bottom_navigation_bar
                .addItem(item)
                .addItem(item2)
                .addItem(item3)
                .addItem(item4)
                .setFirstSelectedPosition(0)
                .initialise();
        // The listener is attached after initialise, so the initial selection of position 0 is set
        // up before it is attached.
        bottom_navigation_bar.setTabSelectedListener(TabSelectListener());
    }

    class TabSelectListener:BottomNavigationBar.OnTabSelectedListener {
        override fun onTabSelected(position: Int) {

        }

        override fun onTabUnselected(position: Int) {

        }

        override fun onTabReselected(position: Int) {

        }
    }

    // The layout is inflated before initBottomNav because bottom_navigation_bar is resolved from
    // that layout through the synthetic view import.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this@TestActivity, Color.parseColor("#000000"))
        setContentView(R.layout.test)
        initBottomNav()
    }
}

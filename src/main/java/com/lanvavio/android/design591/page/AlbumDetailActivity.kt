/*
 * Shows a full-screen pager over a list of album items passed in the launching intent. It adds an
 * "n/total" page label, a back button and an action that opens DetailWorkActivity for the item
 * shown. onCreate sets the layout and status bar, then initViews reads the list and start
 * position, binds AlbumDetailAdapter and keeps currentPosition in step with the pager. onClick
 * reads currentPosition to choose which item's work_id to pass on. Views are looked up through a
 * lazily filled id-to-view cache.
 */
package com.lanvavio.android.design591.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.AlbumDetailAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.entry.AlbumListBean.DataBean.ListBean
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.weidgt.HackyViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent

class AlbumDetailActivity : AntsAppCompatActivity(), View.OnClickListener {

    private lateinit var albumList:ArrayList<ListBean>
    private lateinit var albumAdapter:AlbumDetailAdapter
    /**
     * Index of the page shown; onPageSelected updates it and the action button reads it.
     */
    private var currentPosition = 0
    private var viewCache: HashMap<Int, View?>? = null
    private val context:Context = this

    private fun initViews() {
        // Expects the serialized list under "listBeans" and the start index under "position", with
        // the index defaulting to 0.
        val listBeans = intent.getSerializableExtra("listBeans")
        if (listBeans != null) {
            albumList = listBeans as ArrayList<ListBean>
        }
        currentPosition = intent.getIntExtra("position",0)

        // Shows a one-based index: start position 2 in a list of 5 gives "3/5".
        findCachedView<TextView>(R.id.album_detail_page)!!.text = "${currentPosition + 1}/${albumList.size}"
        albumAdapter = AlbumDetailAdapter(context,albumList)

        findCachedView<HackyViewPager>(R.id.album_detail_viewpager)!!.adapter = albumAdapter
        findCachedView<HackyViewPager>(R.id.album_detail_viewpager)!!.addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                findCachedView<TextView>(R.id.album_detail_page)!!.text = "${currentPosition + 1}/${albumList.size}"
            }

        })
        // This is set after the listener is attached. The label was already written above, so it
        // is right whether or not this change reports a page selection.
        findCachedView<HackyViewPager>(R.id.album_detail_viewpager)!!.currentItem = currentPosition

        findCachedView<ImageView>(R.id.album_detail_back)?.setOnClickListener(this)

        findCachedView<TextView>(R.id.album_detail_oparetion)?.setOnClickListener(this)
    }

    // Looks up a view of the activity's layout by id, remembering the result.
    fun <T : View> findCachedView(viewId: Int): T? {
        val views = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // Lookups go through the activity's content view, and only non-null results are stored; a
        // view of the wrong type gives null through the safe cast.
        val view = views[viewId] ?: findViewById<T>(viewId)?.also {
            views[viewId] = it
        }
        return view as? T
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Finishing on key-down consumes the back press before default handling sees it; other
        // keys and the key-up pass to the superclass.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN){
            finish()
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.album_detail_back -> {
                sendEvent("返回")
                finish()
            }
            R.id.album_detail_oparetion -> {
                // Uses the item of the page currently shown, and the next screen opens only when
                // the id string is non-empty.
                val work_id = albumList[currentPosition].work_id.toString()
                if (!TextUtils.isEmpty(work_id)){
                    val intent = Intent()
                    intent.setClass(context,DetailWorkActivity::class.java)
                    intent.putExtra("work_id",work_id)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_detail_main)
        StatusBarCompat.translucentStatusBar(this, true)

        // initViews must run after setContentView, since its lookups and non-null assertions need
        // the inflated layout.
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Paired with MobclickAgent.onResume in onResume, so session timing covers only the period
        // the activity is in the foreground.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(context)
        FirebaseAnalytics.getInstance(context).setCurrentScreen(this,"AlbumDetailActivity","创意集详情")
    }
}

/*
 * Shows a swipeable pager of detail images restored from a shared HomeDataUtils map keyed by the
 * intent's "type" extra, and lets the user save images into albums, share, download, open linked
 * articles and contact the company. imageBeans holds the full records and commImageBeans holds the
 * lighter copies the pager adapter draws from. The two lists grow together, and curPosition
 * indexes both. Page changes and results from the inherited logic object refresh the title, the
 * save label and the article and consulting controls. State goes back out through saveHomeData
 * when the instance is saved and through an RxBus post when leaving, and screenshot watching runs
 * only between onResume and onPause.
 */
package com.lanvavio.android.design591.page

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.CommImageDetailAdapter
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.CommOperationUtil
import com.lanvavio.android.design591.comm.CommentUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.ScreenshotDetector
import com.lanvavio.android.design591.comm.ShareUtils
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.CommImageBean
import com.lanvavio.android.design591.entry.HomeData
import com.lanvavio.android.design591.entry.HomeDataUtils
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.entry.MessageAuthBean
import com.lanvavio.android.design591.entry.ShareBean
import com.lanvavio.android.design591.entry.SimpleAlbum
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.AnimationUtil
import com.bradatro.utils.CallUtils
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.SizeUtils
import com.bradatro.weidgt.HackyViewPager
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.ruffian.library.widget.RRelativeLayout
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

/**
 * Implements View.OnClickListener so that one onClick, switching on view id, handles every view
 * registered in initView. It also implements the ScreenshotDetector callback, so onScreenshotTaken
 * runs when the detector reports a capture.
 */
class DetailPicActivity : DetailViewActivity(), View.OnClickListener, ScreenshotDetector.ScreenShotCallBackLinener {
    private lateinit var albumAdapter: CommonAdapter<SimpleAlbum.DataBean.ListBean>
    /**
     * Refers to this activity from inside anonymous listeners and adapters, where a bare this
     * would mean the inner object.
     */
    private val activity: DetailPicActivity = this
    /**
     * Full image records in pager order. This list must keep the same length and order as
     * commImageBeans, because pager positions index it directly.
     */
    private val imageBeans = ArrayList<ImageDetailBean>()
    /**
     * Adapter-side copies built from imageBeans, each holding an id, url, work id, color and
     * company short name. CommImageDetailAdapter holds this list, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private val commImageBeans = ArrayList<CommImageBean>()
    private val shareBeans = ArrayList<ShareBean>()
    /**
     * Rows for the album picker, rebuilt each time toggleAlbumPanel opens it. Index 0 is a
     * synthetic entry for creating a new album.
     */
    private val albumBeans = ArrayList<SimpleAlbum.DataBean.ListBean>()
    private var viewPager: HackyViewPager? = null
    private lateinit var commImageDetailAdapter: CommImageDetailAdapter

    private var curPosition: Int = 0  //当前Position
    /**
     * The next page number passed to logic.loadPage. It is restored from HomeData, raised by one
     * each time showImages appends a batch, and carried back out through saveHomeData and
     * exitBrowse.
     */
    private var page: Int = 0


    private lateinit var shareBeanAdapter: CommonAdapter<ShareBean>
    private lateinit var shareDialog: ShareDialog
    private lateinit var screenshotDetector: ScreenshotDetector
    /**
     * Key into the HomeDataUtils map, read from the intent extra "type". It selects which saved
     * list this screen shows, is passed to loadPage and is stored back into HomeData.
     */
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browse_detail_main)
        StatusBarCompat.translucentStatusBar(activity, true)
        // initComponents must run before initView, because the pager adapter is built over
        // commImageBeans and the share grid over shareBeans. loadImages must follow initView,
        // since showImages uses the adapter and pager that initView creates.
        initComponents()
        // Creates the lateinit detector here because onResume, onPause and
        // onRequestPermissionsResult all use it.
        initScreenshotDetector()
        initView()
        loadImages()
        // Points the one-time guide at the consulting button.
        showNewbieGuide(findViewById(R.id.browse_consulting))
    }

    private fun initComponents() {
        type = this.intent.getStringExtra("type")

        // When the map has no entry for type, nothing is loaded: both lists stay empty and
        // loadImages shows nothing.
        HomeDataUtils.getInstance().hashMap.get(type)?.let { homeData ->
            page = homeData.page
            // cur is the image index to open at; loadImages later moves the pager there.
            curPosition = homeData.cur
            homeData.searchData?.let {
                imageBeans.clear()
                imageBeans.addAll(it)

                // Both lists are cleared before refilling so they stay index-aligned, and each
                // record maps to one CommImageBean in the same order. For example, three records
                // give commImageBeans entries 0, 1 and 2 for the same three images.
                commImageBeans.clear()
                it.forEach {
                    val commImageBean = CommImageBean()
                    commImageBean.imageId = it.img_id.toString()
                    commImageBean.imageUrl = it.img_url
                    commImageBean.workId = it.work_id.toString()
                    commImageBean.color = it.color
                    commImageBean.company_simple_name = it.company_info.company_simple_name
                    commImageBeans.add(commImageBean)
                }
            }
        }
        initShareBeans()
    }

    private fun initScreenshotDetector() {
        //初始化截屏管理类
        screenshotDetector = ScreenshotDetector(activity)
        screenshotDetector.setCallback(this)
        initFacebookShare()
    }

    /**
     * Builds the share grid entries. The type numbers 1, 3 and 4 select the branches in
     * shareImage, and a type with no branch there does nothing when tapped.
     */
    private fun initShareBeans() {
        shareBeans.clear()

        var shareBean = ShareBean()
        shareBean.image = R.drawable.svg_share_link
        shareBean.name = "複製鏈接"
        shareBean.type = 1
        shareBeans.add(shareBean)

        shareBean = ShareBean()
        shareBean.image = R.drawable.svg_share_line
        shareBean.name = "Line"
        shareBean.type = 3
        shareBeans.add(shareBean)

        shareBean = ShareBean()
        shareBean.image = R.drawable.svg_share_fb
        shareBean.name = "Facebook"
        shareBean.type = 4
        shareBeans.add(shareBean)
    }

    private fun initView() {
        val browseLayout: RelativeLayout = findViewById(R.id.browse_bottom_layout)
        browseLayout.tag = 0

        val recyclerView: RecyclerView? = findViewById(R.id.detail_share_recycler)
        // Three columns, one per share entry, so the three entries fill a single row.
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        shareBeanAdapter = object : CommonAdapter<ShareBean>(activity, R.layout.share_item, shareBeans) {
            override fun convert(holder: ViewHolder, shareBean: ShareBean, position: Int) {
                // The listener is set inside convert so that each tap shares through the entry
                // bound to that row.
                holder.itemView.setOnClickListener {
                    shareImage(shareBean)
                }
                val layoutParams = holder.itemView.layoutParams
                // Each cell is a third of the screen width minus 40dp. For example, on a 1080px
                // screen where dp2px(40) gives 120, each cell is (1080 - 120) / 3 = 320px wide.
                layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40.toFloat())) / 3
                holder.itemView.layoutParams = layoutParams

                holder.setImageResource(R.id.share_item_image, shareBean.image)
                // Only the entry named exactly "Line" gets the icon background. The others get
                // resource 0, which clears any background left on a recycled view.
                if (shareBean.name == "Line") {
                    holder.setBackgroundRes(R.id.share_item_image, R.drawable.share_icon_bg)
                } else {
                    holder.setBackgroundRes(R.id.share_item_image, 0)
                }
                holder.setText(R.id.share_item_text, shareBean.name)
            }
        }

        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds 100 pixels, not dp, below every cell, so the gap's physical size varies
                // with screen density.
                outRect.bottom = 100
            }
        })

        recyclerView?.adapter = shareBeanAdapter

        viewPager = findViewById<HackyViewPager>(R.id.browse_detail_viewpager)
        commImageDetailAdapter = CommImageDetailAdapter(supportFragmentManager, commImageBeans)

        viewPager?.adapter = commImageDetailAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // curPosition is updated first because the rest of this method and every click
                // handler read the current image through it.
                curPosition = position
                val imageBean = imageBeans[curPosition]
                sendEvent("查看图片_" + imageBean.img_id)
                val titleView: TextView = findViewById(R.id.browse_title)
                // The title shows a one-based counter; for example, position 4 of 20 images reads
                // "5/20".
                titleView.text = (curPosition + 1).toString() + "/" + imageBeans.size
                // is_album 0 means the image is not saved. The label written here is the text that
                // onClick and showScreenshotDialog compare to decide between cancelling and
                // saving.
                if (imageBean.is_album == 0) {
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
                } else {
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
                }
                if (imageBean.article_info.is_relate_article == 0) {
                    findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.GONE
                    findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.VISIBLE
                }
                // The consulting button is shown only when the company's is_open is 1; any other
                // value hides it.
                if (imageBean.company_info.is_open == 1) {
                    findViewById<LinearLayout>(R.id.browse_consulting)?.visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.browse_consulting)?.visibility = View.GONE
                }

                logic.recordImageView(imageBean.work_id.toString(), imageBean.img_id.toString())
                StatisticalUtls.logEvent(activity, "C_左右滑动切换图片", "")
                // Fires on every selection within the last two pages, not once, so loadPage can be
                // called again until a response raises page. page is the next page of the list the
                // pager came from, as that list keeps it: with 20 images, landing on index 18 or 19
                // asks for it; lists shorter than 10 never load more.
                if (imageBeans.size >= 10 && position >= imageBeans.size - 2)
                    logic.loadPage(type, page)
            }
        })

        // Each of these views routes its clicks to onClick, which switches on the view id.
        findViewById<ImageView>(R.id.browse_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_share)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_down)?.setOnClickListener(this)

        findViewById<TextView>(R.id.browse_articles_left)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_articles_right)?.setOnClickListener(this)
        findViewById<TextView>(R.id.detail_share_cancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_collection_oparetion)?.setOnClickListener(this)
        findViewById<TextView>(R.id.view_collection_cancel)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.browse_consulting)?.setOnClickListener(this)

        findViewById<LinearLayout>(R.id.view_collection_view)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.view_collection_layout)?.setOnClickListener(this)

        // These last four lookups have no ?. so the layout browse_detail_main must contain these
        // ids.
        findViewById<LinearLayout>(R.id.browse_more_layout).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_phone).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_sms).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_cancel).setOnClickListener(this)
    }

    private fun loadImages() {
        // Passing add = false re-renders the controls and moves the pager to curPosition for the
        // restored list, without appending anything or raising page.
        if (imageBeans.size > 0) {
            showImages(imageBeans, false)
            // A non-zero curPosition makes setCurrentItem fire onPageSelected, which already sends
            // this event for the shown image; only position 0 needs it here.
            if (curPosition == 0) sendEvent("查看图片_" + imageBeans[0].img_id)
        }
    }

    private fun initFacebookShare() {
        shareDialog = ShareDialog(activity)
        // All three callback methods have empty bodies, so a Facebook share that succeeds, is
        // cancelled or fails leaves this screen unchanged.
        shareDialog.registerCallback(CallbackManager.Factory.create(), object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {

            }

            override fun onCancel() {

            }

            override fun onError(error: FacebookException) {

            }
        }
        )
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(activity)
        // Observing stops here and restarts in onResume, so screenshots are reported only while
        // this screen is in the foreground.
        screenshotDetector.stopObserving()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(activity)
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setCurrentScreen(this, "ImageDetailActivity", "图库详情")
        screenshotDetector.startObserving()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", type)
        // Writes the position, page and loaded list into the shared map under type. This is the
        // entry initComponents reads, so a recreated activity reopens on the same image with the
        // same next page.
        saveHomeData(curPosition, page, imageBeans)
    }

    private fun saveHomeData(cur: Int, page: Int, searchData: ArrayList<ImageDetailBean>?) {
        // An existing entry is reused when present, so any other fields it holds survive; only
        // cur, page, type and searchData are overwritten.
        var homeData = HomeDataUtils.getInstance().hashMap[type]
        if (homeData == null) {
            homeData = HomeData()
        }
        homeData.cur = cur
        homeData.page = page
        homeData.type = type
        homeData.searchData = searchData
        HomeDataUtils.getInstance().hashMap.put(type, homeData)
    }

    /**
     * Chooses between two consulting flows for the current image. When lastMsg carries
     * data.row.is_auth == 1, a dialog prefilled with that row's sender name, contact, region and
     * content lets the user resend through logic.sendConsulting or clear it through
     * cancelConsulting. Otherwise it opens ConsultingActivity with an empty form.
     */
    override fun showLastMessage(lastMsg: LastMsgBean?) {
        val imageBean = imageBeans[curPosition]
        // takeIf yields null both when lastMsg is null and when is_auth is anything other than 1,
        // for example 0, so both cases fall to the else branch.
        val auth = lastMsg?.takeIf { it?.data?.row?.is_auth == 1 }

        if (auth != null) {
            val row = auth.data.row
            //有认证信息，带出上次认证的信息
            val builder = AlertDialog.Builder(activity)
            // Inflated with a null parent because the dialog supplies the container through
            // setView.
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_consulting_main, null)
            builder.apply {
                setView(view)
                view.findViewById<TextView>(R.id.dialog_consulting_title).text = "向" + imageBean.company_info.company_simple_name + "諮詢"
                view.findViewById<TextView>(R.id.dialog_consulting_nickname).text = row.sender_name
                view.findViewById<TextView>(R.id.dialog_consulting_phone).text = row.sender_contact
                view.findViewById<TextView>(R.id.dialog_consulting_city).text = row.region_cn
                view.findViewById<TextView>(R.id.dialog_consulting_note).text = row.content
                // Clearing deletes the stored message by its message_id and, on success, opens the
                // blank form.
                setNegativeButton("清除重填") { _, _ ->
                    cancelConsulting(auth.data.row.message_id)
                }
                setPositiveButton("送出") { _, _ ->
                    logic.sendConsulting(auth, imageBean.company_info.id.toString(), imageBean.work_id.toString(), imageBean.img_id.toString())
                }
                show()
            }
        } else {
            openConsulting(imageBean.company_info.id.toString(), imageBean.img_url, imageBean.work_id.toString(), imageBean.img_id.toString())
        }

    }


    /**
     * Shows a single guide page that highlights the given view with a rectangle. With
     * alwaysShow(false) and the label "newbrowseimage", the guide library shows it once rather
     * than on every visit. It fades in and out over 600 ms, and fillAfter keeps the final alpha.
     * The background "#00ffffff" has alpha 00, so the screen behind is not dimmed. The empty
     * spread passes no extra ids to the tip layout.
     */
    private fun showNewbieGuide(view: View) {

        val enterAnimation = AlphaAnimation(0f, 1f)
        enterAnimation.duration = 600
        enterAnimation.fillAfter = true
        val exitAnimation = AlphaAnimation(1f, 0f)
        exitAnimation.duration = 600
        exitAnimation.fillAfter = true

        NewbieGuide.with(this)
                .setLabel("newbrowseimage")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view, HighLight.Shape.RECTANGLE)
                        .setLayoutRes(R.layout.tip_view, *intArrayOf())
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                        .setBackgroundColor(Color.parseColor("#00ffffff")))
                .show()
    }


    /**
     * Delegates to CommOperationUtil together with the detector. This is where the answer to
     * request code 100 from the download button arrives, and super is not called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        CommOperationUtil.onRequestPermissionsResult(activity, requestCode, grantResults, screenshotDetector)
    }

    /**
     * Reports a "collect" action for the image at curPosition.
     */
    override fun onLoadComplete() {
        val imageBean = imageBeans[curPosition]
        CommOperationUtil.reportImage(activity, "collect", imageBean.work_id.toString(), imageBean.img_id.toString())
    }

    /**
     * Called with add = false from loadImages to show the restored list, and with add = true to
     * append a newly loaded batch. Appending converts each record to a CommImageBean first, then
     * adds the records, which keeps both lists aligned, and raises page by one. For example, page
     * 2 with 20 images plus a 20-image batch gives 40 images and page 3. The rest re-renders the
     * controls for curPosition the same way onPageSelected does.
     */
    override fun showImages(imageDetails: ArrayList<ImageDetailBean>?, add: Boolean) {

        // A null batch returns before any UI update.
        imageDetails ?: return
        if (add) {
            imageDetails.forEach {
                val commImageBean = CommImageBean()
                commImageBean.imageId = it.img_id.toString()
                commImageBean.imageUrl = it.img_url
                commImageBean.workId = it.work_id.toString()
                commImageBean.color = it.color
                commImageBean.company_simple_name = it.company_info.company_simple_name
                commImageBeans.add(commImageBean)
            }
            imageBeans.addAll(imageDetails)
            page++
        }

        val imageBean = imageBeans[curPosition]
        if (imageBean.company_info.is_open == 1) {
            findViewById<LinearLayout>(R.id.browse_consulting)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.browse_consulting)?.visibility = View.GONE
        }

        logic.recordImageView(imageBean.work_id.toString(), imageBean.img_id.toString())
        if (imageBean.article_info.is_relate_article == 0) {
            findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.GONE
            findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.VISIBLE
        }
        // The adapter is notified before setCurrentItem so the pager knows the new count.
        // curPosition is unchanged by an append, so the pager stays on the same image without
        // animating.
        commImageDetailAdapter.notifyDataSetChanged()
        viewPager?.setCurrentItem(curPosition, false)
        // The counter reflects the new total; for example, "19/40" after a batch is appended.
        findViewById<TextView>(R.id.browse_title).text = (curPosition + 1).toString() + "/" + imageBeans.size
        if (imageBeans[curPosition].is_album == 0) {
            findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
        } else {
            findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        }
    }

    /**
     * Sends the given channel together with the current image's work id and image id. Callers in
     * this file pass "down", "line" and "fb".
     */
    override fun reportAction(channel: String?) {
        val imageBean = imageBeans[curPosition]
        ShareUtils.reportAction(activity, imageBean.work_id.toString(), channel, imageBean.img_id.toString())

    }

    override fun onCancelCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
        // Matches are gathered in one loop and updated in a second. The label is set to unsaved
        // beforehand, whichever image imgId names.
        val list = ArrayList<ImageDetailBean>()
        imageBeans.forEach {
            // Every loaded entry with that id is cleared, so an image that appears twice across
            // pages changes in both places.
            if (it.img_id.toString() == imgId) {
                list.add(it)
            }
        }
        list.forEach {
            it.is_album = 0
        }
        commImageDetailAdapter.notifyDataSetChanged()
    }

    override fun onCollectSuccess(imgId: String?) {
        // The label is switched to saved directly, before any matching record is updated.
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        val list = ArrayList<ImageDetailBean>()
        imageBeans.forEach {
            // Marks every loaded entry with this image id as saved, the counterpart of onCancelCollectSuccess.
            if (it.img_id.toString() == imgId) {
                list.add(it)
            }
        }
        list.forEach {
            it.is_album = 1
        }
        commImageDetailAdapter.notifyDataSetChanged()
        // With more than one album, collectImage saves through the picker panel, so this toggle
        // closes that panel once the save succeeds.
        if (AlBumUtils.getInstance().album.data.list.size > 1) {
            toggleAlbumPanel()
        }
    }

    override fun onScreenshotTaken() {
        StatisticalUtls.logEvent(activity, "C_截屏", "")
        sendEvent("截屏图片_" + imageBeans[curPosition].img_id)
        // Passes the current work and image ids to ShareUtils.reportAction.
        reportAction("down")
        showScreenshotDialog()
    }

    /**
     * Wrapped in runOnUiThread because it reads views and shows dialogs, whatever thread the
     * detector calls onScreenshotTaken from. Signed-out users get a dialog offering
     * LoginSelectActivity. Signed-in users have the image saved through collectImage unless the
     * label already shows saved.
     */
    private fun showScreenshotDialog() {
        runOnUiThread {
            if (UserInfo.getInstance().user == null) {

                val builder = AlertDialog.Builder(activity)
                builder.apply {
                    setMessage("保存圖片最好的方式是註冊帳號,Save到創意集，永久保存.")
                    setPositiveButton("去註冊") { _, _ ->
                        StatisticalUtls.logEvent(activity, "C_截屏注册点击", "")
                        val intent = Intent()
                        intent.setClass(activity, LoginSelectActivity::class.java)
                        startActivity(intent)
                    }
                    setNegativeButton("取消") { _, _ -> }
                    show()
                }
            } else {
                // Uses the same label test as the save button in onClick; the empty branch leaves
                // an already-saved image as it is.
                if (findViewById<TextView>(R.id.browse_collection_oparetion)?.text.toString() == "已收藏") {
                } else {
                    collectImage()
                }
            }
        }
    }

    /**
     * Handles back only on key down. With the album panel visible, it closes the panel and returns
     * false; otherwise exitBrowse publishes state and finishes, and it returns true. Other keys,
     * and the back key's up event, go to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode

        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility == View.VISIBLE) {
                toggleAlbumPanel()
                return false
            } else {
                exitBrowse()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onClick(v: View) {
        // Clicks that land while the activity is finishing are ignored, since several branches
        // start activities or index the lists.
        if (isFinishing)
            return

        when (v.id) {
            R.id.browse_articles_left, R.id.browse_articles_right -> {
                // This guard is repeated in most branches: an empty list, or a curPosition past
                // the end, returns without acting.
                if (imageBeans.size == 0 || curPosition >= imageBeans.size) {
                    return
                }
                sendEvent("点击按此看文")
                val imageDetailBean = imageBeans[curPosition]
                // WebNewActivity opens only when the article URL is non-empty; the click event is
                // logged either way.
                if (!TextUtils.isEmpty(imageDetailBean.article_info.article_url)) {
                    val intent = Intent()
                    intent.setClass(activity, WebNewActivity::class.java)
                    intent.putExtra("jump_url", imageDetailBean.article_info.article_url)
                    startActivity(intent)
                }
            }
            // The panel, its backdrop and its cancel button all call toggleAlbumPanel, which
            // closes the panel while it is open.
            R.id.view_collection_view, R.id.view_collection_layout, R.id.view_collection_cancel -> {
                toggleAlbumPanel()
            }
            R.id.browse_back -> {
                sendEvent("点击关闭")
                exitBrowse()
            }

            // Both events are logged before the guard, so they are recorded even when there is no
            // image.
            R.id.browse_more_layout -> {
                sendEvent("了解更多")
                StatisticalUtls.logEvent(activity, "C_图库详情了解更多点击", "C_图库详情了解更多点击")
                if (imageBeans.size == 0 || curPosition >= imageBeans.size) {
                    return
                }
                var intent: Intent = Intent(activity, DetailMoreActivity::class.java)
                val imageBean = imageBeans[curPosition]
                intent.putExtra("workId", imageBean.work_id.toString())
                intent.putExtra("imageId", imageBean.img_id.toString())
                intent.putExtra("type", "picDetail")
                startActivity(intent)
                // Uses anim_up for both the entering and the exiting transition.
                overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
            }
            R.id.browse_consulting -> {
                StatisticalUtls.logEvent(activity, "A_图库详情咨询点击", "A_图库详情咨询点击")
                // Shows the phone/SMS choice sheet sliding up. recommend_cancel, recommend_phone
                // and recommend_sms each hide it again with a slide down.
                findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.VISIBLE
                val popupAnimation = AnimationUtil.slideInFromBottom()
                findViewById<LinearLayout>(R.id.recommend_layout).animation = popupAnimation
            }
            R.id.recommend_cancel -> {
                findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.GONE
                val popupAnimation = AnimationUtil.slideOutToBottom()
                findViewById<LinearLayout>(R.id.recommend_layout).animation = popupAnimation
            }

            R.id.browse_share, R.id.detail_share_cancel -> {
                if (imageBeans.size == 0 || curPosition >= imageBeans.size) {
                    return
                }
                // The share and cancel buttons both toggle on the sheet's visibility: a visible
                // sheet slides out, a hidden one slides in. So tapping detail_share_cancel while
                // the sheet is hidden opens it.
                if (findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility == View.VISIBLE) {
                    sendEvent("分享取消")
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility = View.GONE
                    val popupAnimation = AnimationUtil.slideOutToBottom()
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.animation = popupAnimation
                } else {
                    sendEvent("分享图片_" + imageBeans[curPosition].img_id)
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility = View.VISIBLE
                    val popupAnimation = AnimationUtil.slideInFromBottom()
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.animation = popupAnimation
                }
            }
            R.id.browse_collection_oparetion -> {
                if (imageBeans.size == 0 || curPosition >= imageBeans.size) {
                    return
                }
                sendEvent("收藏图片_" + imageBeans[curPosition].img_id)
                StatisticalUtls.logEvent(activity, "C_收藏点击", "")

                //收藏
                if (UserInfo.getInstance().user == null) {
                    // Signed-out users are sent to LoginSelectActivity, and nothing is saved.
                    var intent = Intent()
                    intent.setClass(activity, LoginSelectActivity::class.java)
                    startActivity(intent)
                } else {
                    // The button's label serves as the saved flag. It must match the literal set
                    // by onCollectSuccess and the page listener, or a saved image is saved again
                    // instead of cancelled.
                    if (findViewById<TextView>(R.id.browse_collection_oparetion)?.text.toString() == "已收藏") {
                        logic.cancelCollect(imageBeans[curPosition].img_id.toString())
                        sendEvent("已收藏点击")
                    } else {
                        collectImage()
                    }
                }
            }
            R.id.browse_down -> {
                if (imageBeans.size == 0 || curPosition >= imageBeans.size) {
                    return
                }
                // Without write permission, this asks for it with request code 100 and does not
                // download in this branch.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                } else {
                    val imageBean = imageBeans[curPosition]
                    sendEvent("下载图片_" + imageBean.img_id)
                    StatisticalUtls.logEvent(activity, "C_下载点击", "")
                    val imgUrl = imageBean.img_url
                    // The file name joins the company short name, the image id and the pager
                    // index; for example, company "X" with image 123 at index 4 gives "X_123_4".
                    val picName = imageBean.company_info.company_simple_name + "_" + imageBean.img_id + "_" + curPosition
                    logic.downloadImage(imgUrl, picName)
                    reportAction("down")
                    CommOperationUtil.reportImage(activity, "download", imageBean.work_id.toString(), imageBean.img_id.toString())
                }
            }

            R.id.recommend_phone -> {
                if (imageBeans.size == 0 || curPosition >= imageBeans.size)
                    return
                val imageBean = imageBeans[curPosition]
                // Dials the current image's company tel, then hides the sheet.
                CallUtils.call(activity, imageBean.company_info.tel)
                findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.GONE
                val popupAnimation = AnimationUtil.slideOutToBottom()
                findViewById<LinearLayout>(R.id.recommend_layout).animation = popupAnimation
            }
            R.id.recommend_sms -> {
                // Asks logic for the user's last consulting message and hides the sheet at once,
                // without waiting for the reply.
                logic.loadLastMessage()
                findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.GONE
                val popupAnimation = AnimationUtil.slideOutToBottom()
                findViewById<LinearLayout>(R.id.recommend_layout).animation = popupAnimation
            }
        }
    }

    /**
     * 保存圖片，按情況處理
     */
    private fun collectImage() {
        // When albums are not loaded, this shows loading, loads them and calls collectImage again
        // from the callback. The retry then takes one of the size branches below.
        if (AlBumUtils.getInstance().album?.data?.list == null) {
            showLoading()
            AlBumUtils.getInstance().loadAlbumWithCallback(activity, object : AlBumUtils.AlBumBack {
                override fun onAlbumLoaded() {
                    collectImage()
                    hideLoading()
                }
            })
            return
        }
        val imageBean = imageBeans[curPosition]
        // Branches on the number of albums: with 0 it asks for a new album name and creates the
        // album with this image, with 1 it saves straight into that album, and with more it opens
        // the picker. For example, with a single album A, the image goes into A without asking.
        when (AlBumUtils.getInstance().album.data.list.size) {
        //没有创意集，添加新创意集
            0 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main, null)
                val editText = view.findViewById<EditText>(R.id.dialog_edit)
                var builder = AlertDialog.Builder(activity)
                builder.apply {
                    setView(view)
                    setTitle("創建創意集")
                    setPositiveButton("發送") { _, _ ->
                        val name = editText.text.toString().trim()
                        // The name is trimmed and then checked by logic.checkAlbumName; nothing is
                        // sent when the check fails.
                        if (logic.checkAlbumName(name)) {
                            logic.createAlbumAndAdd(name, imageBean.img_id.toString(), imageBean.work_id.toString())
                        }
                    }
                    setNegativeButton("取消") { _, _ ->
                        sendEvent("取消新建创意集")
                    }
                }
                builder.show()
            }
        //一个创意集，直接保存
            1 -> {
                val list = AlBumUtils.getInstance().album.data.list[0]
                // Uses the first and only album's id as the target.
                logic.addImageToAlbum(list?.id.toString(), imageBean.img_id.toString(), imageBean.work_id.toString())
            }
        //多个创意集，打开选择面板
            else -> {
                toggleAlbumPanel()
            }
        }
    }

    private fun exitBrowse() {
        // When this is the only activity in its task, it starts MainTabNewActivity so there is a
        // screen after finish. Otherwise it posts event code 23 with a HomeData holding the type,
        // page, position and loaded list, so a listener elsewhere can resume at the same point.
        if (isTaskRoot) {
            val intent = Intent()
            intent.setClass(activity, MainTabNewActivity::class.java)
            startActivity(intent)
        } else {
            val homeData = HomeData()
            homeData.type = type
            homeData.page = page
            homeData.cur = curPosition
            homeData.searchData = imageBeans
            RxBus.getInstance().post(23, homeData)
        }
        // finish runs in both branches.
        finish()
    }


    /**
     * 分享圖片
     */
    private fun shareImage(shareBean: ShareBean) {
        // Reads curPosition and page as they stand at the time of the tap.
        val imageBean = imageBeans[curPosition]
        StatisticalUtls.logEvent(activity, "C_分享", "")
        when (shareBean.type) {
            1 -> {
                sendEvent("复制链接")
                val clipboard: ClipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text carries the work id and the current page number as a query
                // parameter, so the shared link points back to this work and page.
                val clip = ClipData.newPlainText("Label", "我在美居網發現一個好作品 https://m.homegallery.example/works/" + imageBean.work_id + "?page=" + page + "&from=android")
                clipboard.primaryClip = clip
                Toast.makeText(this, "複製成功，可以發給朋友們了。", Toast.LENGTH_LONG).show()
            }
            // Line shares the image URL. This branch and the Facebook one both report "share" to
            // CommOperationUtil and call the evaluation check first.
            3 -> {
                CommentUtils.checkEvaluate(activity, "share")
                sendEvent("line")
                CommOperationUtil.reportImage(activity, "share", imageBean.work_id.toString(), imageBean.img_id.toString())
                val shareUrl = imageBean.img_url
                ShareUtils.shareToLine(activity, shareUrl)
                reportAction("line")
            }
            4 -> {
                // The Facebook branch runs only when the SDK reports it can show link content;
                // otherwise the tap does nothing.
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    CommentUtils.checkEvaluate(activity, "share")
                    sendEvent("FB")
                    CommOperationUtil.reportImage(activity, "share", imageBean.work_id.toString(), imageBean.img_id.toString())
                    ShareUtils.shareToFacebook(this, "test", imageBean.img_url)
                    reportAction("fb")
                }
            }
        }
    }

    /**
     * 清除重填
     */
    private fun cancelConsulting(integer: Int?) {
        // Posts option "cancel" with the message id to Config.authorizationMessagePath; loading is
        // shown first and hidden on every exit path. A null id shows a failure toast without
        // making a request. Status 200 opens an empty consulting form, and any other status shows
        // the server's info text. The image is read before the request, so the form reopens for
        // that image even if the pager moves while the request is in flight.
        val imageBean = imageBeans[curPosition]
        showLoading()
        if (integer == null) {
            com.bradatro.utils.T.showShort(activity, "加載信息失敗")
            hideLoading()
            return
        }
        val url = Config.authorizationMessagePath
        val params = HashMap<String, String>()
        params["option"] = "cancel"
        // message_id is sent as text.
        params["message_id"] = integer.toString()
        HttpUtils.postWithParams(activity, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoading()
                com.bradatro.utils.T.showShort(activity, "加載失敗")
            }

            override fun onResponse(response: String, id: Int) {
                hideLoading()

                // The response is parsed into MessageAuthBean, and only its status and info are
                // read.
                var authInfo = GsonUtils.buildGson().fromJson(response, MessageAuthBean::class.java)

                when (authInfo.status) {
                    200 -> {
                        com.bradatro.utils.T.showShort(activity, "清除成功")
                        StatisticalUtls.logEvent(activity, "A_公司咨询清除重填成功", "A_公司咨询清除重填成功")
                        openConsulting(imageBean.company_info.id.toString(), imageBean.img_url, imageBean.work_id.toString(), imageBean.img_id.toString())
                    }
                    else -> {
                        com.bradatro.utils.T.showShort(activity, authInfo.info)
                    }
                }
            }
        })
    }


    /**
     * Passes companyId, workImageUrl, workId, imgId and type "picDetail" to ConsultingActivity in
     * one bundle, then slides it in with anim_up.
     */
    private fun openConsulting(companyId: String, workImageUrl: String, workId: String, imgId: String) {
        val intent = Intent()
        intent.setClass(activity, ConsultingActivity::class.java)
        var bundle = Bundle()
        bundle.putString("type", "picDetail")
        bundle.putString("companyId", companyId)
        bundle.putString("workImageUrl", workImageUrl)
        bundle.putString("workId", workId)
        bundle.putString("imgId", imgId)
        intent.putExtras(bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
    }


    /**
     * Opens the album picker when view_collection_layout is GONE and closes it otherwise, so the
     * panel's state lives in that view's visibility. Each opening rebuilds the rows from
     * AlBumUtils, so albums created since the last opening appear, and attaches a new layout
     * manager and adapter.
     */
    private fun toggleAlbumPanel() {
        if (findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility == View.GONE) {
            albumBeans.clear()
            // AlBumUtils' album must already be loaded here; collectImage ensures this before it
            // calls this method.
            val data = AlBumUtils.getInstance().album.data
            albumBeans.addAll(data.list)
            val listBean = SimpleAlbum.DataBean.ListBean()
            listBean.name = "保存到新的創意集"
            // The synthetic row has only a name. The click handling below tells it apart by that
            // name, not by its position.
            albumBeans.add(0, listBean)
            // More than four rows, meaning three albums plus the new-album row, fixes the list
            // height at 600 pixels. For example, four albums give five rows and a 600px list,
            // while three albums give four rows and keep the height from the layout.
            if (albumBeans.size > 4) {
                val layoutParams = findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams
                layoutParams.height = 600
                findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams = layoutParams
            }
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation = AnimationUtil.slideInFromBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.view_collection_recycler).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            albumAdapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(activity, R.layout.browse_detail_album_item, albumBeans) {
                override fun convert(viewHolder: ViewHolder?, album: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    viewHolder?.setText(R.id.browse_detail_album_item_title, album?.name)
                    viewHolder?.itemView?.setOnClickListener {
                        // The target image is read when the row is tapped, not when the panel
                        // opens.
                        val imageBean = imageBeans[curPosition]
                        when (album?.name) {
                            "保存到新的創意集" -> {
                                sendEvent("添加新的创意集")
                                val view = LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main, null)
                                val editText = view.findViewById<EditText>(R.id.dialog_edit)
                                var builder = AlertDialog.Builder(activity)
                                builder.apply {
                                    setView(view)
                                    setTitle("創建創意集")
                                    setPositiveButton("發送") { _, _ ->
                                        val name = editText.text.toString().trim()
                                        if (logic.checkAlbumName(name)) {
                                            logic.createAlbumAndAdd(name, imageBean.img_id.toString(), imageBean.work_id.toString())
                                        }
                                    }
                                    setNegativeButton("取消") { _, _ ->
                                        sendEvent("取消新建创意集")
                                    }
                                }
                                builder.show()
                            }
                            else -> {
                                sendEvent("选择创意集")
                                logic.addImageToAlbum(album?.id.toString(), imageBean.img_id.toString(), imageBean.work_id.toString())
                            }
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.view_collection_recycler).adapter = albumAdapter
        } else {
            // The cancel event is logged on every close, including the close that onCollectSuccess
            // triggers after a successful save.
            sendEvent("取消选择创意集")
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation = AnimationUtil.slideOutToBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility = View.GONE
        }
    }

}

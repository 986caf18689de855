/*
 * Shows a scrollable set of images from one special topic, one page per image, with controls to
 * share, download, save to an album, open the linked company or article, and show or hide the top
 * and bottom bars. onCreate restores the topic id, current index and any saved bean, builds the
 * views, then either asks the presenter to load data or reuses the restored bean. onDataLoaded
 * copies the images into imageList and commImages, which the pager adapter already holds, and then
 * syncs the title, save label, company and article views to currentIndex. Each later page change,
 * click and presenter callback reads imageList at currentIndex, so that index and list are the
 * shared state between them.
 */
package com.lanvavio.android.design591.page

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.ImagePagerAdapter
import com.lanvavio.android.design591.util.ActionTracker
import com.lanvavio.android.design591.util.AlbumDataManager
import com.lanvavio.android.design591.util.EventLogger
import com.lanvavio.android.design591.util.PageEventLogger
import com.lanvavio.android.design591.util.ScreenshotHelper
import com.lanvavio.android.design591.util.ShareUtil
import com.lanvavio.android.design591.util.UserSession
import com.lanvavio.android.design591.entry.CommImageBean
import com.lanvavio.android.design591.entry.ImageSpecialBean
import com.lanvavio.android.design591.entry.ShareBean
import com.lanvavio.android.design591.entry.SimpleAlbum
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.utils.T
import com.bradatro.weidgt.HackyViewPager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Activity that joins presenter callbacks from DetailViewActivity (onDataLoaded, onCollectSuccess,
 * onShareChannel, reportCollect), view clicks, and screenshot notices from ScreenshotHelper around
 * one image list and a current position.
 */
class ImageSpecialDetailActivity : DetailViewActivity(), View.OnClickListener, ScreenshotHelper.ScreenshotListener {

    /**
     * Created in initFacebookShare and passed to the ShareDialog as its callback registry.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Started in onResume and stopped in onPause, so screenshot notices only arrive while the page
     * is in the foreground.
     */
    private var screenshotHelper: ScreenshotHelper? = null
    /**
     * Images of the loaded topic; filled in onDataLoaded and indexed by currentIndex everywhere
     * else, so it is empty until data arrives.
     */
    private var imageList: ArrayList<ImageSpecialBean.DataBean.ImgsBean>? = null
    private var viewPager: HackyViewPager? = null
    private var pagerAdapter: ImagePagerAdapter? = null
    private var shareItems: ArrayList<ShareBean>? = null
    private var shareAdapter: CommonAdapter<ShareBean>? = null
    /**
     * Rows for the album picker: the cached albums with one extra "保存到新的創意集" row put first;
     * rebuilt each time the panel opens.
     */
    private var albumItems: ArrayList<SimpleAlbum.DataBean.ListBean>? = null
    private var albumAdapter: CommonAdapter<SimpleAlbum.DataBean.ListBean>? = null
    /**
     * Last bean given to onDataLoaded; saved in onSaveInstanceState so a recreated activity can
     * skip the network load.
     */
    private var specialBean: ImageSpecialBean? = null
    /**
     * Zero-based position of the shown image; updated by the pager listener and restored from the
     * "cur" key.
     */
    private var currentIndex: Int = 0

    /**
     * Topic id, read from the "top_id" intent extra on first start or from the saved state; used
     * for loading, logging and as workId on every page.
     */
    private var topId: String? = null

    private var shareDialog: ShareDialog? = null

    /**
     * Alias for this, used as the Context in listeners and anonymous classes where this would
     * refer to the inner object.
     */
    private val activity = this
    /**
     * Per-page data handed by reference to ImagePagerAdapter in initViews; onDataLoaded clears and
     * refills this same list so the adapter sees new pages after notifyDataSetChanged.
     */
    private val commImages = ArrayList<CommImageBean>()


    /**
     * Saves the current image to an album, choosing the path by how many albums the cached album
     * list holds; a null list stops with a short toast.
     */
    private fun addToAlbum() {
        if (AlbumDataManager.getInstance().simpleAlbumBean.data.list == null) {
            T.showShort(activity, "網絡緩慢")
            return
        }

        val img = imageList!![currentIndex]

        val size = AlbumDataManager.getInstance().simpleAlbumBean.data.list.size
        // For example, 0 albums opens a dialog to name and create one that also gets the image,
        // exactly 1 album adds the image to it directly, and 3 albums opens the picker panel.
        when (size) {
            0 -> {
                val dialogView = LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main, null)
                val editText = dialogView.findViewById<EditText>(R.id.dialog_edit)

                val dialog = AlertDialog.Builder(activity)
                dialog.setView(dialogView)
                dialog.setPositiveButton("發送") { dialog, which ->
                    val name = editText.text.trim().toString()
                    // createAlbum only runs when the presenter accepts the trimmed name.
                    if (presenter?.checkAlbumName(name)!!) {
                        presenter?.createAlbum(name, img.id, img.w_id.toString())
                    }
                }
                dialog.setNegativeButton("取消") { dialog, which -> logAction("取消新建创意集") }
                dialog.show()
            }

            1 -> {
                val earliestAlbum = AlbumDataManager.getInstance().simpleAlbumBean.data.list[0]
                presenter?.addToAlbum(earliestAlbum?.id.toString(), img.id, img.w_id.toString())
            }

            else -> toggleAlbumPanel()
        }
    }


    /**
     * Shows both bars if the bottom bar is gone and hides both otherwise, so the title bar follows
     * the bottom bar's state rather than its own.
     */
    private fun toggleBars() {
        val bottomLayout = findViewById<RelativeLayout>(R.id.browse_bottom_layout)
        if (bottomLayout.visibility == View.GONE) {
            bottomLayout.animation = com.bradatro.utils.AnimationUtil.slideInFromBottom()
            bottomLayout.visibility = View.VISIBLE
            val titleLayout = findViewById<RelativeLayout>(R.id.browse_title_layout)
            titleLayout.animation = com.bradatro.utils.AnimationUtil.showFromTop()
            titleLayout.visibility = View.VISIBLE
        } else {
            bottomLayout.animation = com.bradatro.utils.AnimationUtil.slideOutToBottom()
            bottomLayout.visibility = View.GONE
            val titleLayout = findViewById<RelativeLayout>(R.id.browse_title_layout)
            titleLayout.animation = com.bradatro.utils.AnimationUtil.hideToTop()
            titleLayout.visibility = View.GONE
        }


        val img = imageList!![currentIndex]


        // The article links take part only when the current image has a related article; their own
        // visibility decides whether they slide in or out.
        if (img.article_info.is_relate_article != 0) {
            val articlesLeft = findViewById<TextView>(R.id.browse_articles_left)
            if (articlesLeft.visibility == View.VISIBLE) {
                articlesLeft.animation = com.bradatro.utils.AnimationUtil.sideOut()
                articlesLeft.visibility = View.GONE

                val articlesRight = findViewById<TextView>(R.id.browse_articles_right)
                articlesRight.animation = com.bradatro.utils.AnimationUtil.sideOut()
                articlesRight.visibility = View.GONE
            } else {
                articlesLeft.animation = com.bradatro.utils.AnimationUtil.sideIn()
                articlesLeft.visibility = View.VISIBLE

                val articlesRight = findViewById<TextView>(R.id.browse_articles_right)
                articlesRight.animation = com.bradatro.utils.AnimationUtil.sideIn()
                articlesRight.visibility = View.VISIBLE
            }

        }
    }

    private fun closePage() {
        finish()
    }


    /**
     * Must run before initViews, because the share adapter and the page listener are built over
     * the lists created here.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            topId = intent.getStringExtra("top_id")
        } else {
            topId = savedInstanceState.getString("top_id")
            currentIndex = savedInstanceState.getInt("cur", 0)
            // A restored bean makes loadData reuse it instead of asking the presenter again.
            specialBean = savedInstanceState.getSerializable("imageSpecialBean") as ImageSpecialBean?
        }

        imageList = ArrayList<ImageSpecialBean.DataBean.ImgsBean>()
        shareItems = ArrayList<ShareBean>()

        // Fills shareItems in place so any adapter already holding that list sees the entries.
        buildShareItems()
    }

    private class FacebookShareCallback internal constructor() : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result) {
        }

        override fun onCancel() {
        }

        override fun onError(error: FacebookException) {
        }
    }


    /**
     * Records the chosen share channel for the current image; it reads specialBean, which is the
     * source imageList was copied from, so it requires loaded data.
     */
    override fun onShareChannel(category: String) {
        val currentImg = specialBean!!.data.imgs.get(currentIndex)

        ShareUtil.sendShareRecord(activity, currentImg.w_id.toString(), category, currentImg.id)
    }

    /**
     * Reports a collect action for the current image, again through specialBean at currentIndex.
     */
    override fun reportCollect() {
        val currentImg = specialBean!!.data.imgs.get(currentIndex)

        ActionTracker.track(activity, "collect", currentImg.w_id.toString(), currentImg.id)
    }


    /**
     * Runs the share action whose type was set in buildShareItems: 1 copies a text to the
     * clipboard, 3 shares the image URL to Line, 4 shares it to Facebook; other types do nothing.
     */
    private fun shareTo(bean: ShareBean) {

        val img = imageList!![currentIndex]

        // Logged for every tap, before the type is checked.
        EventLogger.onEvent(activity, "C_分享", "")


        val type = bean.type
        if (type == 1) {
            logAction("复制链接")
            val cbm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Share text is built from the image's w_id, so every image of the same work yields
            // the same text.
            val url = "我在範例家居發現一個好作品 https://m.sample-decor.example/works/" + img.w_id + "?from=android"
            cbm.setPrimaryClip(ClipData.newPlainText("Label", url))
            Toast.makeText(this, "複製成功，可以發給朋友們了。", Toast.LENGTH_LONG).show()
            return

        }

        if (type == 3) {
            PageEventLogger.log(activity, "share")
            logAction("line")

            // Line and Facebook shares log to PageEventLogger, logAction, ActionTracker and
            // onShareChannel; copying the link logs only through logAction.
            ActionTracker.track(activity, "share", img.w_id.toString(), img.id)

            val imgUrl = img.img_url
            ShareUtil.shareToLine(activity, imgUrl)
            onShareChannel("line")
            return
        }

        if (type == 4) {
            // If the Facebook share dialog cannot show link content, the method returns before any
            // logging.
            if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
                return
            }
            PageEventLogger.log(activity, "share")
            logAction("FB")

            ActionTracker.track(activity, "share", img.w_id.toString(), img.id)

            val imgUrlFB = img.img_url
            ShareUtil.shareToFacebook(this, "", imgUrlFB)
            onShareChannel("fb")
            return
        }

    }


    /**
     * Sets this activity as the screenshot listener and then prepares Facebook sharing.
     */
    private fun initScreenshotHelper() {
        screenshotHelper = ScreenshotHelper(this)
        screenshotHelper?.setListener(this)
        initFacebookShare()
    }


    private fun initViews() {
        findViewById<RelativeLayout>(R.id.browse_bottom_layout).tag = 0

        // Three share entries laid out in a three-column grid.
        val shareRecycler = findViewById<RecyclerView>(R.id.detail_share_recycler)
        shareRecycler?.layoutManager = GridLayoutManager(activity, 3)
        shareAdapter = object : CommonAdapter<ShareBean>(activity, R.layout.share_item, shareItems) {
            override fun convert(holder: ViewHolder, shareBean: ShareBean, position: Int) {
                holder.itemView.setOnClickListener { shareTo(shareBean) }

                // Each cell gets a third of the screen width minus 40dp; for example a 1080 px
                // screen where 40dp converts to 120 px gives (1080 − 120) / 3 = 320 px per cell.
                val layoutParams = holder.itemView.getLayoutParams()
                layoutParams.width = (com.bradatro.utils.ScreenUtils.getScreenWidth() - com.bradatro.utils.SizeUtils.dp2px(40f)) / 3
                holder.itemView.setLayoutParams(layoutParams)


                holder.setImageResource(R.id.share_item_image, shareBean.image)
                // Only the entry named "Line" gets a background drawable; 0 clears any background
                // on a reused holder.
                holder.setBackgroundRes(R.id.share_item_image, if (shareBean.name == "Line") R.drawable.share_icon_bg else 0)
                holder.setText(R.id.share_item_text, shareBean.name)
            }
        }
        shareRecycler?.addItemDecoration(ShareItemDecoration())
        shareRecycler?.setAdapter(shareAdapter)



        viewPager = findViewById<HackyViewPager>(R.id.browse_detail_viewpager)
        pagerAdapter = ImagePagerAdapter(supportFragmentManager, commImages)
        viewPager?.setAdapter(pagerAdapter)

        // On each page change, moves currentIndex and redraws every view that depends on the
        // current image, the same steps onDataLoaded runs for the first page.
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentIndex = position
                val img = imageList!![currentIndex]
                logAction("查看图片_" + topId)

                val title = StringBuilder()
                // Title is one-based, for example position 2 of 5 images shows "3/5".
                findViewById<TextView>(R.id.browse_title).setText(title.append(currentIndex + 1).append("/").append(imageList?.size).toString())

                // The label text written here is read back in onClick to decide whether tapping it
                // opens the album screen or saves the image.
                if (img.is_album == 0) {
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.setText("+ Save")
                } else {
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.setText("已收藏")
                }

                if (!TextUtils.isEmpty(img.company_info.company_simple_name)) {
                    findViewById<TextView>(R.id.browse_company_name)?.setText(img.company_info.company_simple_name)
                    // The arrow beside the company name only shows when is_open is 1; onClick uses
                    // the same test before opening the company page.
                    if (img.company_info.is_open == 1) {
                        findViewById<ImageView>(R.id.browse_company_go)?.setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.browse_company_go)?.setVisibility(View.GONE)
                    }

                } else {
                    findViewById<ImageView>(R.id.browse_company_go)?.setVisibility(View.GONE)

                }

                if (img.article_info.is_relate_article == 0) {
                    findViewById<TextView>(R.id.browse_articles_left)?.setVisibility(View.GONE)
                    findViewById<TextView>(R.id.browse_articles_right)?.setVisibility(View.GONE)
                } else {
                    findViewById<TextView>(R.id.browse_articles_left)?.setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.browse_articles_right)?.setVisibility(View.VISIBLE)
                }


                // Asks the presenter whether the newly shown image is already collected.
                presenter?.checkCollected(img.w_id.toString(), img.id)
                EventLogger.onEvent(activity, "C_左右滑动切换图片", "")


            }
        })


        findViewById<ImageView>(R.id.browse_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_share)?.setOnClickListener(this)

        findViewById<ImageView>(R.id.browse_down)?.setOnClickListener(this)


        findViewById<TextView>(R.id.browse_articles_left)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_articles_right)?.setOnClickListener(this)

        findViewById<TextView>(R.id.detail_share_cancel)?.setOnClickListener(this)

        findViewById<TextView>(R.id.browse_company_name)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_collection_oparetion)?.setOnClickListener(this)


        // The panel, its backdrop and its cancel button all route to toggleAlbumPanel through
        // onClick.
        findViewById<LinearLayout>(R.id.view_collection_view)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.view_collection_layout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.view_collection_cancel)?.setOnClickListener(this)

    }


    /**
     * A bean restored from saved state is shown at once; otherwise the presenter fetches by topId
     * and later calls onDataLoaded.
     */
    private fun loadData() {
        if (specialBean == null) {
            presenter?.loadData(topId)
        } else {
            onDataLoaded(specialBean)
        }
    }


    private fun initFacebookShare() {
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog?.registerCallback(callbackManager, FacebookShareCallback())
    }

    /**
     * Presenter callback after a save: sets the label to "已收藏" and sets is_album to 1 on every
     * image whose id matches, so paging back shows the saved state.
     */
    override fun onCollectSuccess(imageId: String) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.setText("已收藏")
        for (item in imageList!!.filter { imageId == it.id }) {
            item.is_album = 1
        }
        pagerAdapter?.notifyDataSetChanged()
        // With more than one album the image was saved through the picker, so toggling here closes
        // the open panel; with one album the panel was never opened and stays closed.
        if (AlbumDataManager.getInstance().simpleAlbumBean.data.list.size > 1) {
            toggleAlbumPanel()
        }
    }


    override fun onScreenshotTaken() {
        EventLogger.onEvent(activity, "C_截屏", "")
        logAction("截屏_" + topId)
    }

    /**
     * The back key is handled on ACTION_DOWN only; other back actions are consumed with true so
     * they are not handled twice.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action != KeyEvent.ACTION_DOWN) return true
            val collectionRoot = findViewById<RelativeLayout>(R.id.view_collection_layout)
            // An open album panel is closed first and the page stays; only a back press with the
            // panel closed finishes the activity.
            if (collectionRoot != null && collectionRoot.visibility == View.VISIBLE) {
                toggleAlbumPanel()
                return false
            }

            closePage()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun subscribeRxEvents() {
        // show or hide the bars whenever event 15 is posted
        com.bradatro.rxbus.RxBus.with(this).setEvent(15)
                .onNext { toggleBars() }
                .create()
    }

    /**
     * Share types 1, 3 and 4 set here are the values shareTo dispatches on.
     */
    private fun buildShareItems() {
        shareItems?.clear()
        val shareCopyUrlBean = ShareBean()
        shareCopyUrlBean.image = R.drawable.svg_share_link
        shareCopyUrlBean.name = "複製鏈接"
        shareCopyUrlBean.type = 1
        shareItems?.add(shareCopyUrlBean)

        val shareFb = ShareBean()
        shareFb.image = R.drawable.svg_share_line
        shareFb.name = "Line"
        shareFb.type = 3
        shareItems?.add(shareFb)

        val shareLine = ShareBean()
        shareLine.image = R.drawable.svg_share_fb
        shareLine.name = "Facebook"
        shareLine.type = 4
        shareItems?.add(shareLine)
    }


    /**
     * Opens the album picker if its layout is gone, else closes it; opening rebuilds the rows and
     * a new adapter from the cached album list each time.
     */
    private fun toggleAlbumPanel() {

        val vcvLayout = findViewById<RelativeLayout>(R.id.view_collection_layout)
        if (vcvLayout != null && vcvLayout.visibility == View.GONE) {
            if (albumItems == null) {
                albumItems = ArrayList<SimpleAlbum.DataBean.ListBean>()
            }
            albumItems?.clear()

            albumItems?.addAll(AlbumDataManager.getInstance().simpleAlbumBean.data.list)

            val new = SimpleAlbum.DataBean.ListBean()
            new.name = "保存到新的創意集"
            albumItems?.add(0, new)

            // Counts include the extra first row, so 4 albums give 5 rows and fix the list height
            // at 600 px; with 3 or fewer albums the height is left unchanged.
            if (albumItems!!.size > 4) {
                val layoutParams = findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams
                layoutParams.height = 600
                findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams = layoutParams
            }

            findViewById<LinearLayout>(R.id.view_collection_view)?.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation = com.bradatro.utils.AnimationUtil.slideInFromBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.setVisibility(View.VISIBLE)

            findViewById<RecyclerView>(R.id.view_collection_recycler).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

            albumAdapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(activity, R.layout.browse_detail_album_item, albumItems) {
                protected override fun convert(holder: ViewHolder?, item: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    if (holder != null) {
                        holder.setText(R.id.browse_detail_album_item_title, item?.name)
                    }
                    holder?.itemView?.setOnClickListener(View.OnClickListener {
                        // Reads the current image at click time, not when the row was bound, so it
                        // saves the image shown when the row is tapped.
                        val img = imageList!![currentIndex]
                        // The extra row is recognised by its name, so an album named the same
                        // would also open the create dialog.
                        if (item?.name == "保存到新的創意集") {
                            logAction("添加新的创意集")
                            val dialogView = LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main, null)
                            val editText = dialogView.findViewById<EditText>(R.id.dialog_edit)
                            val dialog = AlertDialog.Builder(activity)
                            dialog.setView(dialogView)
                            dialog.setPositiveButton("發送") { dialog, which ->
                                val name = editText.text.trim().toString()
                                if (presenter?.checkAlbumName(name)!!) {
                                    presenter?.createAlbum(name, img.id, img.w_id.toString())
                                }
                            }
                            dialog.setNegativeButton("取消") { dialog, which -> logAction("取消新建创意集") }
                            dialog.show()
                        } else {
                            logAction("选择创意集")

                            if(presenter == null) return@OnClickListener
                            presenter?.addToAlbum(item?.id.toString(),
                                    img.id, img.w_id.toString())
                        }
                    })
                }
            }

            findViewById<RecyclerView>(R.id.view_collection_recycler).adapter = albumAdapter

        } else {
            logAction("取消选择创意集")
            findViewById<LinearLayout>(R.id.view_collection_view)?.setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation =
                    com.bradatro.utils.AnimationUtil.slideOutToBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.setVisibility(View.GONE)

        }

    }


    /**
     * Routes every registered click by view id; each branch returns, and nothing runs once the
     * activity is finishing.
     */
    override fun onClick(v: View) {
        if (isFinishing) return
        val viewId = v.id
        if (viewId == R.id.browse_company_name) {
            logAction("点击公司")
            val img = imageList!![currentIndex]

            if (img.company_info.is_open == 1) {
                val intent = Intent(activity, CompanyDetailActivity::class.java)
                intent.putExtra("companyId", img.company_info.id)
                startActivity(intent)
            }

            return
        }

        if (viewId == R.id.browse_back) {
            logAction("点击关闭")
            closePage()
            return
        }

        if (viewId == R.id.browse_articles_left || viewId == R.id.browse_articles_right) {
            logAction("点击按此看文")
            val img = imageList!![currentIndex]


            if (!TextUtils.isEmpty(img.article_info.article_url)) {
                val intent =
                        Intent()
                intent.setClass(activity, WebNewActivity::class.java)
                intent.putExtra("jump_url", img.article_info.article_url)
                startActivity(intent)
            }
            return
        }

        if (viewId == R.id.browse_share || viewId == R.id.detail_share_cancel) {
            // Share, download and save are ignored until at least one image has loaded, since each
            // reads imageList at currentIndex.
            if (imageList!!.size == 0) return
            // The same buttons open and close the share panel: visible means close, anything else
            // means open.
            if (findViewById<LinearLayout>(R.id.detail_share_layout) != null && findViewById<LinearLayout>(R.id.detail_share_layout)
                            ?.getVisibility() == View.VISIBLE) {
                logAction("分享取消")
                findViewById<LinearLayout>(R.id.detail_share_layout)?.setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.detail_share_layout)?.animation =
                        com.bradatro.utils.AnimationUtil.slideOutToBottom()

            } else {

                logAction("分享_" + topId)
                findViewById<LinearLayout>(R.id.detail_share_layout)?.setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.detail_share_layout)?.animation =
                        com.bradatro.utils.AnimationUtil.slideInFromBottom()
            }
            return
        }


        if (viewId == R.id.browse_collection_oparetion) {
            if (imageList!!.size == 0) return

            // Logs the topic id, not the image id, despite the local name.
            val thisImageId = topId

            logAction("收藏_" + thisImageId)

            EventLogger.onEvent(activity, "C_收藏点击", "")
            // Without a logged-in user, opens login and does not save.
            if (UserSession.getInstance().userInfo == null) {
                val intent = Intent()
                intent.setClass(activity, LoginSelectActivity::class.java)
                startActivity(intent)
                return
            }


            // The label text set by the pager listener, onDataLoaded and onCollectSuccess is the
            // only collected-state check here.
            if (findViewById<TextView>(R.id.browse_collection_oparetion)?.getText().toString() == "已收藏") {
                val intent = Intent()
                intent.setClass(activity, MeAlbumActivity::class.java)
                startActivity(intent)
                logAction("已收藏点击")
                return
            }

            addToAlbum()
            return
        }

        if (viewId == R.id.browse_down) {
            if (imageList!!.size == 0) return
            // Without storage permission it requests it with code 100 and returns; the user has to
            // tap again after granting.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                return
            }
            val img = imageList!![currentIndex]

            logAction("下载_" + topId)
            EventLogger.onEvent(activity, "C_下载点击", "")

            val imgUrl = img.img_url
            // For example company "ABC", image id "77" at index 2 gives the name "ABC_77_2".
            val name =
                    img.company_info.company_simple_name + "_" + img.id + "_" + currentIndex

            presenter?.download(imgUrl, name)
            onShareChannel("down")

            ActionTracker.track(activity, "download", img.w_id.toString(), img.id)
            return
        }


        if (viewId == R.id.view_collection_cancel) {
            toggleAlbumPanel()
            return
        }

        if (viewId == R.id.view_collection_view) {
            toggleAlbumPanel()
            return
        }

        if (viewId == R.id.view_collection_layout) {
            toggleAlbumPanel()
            return
        }

    }


    /**
     * The call order matters: state and lists first, then views built over those lists, then data
     * loading that fills them, then the event subscription.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Picks the landscape or portrait layout from the orientation at creation time.
        setContentView(if (com.bradatro.utils.ScreenUtils.isLandscape()) R.layout.browse_new_land_main else R.layout.browse_new_port_main)
        com.bradatro.StatusBarUtils.StatusBarCompat.translucentStatusBar(this, true)

        restoreState(bundle)

        initScreenshotHelper()

        initViews()

        loadData()

        subscribeRxEvents()
    }

    override fun onDestroy() {

        super.onDestroy()

        albumAdapter = null
        shareAdapter = null

        pagerAdapter = null
    }


    /**
     * Pairs with onResume so screenshot detection is active only while visible.
     */
    override fun onPause() {
        super.onPause()
        screenshotHelper?.stop()
    }


    /**
     * Forwards permission results, including code 100 from the download button, to ActionTracker
     * together with the screenshot helper.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        ActionTracker.onPermissionsResult(activity, requestCode, grantResults, screenshotHelper)
    }


    override fun onResume() {
        super.onResume()
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        mFirebaseAnalytics.setCurrentScreen(this, "ImageSpecialDetailActivity", "图库专题")
        screenshotHelper?.start()
    }

    /**
     * Saves the bean, index and topic id read back by restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("imageSpecialBean", specialBean)
        outState.putInt("cur", currentIndex)
        outState.putString("top_id", topId.toString())
    }


    /**
     * Stores the bean first so onSaveInstanceState keeps it even when it holds no images; null or
     * empty image lists stop before any view changes.
     */
    override fun onDataLoaded(special: ImageSpecialBean?) {
        specialBean = special

        if (special?.data?.imgs == null) {
            return
        }

        if (special.data?.imgs?.size == 0) return
        PageEventLogger.log(this, "browse")

        // Clears the pager's views before the adapter is told its data changed, so pages rebuild
        // from the new commImages.
        viewPager?.removeAllViews()
        imageList?.clear()

        imageList?.addAll(special.data?.imgs!!)

        commImages.clear()
        // One CommImageBean per image, in the same order, so pager position and currentIndex point
        // at the same image.
        imageList?.forEach {
            var commImageBean = CommImageBean()
            commImageBean.imageId = it.id
            commImageBean.imageUrl = it.img_url
            commImageBean.workId = topId
            commImageBean.company_simple_name = it.company_info.company_simple_name
            commImages.add(commImageBean)
        }

        // Uses currentIndex as it stands, which is 0 on first start or the saved position after
        // recreation.
        val img = imageList!![currentIndex]
        logAction("查看图片_" + topId)

        presenter?.checkCollected(img.w_id.toString(), img.id)


        pagerAdapter?.notifyDataSetChanged()

        // Moves the pager to the restored position; the first page shown does not trigger
        // onPageSelected, so the views below are set here directly.
        viewPager?.setCurrentItem(currentIndex)

        if (img.article_info.is_relate_article == 0) {
            findViewById<TextView>(R.id.browse_articles_left)?.setVisibility(View.GONE)
            findViewById<TextView>(R.id.browse_articles_right)?.setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.browse_articles_left)?.setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.browse_articles_right)?.setVisibility(View.VISIBLE)
        }


        if (!TextUtils.isEmpty(img.company_info.company_simple_name)) {
            findViewById<TextView>(R.id.browse_company_name)?.setText(img.company_info.company_simple_name)
            if (img.company_info.is_open == 1) {
                findViewById<ImageView>(R.id.browse_company_go)?.setVisibility(View.VISIBLE)
            } else {
                findViewById<ImageView>(R.id.browse_company_go)?.setVisibility(View.GONE)
            }

        } else {
            findViewById<ImageView>(R.id.browse_company_go)?.setVisibility(View.GONE)

        }

        val imageNum = StringBuilder().append(currentIndex + 1).append("/").append(imageList?.size).toString()
        findViewById<TextView>(R.id.browse_title).setText(imageNum)
        if (imageList!![currentIndex].is_album == 0) {
            findViewById<TextView>(R.id.browse_collection_oparetion)?.setText("+ Save")
        } else {
            findViewById<TextView>(R.id.browse_collection_oparetion)?.setText("已收藏")
        }

    }

    /**
     * Adds 100 px under every share item in the grid.
     */
    private class ShareItemDecoration internal constructor() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = 100
        }
    }
}

/*
 * Shows a full-screen pager of the images in a list of works and lets the user save, share,
 * download, consult about or read more on the image on screen. initComponents reads the work list,
 * page number and start position from HomeDataUtils under the page type. It flattens every work's
 * images into one pager list, and each entry keeps the index of its work. Swiping keeps two
 * indexes in step, one for the work and one for the page, and near the end of the list it asks
 * logic for the next page; showImages then appends that page. On close or state save, the work
 * list, page and work index go back out, through RxBus or HomeDataUtils.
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
import com.lanvavio.android.design591.entry.SerMap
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
import com.bradatro.utils.T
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
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements the pager's click handling and the screenshot callback; network and album work goes
 * through the inherited logic object and overrides such as showImages, showLastMessage and
 * onCollectSuccess.
 */
class DetailSpaceActivity : DetailViewActivity(), View.OnClickListener,ScreenshotDetector.ScreenShotCallBackLinener{
    /**
     * The pager whose page index always equals displayPosition once onPageSelected or showImages
     * has run.
     */
    private lateinit var browseDetailViewpager: HackyViewPager
    private lateinit var commImageDetailAdapter: CommImageDetailAdapter
    private lateinit var shareBeanCommonAdapter: CommonAdapter<ShareBean>
    private lateinit var commonAdapter: CommonAdapter<SimpleAlbum.DataBean.ListBean>
    private lateinit var pageType: String
    private lateinit var serMap: SerMap
    /**
     * Lazily created lookup table for findCachedView; stays null until that method is first
     * called.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Index into imageViews, meaning the work being viewed, not the image; onPageSelected sets it
     * from the page's curListPostion.
     */
    private var homeListPosition: Int = 0
    /**
     * Index into commImageBeans, which is also the pager page; nearly every action reads the
     * current image through it.
     */
    private var displayPosition: Int = 0
    /**
     * Next list page to load, as the list screen keeps it. searchImagesWithParams asks for it, and the
     * copied link carries it.
     */
    private var currentPage: Int = 0
    /**
     * Alias of this, so that listeners and anonymous callbacks can pass the activity as a Context
     * without a qualified this.
     */
    private val activity: DetailSpaceActivity = this
    /**
     * The works as the list screen sent them, one entry per work, each holding its own images.
     */
    private val imageViews: ArrayList<ImageDetailBean> = ArrayList()
    /**
     * Flattened list with one entry per image across all works, in work order; it backs the pager
     * adapter, so its order defines page numbers.
     */
    private val commImageBeans: ArrayList<CommImageBean> = ArrayList()
    private val shareBeans: ArrayList<ShareBean> = ArrayList()
    private lateinit var shareDialog: ShareDialog
    private lateinit var screenshotDetector: ScreenshotDetector
    /**
     * Rows of the album chooser: the synthetic create entry at index 0, then the user's albums.
     */
    private val collectionAlbums: ArrayList<SimpleAlbum.DataBean.ListBean> = ArrayList()


    /**
     * Builds the three share targets. The type numbers 1, 3 and 4 are what handleShare switches
     * on, and the names double as labels, with "Line" also choosing a special background in
     * initView.
     */
    private fun initShareList() {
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

    /**
     * Saves the current image into an album, picking the route from the user's album count. If the
     * album list is not loaded yet, it shows loading, loads it and calls itself again from the
     * callback. Zero albums opens a create dialog, one adds straight to that album, and two or
     * more open the chooser panel.
     */
    private fun collectImage() {
        if (AlBumUtils.getInstance().album?.data?.list == null) {
            showLoading()
            AlBumUtils.getInstance().loadAlbumWithCallback(activity) {
                collectImage()
                hideLoading()
            }
            return
        }
        // Read before any dialog opens, so the dialog buttons act on the image that was on screen
        // when save was tapped, even if the pager moves meanwhile.
        val commImageBean = commImageBeans[displayPosition]
        when (AlBumUtils.getInstance().album.data.list.size) {
            0 -> {
                val inflate = LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main, null)
                val editText = inflate.findViewById<EditText>(R.id.dialog_edit)
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setView(inflate)
                alertDialog.setTitle("創建創意集")
                alertDialog.setPositiveButton("發送") { dialog, which ->
                    val albumName = editText.text.toString().trim()
                    // The album is created and the image added only when logic.checkAlbumName
                    // accepts the trimmed name; otherwise the dialog just closes.
                    if (logic.checkAlbumName(albumName)) {
                        logic.createAlbumAndAdd(albumName, commImageBean.imageId, commImageBean.workId)
                    }
                }
                alertDialog.setNegativeButton("取消") { dialog, which ->
                    sendEvent("取消新建创意集")
                }
                alertDialog.show()
            }
            1 -> {
                val listBean = AlBumUtils.getInstance().album.data.list[0]
                logic.addImageToAlbum(listBean?.id?.toString() ?: "null", commImageBean.imageId, commImageBean.workId)
            }
            else -> {
                toggleCollectionView()
            }
        }
    }

    /**
     * Opens or closes the album chooser by looking at the visibility of view_collection_layout.
     * Each opening rebuilds collectionAlbums from AlBumUtils and attaches a fresh adapter, so
     * albums created since the last opening show up. Any other state, including a missing layout,
     * closes it.
     */
    private fun toggleCollectionView() {
        val collectionLayout = findViewById<RelativeLayout>(R.id.view_collection_layout)
        if (collectionLayout!=null&&collectionLayout.visibility == View.GONE) {
            collectionAlbums.clear()
            collectionAlbums.addAll(AlBumUtils.getInstance().album.data.list)
            val firstAlbum = SimpleAlbum.DataBean.ListBean()
            firstAlbum.name = "保存到新的創意集"
            // A synthetic row with only a name is put first; the click handler below tells it
            // apart from real albums by matching this exact name, not by position.
            collectionAlbums.add(0, firstAlbum)

            // Past four rows the list is capped at 600 pixels so it scrolls. For example, three
            // albums plus the create row make five rows and trigger the cap.
            if (collectionAlbums.size > 4) {
                var l = findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams
                l.height = 600
                findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams = l
            }
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.view_collection_view)?.setAnimation(AnimationUtil.slideInFromBottom())
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.view_collection_recycler).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            commonAdapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(activity, R.layout.browse_detail_album_item, collectionAlbums) {
                override fun convert(holder: ViewHolder?, t: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    holder?.setText(R.id.browse_detail_album_item_title, t?.name)
                    holder?.itemView?.setOnClickListener {
                        // Read at click time rather than when the row is bound, so the choice
                        // applies to the image on screen now.
                        val commImageBean = commImageBeans[displayPosition]
                        when (t?.name) {
                            "保存到新的創意集" -> {
                                sendEvent("添加新的创意集")
                                val inflate = LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main, null)
                                val editText = inflate.findViewById<EditText>(R.id.dialog_edit)
                                val alertDialog = AlertDialog.Builder(activity)
                                alertDialog.setView(inflate)
                                alertDialog.setTitle("創建創意集")
                                alertDialog.setPositiveButton("發送") { dialog, which ->
                                    val albumName = editText.text.toString().trim()
                                    if (logic.checkAlbumName(albumName)) {
                                        logic.createAlbumAndAdd(albumName, commImageBean.imageId, commImageBean.workId)
                                    }
                                }
                                alertDialog.setNegativeButton("取消") { dialog, which ->
                                    sendEvent("取消新建创意集")
                                }
                                alertDialog.show()
                            }
                            else -> {
                                sendEvent("选择创意集")
                                logic.addImageToAlbum(t?.id?.toString() ?: "null", commImageBean.imageId, commImageBean.workId)
                            }
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.view_collection_recycler).adapter = commonAdapter
        } else {
            // Closing also runs when the panel is tapped outside its list, through
            // view_collection_view, view_collection_layout or the cancel view in onClick.
            sendEvent("取消选择创意集")
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_collection_view)?.setAnimation(AnimationUtil.slideOutToBottom())
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility = View.GONE
        }
    }

    /**
     * Called with the user's last consulting message. With no stored row, or one whose is_auth is
     * not 1, it goes straight to the consulting form. Otherwise it shows that message for review,
     * with one button to clear it and start over and one to send it again through
     * logic.sendConsulting.
     */
    override fun showLastMessage(lastMsgBean: LastMsgBean?) {
        val imageDetailBean = imageViews[homeListPosition]
        val commImageBean = commImageBeans[displayPosition]
        if (lastMsgBean?.data?.row == null || lastMsgBean.data.row.is_auth != 1) {
            // The company id comes from the current work and the image fields from the current
            // page; both indexes must still be in range here.
            val companyId = imageDetailBean.company_info.id.toString()
            val imageUrl = commImageBean.imageUrl
            val workId = commImageBean.workId
            val imageId = commImageBean.imageId
            startConsulting(companyId, imageUrl, workId, imageId)
            return
        }
        val alertDialog = AlertDialog.Builder(activity)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_consulting_main, null)
        alertDialog.setView(inflate)
        val titleTextView = inflate.findViewById<TextView>(R.id.dialog_consulting_title)
        titleTextView.text = "向${imageDetailBean.company_info.company_simple_name}諮詢"
        val nickname = inflate.findViewById<TextView>(R.id.dialog_consulting_nickname)
        nickname.text = lastMsgBean.data?.row?.sender_name
        val phone = inflate.findViewById<TextView>(R.id.dialog_consulting_phone)
        phone.text = lastMsgBean.data?.row?.sender_contact
        val city = inflate.findViewById<TextView>(R.id.dialog_consulting_city)
        city.text = lastMsgBean.data?.row?.region_cn
        val back = inflate.findViewById<TextView>(R.id.dialog_consulting_note)
        back.text = lastMsgBean.data?.row?.content
        alertDialog.setNegativeButton("清除重填") { dialog, which ->
            cancelConsultingRequest(lastMsgBean.data.row.message_id)
        }
        alertDialog.setPositiveButton("送出") { dialog, which ->
            logic.sendConsulting(lastMsgBean, imageDetailBean.company_info.id.toString(), commImageBean.workId, commImageBean.imageId)
        }
        alertDialog.show()
    }

    /**
     * Asks the server to cancel a stored message, with option=cancel and the message id. On status
     * 200 it opens a blank consulting form; any other status shows the server's info text. A null
     * id stops at once with an error toast, after hiding the loading view it just showed.
     */
    private fun cancelConsultingRequest(messageId: Int?) {
        // Captured before the request so the form that opens afterwards refers to the image from
        // when the user tapped, not wherever the pager is by the time the response arrives.
        var imageDetailBean = imageViews[homeListPosition]
        var commImageBean = commImageBeans[displayPosition]
        showLoading()

        if (messageId == null) {
            hideLoading()
            T.showShort(activity, "加載信息失敗")
            return
        }
        val url = Config.authorizationMessagePath
        val map = HashMap<String, String>()
        map["option"] = "cancel"
        map["message_id"] = messageId.toString()
        HttpUtils.postWithParams(activity, url, map, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideLoading()
                T.showShort(activity, "加載失敗")
            }

            override fun onResponse(response: String?, id: Int) {
                hideLoading()
                val messageAuthBean = GsonUtils.buildGson().fromJson(response, MessageAuthBean::class.java)
                if (messageAuthBean.status == 200) {
                    T.showShort(activity, "清除成功")
                    StatisticalUtls.logEvent(activity, "A_公司咨询清除重填成功", "A_公司咨询清除重填成功")
                    startConsulting(imageDetailBean.company_info.id.toString(), commImageBean.imageUrl, commImageBean.workId, commImageBean.imageId)
                } else {
                    T.showShort(activity, messageAuthBean.info)
                }
            }
        })
    }

    /**
     * Opens the consulting screen with type "picDetail" and the company, image URL, work and image
     * ids in a Bundle. The image id goes under the key imgId, which the receiving screen must use
     * to read it.
     */
    private fun startConsulting(companyId: String, workImageUrl: String, workId: String, imageId: String) {
        val consultingIntent = Intent()
        consultingIntent.setClass(activity, ConsultingActivity::class.java)
        val bundle = Bundle()
        bundle.putString("type", "picDetail")
        bundle.putString("companyId", companyId)
        bundle.putString("workImageUrl", workImageUrl)
        bundle.putString("workId", workId)
        bundle.putString("imgId", imageId)
        consultingIntent.putExtras(bundle)
        startActivity(consultingIntent)
        // The same animation is given for both the entering and the leaving screen.
        overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
    }

    /**
     * With isAppend, imgs is a newly loaded page from searchImagesWithParams. Its images are appended after the
     * existing ones. Without it, only the header is refreshed for the current position.
     */
    override fun showImages(imgs: ArrayList<ImageDetailBean>?, isAppend: Boolean) {
        if (imgs == null) return
        if (isAppend) {
            // The new page continues the work numbering from the last flattened entry. Example: if
            // the last entry has curListPostion 19, the works of the new page get 20, 21 and so
            // on, matching their indexes after imageViews.addAll.
            var getListPostion = commImageBeans[commImageBeans.size - 1].curListPostion
            var getPostion = commImageBeans[commImageBeans.size - 1].curPostion
            // imgIndex counts every work, including those with no images, so curListPostion stays
            // equal to the work's index in imageViews even when some works add no pages.
            for ((imgIndex, img) in imgs.withIndex()) {//imgs 图库
                if (img.imgs != null) {
                    for ((index, value) in img.imgs.withIndex()) {
                        val commImageBean = CommImageBean()
                        commImageBean.imageId = value.id.toString()//图片id
                        commImageBean.imageUrl = value.img_url
                        commImageBean.workId = img.work_id.toString()//图库ID
                        commImageBean.color = value.color
                        commImageBean.curListPostion = getListPostion + 1 +imgIndex
                        commImageBean.curPostion = index
                        commImageBean.comments = value.comments
                        commImageBean.is_album = value.is_album
                        commImageBean.company_simple_name = img.company_info.company_simple_name
                        commImageBeans.add(commImageBean)
                    }
                }
            }
            imageViews.addAll(imgs)
            // Advancing after a successful append means the next near-end swipe asks for the
            // following page.
            currentPage++
        }

        // The header refresh needs a valid work index; an empty or shorter list leaves the screen
        // as it was.
        if (homeListPosition < imageViews.size) {
            val imageDetailBean = imageViews[homeListPosition]
            val commImageBean = commImageBeans[displayPosition]
            findViewById<LinearLayout>(R.id.browse_consulting).visibility = if (imageDetailBean.company_info.is_open == 1) View.VISIBLE else View.GONE
            logic.recordImageView(commImageBean.workId, commImageBean.imageId)
            if (imageDetailBean.article_info.is_relate_article == 0) {
                findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.GONE
                findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.VISIBLE
            }
            commImageDetailAdapter.notifyDataSetChanged()
            // Jumps without animation to the start image; with smoothScroll false the pager still
            // reports a changed position to onPageSelected.
            browseDetailViewpager.setCurrentItem(displayPosition, false)
            // Unlike onPageSelected, which counts images inside one work, this title counts works:
            // work number over the number of works.
            findViewById<TextView>(R.id.browse_title).text = "${homeListPosition + 1}/${imageViews.size}"
            if (commImageBeans[displayPosition].is_album == 0)
                findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
            else
                findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        }
    }

    /**
     * Reports the action through ShareUtils.reportAction. channel is one of "line", "fb" or "down".
     */
    override fun reportAction(channel: String?) {
        var commImageBean = commImageBeans[displayPosition]
        ShareUtils.reportAction(activity, commImageBean.workId, channel, commImageBean.imageId)
    }

    /**
     * Reads the page type and the optional serMap query holder from the intent. It then restores
     * the work list, page and start work from HomeDataUtils under that type and flattens the works
     * into commImageBeans. It must run before initView, whose pager adapter is built over
     * commImageBeans.
     */
    private fun initComponents() {
        pageType = intent.getStringExtra("type")
        val serMap = intent.getSerializableExtra("serMap")
        if (serMap != null) this.serMap = serMap as SerMap
        val homeData = HomeDataUtils.getInstance().hashMap[pageType]
        if (homeData != null) {
            currentPage = homeData.page
            homeListPosition = homeData.cur
            val imgs = homeData.searchData
            if (imgs != null) {
                imageViews.clear()
                imageViews.addAll(imgs)
                commImageBeans.clear()
                // Running total of the images in the works before the start work, which gives the
                // pager index of that work's first image.
                var getPostion = 0
                for ((imgIndex, img) in imgs.withIndex()) {
                    if (img?.imgs != null) {
                        // Example: image counts 3, 2 and 4 with a start work of 2 give 3 + 2 = 5,
                        // so the pager opens on page 5. A start work of 0 leaves displayPosition
                        // at 0.
                        if (imgIndex == homeListPosition && imgIndex != 0) {
                            displayPosition = getPostion
                        } else if (imgIndex < homeListPosition) {
                            getPostion += img.imgs.size
                        }

                        for ((index, value) in img.imgs.withIndex()) {
                            val commImageBean = CommImageBean()
                            commImageBean.imageId = value.id.toString()//图片id
                            commImageBean.imageUrl = value.img_url
                            commImageBean.workId = img.work_id.toString()//图库ID
                            commImageBean.color = value.color
                            commImageBean.curListPostion = imgIndex
                            commImageBean.curPostion = index
                            commImageBean.comments = value.comments
                            commImageBean.is_album = value.is_album
                            commImageBean.company_simple_name = img.company_info.company_simple_name
                            commImageBeans.add(commImageBean)
                        }
                    }
                }
            }
        }
        initShareList()
    }

    /**
     * Called after a successful save, with imgId holding the saved image id. Every copy of that id
     * is marked as saved so later page changes show the right label.
     */
    override fun onCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        commImageBeans.filter {
            it.imageId == imgId
        }.forEach {
            it.is_album = 1
        }
        // Only the work at homeListPosition is searched in imageViews; commImageBeans above covers
        // all works.
        imageViews[homeListPosition].imgs.filter {
            it.id.toString() == imgId
        }.forEach {
            it.is_album = 1
        }
        commImageDetailAdapter.notifyDataSetChanged()
        // The chooser panel is only used with two or more albums, so after a save it is toggled
        // shut; with zero or one album the save went through a dialog or directly.
        if (AlBumUtils.getInstance().album.data.list.size > 1) {
            toggleCollectionView()
        }
    }

    /**
     * The reverse of onCollectSuccess, after a save is removed: the same id is marked unsaved
     * everywhere.
     */
    override fun onCancelCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
        commImageBeans.filter {
            it.imageId == imgId
        }.forEach {
            it.is_album = 0
        }
        imageViews[homeListPosition].imgs.filter {
            it.id.toString() == imgId
        }.forEach {
            it.is_album = 0
        }
        commImageDetailAdapter.notifyDataSetChanged()
    }

    /**
     * The share dialog's callback manager is created inline and not kept, and all three result
     * callbacks do nothing.
     */
    private fun initFacebookShare() {
        shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(CallbackManager.Factory.create(), object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {}

            override fun onCancel() {}

            override fun onError(error: FacebookException) {}
        })
    }

    private fun initView() {
        val bottoLayout = findViewById<RelativeLayout>(R.id.browse_bottom_layout)
        // The bottom layout's tag starts at 0; this activity only sets it.
        bottoLayout.tag = 0

        findViewById<RecyclerView>(R.id.detail_share_recycler)?.layoutManager = GridLayoutManager(activity, 3)
        shareBeanCommonAdapter = object : CommonAdapter<ShareBean>(activity, R.layout.share_item, shareBeans) {
            override fun convert(holder: ViewHolder, t: ShareBean, position: Int) {
                holder.itemView.setOnClickListener {
                    handleShare(t)
                }
                val layoutParams = holder.itemView.layoutParams
                // Three columns share the screen width minus 40dp. Example: 1080 px wide at
                // density 3 gives (1080 − 120) / 3 = 320 px per item.
                layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40f)) / 3
                holder.itemView.layoutParams = layoutParams
                holder.setImageResource(R.id.share_item_image, t.image)
                holder.setBackgroundRes(R.id.share_item_image, if (t.name == "Line") R.drawable.share_icon_bg else 0)
                holder.setText(R.id.share_item_text, t.name)
            }
        }
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every share item gets 100 pixels of space below it.
                outRect.bottom = 100
            }
        })
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.adapter = shareBeanCommonAdapter
        browseDetailViewpager = findViewById<HackyViewPager>(R.id.browse_detail_viewpager)
        commImageDetailAdapter = CommImageDetailAdapter(supportFragmentManager, commImageBeans)
        browseDetailViewpager.adapter = commImageDetailAdapter
        // On each swipe the two indexes move together. The work index comes from the new page's
        // curListPostion, and the header, save label, article links and consulting button are
        // rebuilt for that work.
        browseDetailViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                displayPosition = position
                val commImageBean = commImageBeans[displayPosition]
                homeListPosition = commImageBean.curListPostion
                val imageDetailBean = imageViews[homeListPosition]
                sendEvent("查看图片_" + commImageBean.imageId)
                // Counts inside the work. Example: the third image of a five-image work shows 3/5.
                findViewById<TextView>(R.id.browse_title).text = "${commImageBean.curPostion + 1}/${imageDetailBean.imgs.size}"
                if (commImageBean.is_album == 0)
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
                else
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
                if (imageDetailBean.article_info.is_relate_article == 0) {
                    findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.GONE
                    findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.browse_consulting).visibility = if (imageDetailBean.company_info.is_open == 1) View.VISIBLE else View.GONE
                logic.recordImageView(commImageBean.workId, commImageBean.imageId)
                StatisticalUtls.logEvent(activity, "C_左右滑动切换图片", "")
                // Loads more only for lists of at least 10 works, once within the last two.
                // Example: with 20 works, reaching work 18 asks for page currentPage.
                if (imageViews.size >= 10 && homeListPosition >= imageViews.size - 2) {
                    // serMap.hashMap holds the query the list screen used, so the next page comes
                    // from the same search; only its page entry is overwritten.
                    val hashMap = serMap.hashMap
                    hashMap["page"] = currentPage.toString()
                    logic.searchImagesWithParams(serMap.hashMap)
                }
            }
        })
        // Every control below routes to onClick, which dispatches on the view id.
        findViewById<ImageView>(R.id.browse_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_share)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_down)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_articles_left)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_articles_right)?.setOnClickListener(this)
        findViewById<TextView>(R.id.detail_share_cancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_collection_oparetion)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.browse_consulting)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.view_collection_view)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.view_collection_layout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.view_collection_cancel)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.browse_more_layout).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_phone).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_sms).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_cancel).setOnClickListener(this)
    }

    /**
     * Shows the start work only when the restored list has at least one work; otherwise the screen
     * stays empty.
     */
    private fun showFirstImage() {
        if (imageViews.size > 0) {
            showImages(imageViews, false)
            // A start at another position is logged by onPageSelected, which showImages fires.
            if (displayPosition == 0 && commImageBeans.size > 0) sendEvent("查看图片_" + commImageBeans[0].imageId)
        }
    }

    /**
     * Highlights the given view with a rectangular cut-out over the tip_view layout, fading in and
     * out over 600 ms. The guide is registered under a fixed label with alwaysShow false, and the
     * background color has alpha 00, so it is fully transparent.
     */
    private fun showGuide(view: View?) {
        val enterAnimation = AlphaAnimation(0f, 1f)
        enterAnimation.duration = 600
        enterAnimation.fillAfter = true

        val exitAnimation = AlphaAnimation(1f, 0f)
        exitAnimation.duration = 600
        exitAnimation.fillAfter = true

        NewbieGuide.with(this)
                .setLabel("newbrowseimage")//引导层标识
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view, HighLight.Shape.RECTANGLE)
                        .setLayoutRes(R.layout.tip_view)
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                        .setBackgroundColor(Color.parseColor("#00ffffff")))
                .show() //直接显示引导层
    }

    /**
     * Runs the share target chosen in the grid. Type 1 puts a link with the work id and
     * currentPage on the clipboard. Type 3 sends the image URL to Line. Type 4 shares to Facebook
     * only when the Facebook share dialog can show link content. The Line and Facebook routes also
     * report the share and call reportAction.
     */
    private fun handleShare(shareBean: ShareBean) {
        val commImageBean = commImageBeans[displayPosition]
        StatisticalUtls.logEvent(activity, "C_分享", "")
        when (shareBean.type) {
            1 -> {
                sendEvent("复制链接")
                val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val cd = ClipData.newPlainText("Label", "我在好家居發現一個好作品 https://m.decor.example/works/" + commImageBean.workId + "?page=" + currentPage + "&from=android")
                cmb.primaryClip = cd
                Toast.makeText(activity, "複製成功，可以發給朋友們了。", Toast.LENGTH_LONG).show()
            }
            3 -> {
                CommentUtils.checkEvaluate(activity, "share")
                sendEvent("line")
                CommOperationUtil.reportImage(activity, "share", commImageBean.workId, commImageBean.imageId)
                val imageUrl = commImageBean.imageUrl
                ShareUtils.shareToLine(activity, imageUrl)
                reportAction("line")
            }
            4 -> {
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    CommentUtils.checkEvaluate(activity, "share")
                    sendEvent("FB")
                    CommOperationUtil.reportImage(activity, "share", commImageBean.workId, commImageBean.imageId)
                    ShareUtils.shareToFacebook(this, "test", commImageBean.imageUrl)
                    reportAction("fb")
                }
            }
        }
    }

    /**
     * Returns a view by id, remembering each lookup in viewCache. A null result is stored too, but
     * reads as a miss, so it is looked up again on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * The detector calls onScreenshotTaken on this activity; it is started in onResume and stopped
     * in onPause, so it only observes while the screen is in front.
     */
    private fun initScreenshotDetector() {
        screenshotDetector = ScreenshotDetector(activity!!)
        screenshotDetector.setCallback(this)
        initFacebookShare()
    }

    /**
     * Stores the work list, page and work index under pageType in the shared HomeDataUtils map,
     * the same entry initComponents reads when the screen is recreated. An existing entry is
     * updated in place.
     */
    private fun saveHomeData(position: Int, currentPage: Int, imgs: ArrayList<ImageDetailBean>?) {
        val hashMap = HomeDataUtils.getInstance().hashMap
        var homeData: HomeData? = hashMap[pageType]
        if (homeData == null) {
            homeData = HomeData()
        }
        homeData.cur = position
        homeData.page = currentPage
        homeData.type = pageType
        homeData.searchData = imgs
        HomeDataUtils.getInstance().hashMap[pageType] = homeData
    }

    /**
     * Reacts to a screenshot. A signed-out user gets a dialog offering sign-up; a signed-in user
     * starts the save flow unless the label already shows the saved state. It is wrapped in
     * runOnUiThread so the dialog and view reads run on the main thread whatever thread calls it.
     */
    private fun promptLoginForSave() {
        runOnUiThread {
            if (UserInfo.getInstance().user == null) {
                val set = AlertDialog.Builder(activity)
                set.setMessage("保存圖片最好的方式是註冊帳號,Save到創意集，永久保存.")
                set.setPositiveButton("去註冊") { _, _ ->
                    StatisticalUtls.logEvent(activity, "C_截屏注册点击", "")
                    val loginIntent = Intent()
                    loginIntent.setClass(activity, LoginSelectActivity::class.java)
                    startActivity(loginIntent)
                }
                set.setNegativeButton("取消") { _, _ ->

                }
                set.show()
            } else if (findViewById<TextView>(R.id.browse_collection_oparetion)?.text?.toString() != "已收藏")
                collectImage()
        }
    }

    /**
     * Reports a "collect" action for the image currently on screen.
     */
    override fun onLoadComplete() {
        val commImageBean = commImageBeans[displayPosition]
        CommOperationUtil.reportImage(activity, "collect", commImageBean.workId, commImageBean.imageId)
    }

    /**
     * Logs the screenshot with the image id, counts it as a "down" action through reportAction,
     * then offers saving.
     */
    override fun onScreenshotTaken() {
        StatisticalUtls.logEvent(activity, "C_截屏", "")
        sendEvent("截屏图片_" + commImageBeans[displayPosition].imageId)
        reportAction("down")
        promptLoginForSave()
    }

    /**
     * Handles the back key itself. Key-up and other non-down actions are consumed. A down press
     * with the album chooser open closes only the chooser; otherwise it leaves the screen through
     * closeDetail. All other keys pass to the superclass.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action != KeyEvent.ACTION_DOWN) return true
            if (findViewById<RelativeLayout>(R.id.view_collection_layout) != null && findViewById<RelativeLayout>(R.id.view_collection_layout).visibility == View.VISIBLE) {
                toggleCollectionView()
                return false
            }
            closeDetail()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Leaves the screen. As the task root it first starts the main tab screen, since nothing is
     * beneath it; otherwise it posts the work list, page and work index under code 23 on RxBus for
     * a subscriber to pick up. Either way the activity finishes.
     */
    private fun closeDetail() {
        if (isTaskRoot) {
            val mainIntent = Intent()
            mainIntent.setClass(activity, MainTabNewActivity::class.java)
            startActivity(mainIntent)
        } else {
            val homeData = HomeData()
            homeData.type = pageType
            homeData.page = currentPage
            homeData.cur = homeListPosition
            homeData.searchData = imageViews
            RxBus.getInstance().post(23, homeData)
        }
        finish()
    }

    /**
     * Dispatches every registered click by view id; nothing runs once the activity is finishing.
     * The phone, SMS and cancel buttons of the consulting panel fall through to the end, which
     * hides that panel; every other branch returns first, and unknown ids do nothing.
     */
    override fun onClick(v: View) {
        if (isFinishing) return
        when (v.id) {
            R.id.browse_collection_oparetion -> {
                // Guards against an empty list or a page index past the flattened list before any
                // index is read.
                if (imageViews.size == 0 || displayPosition >= commImageBeans.size) return
                sendEvent("收藏图片_" + commImageBeans[displayPosition].imageId)
                StatisticalUtls.logEvent(activity, "C_收藏点击", "")
                if (UserInfo.getInstance().user == null) {
                    val intentr = Intent()
                    intentr.setClass(activity, LoginSelectActivity::class.java)
                    startActivity(intentr)
                    return
                }
                // Whether to unsave or save is decided by the label text, which onPageSelected,
                // showImages and the collect callbacks keep in line with is_album.
                if (findViewById<TextView>(R.id.browse_collection_oparetion)?.text?.toString() == "已收藏") {
                    logic.cancelCollect(commImageBeans[displayPosition].imageId)
                    sendEvent("已收藏点击")
                } else {
                    collectImage()
                }
                return
            }
            R.id.view_collection_view, R.id.view_collection_layout, R.id.view_collection_cancel -> {
                toggleCollectionView()
                return
            }
            R.id.browse_back -> {
                sendEvent("点击关闭")
                closeDetail()
                return
            }
            R.id.browse_down -> {
                if (imageViews.size == 0 || displayPosition >= commImageBeans.size) return
                // Without storage write permission it only asks for it, with request code 100, and
                // returns; the user must tap download again once granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                    return
                }
                val imageDetailBean = imageViews[homeListPosition]
                val commImageBean = commImageBeans[displayPosition]
                sendEvent("下载图片_" + commImageBean.imageId)
                StatisticalUtls.logEvent(activity, "C_下载点击", "")
                val imageUrl = commImageBean.imageUrl
                // Example file name: company short name "Acme", image id 42 and work index 7 give
                // Acme_42_7.
                val fileName = imageDetailBean.company_info.company_simple_name + "_" + commImageBean.imageId + "_" + homeListPosition
                logic.downloadImage(imageUrl, fileName)
                reportAction("down")
                CommOperationUtil.reportImage(activity, "download", commImageBean.workId, commImageBean.imageId)
                return
            }
            R.id.browse_share, R.id.detail_share_cancel -> {
                if (imageViews.size == 0 || displayPosition >= commImageBeans.size) return
                // The same two controls open and close the share panel, depending on its current
                // visibility.
                if (findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility == View.VISIBLE) {
                    sendEvent("分享取消")
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.setAnimation(AnimationUtil.slideOutToBottom())
                } else {
                    sendEvent("分享图片_" + commImageBeans[displayPosition].imageId)
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.setAnimation(AnimationUtil.slideInFromBottom())
                }
                return
            }
            R.id.browse_articles_left, R.id.browse_articles_right -> {
                sendEvent("点击按此看文")
                val imageDetailBean = imageViews[homeListPosition]
                // An empty article URL makes the tap do nothing except the event sent above.
                if (!TextUtils.isEmpty(imageDetailBean.article_info.article_url)) {
                    val webIntent = Intent()
                    webIntent.setClass(activity, WebNewActivity::class.java)
                    webIntent.putExtra("jump_url", imageDetailBean.article_info.article_url)
                    startActivity(webIntent)
                }
                return
            }
            R.id.browse_consulting -> {
                StatisticalUtls.logEvent(activity, "A_图库详情咨询点击", "A_图库详情咨询点击")
                findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.recommend_layout).setAnimation(AnimationUtil.slideInFromBottom())
                return
            }
            R.id.browse_more_layout -> {
                sendEvent("了解更多")
                StatisticalUtls.logEvent(activity, "C_图库详情了解更多点击", "C_图库详情了解更多点击")
                if (displayPosition >= commImageBeans.size) return
                val commImageBean = commImageBeans[displayPosition]
                val intent = Intent(activity, DetailMoreActivity::class.java)
                intent.putExtra("workId", commImageBean.workId)
                intent.putExtra("imageId", commImageBean.imageId)
                intent.putExtra("type", "picDetail")
                startActivity(intent)
                overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
                return
            }
            R.id.recommend_phone -> {
                // An out-of-range work index returns before the shared hide step, so the
                // consulting panel stays open.
                if (homeListPosition >= imageViews.size) return
                var imageDetailBean = imageViews[homeListPosition]
                CallUtils.call(activity, imageDetailBean.company_info.tel)
            }
            R.id.recommend_sms -> {
                // Only starts loading; the result comes back through showLastMessage.
                logic.loadLastMessage()
            }
            R.id.recommend_cancel -> {
            }
            else -> return
        }
        findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.recommend_layout).setAnimation(AnimationUtil.slideOutToBottom())
    }

    /**
     * The order matters: initComponents fills the lists and the detector must exist before
     * initView builds the pager over them, and showFirstImage needs the pager before it positions
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browse_detail_main)
        StatusBarCompat.translucentStatusBar(activity, true)
        initComponents()
        initScreenshotDetector()
        initView()
        showFirstImage()
        showGuide(findViewById(R.id.browse_consulting))
    }

    public override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        screenshotDetector.stopObserving()
    }

    /**
     * Permission results, including the storage request from the download button, are handled by
     * CommOperationUtil, which also receives the screenshot detector.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        CommOperationUtil.onRequestPermissionsResult(activity, requestCode, grantResults, screenshotDetector)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(this, "ImageDetailActivity", "图库详情")
        screenshotDetector.startObserving()
    }

    /**
     * Keeps the page type and query holder in the bundle and writes the list state to
     * HomeDataUtils, so a recreated screen restores it through initComponents.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState!!.putString("type", pageType)
        outState.putSerializable("serMap", serMap)
        saveHomeData(homeListPosition, currentPage, imageViews)
    }
}

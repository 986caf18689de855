/*
 * Shows a swipeable full-screen viewer for the "推薦" image list, with actions to share, download,
 * save to albums and open company or article pages. onCreate restores type, page, index and list
 * from the HomeDataUtils map in loadData, then builds the share grid, the pager and the listeners,
 * and only then shows the first image. imageList and commImages are kept parallel (loadData and
 * showImages append to both in the same order), so pager position i always shows imageList[i].
 * currentIndex, set by loading and by onPageSelected, decides which image each button acts on.
 * State leaves the screen by RxBus event 44 on close and through saveHomeData on
 * save-instance-state.
 */
package com.lanvavio.android.design591.page

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.Toast
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.CommImageDetailAdapter
import com.lanvavio.android.design591.comm.CommOperationUtil
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.MenuDataHelper
import com.lanvavio.android.design591.comm.CommentUtils
import com.lanvavio.android.design591.comm.ScreenshotDetector
import com.lanvavio.android.design591.comm.ShareUtils
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.CommImageBean
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.HomeData
import com.lanvavio.android.design591.entry.HomeDataUtils
import com.lanvavio.android.design591.entry.PageMenuCur
import com.lanvavio.android.design591.entry.ShareBean
import com.lanvavio.android.design591.entry.SimpleAlbum
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.AnimationUtil
import com.bradatro.utils.SizeUtils
import com.bradatro.utils.ScreenUtils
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
import kotlinx.android.synthetic.main.browse_new_port_main.*
import rx.functions.Action1

/**
 * Implements the screenshot callback so ScreenshotDetector can call onScreenshotTaken; showImages,
 * onCollectSuccess, onLoadComplete and reportAction are overrides, so they are also called from
 * outside this class.
 */
class RecommendedDetailActivity : DetailViewActivity(), View.OnClickListener, ScreenshotDetector.ScreenShotCallBackLinener {

    /**
     * Created in initShare, observed only between onResume and onPause, and passed to
     * CommOperationUtil when a permission result arrives.
     */
    private var sharePresenter: ScreenshotDetector? = null

    private var type: String? = null
    /**
     * Rebuilt by loadData and extended by showImages when a further page loads; must keep the same
     * length and order as commImages, because both are read with the same index.
     */
    private var imageList: ArrayList<ImageDetailBean> = ArrayList()
    private var viewPager: HackyViewPager? = null
    private var pagerAdapter: CommImageDetailAdapter? = null

    private var shareItems: ArrayList<ShareBean> = ArrayList()
    private var shareAdapter: CommonAdapter<ShareBean>? = null

    private var albumList: ArrayList<SimpleAlbum.DataBean.ListBean>? = null
    private var albumAdapter: CommonAdapter<SimpleAlbum.DataBean.ListBean>? = null

    /**
     * Written only by loadData (restored value) and onPageSelected; also used as the pager
     * position in showImages.
     */
    private var currentIndex: Int = 0  //當前圖片的位置
    private var menuList: ArrayList<PageMenuCur>? = null  //圖片選單
    /**
     * Restored from HomeData, raised by one each time showImages appends a page, and sent along in
     * the copied link and the saved state.
     */
    private var page: Int = 0  //當前頁號
    private var shareDialog: ShareDialog? = null
    /**
     * Gives the lambdas and anonymous adapters a Context, since inside them `this` would refer to
     * the inner object.
     */
    private var selfRef: RecommendedDetailActivity = this

    /**
     * Backing list of the pager adapter; each entry copies id, url, work id and company short name
     * from the imageList entry at the same index.
     */
    private var commImages: ArrayList<CommImageBean> = ArrayList()


    /**
     * While the album panel is open, back only closes the panel and returns false without calling
     * super, so the default back handling does not run; otherwise the screen closes with its
     * position posted. Other keys go to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // 返回鍵只在按下時處理一次
                if (event.action != KeyEvent.ACTION_DOWN) return true
                if (view_collection_layout != null && view_collection_layout.visibility == View.VISIBLE) {
                    toggleAlbumPanel()
                    return false
                }
                closeWithResult()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The screenshot is always logged; with images loaded it is also tied to the current image and
     * reported on the same "down" channel that the download button uses.
     */
    override fun onScreenshotTaken() {
        StatisticalUtls.logEvent(selfRef, "C_截屏", "")
        if (imageList.size == 0) return
        sendEvent("截屏图片_" + imageList[currentIndex].img_id)
        reportAction("down")
    }

    /**
     * Every permission result, including the storage request from the download button, goes to
     * CommOperationUtil together with the screenshot detector.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        CommOperationUtil.onRequestPermissionsResult(selfRef, requestCode, grantResults, sharePresenter)
    }

    /**
     * 关闭详情，带回当前位置和页号
     **/
    private fun closeWithResult() {
        // A new HomeData holds type, page, index and the full list, so a listener on code 44 can
        // return to the same image. Unlike saveHomeData, this does not write into the
        // HomeDataUtils map.
        var data: HomeData = HomeData()
        data.type = type
        data.page = page
        data.cur = currentIndex
        data.searchData = imageList
        RxBus.getInstance().post(44, data)
        finish()
    }

    /**
     * One handler for every button wired up in initViews; taps that arrive while the activity is
     * finishing are ignored.
     */
    override fun onClick(view: View) {
        if (isFinishing) return
        var shareLayout: LinearLayout? = null
        var imageItem: ImageDetailBean
        when (view.id) {
            // The share button and the sheet's cancel button share one toggle: a visible sheet
            // slides out, a hidden one slides in; the image id is logged only on opening.
            R.id.detail_share_cancel, R.id.browse_share -> {
                if (imageList.size == 0) return
                if (detail_share_layout != null && detail_share_layout.visibility == View.VISIBLE) {
                    sendEvent("分享取消")
                    detail_share_layout?.visibility = View.GONE
                    shareLayout = detail_share_layout
                    if (shareLayout == null) return
                    shareLayout.setAnimation(AnimationUtil.slideOutToBottom())
                } else {
                    sendEvent("分享图片_" + imageList[currentIndex].img_id)
                    detail_share_layout?.visibility = View.VISIBLE
                    shareLayout = detail_share_layout
                    if (shareLayout == null) return
                    shareLayout.setAnimation(AnimationUtil.slideInFromBottom())
                }
            }
            R.id.browse_back -> {
                sendEvent("点击关闭")
                closeWithResult()
            }
            R.id.browse_collection_oparetion -> { //收藏
                if (imageList.size == 0) return
                sendEvent("收藏图片_" + imageList[currentIndex].img_id)
                StatisticalUtls.logEvent(selfRef, "C_收藏点击", "")
                // A guest is sent to the login screen and nothing is saved; the user has to tap
                // again after logging in.
                if (UserInfo.getInstance().user == null) {
                    var intent = Intent()
                    intent.setClass(selfRef, LoginSelectActivity::class.java)
                    startActivity(intent)
                    return
                }
                // The button label doubles as the saved state. onPageSelected, showImages and
                // onCollectSuccess set it to "已收藏" for an image already in an album, and a tap then
                // opens the user's albums instead of saving again.
                var collectLabel = browse_collection_oparetion?.text.toString()
                if (collectLabel == "已收藏") {
                    var intent = Intent()
                    intent.setClass(selfRef, MeAlbumActivity::class.java)
                    startActivity(intent)
                    sendEvent("已收藏点击")
                    return
                }
                // chooseAlbum picks the save path from the number of cached albums.
                chooseAlbum()
            }
            // The article buttons are shown only when the current image has a related article (see
            // onPageSelected and showImages); with an empty article_url the tap is logged but
            // nothing opens.
            R.id.browse_articles_right, R.id.browse_articles_left -> { //点击按此看文
                sendEvent("点击按此看文")
                imageItem = imageList[currentIndex]
                if (!TextUtils.isEmpty(imageItem.article_info.article_url)) {
                    var intent: Intent = Intent()
                    intent!!.setClass(selfRef, WebNewActivity::class.java)
                    intent!!.putExtra("jump_url", imageItem.article_info.article_url)
                    startActivity(intent)
                }
            }
            R.id.browse_down -> { //下载图片
                if (imageList.size == 0) return
                if (ContextCompat.checkSelfPermission(selfRef, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    var imageItem: ImageDetailBean = imageList[currentIndex]
                    sendEvent("下载图片_" + imageItem.img_id)
                    StatisticalUtls.logEvent(selfRef, "C_下载点击", "")
                    var imageUrl: String? = imageItem.img_url // 下載的url
                    // For company "ABC", img_id 12 at index 3 the name is "ABC_12_3"; the index
                    // keeps names apart when the same image appears twice in the list.
                    var imageName: String = imageItem.company_info.company_simple_name + "_" + imageItem.img_id + "_" + currentIndex // 存儲圖片的文件名，自定義
                    // img_url is asserted non-null here, so an image without a url throws at this
                    // point.
                    logic.downloadImage(imageUrl!!, imageName)
                    reportAction("down")
                    CommOperationUtil.reportImage(selfRef, "download", imageItem.work_id.toString(), imageItem.img_id.toString())
                } else {
                    // Request code 100; the result is handed to
                    // CommOperationUtil.onRequestPermissionsResult in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(selfRef, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
            }
            // These views can only be tapped while the panel is shown, so the toggle always closes
            // it from here.
            R.id.view_collection_layout, R.id.view_collection_view, R.id.view_collection_cancel -> { //取消收藏按钮
                toggleAlbumPanel()
            }
            R.id.browse_company_name -> { //公司
                sendEvent("点击公司")
                imageItem = imageList[currentIndex]
                // The company page opens only when is_open is 1, the same test that shows
                // browse_company_go; design_id is what gets passed as companyId.
                if (imageItem.company_info.is_open == 1) {
                    var intent: Intent = Intent(selfRef, CompanyDetailActivity::class.java)
                    intent.putExtra("companyId", imageItem.design_id)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Opens the panel when view_collection_layout is GONE and closes it otherwise. Each opening
     * refills albumList from the AlBumUtils cache and puts a placeholder row first, whose name
     * marks "create a new album" for the click handler below.
     */
    private fun toggleAlbumPanel() {
        if (view_collection_layout != null && view_collection_layout.visibility == View.GONE) { //显示选择收藏弹窗
            if (albumList == null) albumList = ArrayList()
            albumList?.clear()
            albumList?.addAll(AlBumUtils.getInstance().album.data.list)
            var item: SimpleAlbum.DataBean.ListBean = SimpleAlbum.DataBean.ListBean()
            item.name = "保存到新的創意集"
            albumList?.add(0, item)
            // The count includes the placeholder: 3 albums give 4 rows and the list wraps its
            // content, while 4 albums give 5 rows and the list gets a fixed height of 600 px.
            if (albumList!!.size > 4) {
                var layoutParams = view_collection_recycler.layoutParams
                layoutParams.height = 600
                view_collection_recycler.layoutParams = layoutParams
            }
            view_collection_view?.visibility = View.VISIBLE
            view_collection_view?.setAnimation(AnimationUtil.slideInFromBottom())
            view_collection_layout?.visibility = View.VISIBLE
            view_collection_recycler.layoutManager = LinearLayoutManager(selfRef, LinearLayoutManager.VERTICAL, false)
            // A new adapter is built on every opening, so the rows always match the refilled
            // albumList.
            albumAdapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(selfRef, R.layout.browse_detail_album_item, albumList) {
                override fun convert(holder: ViewHolder?, item: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    holder?.setText(R.id.browse_detail_album_item_title, item?.name)
                    holder?.itemView?.setOnClickListener {
                        // Read at click time, so the save always applies to the image currently
                        // shown, not to the one shown when the panel opened.
                        var imgDetail: ImageDetailBean = imageList[currentIndex]
                        if (item?.name == "保存到新的創意集") { //添加到一个新的集合
                            sendEvent("添加新的创意集")
                            var dialogLayout: View = LayoutInflater.from(selfRef).inflate(R.layout.browse_detail_album_dialog_main, null)
                            var nameEdit: android.widget.EditText = dialogLayout.findViewById(R.id.dialog_edit)
                            var builder: AlertDialog.Builder = AlertDialog.Builder(selfRef)
                            builder.setView(dialogLayout)
                            // The trimmed name is sent only if checkAlbumName accepts it; the
                            // AlertDialog closes on either button in any case.
                            builder.setPositiveButton("發送") { dialog, which ->
                                var albumName = nameEdit.text.toString().trim()
                                if (logic.checkAlbumName(albumName)) {
                                    logic.createAlbumAndAdd(albumName, imgDetail?.img_id.toString(), imgDetail?.work_id.toString())
                                }
                            }
                            builder.setNegativeButton("取消") { dialog, which ->
                                sendEvent("取消新建创意集")
                            }
                            builder.show()
                        } else { //选择已有集合保存
                            sendEvent("选择创意集")
                            var albumId = item?.id
                            // An existing album receives the image directly; the panel is closed
                            // later by onCollectSuccess.
                            logic.addImageToAlbum(albumId.toString(), imgDetail?.img_id.toString(), imgDetail?.work_id.toString())
                        }
                    }
                }
            }
            view_collection_recycler.adapter = albumAdapter
        } else {
            sendEvent("取消选择创意集")
            view_collection_view?.visibility = View.GONE
            view_collection_view?.setAnimation(AnimationUtil.slideOutToBottom())
            view_collection_layout?.visibility = View.GONE
        }
    }

    /**
     * With no album list cached the user sees a slow-network toast. With 0 albums a name dialog
     * creates one and adds the image; with 1 the image goes straight into it; with 2 or more the
     * panel opens and offers them plus a create row, e.g. 3 rows for 2 albums.
     */
    private fun chooseAlbum() { //选择创意集保存图片
        if (AlBumUtils.getInstance().album.data.list == null) {
            T.showShort(selfRef, "網絡緩慢")
            return
        }
        var imgDetail: ImageDetailBean = imageList[currentIndex]
        var size: Int = AlBumUtils.getInstance().album.data.list.size
        when (size) {
            0 -> { //没有集合时，新建集合并保存
                var dialogLayout: View = LayoutInflater.from(selfRef).inflate(R.layout.browse_detail_album_dialog_main, null)
                var nameEdit: android.widget.EditText = dialogLayout.findViewById(R.id.dialog_edit)
                var builder: AlertDialog.Builder = AlertDialog.Builder(selfRef)
                builder.setView(dialogLayout)
                builder.setPositiveButton("發送") { dialog, which ->
                    var albumName = nameEdit.text.toString().trim()
                    if (logic.checkAlbumName(albumName)) {
                        logic.createAlbumAndAdd(albumName, imgDetail?.img_id.toString(), imgDetail?.work_id.toString())
                    }
                }
                builder.setNegativeButton("取消") { dialog, which ->
                    sendEvent("取消新建创意集")
                }
                builder.show()
            }
            1 -> { //一个集合时直接保存
                var albumInfo: SimpleAlbum.DataBean.ListBean? = AlBumUtils.getInstance().album.data.list[0]
                logic.addImageToAlbum(albumInfo?.id.toString(), imgDetail?.img_id.toString(), imgDetail?.work_id.toString())
            }
            else -> {
                toggleAlbumPanel()
            }
        }
    }

    /**
     * Restores the screen from the HomeDataUtils entry under the fixed type "推薦". The entry must
     * exist before this activity starts, because it is read with !!. When searchData is null both
     * lists stay empty and trackFirstView shows nothing.
     */
    private fun loadData() {
        // Assigned before initViews, whose share adapter wraps this instance; buildShareItems then
        // fills the same list.
        shareItems = ArrayList()
        imageList = ArrayList()
        menuList = MenuDataHelper.getMenuList(selfRef)

        var data: HomeData? //恢复页面
        this.type = "推薦"

        data = HomeDataUtils.getInstance().hashMap[type] as HomeData?
        this.page = data!!.page
        this.currentIndex = data!!.cur
        if (data!!.searchData != null) {
            imageList.clear()
            imageList.addAll(data!!.searchData)
            commImages.clear()
            // One CommImageBean per restored image, in the same order, so the pager starts in step
            // with imageList.
            for (item in data!!.searchData) {
                var newCommImg = CommImageBean()
                newCommImg.imageId = item.img_id.toString()
                newCommImg.imageUrl = item.img_url
                newCommImg.workId = item.work_id.toString()
                newCommImg.company_simple_name = item.company_info.company_simple_name
                commImages.add(newCommImg)
            }
        }

        this.buildShareItems()
    }

    private fun initViews() {
        var shareRecycler: android.support.v7.widget.RecyclerView? = null
        browse_bottom_layout.setTag(0)
        shareRecycler = findViewById(R.id.detail_share_recycler)
        // Three share targets fit one row of the 3-column grid.
        shareRecycler?.layoutManager = GridLayoutManager(selfRef, 3)
        shareAdapter = object : CommonAdapter<ShareBean>(selfRef, R.layout.share_item, shareItems) {
            override fun convert(holder: ViewHolder, item: ShareBean, position: Int) {
                holder.itemView.setOnClickListener {
                    shareVia(item)
                }
                var layoutParams = holder.itemView.layoutParams
                // Each cell gets a third of the screen width minus 40dp; on a 1080 px screen at
                // density 3 that is (1080 - 120) / 3 = 320 px.
                layoutParams.width=(ScreenUtils.getScreenWidth()-SizeUtils.dp2px(40f.toFloat()))/3
                holder.itemView.layoutParams=layoutParams
                holder.setImageResource(R.id.share_item_image, item.image)
                // Only the Line icon gets a background drawable; every other icon has it cleared
                // with resource 0.
                holder.setBackgroundRes(R.id.share_item_image, if(item.name =="Line") R.drawable.share_icon_bg else 0)
                holder.setText(R.id.share_item_text, item.name)
            }
        }
        shareRecycler?.addItemDecoration(ItemSpacingDecoration())
        shareRecycler?.adapter = shareAdapter

        viewPager = findViewById(R.id.browse_detail_viewpager)
        // The adapter shares the commImages list, so appending to it and calling
        // notifyDataSetChanged is enough to show new pages.
        pagerAdapter = CommImageDetailAdapter(supportFragmentManager, commImages)
        viewPager?.adapter = pagerAdapter

        //切换页面的监听事件
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every per-image action reads from this index, so it must change before the
                // header, footer and reports below are updated.
                currentIndex = position
                val imageDetail = imageList[currentIndex]
                sendEvent("查看图片_" + imageDetail.img_id)
                //Header
                browse_title.text = "${currentIndex + 1}" + '/' + imageList.size
                if (imageDetail.is_album == 0) {
                    browse_collection_oparetion?.text = "+ Save"
                } else {
                    browse_collection_oparetion?.text = "已收藏"
                }
                //Footer
                if (!TextUtils.isEmpty(imageDetail.company_info.company_simple_name)) {
                    browse_company_name?.text = imageDetail.company_info.company_simple_name
                    if (imageDetail.company_info.is_open == 1) {
                        browse_company_go?.visibility = View.VISIBLE
                    } else {
                        browse_company_go?.visibility = View.GONE
                    }
                } else {
                    browse_company_go?.visibility = View.GONE
                }
                if (imageDetail.article_info.is_relate_article == 0) {
                    browse_articles_left?.visibility = View.GONE
                    browse_articles_right?.visibility = View.GONE
                } else {
                    browse_articles_left?.visibility = View.VISIBLE
                    browse_articles_right?.visibility = View.VISIBLE
                }
                // Every page selection is recorded as a view of that image's work and image id.
                logic.recordImageView(imageDetail.work_id.toString(), imageDetail.img_id.toString())

                StatisticalUtls.logEvent(selfRef, "C_左右滑动切换图片", "")

                // 接近末尾時加載下一頁
                if (imageList.size >= 10 && position >= imageList.size - 2) {
                    // page itself advances only when showImages is later called with isLoadMore
                    // true.
                    logic.searchImages(type, page + 1)
                }
            }
        })

        //设置监听事件
        browse_back?.setOnClickListener(this)
        browse_share?.setOnClickListener(this)
        browse_down?.setOnClickListener(this)
        browse_articles_left?.setOnClickListener(this)
        browse_articles_right?.setOnClickListener(this)
        detail_share_cancel?.setOnClickListener(this)
        browse_company_name?.setOnClickListener(this)
        browse_collection_oparetion?.setOnClickListener(this)
        view_collection_view?.setOnClickListener(this)
        view_collection_layout?.setOnClickListener(this)
        view_collection_cancel?.setOnClickListener(this)
    }

    /**
     * Calls showImages with isLoadMore false, so nothing is appended; it only fills the header and
     * footer and moves the pager to the restored index.
     */
    private fun trackFirstView() {
        if (imageList.size > 0) {
            this.showImages(imageList, false)
            // A restored index other than 0 is logged by onPageSelected, which showImages fires.
            if (currentIndex == 0) sendEvent("查看图片_" + imageList[0].img_id)
        }
    }

    /**
     * Header and footer are switched together according to the footer's visibility. The article
     * buttons switch separately, and only when the current image has a related article, so they
     * stay hidden for images without one.
     */
    private fun toggleBrowseBars() {
        if (browse_bottom_layout.visibility == View.GONE){
            browse_bottom_layout.setAnimation(AnimationUtil.slideInFromBottom())
            browse_bottom_layout.visibility = View.VISIBLE
            browse_title_layout.setAnimation(AnimationUtil.showFromTop())
            browse_title_layout.visibility = View.VISIBLE
        } else{
            browse_bottom_layout.setAnimation(AnimationUtil.slideOutToBottom())
            browse_bottom_layout.visibility = View.GONE
            browse_title_layout.setAnimation(AnimationUtil.hideToTop())
            browse_title_layout.visibility = View.GONE
        }
        if(imageList[currentIndex].article_info.is_relate_article != 0){
            if (browse_articles_left.visibility == View.VISIBLE) {
                browse_articles_left.setAnimation(AnimationUtil.sideOut())
                browse_articles_left?.visibility = View.GONE
                browse_articles_right.setAnimation(AnimationUtil.sideOut())
                browse_articles_right?.visibility = View.GONE
            } else {
                browse_articles_left.setAnimation(AnimationUtil.sideIn())
                browse_articles_left?.visibility = View.VISIBLE
                browse_articles_right.setAnimation(AnimationUtil.sideIn())
                browse_articles_right?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The type codes 1 (copy link), 3 (Line) and 4 (Facebook) are the cases shareVia switches on;
     * the name "Line" also chooses the icon background in the adapter.
     */
    private fun buildShareItems() {
        var shareItem: ShareBean
        shareItems?.clear()
        shareItem = ShareBean()
        shareItem.image = R.drawable.svg_share_link
        shareItem.name = "複製鏈接"
        shareItem.type = 1
        shareItems?.add(shareItem)
        shareItem = ShareBean()
        shareItem.image = R.drawable.svg_share_line
        shareItem.name = "Line"
        shareItem.type = 3
        shareItems?.add(shareItem)
        shareItem = ShareBean()
        shareItem.image = R.drawable.svg_share_fb
        shareItem.name = "Facebook"
        shareItem.type = 4
        shareItems?.add(shareItem)
    }

    /**
     * The detector is only set up here; it starts observing in onResume.
     */
    private fun initShare() {
        this.sharePresenter = ScreenshotDetector(this)
        this.sharePresenter?.setCallback(this)
        initFacebook()
    }

    private fun initFacebook() {
        this.shareDialog = ShareDialog(this)
        // ShareResultCallback leaves every method empty, so the outcome of a Facebook share has no
        // effect on this screen.
        this.shareDialog?.registerCallback(CallbackManager.Factory.create(), ShareResultCallback())
    }

    class ShareResultCallback : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result) {

        }

        override fun onCancel() {

        }

        override fun onError(error: FacebookException) {

        }
    }

    /**
     * Each RxBus event with code 15 shows or hides the header and footer bars; the event's payload
     * is not read.
     */
    private fun bindEvents() {
        RxBus.with(this)
                .setEvent(15)
                .onNext(Action1<Events<*>> { _ ->
                    toggleBrowseBars()
                })
                .create()
    }

    /**
     * Reports the given channel ("down", "line" or "fb" within this class) for the image at
     * currentIndex.
     */
    override fun reportAction(channel: String?) {
        var imgDetail: ImageDetailBean = imageList[currentIndex]
        ShareUtils.reportAction(selfRef, imgDetail.work_id.toString(), channel, imgDetail.img_id.toString())
    }

    /**
     * Line and Facebook both run the rating check, log the share and report the image and channel;
     * copy link only logs and fills the clipboard. An unknown type does nothing beyond the
     * analytics event at the top.
     */
    private fun shareVia(item: ShareBean) {
        var imgDetail: ImageDetailBean = imageList[currentIndex]
        StatisticalUtls.logEvent(selfRef, "C_分享", "")
        when (item.type) {
            3 -> {
                CommentUtils.checkEvaluate(selfRef, "share")
                sendEvent("line")
                CommOperationUtil.reportImage(selfRef, "share", imgDetail.work_id.toString(), imgDetail.img_id.toString())
                var url = imgDetail.img_url //圖片的url
                ShareUtils.shareToLine(selfRef, url)
                reportAction("line")
            }
            4 -> {
                // When the Facebook share dialog cannot show link content, the tap ends here
                // without logging or reporting.
                if (!ShareDialog.canShow(ShareLinkContent::class.java)) return
                CommentUtils.checkEvaluate(selfRef, "share")
                sendEvent("FB")
                CommOperationUtil.reportImage(selfRef, "share", imgDetail.work_id.toString(), imgDetail.img_id.toString())
                ShareUtils.shareToFacebook(this, "", imgDetail.img_url)
                reportAction("fb")
            }
            1 -> { //复制链接到粘贴板
                sendEvent("复制链接")
                val icm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The text carries the current image's work_id and the current page number.
                var url = "我在範例網發現一個好作品 https://m.site.example/works/${imgDetail.work_id}?page=${page}&from=android"
                icm.primaryClip = ClipData.newPlainText("Label", url)
                Toast.makeText(this,"複製成功，可以發給朋友們了。", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A null list changes nothing. With isLoadMore the new images go into commImages and imageList
     * in the same order and page grows by one; in both cases the header, footer, article buttons
     * and pager are then updated for currentIndex.
     */
    override fun showImages(imageList: ArrayList<ImageDetailBean>?, isLoadMore: Boolean) { //加载更多图片数据
        if (imageList == null) {
            return
        }
        if (isLoadMore) {
            for (item in imageList) {
                var newCommImg = CommImageBean()
                newCommImg.imageId = item.img_id.toString()
                newCommImg.imageUrl = item.img_url
                newCommImg.workId = item.work_id.toString()
                newCommImg.company_simple_name = item.company_info.company_simple_name
                this.commImages.add(newCommImg)
            }
            // The parameter hides the field of the same name, so `this.` is needed to append to
            // the screen's own list.
            imageList.let { this.imageList.addAll(it) }
            page++
        }
        var imageDetail: ImageDetailBean = this.imageList[currentIndex]
        logic.recordImageView(imageDetail.work_id.toString(), imageDetail.img_id.toString())
        if (imageDetail.article_info.is_relate_article == 0) {
            browse_articles_left?.visibility = View.GONE
            browse_articles_right?.visibility = View.GONE
        } else {
            browse_articles_left?.visibility = View.VISIBLE
            browse_articles_right?.visibility = View.VISIBLE
        }
        pagerAdapter?.notifyDataSetChanged()
        // smoothScroll is false so the jump is immediate; when the position changes,
        // onPageSelected runs and logs that image.
        viewPager?.setCurrentItem(currentIndex, false)
        //Header
        browse_title.text = "${currentIndex + 1}" + '/' + this.imageList.size
        //Footer
        if (!TextUtils.isEmpty(imageDetail.company_info.company_simple_name)) {
            browse_company_name?.text = imageDetail.company_info.company_simple_name
            if (imageDetail.company_info.is_open == 1) {
                browse_company_go?.visibility = View.VISIBLE
            } else {
                browse_company_go?.visibility = View.GONE
            }
        } else {
            browse_company_go?.visibility = View.GONE
        }
        if (this.imageList[currentIndex].is_album == 0) {
            browse_collection_oparetion?.text = "+ Save"
        } else {
            browse_collection_oparetion?.text = "已收藏"
        }
    }

    /**
     * Reports a "collect" action for the image currently shown.
     */
    override fun onLoadComplete() {
        var imageDetail: ImageDetailBean = imageList[currentIndex]
        CommOperationUtil.reportImage(selfRef, "collect", imageDetail.work_id.toString(), imageDetail.img_id.toString())
    }

    /**
     * Every image with a matching id is marked as saved, so onPageSelected keeps showing "已收藏"
     * when the user swipes back to it.
     */
    override fun onCollectSuccess(id: String?) { //收藏成功更新UI
        browse_collection_oparetion?.text = "已收藏"
        imageList.filter { it.img_id.toString() == id }
                .forEach({ item ->
                    item.is_album = 1
                })
        pagerAdapter?.notifyDataSetChanged()
        // toggleAlbumPanel flips the panel: it closes it when the save came from it, and opens it
        // if it was hidden.
        if (AlBumUtils.getInstance().album.data.list.size > 1) {
            toggleAlbumPanel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both layouts are reached through the synthetic properties of the portrait layout, so the
        // landscape layout has to provide the same view ids.
        setContentView(if (ScreenUtils.isLandscape()) R.layout.browse_new_land_main else R.layout.browse_new_port_main)
        StatusBarCompat.translucentStatusBar(this, true)
        loadData()
        initShare()
        initViews()
        // trackFirstView must follow initViews because showImages uses the pager, its adapter and
        // the header and footer views.
        trackFirstView()
        bindEvents()
    }

    /**
     * Drops the adapters once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        albumAdapter = null
        shareAdapter = null
        pagerAdapter = null
    }

    override fun onPause() {
        super.onPause()
        // Screenshot watching stops while the screen is not in the foreground and starts again in
        // onResume.
        sharePresenter?.stopObserving()
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(selfRef).setCurrentScreen(this, "ImageDetailActivity", "图库详情")
        sharePresenter?.startObserving() //注册截屏
    }

    /**
     * Adds a 100 px gap below every share cell.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = 100
        }
    }
    /**
     * Besides the type in the bundle, index, page and list go into the HomeDataUtils map under
     * that type, which is the entry loadData reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", type)  //保存页面

        saveHomeData(currentIndex, page, imageList)
    }

    /**
     * Reuses the map's HomeData for the current type when one exists, or makes a new one, and
     * updates it in place; the parameters hide the fields of the same names.
     */
    private fun saveHomeData(currentIndex: Int, page: Int, list: ArrayList<ImageDetailBean>?) {  //保存页面数据
        var data = HomeDataUtils.getInstance().hashMap[type]
        if (data == null) {
            data = HomeData()
        }
        data.cur = currentIndex
        data.page = page
        data.type = type
        data.searchData = list
        HomeDataUtils.getInstance().hashMap[type] = data  //保存页面
    }
}

/*
 * Shows one ImageDetailBean image full screen, with title and bottom bars, a share grid, saving to
 * the gallery and collecting into albums. onCreate picks a layout by orientation, then loads the
 * bean before initViews, because the share grid and every label read detailBean and shareItems.
 * All plain clicks go through the single onClick switch. Collecting branches on the album count in
 * AlBumUtils: zero opens a name dialog, one adds the image directly, and more opens the album
 * panel. The screenshot detector is also used for permission results, and it only watches between
 * onResume and onPause.
 */
package com.lanvavio.android.design591.page

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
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

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.ants.AntsSdk
import com.lanvavio.android.design591.comm.CommOperationUtil
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.MenuDataHelper
import com.lanvavio.android.design591.comm.CommentUtils
import com.lanvavio.android.design591.comm.ScreenshotDetector
import com.lanvavio.android.design591.comm.ShareUtils
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.PageMenuCur
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.ShareBean
import com.lanvavio.android.design591.entry.SimpleAlbum
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.rxbus.RxBus
import com.bradatro.rxbus.Events
import com.bradatro.utils.T
import com.bradatro.weidgt.dialog.DialogBottomSheet
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.http.okhttp.callback.FileCallBack

import java.io.File

import okhttp3.Call

import rx.functions.Action1

/**
 * Full-screen view of one RealTimeBean image with toggling title and bottom bars, a share grid,
 * saving to the gallery and collecting into albums. It also receives screenshot callbacks from
 * ScreenshotDetector.
 */
class RealTimeDetailActivity : DetailViewActivity(), View.OnClickListener, ScreenshotDetector.ScreenShotCallBackLinener {

    /**
     * Image being shown. It is taken from the saved state when one exists, so it survives
     * recreation, and onSaveInstanceState writes it back. Nearly every report, label and file name
     * reads it through safe calls.
     */
    private var detailBean: ImageDetailBean? = null
    /**
     * Backing list of shareAdapter, filled with three entries by buildShareItems; it must be built
     * before initViews creates the adapter.
     */
    private var shareItems: ArrayList<ShareBean>? = null
    private var shareAdapter: CommonAdapter<ShareBean>? = null
    /**
     * Rebuilt on every panel open from the cached album list, with an extra "new album" row at
     * index 0.
     */
    private var albumItems: ArrayList<SimpleAlbum.DataBean.ListBean>? = null
    private var albumAdapter: CommonAdapter<SimpleAlbum.DataBean.ListBean>? = null
    /**
     * Stays 0 inside this class, so download names always end in "_0".
     */
    private var imageIndex: Int = 0
    private var menuItems: ArrayList<PageMenuCur>? = null
    /**
     * Created in initShareDialog with a fresh CallbackManager and a ShareCallback.
     */
    private var shareDialog: ShareDialog? = null
    /**
     * Calls back onScreenshotTaken through setCallback, and is passed along with permission
     * results.
     */
    private var permissionHelper: ScreenshotDetector? = null

    /**
     * The bottom bar's visibility alone decides the direction for both bars, so the title bar is
     * assumed to always match it.
     */
    private fun toggleControls() {
        if (findViewById<RelativeLayout>(R.id.browse_bottom_layout).visibility == View.GONE){
            findViewById<RelativeLayout>(R.id.browse_bottom_layout).animation = com.bradatro.utils.AnimationUtil.slideInFromBottom()
            findViewById<RelativeLayout>(R.id.browse_bottom_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.browse_title_layout).animation = com.bradatro.utils.AnimationUtil.showFromTop()
            findViewById<RelativeLayout>(R.id.browse_title_layout).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.browse_bottom_layout).animation = com.bradatro.utils.AnimationUtil.slideOutToBottom()
            findViewById<RelativeLayout>(R.id.browse_bottom_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.browse_title_layout).animation = com.bradatro.utils.AnimationUtil.hideToTop()
            findViewById<RelativeLayout>(R.id.browse_title_layout).visibility = View.GONE
        }

        // 沒有相關文章時不切換左右文章按鈕
        if (detailBean?.article_info?.is_relate_article == 0) {
            return
        }
        // The left button's state decides for both article buttons, which flip on their own,
        // separately from the bars above.
        if(findViewById<TextView>(R.id.browse_articles_left).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.browse_articles_left).animation = com.bradatro.utils.AnimationUtil.sideOut()
            findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.GONE
            findViewById<TextView>(R.id.browse_articles_right).animation = com.bradatro.utils.AnimationUtil.sideOut()
            findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.browse_articles_left).animation = com.bradatro.utils.AnimationUtil.sideIn()
            findViewById<TextView>(R.id.browse_articles_left)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.browse_articles_right).animation = com.bradatro.utils.AnimationUtil.sideIn()
            findViewById<TextView>(R.id.browse_articles_right)?.visibility = View.VISIBLE
        }
    }

    /**
     * When this is the only activity in its task, the main tab screen is started first, so closing
     * does not leave the task empty; the activity finishes either way.
     */
    private fun exitToHome() {
        if (isTaskRoot) {
            val intent = Intent()
            intent.setClass(this, MainTabNewActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Opened by a long press on the image. The storage permission is checked when Save is tapped,
     * not when the sheet opens.
     */
    private fun showSaveImageDialog() {
        AntsSdk.onEvent("图库", "图库详情", "长按图片_${detailBean?.img_id}")
        val dialog = DialogBottomSheet(this)
        dialog.setContentView(R.layout.saveimage_dialog)
        val saveBtn = dialog.findViewById<TextView>(R.id.saveimage_dialog_save)
        saveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val permission = ContextCompat.checkSelfPermission(this@RealTimeDetailActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Without the permission, this only requests it with code 100 and does not
                    // retry the save itself, so the user must long-press again. The sheet is
                    // dismissed in both cases.
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        // The file name is the company short name, "_", then img_id. A null part
                        // is written as the text "null" by the string template, and a null img_url
                        // throws here.
                        saveImageToGallery(detailBean?.img_url!!, "${detailBean?.company_info?.company_simple_name}_${detailBean?.img_id}")
                        ShareUtils.reportAction(this@RealTimeDetailActivity, "${detailBean?.work_id}", "down", "${detailBean?.img_id}")
                        // 長按之後保存功能埋點
                        StatisticalUtls.logEvent(this@RealTimeDetailActivity, "长按之后保存", "收藏_浏览模式")
                        CommOperationUtil.reportImage(this@RealTimeDetailActivity, "download", "${detailBean?.work_id}", "${detailBean?.img_id}")
                    } else {
                        ActivityCompat.requestPermissions(this@RealTimeDetailActivity, arrayOf<String>(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),100)
                    }
                dialog.dismiss()
            }
        })

        val cancelBtn = dialog.findViewById<TextView>(R.id.saveimage_dialog_cancel)
        cancelBtn.setOnClickListener(DismissClickListener(dialog))
        dialog.show()
    }

    /**
     * The list is allocated before buildShareItems runs, because that method adds through safe
     * calls and would silently add nothing to a null list.
     */
    private fun loadDetailBean(savedState: Bundle?) {
        shareItems = ArrayList()
        menuItems = MenuDataHelper.Companion.getMenuList(this)

        // The cast throws when neither the saved state nor the intent holds a "detailBean".
        detailBean = if (savedState == null) {
            intent.getSerializableExtra("detailBean") as ImageDetailBean
        } else {
            savedState.getSerializable("detailBean") as ImageDetailBean
        }

        buildShareItems()
    }

    /**
     * The cases match the type values set in buildShareItems: 1 copies a link, 3 shares to Line,
     * and 4 shares to Facebook. Any other type only logs the share event. A null bean throws at
     * the `!!`.
     */
    private fun shareByType(shareBean: ShareBean?) {
        val trackingEvent = "C_分享"
        StatisticalUtls.logEvent(this, trackingEvent, "")
        when (shareBean!!.type) {
            1 -> {
                sendEvent("复制链接")
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The link is built from work_id alone, so every image of one work copies the same
                // link.
                val shareUrl = "我在家居網發現一個好作品 https://m.homedesign.example/works/${detailBean?.work_id}?from=android"
                clipboard.primaryClip = ClipData.newPlainText("Label", shareUrl)
                Toast.makeText(this, "複製成功，可以發給朋友們了。", Toast.LENGTH_LONG).show()
            }
            3 -> {
                CommentUtils.checkEvaluate(this, "share")
                sendEvent("line")
                CommOperationUtil.reportImage(this, "share", "${detailBean?.work_id}", "${detailBean?.img_id}")
                ShareUtils.shareToLine(this, detailBean?.img_url)
                reportCollectSuccess("line")
            }
            4 ->{
                // When the Facebook SDK cannot show link content, the method returns before any
                // reporting, so only the generic share event logged above is recorded.
                if(!ShareDialog.canShow(ShareLinkContent::class.java)){
                    return
                }

                CommentUtils.checkEvaluate(this, "share")
                sendEvent("FB")
                CommOperationUtil.reportImage(this@RealTimeDetailActivity, "share", "${detailBean?.work_id}", "${detailBean?.img_id}")
                ShareUtils.shareToFacebook(this@RealTimeDetailActivity, "", detailBean?.img_url)
                reportCollectSuccess("fb")
            }
        }
    }

    /**
     * Files go into a "家居網" folder under the public DCIM directory, which is created on first use,
     * as "<fileName>.jpg". The loading dialog is dismissed on success and on error alike.
     */
    private fun saveImageToGallery(url: String, fileName: String) {
        val loading = com.lanvavio.android.design591.dialog.LoadingDialog(this@RealTimeDetailActivity)
        loading.show()
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "家居網")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        val file = "$fileName.jpg"
        com.lanvavio.android.design591.okHttp.HttpUtils.downloadFile(applicationContext, url, object : FileCallBack(storageDir.absolutePath, file) {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                loading.dismiss()
                T.showShort(this@RealTimeDetailActivity, "保存失敗")
            }

            override fun onResponse(response: File?, id: Int) {
                loading.dismiss()

                // Registers the downloaded file with the gallery through the content resolver; a
                // null response throws at the `!!`.
                cn.forward.androids.utils.ImageUtils.addImageToGallery(contentResolver, response?.absolutePath!!)
                CommentUtils.checkEvaluate(this@RealTimeDetailActivity, "download")
                T.showShort(this@RealTimeDetailActivity, "保存成功")
            }
        })
    }

    /**
     * Sends a "collect" action for the current work and image through ShareUtils.reportAction. It
     * is called after a Line or Facebook share, a download and a screenshot.
     */
    fun reportCollectSuccess(type: String) {
        ShareUtils.reportAction(this, "${detailBean?.work_id}", "collect", "${detailBean?.img_id}")
    }

    /**
     * Runs after the image has been added to an album. It sets both the label and is_album, and
     * onClick reads that label to decide between the collected branch and the collect branch.
     */
    override fun onCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        detailBean?.is_album = 1
        // With two or more albums, the image was picked from the open panel, so this toggle closes
        // the panel. With one album, the image was added directly and no panel is open.
        if (AlBumUtils.getInstance().album.data.list.size > 1) {
            toggleAlbumPanel()
        }
    }

    /**
     * Each screenshot taken while the detector observes is logged under "C_截屏" and reported as a
     * collect action.
     */
    override fun onScreenshotTaken() {
        StatisticalUtls.logEvent(this@RealTimeDetailActivity, "C_截屏", "")
        sendEvent("截屏图片_${detailBean?.img_id}")
        reportCollectSuccess("down")
    }

    /**
     * Registered once from onCreate, as the last step.
     */
    private fun subscribeRxEvents() {
        // 事件15：切換上下工具列的顯示
        RxBus.with(this).setEvent(15).onNext(Action1<Events<*>> { _
            -> toggleControls()
        }).create()
    }

    /**
     * The type numbers are the keys that shareByType switches on. The exact name "Line" is also
     * matched in initViews to give that icon a background, so renaming an entry changes behaviour.
     */
    private fun buildShareItems() {
        shareItems?.clear()
        shareItems?.add(ShareBean().apply {
            image = R.drawable.svg_share_link
            name = "複製鏈接"
            type = 1
        })
        shareItems?.add(ShareBean().apply {
            image = R.drawable.svg_share_line
            name = "Line"
            type = 3
        })
        shareItems?.add(ShareBean().apply {
            image = R.drawable.svg_share_fb
            name = "Facebook"
            type = 4
        })
    }

    /**
     * Opens the panel when view_collection_layout is GONE and closes it otherwise. A null layout
     * also takes the closing branch, where every call is safe-called.
     */
    private fun toggleAlbumPanel() {
        val layout = findViewById<RelativeLayout>(R.id.view_collection_layout)
        if (layout != null && layout.visibility == View.GONE) {
            if (albumItems == null) {
                albumItems = ArrayList()
            }
            // The list is refilled from the AlBumUtils cache on every open, so albums created
            // since the last open appear.
            albumItems?.clear()
            albumItems?.addAll(AlBumUtils.getInstance().album.data.list)
            // 在开头添加新创意集选项
            val newAlbum = SimpleAlbum.DataBean.ListBean().apply {
                name = "保存到新的創意集"
            }
            // With 3 cached albums the list has 4 rows and keeps its height. With 4 albums it has
            // 5 rows, which is over 4, so the recycler is fixed to 600 pixels.
            albumItems?.add(0, newAlbum)
            // 列表超过4项时固定RecyclerView高度为600
            if (albumItems!!.size > 4) {
                val params = findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams
                params.height = 600
                findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams = params
            }
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation = com.bradatro.utils.AnimationUtil.slideInFromBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility = View.VISIBLE

            val recyclerView = findViewById<RecyclerView>(R.id.view_collection_recycler)
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            // A new adapter is built on every open, over the freshly filled albumItems.
            albumAdapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(this,
                R.layout.browse_detail_album_item, albumItems){
                override fun convert(holder: ViewHolder?, item: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    holder?.setText(R.id.browse_detail_album_item_title, item?.name)
                    holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The create row is recognised by its name text, not by its position.
                            if (item?.name == "保存到新的創意集") {
                                // 添加新的創意集
                                sendEvent("添加新的创意集")
                                val dialogView = LayoutInflater.from(this@RealTimeDetailActivity)
                                    .inflate(R.layout.browse_detail_album_dialog_main, null)
                                val editText = dialogView.findViewById<EditText>(R.id.dialog_edit)
                                val dialog = AlertDialog.Builder(this@RealTimeDetailActivity).apply {
                                    setView(dialogView)
                                    // The name is trimmed first, and the album is created only
                                    // when logic.checkAlbumName accepts it. The AlertDialog closes
                                    // on either button.
                                    setPositiveButton("發送") { _, _ ->
                                        val albumName = editText.text.toString().trim()
                                        if (logic.checkAlbumName(albumName)) {
                                            logic.createAlbumAndAdd(albumName, "${detailBean?.img_id}", "${detailBean?.work_id}")
                                        }
                                    }
                                    setNegativeButton("取消") { _, _ ->
                                        sendEvent("取消新建创意集")
                                    }
                                }.show()
                            } else {
                                sendEvent("选择创意集")
                                // 选择现有创意集
                                val presenter = logic
                                // The album id and the image ids are passed as strings through
                                // templates, so a null value becomes "null".
                                presenter.addImageToAlbum("${item?.id}", "${detailBean?.img_id}", "${detailBean?.work_id}")
                            }
                        }
                    })
                }
            }
            recyclerView.adapter = albumAdapter
        } else {
            // Closing hides the view and the outer layout together, so the GONE check at the top
            // sees the panel as closed on the next call.
            sendEvent("取消选择创意集")
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation = com.bradatro.utils.AnimationUtil.slideOutToBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility = View.GONE
        }
    }

    /**
     * Only reached while the label is not yet the collected one. It decides how to collect from
     * the cached album count.
     */
    private fun handleCollectClick() {
        // A list that has not loaded yet only shows a message and does nothing.
        if(AlBumUtils.getInstance().album.data.list == null){
            T.showShort(this, "網絡緩慢")
            return
        }
        when (AlBumUtils.getInstance().album.data.list.size) {
            0 -> {
                // 如果没有现有创意集，直接弹出添加创意集弹窗
                val dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.browse_detail_album_dialog_main, null)
                val editText = dialogView.findViewById<EditText>(R.id.dialog_edit)
                val dialog = AlertDialog.Builder(this).apply {
                    setView(dialogView)
                    setPositiveButton("發送") { _, _ ->
                        val albumName = editText.text.toString().trim()
                        if (logic.checkAlbumName(albumName)) {
                            logic.createAlbumAndAdd(albumName, "${detailBean?.img_id}", "${detailBean?.work_id}")
                        }
                    }
                    setNegativeButton("取消") { _, _ ->
                        sendEvent("取消新建创意集")
                    }
                }.show()
            }
            // With exactly one album, no choice is offered and the image is added to index 0.
            1 -> {
                // 如果有一个现有创意集，直接收藏到该创意集
                val singleAlbum = AlBumUtils.getInstance().album.data.list[0]
                val presenter = logic
                presenter.addImageToAlbum("${singleAlbum?.id}", "${detailBean?.img_id}", "${detailBean?.work_id}")
            }
            else -> {
                // 如果有多个创意集，弹出选择界面
                toggleAlbumPanel()
            }
        }
    }

    /**
     * Reports a collect action through CommOperationUtil.reportImage, the same channel that share
     * and download reports use.
     */
    fun trackCollect() {
        CommOperationUtil.reportImage(this, "collect", "${detailBean?.work_id}", "${detailBean?.img_id}")
    }

    /**
     * Only the down event of a back press is handled here; the up event goes to the default
     * dispatch, which does nothing with an untracked back.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // An open album panel takes precedence: back closes it first, and only a back press with
        // no panel open leaves the screen.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val layout = findViewById<RelativeLayout>(R.id.view_collection_layout)
            if(layout != null && layout.visibility == View.VISIBLE){
                toggleAlbumPanel()
                return false
            }else{
                exitToHome()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Also sets up the Facebook share dialog, so this must run before any share can be tapped.
     */
    private fun initPermissionHelper() {
        permissionHelper = ScreenshotDetector(this)
        permissionHelper?.setCallback(this)
        initShareDialog()
    }

    private fun initViews() {
        findViewById<RelativeLayout>(R.id.browse_bottom_layout).tag = 0
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.layoutManager = GridLayoutManager(this, 3)
            // The adapter holds shareItems, so the list must already be filled by loadDetailBean.
            shareAdapter = object : CommonAdapter<ShareBean>(this, R.layout.share_item, shareItems){
                override fun convert(holder: ViewHolder, shareBean: ShareBean, position: Int) {
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            shareByType(shareBean)
                        }
                    })

                    val params = holder.itemView.layoutParams
                    // The cell width is the screen width minus 40dp, split three ways. For
                    // example, on a 1080 px screen where 40dp is 120 px, each cell is (1080 − 120)
                    // / 3 = 320 px.
                    params.width = (com.bradatro.utils.ScreenUtils.getScreenWidth() - com.bradatro.utils.SizeUtils.dp2px(40f)) / 3
                    holder.itemView.layoutParams = params
                    holder.setImageResource(R.id.share_item_image, shareBean.image)
                    // Only the entry named "Line" gets the icon background; resource 0 clears it
                    // for the others.
                    holder.setBackgroundRes(R.id.share_item_image, if(shareBean.name == "Line") R.drawable.share_icon_bg else 0)
                    holder.setText(R.id.share_item_text, shareBean.name)
                }
            }
        // Adds a fixed gap under each share cell.
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.addItemDecoration(SpacingDecoration())
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.adapter = shareAdapter

        logic.recordImageView("${detailBean?.work_id}", "${detailBean?.img_id}")

        // A local copy reads the field once, so all the checks below see the same value.
        val detailBean = detailBean
        // The article buttons are hidden only when is_relate_article is exactly 0. A missing
        // article_info gives null, which is not 0, so the buttons stay visible.
        val hide = detailBean?.article_info?.is_relate_article == 0
        findViewById<TextView>(R.id.browse_articles_left)?.visibility = if (hide) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.browse_articles_right)?.visibility = if (hide) View.GONE else View.VISIBLE
        GlideApp.with(this).asBitmap().load(detailBean?.img_url).placeholder(R.mipmap.defualt_1125x600)
                .into(findViewById<ImageView>(R.id.realtime_detail_imageview))
        // A long press opens the save sheet.
        findViewById<ImageView>(R.id.realtime_detail_imageview)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                showSaveImageDialog()
                return false
            }
        })

        // The company arrow shows only when a short name exists and is_open is 1, the same
        // condition under which onClick opens the company page.
        if (!TextUtils.isEmpty(detailBean?.company_info?.company_simple_name)){
            findViewById<TextView>(R.id.browse_company_name)?.text = detailBean?.company_info?.company_simple_name
            if(detailBean?.company_info?.is_open == 1){
                findViewById<ImageView>(R.id.browse_company_go)?.visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.browse_company_go)?.visibility = View.GONE
            }
        }else{
            findViewById<ImageView>(R.id.browse_company_go)?.visibility = View.GONE
        }
        // "+ Save" appears only for a non-null bean with is_album 0. Any other case shows the
        // collected label, which onClick then treats as already collected.
        if(detailBean != null && detailBean?.is_album == 0){
            findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
        }else{
            findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        }

        // Every control below goes to the shared onClick switch.
        findViewById<ImageView>(R.id.browse_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_share)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.browse_down)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_articles_left)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_articles_right)?.setOnClickListener(this)
        findViewById<TextView>(R.id.detail_share_cancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_company_name)?.setOnClickListener(this)
        findViewById<TextView>(R.id.browse_collection_oparetion)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.view_collection_view)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.view_collection_layout)?.setOnClickListener(this)

        // 底部相册取消按钮
        findViewById<TextView>(R.id.view_collection_cancel)?.setOnClickListener(this)
    }

    private fun initShareDialog() {
        shareDialog = ShareDialog(this)
        shareDialog?.registerCallback(CallbackManager.Factory.create(), ShareCallback())
    }

    /**
     * Taps that arrive while the activity is finishing are ignored. A null view throws at `v!!`.
     */
    override fun onClick(v: View?) {
        if (isFinishing) return

        when (v!!.id) {
            R.id.browse_back->{
                sendEvent("点击关闭")
                exitToHome()
                return
            }
            // The click is logged before the URL check, so a tap with an empty article URL is
            // counted but opens nothing.
            R.id.browse_articles_left,R.id.browse_articles_right->{
                sendEvent("点击按此看文")
                if(TextUtils.isEmpty(detailBean?.article_info?.article_url)) return
                val intent = Intent()
                intent.setClass(this@RealTimeDetailActivity, WebNewActivity::class.java)
                intent.putExtra("jump_url", detailBean?.article_info?.article_url)
                startActivity(intent)
            }
            // The share icon and the cancel text both toggle the same share layout, chosen by its
            // current visibility.
            R.id.browse_share,R.id.detail_share_cancel->{
                val detailshareLayout = findViewById<LinearLayout>(R.id.detail_share_layout)
                if (detailshareLayout != null && detailshareLayout.visibility == View.VISIBLE) {
                    sendEvent("分享取消")
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.animation = com.bradatro.utils.AnimationUtil.slideOutToBottom()
                } else {
                    sendEvent("分享图片_${detailBean?.img_id}")
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.detail_share_layout)?.animation = com.bradatro.utils.AnimationUtil.slideInFromBottom()
                }
            }
            // The tap is logged even when the company page is not open (is_open not 1), in which
            // case nothing is started.
            R.id.browse_company_name->{
                sendEvent("点击公司")
                if(detailBean?.company_info?.is_open != 1) return
                val intent = Intent(this, CompanyDetailActivity::class.java)
                intent.putExtra("companyId", detailBean?.company_info?.id)
                startActivity(intent)
            }
            // The download goes through logic with the same name pattern as the long-press save,
            // plus "_" and imageIndex. Without the permission, it only requests it with code 100.
            R.id.browse_down->{
                val permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    sendEvent("下载图片_${detailBean?.img_id}")
                    StatisticalUtls.logEvent(this, "C_下载点击", "")
                    val imgUrl = detailBean?.img_url
                    logic.downloadImage("$imgUrl", "${detailBean?.company_info?.company_simple_name}_${detailBean?.img_id}_${imageIndex}")
                    reportCollectSuccess("down")
                    CommOperationUtil.reportImage(this, "download", "${detailBean?.work_id}", "${detailBean?.img_id}")
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf<String>(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                return
            }
            R.id.browse_collection_oparetion->{
                sendEvent("收藏图片_${detailBean?.img_id}")
                StatisticalUtls.logEvent(this, "C_收藏点击", "")
                // Collecting needs a logged-in user; otherwise the login selection screen opens
                // and nothing is collected.
                if(UserInfo.getInstance().user == null){
                    val intent = Intent()
                    intent.setClass(this@RealTimeDetailActivity, LoginSelectActivity::class.java)
                    startActivity(intent)
                    return
                }
                val v = findViewById<TextView>(R.id.browse_collection_oparetion)
                // The decision rests on the label text set by initViews and onCollectSuccess, not
                // on detailBean.is_album.
                if("${v?.text}" == "已收藏"){
                    val intent = Intent()
                    intent.setClass(this@RealTimeDetailActivity, MeAlbumActivity::class.java)
                    startActivity(intent)
                    sendEvent("已收藏点击")
                }else{
                    handleCollectClick()
                }
            }
            // The outer layout and the panel view are GONE while the panel is closed, so a tap on
            // them can only close it.
            R.id.view_collection_cancel,R.id.view_collection_layout,R.id.view_collection_view->{
                toggleAlbumPanel()
            }
        }
    }

    /**
     * Every request code, including the 100 used for storage, is handed to CommOperationUtil along
     * with the screenshot detector.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        CommOperationUtil.onRequestPermissionsResult(this@RealTimeDetailActivity, requestCode, grantResults, permissionHelper)
    }

    /**
     * Reports the screen name to Firebase Analytics. Screenshot observing runs only while the
     * activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this@RealTimeDetailActivity, "ImageDetailActivity", "图库详情")
        permissionHelper?.startObserving()
    }

    /**
     * Pairs with startObserving in onResume.
     */
    override fun onPause() {
        super.onPause()
        permissionHelper?.stopObserving()
    }

    /**
     * Drops the adapter references once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        albumAdapter = null
        shareAdapter = null
    }

    /**
     * Stores the bean under the same key that loadDetailBean reads on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("detailBean", detailBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is chosen once, from the orientation at creation.
        setContentView(if (com.bradatro.utils.ScreenUtils.isLandscape()) R.layout.realtime_detail_land_main else R.layout.realtime_detail_port_main)
        com.bradatro.StatusBarUtils.StatusBarCompat.translucentStatusBar(this, true)
        // The order matters: the bean and share list must exist before initViews reads them, and
        // the share dialog is set up before any share tap.
        loadDetailBean(savedInstanceState)
        initPermissionHelper()
        initViews()
        subscribeRxEvents()
    }
}

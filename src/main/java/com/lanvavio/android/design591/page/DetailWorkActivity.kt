/*
 * Shows one work's images in a swipeable pager and lets the user share, download, save to an
 * album, open a related article or contact the company about the image on screen. The detail bean
 * either comes back from saved state or is asked for through logic.getWorkDetail, and the
 * showDetail override fills imageViews and commImageBeans from it; the pager adapter reads
 * commImageBeans. curViewpagerPostion is the shared index that every action uses to pick the
 * current image, kept in step by onPageSelected and saved with the bean across recreation. Each
 * image's saved state is held in its is_album field and mirrored in the collection label text,
 * which onClick and shotOption read back to choose between saving and cancelling. The share, album
 * and contact panels are opened and closed by switching visibility with slide animations.
 */
package com.lanvavio.android.design591.page

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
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
import com.lanvavio.android.design591.entry.DetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.entry.MessageAuthBean
import com.lanvavio.android.design591.entry.ShareBean
import com.lanvavio.android.design591.entry.SimpleAlbum
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.AnimationUtil
import com.bradatro.utils.CallUtils
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.T
import com.bradatro.weidgt.HackyViewPager
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.ruffian.library.widget.RRelativeLayout
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

class DetailWorkActivity : DetailViewActivity(), View.OnClickListener, ScreenshotDetector.ScreenShotCallBackLinener {
    private val context: Context = this

    /**
     * Set only by loadArguments from saved state or by showDetail; some onClick branches test
     * isInitialized first, while doShare, reportAction and onLoadComplete read it directly and
     * need showDetail to have run.
     */
    private lateinit var detailBeanMiddle: DetailBean
    /**
     * The work's images in pager order, always indexed by curViewpagerPostion; showDetail replaces
     * the contents wholesale.
     */
    private val imageViews = ArrayList<DetailBean.DataBean.ImgsBean>()
    /**
     * The same list instance is handed to CommImageDetailAdapter, so showDetail clears and refills
     * it in place instead of assigning a new list.
     */
    private val commImageBeans = ArrayList<CommImageBean>()

    /**
     * Index of the page on screen, taken from the intent extra, from saved state or from
     * onPageSelected; several click handlers compare it with imageViews.size before indexing,
     * because imageViews is empty until showDetail runs.
     */
    private var curViewpagerPostion = 0

    private lateinit var commImageDetailAdapter: CommImageDetailAdapter
    private lateinit var browseDetailViewpager: HackyViewPager
    private lateinit var shareDialog: ShareDialog
    private var workId: String? = null
    /**
     * Read from the intent or from saved state; the value "goHome" makes exit open the main tab
     * before finishing.
     */
    private var fromType: String? = null
    private lateinit var callbackManager: CallbackManager

    /**
     * Filled by initShareItems and bound by shareBeanCommonAdapter; list order is the order of the
     * cells in the share grid.
     */
    private val shareBeans = ArrayList<ShareBean>()
    private lateinit var shareBeanCommonAdapter: CommonAdapter<ShareBean>
    private lateinit var commonAdapter: CommonAdapter<SimpleAlbum.DataBean.ListBean>

    /**
     * Rows of the album panel; toggleAlbumPanel rebuilds it on every open with a create-new
     * placeholder at index 0.
     */
    private val albumList: ArrayList<SimpleAlbum.DataBean.ListBean> = ArrayList()

    /**
     * Started in onResume and stopped in onPause, so screenshots are only watched while the screen
     * is in the foreground; it reports through onScreenshotTaken.
     */
    private lateinit var screenshotDetector: ScreenshotDetector

    /**
     * 返回程式
     */
    private fun exit() {
        // When this activity is the root of its task, or was started with fromType "goHome", the
        // main tab screen is started first, so finishing does not leave the task empty.
        when {
            isTaskRoot || (!TextUtils.isEmpty(fromType) && fromType == "goHome") -> //從其他APP打開時，先開啟主畫面
                startActivity(Intent(context, MainTabNewActivity::class.java))
        }
        finish()
    }

    /**
     * Order matters: loadArguments must run before initComponents, whose event name uses workId,
     * and initView must run before loadDetail, because showDetail uses browseDetailViewpager and
     * commImageDetailAdapter, which initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browse_detail_main)
        StatusBarCompat.translucentStatusBar(this, true)
        loadArguments(savedInstanceState)
        initComponents()
        initView()
        loadDetail()

        val view_consulting = findViewById<LinearLayout>(R.id.browse_consulting)
        showNewbieGuide(view_consulting)
    }

    /**
     * 接收參數
     *
     * @param savedInstanceState Bundle
     */
    private fun loadArguments(savedInstanceState: Bundle?) {
        // A null bundle means a fresh launch, so values come from the intent with position 0 as
        // the default; otherwise they are restored, and the bean is restored only if
        // onSaveInstanceState stored one, which lets loadDetail skip the request.
        if (null == savedInstanceState) {
            workId = intent.getStringExtra("work_id")
            fromType = intent.getStringExtra("fromType")
            curViewpagerPostion = intent.getIntExtra("curViewpagerPostion", 0)
        } else {
            fromType = savedInstanceState.getString("fromType")
            workId = savedInstanceState.getString("work_id")
            curViewpagerPostion = savedInstanceState.getInt("curViewpagerPostion")
            val `object` = savedInstanceState.getSerializable("detailBeanMiddle")
            if (null != `object`) {
                detailBeanMiddle = `object` as DetailBean
            }
        }
        // Runs on both paths; initShareItems clears the list first, so repeated calls do not
        // duplicate entries.
        initShareItems()
    }

    /**
     * 初始化組件
     */
    private fun initComponents() {
        // workId is null here if the extra was missing, and Kotlin string concatenation then puts
        // the text "null" into the event name.
        sendEvent("进入作品_" + workId)
        //截圖偵測
        screenshotDetector = ScreenshotDetector(this)
        screenshotDetector.setCallback(this)
        // facebook
        initFacebookShare()
    }

    /**
     * 初始控制元素
     */
    private fun initView() {
        val browseTitle = findViewById<TextView>(R.id.browse_title)
        browseTitle.visibility = View.VISIBLE
        val bottomLayout = findViewById<RelativeLayout>(R.id.browse_bottom_layout)
        bottomLayout?.tag = 0

        // 分享dialog
        val shareRecyclerView = findViewById<RecyclerView>(R.id.detail_share_recycler)
        // Three share cells per row.
        shareRecyclerView?.layoutManager = GridLayoutManager(this, 3)
        shareBeanCommonAdapter = object : CommonAdapter<ShareBean>(this, R.layout.share_item, shareBeans) {
            override fun convert(holder: ViewHolder, shareBean: ShareBean, position: Int) {
                holder.itemView.setOnClickListener { doShare(shareBean) }
                val layoutParams = holder.itemView.layoutParams
                // Each cell is a third of the screen width after 40 px are taken off, with integer
                // division: a 1080 px screen gives (1080 - 40) / 3 = 346 px.
                layoutParams.width = (ScreenUtils.getScreenWidth() - 40) / 3
                holder.itemView.layoutParams = layoutParams
                holder.setImageResource(R.id.share_item_image, shareBean.image)
                // Only the item named "Line" gets a background drawable; 0 clears the background
                // on the other cells, which matters when holders are reused.
                holder.setBackgroundRes(R.id.share_item_image, if (shareBean.name == "Line") R.drawable.share_icon_bg else 0)
                holder.setText(R.id.share_item_text, shareBean.name)
            }
        }
        shareRecyclerView?.addItemDecoration(ShareItemDecoration())
        shareRecyclerView?.adapter = shareBeanCommonAdapter


        browseDetailViewpager = findViewById(R.id.browse_detail_viewpager)
        commImageDetailAdapter = CommImageDetailAdapter(supportFragmentManager, commImageBeans)
        browseDetailViewpager.adapter = commImageDetailAdapter
        browseDetailViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps curViewpagerPostion, the title, the save label and the view record in step
            // with the page shown; pages only exist after showDetail, so detailBeanMiddle is set
            // by the time this runs.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                sendEvent("查看图片_" + imageViews[position].img_id)
                curViewpagerPostion = position
                val browseTitle = findViewById<TextView>(R.id.browse_title)
                // Title format is "<space> n/total": position 2 of 5 images gives "<space> 3/5".
                browseTitle.setText("${detailBeanMiddle.data.imgs[position].space} ${curViewpagerPostion + 1}/${imageViews.size}")

                // is_album "0" shows "+ Save" and any other value shows "已收藏"; onClick and
                // shotOption compare the label with "已收藏", so every place that sets it must use
                // the same two strings.
                if (imageViews[curViewpagerPostion].is_album == "0") {
                    val browseCollection = findViewById<TextView>(R.id.browse_collection_oparetion)
                    browseCollection?.text = "+ Save"
                } else {
                    val browseCollection = findViewById<TextView>(R.id.browse_collection_oparetion)
                    browseCollection?.text = "已收藏"
                }
                // 左右划
                StatisticalUtls.logEvent(context, "C_左右滑动切换图片", "")

                // 查看图片
                logic.recordImageView(detailBeanMiddle.data.id.toString(), detailBeanMiddle.data.imgs[position].img_id)
            }
        })

        // The article buttons are looked up with a null check, so the layout may leave them out.
        if (null != findViewById<View>(R.id.browse_articles_left)) {
            val left = findViewById<TextView>(R.id.browse_articles_left)
            left?.setOnClickListener(this)
        }
        if (null != findViewById<View>(R.id.browse_articles_right)) {
            val right = findViewById<TextView>(R.id.browse_articles_right)
            right?.setOnClickListener(this)
        }
        val back = findViewById<ImageView>(R.id.browse_back)
        back?.setOnClickListener(this)
        val share = findViewById<ImageView>(R.id.browse_share)
        share?.setOnClickListener(this)
        val cancel = findViewById<TextView>(R.id.detail_share_cancel)
        cancel?.setOnClickListener(this)
        val down = findViewById<ImageView>(R.id.browse_down)
        down?.setOnClickListener(this)
        val browseCollection = findViewById<TextView>(R.id.browse_collection_oparetion)
        browseCollection?.setOnClickListener(this)
        val consulting = findViewById<LinearLayout>(R.id.browse_consulting)
        consulting?.setOnClickListener(this)

        val album = findViewById<LinearLayout>(R.id.view_collection_view)
        album?.setOnClickListener(this)
        val album_layout = findViewById<RelativeLayout>(R.id.view_collection_layout)
        album_layout?.setOnClickListener(this)
        val album_cancel = findViewById<TextView>(R.id.view_collection_cancel)
        album_cancel?.setOnClickListener(this)
        val more = findViewById<LinearLayout>(R.id.browse_more_layout)
        more?.setOnClickListener(this)
        // These three lookups have no null check, so the layout must contain them.
        findViewById<RRelativeLayout>(R.id.recommend_phone).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_sms).setOnClickListener(this)
        findViewById<RRelativeLayout>(R.id.recommend_cancel).setOnClickListener(this)
    }

    /**
     * 载入详情资料
     */
    private fun loadDetail() {
        // A restored bean is shown directly; only a fresh launch or a recreation before loading
        // ends asks for the detail.
        if (!this::detailBeanMiddle.isInitialized) {
            logic.getWorkDetail(workId)
        } else {
            showDetail(detailBeanMiddle)
        }
    }

    /**
     * 初始化分享
     */
    private fun initFacebookShare() {
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog.registerCallback(callbackManager, FacebookShareCallback())
    }

    /**
     * 新手引导
     */
    private fun showNewbieGuide(view_consulting: View?) {
        // 自定义动画
        val alphaAnimation = AlphaAnimation(0f, 1.0f)
        // Fades over 600 ms; fillAfter keeps the final alpha once the animation ends.
        alphaAnimation.duration = 600
        alphaAnimation.fillAfter = true

        val exitAlphaAnimation = AlphaAnimation(1.0f, 0f)
        exitAlphaAnimation.duration = 600
        exitAlphaAnimation.fillAfter = true

        // The guide highlights the consulting button and is keyed by the label "newbrowseimage".
        NewbieGuide.with(this)
                .setLabel("newbrowseimage")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view_consulting)
                        .setLayoutRes(R.layout.tip_view)
                        .setEnterAnimation(alphaAnimation)
                        .setExitAnimation(exitAlphaAnimation)
                        .setBackgroundColor(Color.parseColor("#00ffffff"))
                ).show()
    }

    /**
     * 添加分享項
     */
    private fun initShareItems() {
        // Share type codes are 1 copy link, 3 Line and 4 Facebook; doShare switches on these
        // numbers, so they must match.
        shareBeans.clear()
        // 複製鏈接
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
     * 执行分享
     *
     * @param shareBean ShareBean
     */
    private fun doShare(shareBean: ShareBean) {
        // Read before the branch, so this needs at least one loaded image; otherwise the list
        // index throws.
        val image = imageViews[curViewpagerPostion]
        StatisticalUtls.logEvent(context, "C_分享", "")
        when (shareBean.type) {
            1 -> {
                sendEvent("复制链接")
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard text is a fixed message followed by a work page address built from
                // detailBeanMiddle.data.id.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "我在範例網發現一個好作品 https://m.sample-site.example/works/" + detailBeanMiddle.data.id + "?from=android"))
                Toast.makeText(this, "複製成功，可以發給朋友們了。", Toast.LENGTH_LONG).show()
            }
            3 -> {
                CommentUtils.checkEvaluate(context, "share")
                sendEvent("line")
                CommOperationUtil.reportImage(context, "share", detailBeanMiddle.data.id.toString(), image.img_id)
                ShareUtils.shareToLine(context, image.img_url)
                reportAction("line")
            }
            // When ShareDialog.canShow returns false for link content, nothing is shared, logged
            // or reported.
            4 ->
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    CommentUtils.checkEvaluate(context, "share")
                    sendEvent("FB")
                    CommOperationUtil.reportImage(context, "share", detailBeanMiddle.data.id.toString(), image.img_id)
                    ShareUtils.shareToFacebook(context, "", image.img_url)
                    reportAction("fb")
                }
        }
    }

    /**
     * 清除重填
     */
    private fun clearFillRecord(messageId: Int?) {
        // The image is captured before the request, so the consulting screen opens for the image
        // that was current when the dialog button was pressed, even if the page changes while the
        // request is running.
        val image = imageViews[curViewpagerPostion]
        showLoading()
        // With no message id, loading is shown and hidden again at once and no request is sent.
        if (null == messageId) {
            T.showShort(context, "加載信息失敗")
            hideLoading()
            return
        }

        val params = HashMap<String, String>()
        params["option"] = "cancel"
        // messageId is sent in its string form.
        params["message_id"] = messageId.toString()
        // Posts option "cancel" with the message id; status 200 reopens the consulting screen so
        // the form can be filled in again, and any other status shows the server's info text.
        HttpUtils.postWithParams(context, Config.authorizationMessagePath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoading()
                T.showShort(context, "加載失敗")
            }

            override fun onResponse(response: String, id: Int) {
                hideLoading()
                val messageAuthBean = GsonUtils.buildGson().fromJson(response, MessageAuthBean::class.java)
                // Parses with Gson and reads status straight away, so a response that parses to
                // null or fails to parse ends in an exception here.
                if (200 == messageAuthBean.status) {
                    T.showShort(context, "清除成功")
                    StatisticalUtls.logEvent(context, "A_公司咨询清除重填成功", "A_公司咨询清除重填成功")
                    openConsulting(detailBeanMiddle.data.company_info.id.toString(), image.img_url, workId, image.img_id)
                } else {
                    T.showShort(context, messageAuthBean.info)
                }
            }
        })
    }

    /**
     * 打开咨询的activity
     *
     * @param companyId        String
     * @param imageUrl         String
     * @param workDetailBeanId String
     * @param imageId          String
     */
    private fun openConsulting(companyId: String?, imageUrl: String?, workDetailBeanId: String?, imageId: String?) {
        // Passes type "picDetail" plus the company, image URL, work and image ids as string
        // extras, and uses anim_up for both halves of the transition.
        val intent = Intent()
        intent.setClass(context, ConsultingActivity::class.java)
        val bundle = Bundle()
        bundle.putString("type", "picDetail")
        bundle.putString("companyId", companyId)
        bundle.putString("workImageUrl", imageUrl)
        bundle.putString("workId", workDetailBeanId)
        bundle.putString("imgId", imageId)
        intent.putExtras(bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
    }

    // 父类函数后续覆盖用

    /**
     * 顯示詳情
     *
     * @param detailBean DetailBean
     */
    override fun showDetail(detailBean: DetailBean?) {
        // The !! makes a null bean throw; after this line every other method may read
        // detailBeanMiddle.
        detailBeanMiddle = detailBean!!
        CommentUtils.checkEvaluate(context, "browse")

        // is_relate_article 0 hides both article buttons, and any other value shows them.
        if (detailBeanMiddle.data.is_relate_article == 0) {
            val browseArticlesLeft = findViewById<TextView>(R.id.browse_articles_left)
            if (null != browseArticlesLeft) {
                browseArticlesLeft.visibility = View.GONE
            }
            val browseArticlesRight = findViewById<TextView>(R.id.browse_articles_right)
            if (null != browseArticlesRight) {
                browseArticlesRight.visibility = View.GONE
            }
        } else {
            val browseArticlesLeft = findViewById<TextView>(R.id.browse_articles_left)
            if (null != browseArticlesLeft) {
                browseArticlesLeft.visibility = View.VISIBLE
            }
            val browseArticlesRight = findViewById<TextView>(R.id.browse_articles_right)
            if (null != browseArticlesRight) {
                browseArticlesRight.visibility = View.VISIBLE
            }
        }

        // 清空
        browseDetailViewpager.removeAllViews()

        imageViews.clear()
        imageViews.addAll(detailBeanMiddle.data.imgs)

        commImageBeans.clear()
        // One CommImageBean per image, in the same order, so pager position n matches
        // imageViews[n]; workId comes from this activity, not from the bean.
        for (imgsBean in imageViews) {
            val commImageBean = CommImageBean()
            commImageBean.imageId = imgsBean.img_id
            commImageBean.imageUrl = imgsBean.img_url
            commImageBean.workId = workId
            commImageBean.color = imgsBean.color
            commImageBean.company_simple_name = imgsBean.company_simple_name
            commImageBeans.add(commImageBean)
        }

        if (detailBeanMiddle.data.imgs != null && curViewpagerPostion == 0) {
            // A non-zero position is sent by onPageSelected when currentItem is set below.
            // Indexes element 0, so an empty imgs list throws here.
            sendEvent("查看图片_${imageViews[0].img_id}")
        }

        //顯示詢問按鈕顯示
        if (detailBeanMiddle.data.company_info.is_open == 1) {
            val consulting = findViewById<LinearLayout>(R.id.browse_consulting)
            consulting?.visibility = View.VISIBLE
        } else {
            val consulting = findViewById<LinearLayout>(R.id.browse_consulting)
            consulting?.visibility = View.GONE
        }

        // Sets the adapter again, then notifies it, so the pager rebuilds its pages from the
        // refilled commImageBeans.
        browseDetailViewpager.adapter = commImageDetailAdapter
        commImageDetailAdapter.notifyDataSetChanged()

        // Moving to a non-zero restored position fires onPageSelected, which sets the title, label
        // and view record; the lines below set them as well, which covers position 0, where no
        // page change occurs.
        browseDetailViewpager.currentItem = curViewpagerPostion
        val title = findViewById<TextView>(R.id.browse_title)
        title?.text = "${detailBeanMiddle.data.imgs[curViewpagerPostion].space} ${curViewpagerPostion + 1}/${imageViews.size}"

        if (imageViews[curViewpagerPostion].is_album == "0") {
            val browseCollection = findViewById<TextView>(R.id.browse_collection_oparetion)
            browseCollection?.text = "+ Save"
        } else {
            val browseCollection = findViewById<TextView>(R.id.browse_collection_oparetion)
            browseCollection?.text = "已收藏"
        }

        // Only position 0 records the view here; for other positions the page-change listener has
        // already recorded it.
        if (curViewpagerPostion == 0) {
            // 查看图片
            logic.recordImageView(detailBeanMiddle.data.id.toString(), detailBeanMiddle.data.imgs[curViewpagerPostion].img_id)
        }
    }

    /**
     * 最後一次詢問訊息
     *
     * @param lastMsgBean LastMsgBean
     */
    override fun showLastMessage(lastMsgBean: LastMsgBean?) {
        // A missing row, or a row whose is_auth is not 1, goes straight to the consulting screen;
        // otherwise a dialog shows the last message's sender name, contact, region and content
        // before anything is sent.
        val image = imageViews[curViewpagerPostion]
        if (lastMsgBean?.data?.row == null || lastMsgBean.data.row.is_auth != 1) {
            openConsulting(detailBeanMiddle.data.company_info.id.toString(), image.img_url, workId, image.img_id)
        } else {
            val builder = AlertDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_consulting_main, null)
            builder.setView(view)
            // 標題
            val consulting_title = view.findViewById<TextView>(R.id.dialog_consulting_title)
            consulting_title.text = "向" + detailBeanMiddle.data.company_info.company_simple_name + "諮詢"
            // 暱稱
            view.findViewById<TextView>(R.id.dialog_consulting_nickname).text = lastMsgBean.data.row.sender_name
            // 手機
            view.findViewById<TextView>(R.id.dialog_consulting_phone).text = lastMsgBean.data.row.sender_contact
            // 城市
            view.findViewById<TextView>(R.id.dialog_consulting_city).text = lastMsgBean.data.row.region_cn
            // 備註
            view.findViewById<TextView>(R.id.dialog_consulting_note).text = lastMsgBean.data.row.content
            //確定，取消
            builder.setNegativeButton("清除重填") { _, _ -> clearFillRecord(lastMsgBean.data.row.message_id) }
            // Sends the earlier message details again through logic.sendConsulting for the company
            // and the image captured above.
            builder.setPositiveButton("送出") { _, _ ->
                logic.sendConsulting(lastMsgBean,
                        detailBeanMiddle.data.company_info.id.toString(),
                        workId,
                        image.img_id
                )
            }
            builder.show()
        }
    }

    /**
     * Reads the image from detailBeanMiddle.data.imgs rather than imageViews; both hold the same
     * list in the same order after showDetail.
     */
    override fun reportAction(channel: String?) {
        // Used as the recorder for share, download and screenshot events. channel is e.g. "line",
        // "fb", "down".
        val data = detailBeanMiddle.data
        val image = data.imgs[curViewpagerPostion]
        ShareUtils.reportAction(context, data.id.toString(), channel, image.img_id)
    }

    /**
     * Called after an image is saved, with imgId holding the saved img_id. Every image with that id
     * is marked saved.
     */
    override fun onCollectSuccess(imgId: String?) {
        // The label is set directly because it only reflects the current page, while the loop
        // below updates every matching entry.
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "已收藏"
        // Every entry with the given img_id is marked, since the same id can appear more than
        // once; a null imgId matches only entries whose img_id is also null.
        val beans = ArrayList<DetailBean.DataBean.ImgsBean>()
        for (imgsBean in imageViews) {
            if (imgsBean.img_id == imgId) {
                beans.add(imgsBean)
            }
        }
        beans.forEach { it.is_album = "1" }
        commImageDetailAdapter.notifyDataSetChanged()

        // toggleAlbumPanel closes the panel when it is visible, so with more than one album this
        // closes the panel that saveToAlbum or a row click opened.
        if (AlBumUtils.getInstance().album.data.list.size > 1) {
            toggleAlbumPanel()
        }
    }

    /**
     * Inverse of onCollectSuccess after a save is cancelled: images whose img_id is imgId are marked unsaved.
     */
    override fun onCancelCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text = "+ Save"
        val beans = ArrayList<DetailBean.DataBean.ImgsBean>()
        for (imgsBean in imageViews) {
            if (imgsBean.img_id == imgId) {
                beans.add(imgsBean)
            }
        }
        beans.forEach { it.is_album = "0" }
        commImageDetailAdapter.notifyDataSetChanged()
    }

    /*---------------------------------------
    ================== 选择相册相关 ===================
    ************************************************/

    /**
     * 选择作品相册
     */
    private fun toggleAlbumPanel() {
        // A panel that is GONE is opened; a visible panel, or a missing layout, takes the else
        // branch and is closed.
        val collectionLayout = findViewById<RelativeLayout>(R.id.view_collection_layout)
        if (null != collectionLayout && collectionLayout.visibility == View.GONE) {
            albumList.clear()
            albumList.addAll(AlBumUtils.getInstance().album.data.list)
            val listBean = SimpleAlbum.DataBean.ListBean()
            listBean.name = "保存到新的創意集"
            albumList.add(0, listBean)
            // More than four rows, for example four albums plus the placeholder, fixes the list at
            // 600 px high so the panel scrolls instead of growing.
            if (albumList.size > 4) {
                val layoutParams = findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams
                // 固定高度
                layoutParams.height = 600
                findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams = layoutParams
            }
            if (null != findViewById<View>(R.id.view_collection_view)) {
                findViewById<View>(R.id.view_collection_view).visibility = View.VISIBLE
            }
            if (null != findViewById<View>(R.id.view_collection_view)) {
                findViewById<View>(R.id.view_collection_view).animation = AnimationUtil.slideInFromBottom()
            }
            if (null != findViewById<View>(R.id.view_collection_layout)) {
                findViewById<View>(R.id.view_collection_layout).visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.view_collection_recycler).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // A new adapter is built on each open, bound to the freshly rebuilt albumList.
            commonAdapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(context, R.layout.browse_detail_album_item, albumList) {
                override fun convert(holder: ViewHolder?, album: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    if (null != holder) {
                        holder.setText(R.id.browse_detail_album_item_title, album?.name)
                    }
                    if (null != holder?.itemView) {
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The image is read when the row is tapped, so a page change while
                                // the panel is open saves the new page's image.
                                val image = imageViews[curViewpagerPostion]
                                // The row is chosen by its name: the placeholder name opens the
                                // create dialog, and any other row adds the image to that album's
                                // id.
                                when (album?.name) {
                                    "保存到新的創意集" -> {
                                        sendEvent("添加新的创意集")
                                        val addAlbum = LayoutInflater.from(context).inflate(R.layout.browse_detail_album_dialog_main, null)
                                        val dialogEdit = addAlbum.findViewById<EditText>(R.id.dialog_edit)
                                        val builder = AlertDialog.Builder(context)
                                        builder.setView(addAlbum)
                                        builder.setPositiveButton("發送") { _, _ ->
                                            // 最终保存到新创建的相册
                                            val albumName = dialogEdit.text.toString().trim()
                                            // The trimmed name must pass logic.checkAlbumName
                                            // before the album is created and the image added to
                                            // it.
                                            if (logic.checkAlbumName(albumName)) {
                                                logic.createAlbumAndAdd(albumName, image.img_id, detailBeanMiddle.data?.id.toString())
                                            }
                                        }
                                        builder.setNegativeButton("取消") { _, _ -> sendEvent("取消新建创意集") }
                                        builder.show()
                                    }
                                    else -> {
                                        sendEvent("选择创意集")
                                        logic.addImageToAlbum(album?.id.toString(), image.img_id, detailBeanMiddle.data?.id.toString())
                                    }
                                }
                            }
                        })
                    }
                }
            }
            findViewById<RecyclerView>(R.id.view_collection_recycler).adapter = commonAdapter
        } else {
            sendEvent("取消选择创意集")
            if (null != findViewById<View>(R.id.view_collection_view)) {
                findViewById<View>(R.id.view_collection_view).visibility = View.GONE
            }
            if (null != findViewById<View>(R.id.view_collection_view)) {
                findViewById<View>(R.id.view_collection_view).animation = AnimationUtil.slideOutToBottom()
            }
            if (null != findViewById<View>(R.id.view_collection_layout)) {
                findViewById<View>(R.id.view_collection_layout).visibility = View.GONE
            }
        }
    }

    /**
     * Loads the albums first if they are not cached yet and then calls itself again from the
     * callback, so the branch on album count below only runs once a list exists.
     */
    private fun saveToAlbum() {
        val albumEntity = AlBumUtils.getInstance().album
        if (albumEntity?.data?.list == null) {
            showLoading()
            AlBumUtils.getInstance().loadAlbumWithCallback(context, object : AlBumUtils.AlBumBack {
                override fun onAlbumLoaded() {
                    saveToAlbum()
                    hideLoading()
                }
            })
            return
        }
        val image = imageViews[curViewpagerPostion]
        // No albums opens a create dialog, one album saves straight into it, and two or more open
        // the album panel for a choice.
        when (albumEntity.data.list.size) {
            0 -> { // 无
                val addAlbum = LayoutInflater.from(context).inflate(R.layout.browse_detail_album_dialog_main, null)
                val dialogEdit = addAlbum.findViewById<EditText>(R.id.dialog_edit)

                val builder = AlertDialog.Builder(context)
                builder.setView(addAlbum)
                builder.setTitle("創建創意集")
                builder.setPositiveButton("發送") { _, _ ->
                    // 创建新的创意集
                    val albumName = dialogEdit.text.toString().trim()
                    if (logic.checkAlbumName(albumName)) {
                        logic.createAlbumAndAdd(albumName, image.img_id, detailBeanMiddle.data.id.toString())
                    }
                }
                builder.setNegativeButton("取消") { _, _ ->
                    sendEvent("取消新建创意集")
                }
                builder.show()
            }
            1 // 一
            -> { // 只收蔵一个创意集
                // Reads the same singleton list that was checked above, so index 0 exists in this
                // branch.
                val listBean = AlBumUtils.getInstance().album.data.list[0]
                logic.addImageToAlbum(listBean?.id.toString(), image.img_id, detailBeanMiddle.data.id.toString())
            }
            else -> // 多个创意册
                toggleAlbumPanel()
        }
    }

    /**
     * Only a Back key-down is intercepted: an open album panel is closed and false is returned,
     * otherwise exit runs and true is returned; all other keys and the key-up go to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_DOWN) {
                val albumLayout = findViewById<RelativeLayout>(R.id.view_collection_layout)
                if (null != albumLayout && albumLayout.visibility == View.VISIBLE) {
                    toggleAlbumPanel()
                    return false
                } else {
                    exit()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    override fun onClick(v: View) {
        // Clicks that arrive while the activity is finishing are dropped.
        if (isFinishing) {
            return
        }
        when (v.id) {
            R.id.recommend_phone -> {
                // Without a loaded detail there is no company number, so the click is ignored and
                // the contact panel stays open.
                if (!this::detailBeanMiddle.isInitialized) return
                CallUtils.call(context, detailBeanMiddle.data.company_info.tel)
                val recommendLayout = findViewById<LinearLayout>(R.id.recommend_layout)
                recommendLayout.visibility = View.GONE
                recommendLayout.animation = AnimationUtil.slideOutToBottom()
            }
            R.id.recommend_sms -> {
                // Asks logic.loadLastMessage for the earlier message and hides the contact panel.
                logic.loadLastMessage()
                val recommendLayout = findViewById<LinearLayout>(R.id.recommend_layout)
                recommendLayout.visibility = View.GONE
                recommendLayout.animation = AnimationUtil.slideOutToBottom()
            }
            R.id.recommend_cancel -> {
                run {
                    val recommendLayout = findViewById<LinearLayout>(R.id.recommend_layout)
                    recommendLayout.visibility = View.GONE
                    recommendLayout.animation = AnimationUtil.slideOutToBottom()
                }
            }
            // The dim background, the panel itself and its cancel button all toggle the album
            // panel.
            R.id.view_collection_view,
            R.id.view_collection_layout,
            R.id.view_collection_cancel -> {
                toggleAlbumPanel()
            }
            R.id.browse_back -> {
                sendEvent("点击关闭")
                exit()
            }
            R.id.browse_articles_left,
            R.id.browse_articles_right -> {
                sendEvent("点击按此看文")
                if (!this::detailBeanMiddle.isInitialized) return
                if (!TextUtils.isEmpty(detailBeanMiddle.data.article_url)) {
                    val intent = Intent()
                    intent.setClass(this, WebNewActivity::class.java)
                    intent.putExtra("jump_url", detailBeanMiddle.data.article_url)
                    startActivity(intent)
                }
            }
            R.id.browse_share,
            R.id.detail_share_cancel -> {
                // Before the detail loads, imageViews is empty, so position 0 >= size 0 returns
                // here; the same guard protects the other branches that index imageViews.
                if (curViewpagerPostion >= imageViews.size) return
                // 关闭
                if (null != findViewById<View>(R.id.detail_share_layout) && findViewById<LinearLayout>(R.id.detail_share_layout).visibility == View.VISIBLE) {
                    sendEvent("分享取消")
                    if (null != findViewById<View>(R.id.detail_share_layout)) {
                        findViewById<LinearLayout>(R.id.detail_share_layout).visibility = View.GONE
                    }
                    if (null != findViewById<View>(R.id.detail_share_layout)) {
                        findViewById<View>(R.id.detail_share_layout).animation = AnimationUtil.slideOutToBottom()
                    }
                } else {
                    sendEvent("分享图片_" + imageViews[curViewpagerPostion].img_id)

                    // 打开
                    if (null != findViewById<View>(R.id.detail_share_layout)) {
                        findViewById<LinearLayout>(R.id.detail_share_layout).visibility = View.VISIBLE
                    }
                    if (null != findViewById<View>(R.id.detail_share_layout)) {
                        findViewById<View>(R.id.detail_share_layout).animation = AnimationUtil.slideInFromBottom()
                    }
                }
            }
            R.id.browse_collection_oparetion -> {
                if (curViewpagerPostion >= imageViews.size) return
                // This event name uses the image's id field, whereas the other events use img_id.
                sendEvent("收藏图片_" + imageViews[curViewpagerPostion].id)
                StatisticalUtls.logEvent(context, "C_收藏点击", "")
                // 判断登录
                if (UserInfo.getInstance().user == null) { // 没有登录就跳转到登录页面
                    val intent = Intent()
                    intent.setClass(this.context, LoginSelectActivity::class.java)
                    startActivity(intent)
                    return
                }
                when {
                    // The saved state is taken from the label text set in onPageSelected,
                    // showDetail, onCollectSuccess and onCancelCollectSuccess.
                    findViewById<TextView>(R.id.browse_collection_oparetion)?.text.toString() == "已收藏" -> {
                        logic.cancelCollect(imageViews[curViewpagerPostion].img_id)
                        sendEvent("已收藏点击")
                    }
                    else -> saveToAlbum()
                }
            }
            R.id.browse_down -> {
                if (curViewpagerPostion >= imageViews.size) return
                // 下载图片
                // 判断是否有写入权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    sendEvent("下载图片_" + imageViews[curViewpagerPostion].img_id)
                    // The file name joins alt, img_id and position with underscores: alt "x",
                    // img_id "12" at position 3 gives "x_12_3".
                    logic.downloadImage(imageViews[curViewpagerPostion].img_url, imageViews[curViewpagerPostion].alt + "_" + imageViews[curViewpagerPostion].img_id + "_" + curViewpagerPostion)
                    reportAction("down")
                    // 下载
                    StatisticalUtls.logEvent(context, "C_下载点击", "")
                    CommOperationUtil.reportImage(context, "download", workId.toString(), imageViews[curViewpagerPostion].img_id)
                } else { // 申请权限
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
            }
            // Only opens the contact panel; the phone and message choices in it are handled by the
            // recommend_ branches.
            R.id.browse_consulting -> {
                StatisticalUtls.logEvent(context, "A_图库详情咨询点击", "A_图库详情咨询点击")
                // 咨询
                if (null != findViewById<View>(R.id.recommend_layout)) {
                    findViewById<LinearLayout>(R.id.recommend_layout).visibility = View.VISIBLE
                }
                if (null != findViewById<View>(R.id.recommend_layout)) {
                    findViewById<View>(R.id.recommend_layout).animation = AnimationUtil.slideInFromBottom()
                }

            }
            R.id.browse_more_layout -> {
                // 了解更多
                sendEvent("了解更多")
                StatisticalUtls.logEvent(context, "C_图库详情了解更多点击", "C_图库详情了解更多点击")
                // The events are sent before this guard, so they are logged even when no image is
                // loaded.
                if (curViewpagerPostion >= imageViews.size) return
                val image = imageViews[curViewpagerPostion]
                val detailMoreIntent = Intent(context, DetailMoreActivity::class.java)
                detailMoreIntent.putExtra("workId", workId)
                detailMoreIntent.putExtra("imageId", image.img_id)
                detailMoreIntent.putExtra("type", "workDetail")
                startActivity(detailMoreIntent)
                overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
            }
            else -> {
            }

        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        // Paired with startObserving in onResume.
        screenshotDetector.stopObserving()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Every permission result, including code 100 from the download button, goes to
        // CommOperationUtil together with the screenshot detector.
        CommOperationUtil.onRequestPermissionsResult(this, requestCode, grantResults, screenshotDetector)
    }

    override fun onResume() {
        super.onResume()
        // Sent on every return to the foreground, paired with the exit event sent in onStop.
        sendEvent("进入作品_" + workId)
        MobclickAgent.onResume(context)
        FirebaseAnalytics.getInstance(context).setCurrentScreen(this, "WorkDetailActivity", "图库详情")
        screenshotDetector.startObserving()
    }


    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The bean is stored only after showDetail has set it; the keys match the ones
        // loadArguments reads back.
        if (this::detailBeanMiddle.isInitialized) savedInstanceState.putSerializable("detailBeanMiddle", detailBeanMiddle)
        savedInstanceState.putInt("curViewpagerPostion", curViewpagerPostion)
        savedInstanceState.putString("work_id", workId)
        savedInstanceState.putString("fromType", fromType)
    }

    override fun onStop() {
        super.onStop()
        sendEvent("退出作品_" + workId)
    }

    /*---------------------------------------
            ================= CallBack =================
            ***********************************************/

    override fun onScreenshotTaken() {
        // Screenshots are recorded with the "down" channel, the same as downloads.
        if (curViewpagerPostion >= imageViews.size) return
        // The guard keeps the lookup in range when a screenshot is taken before any image has
        // loaded.
        sendEvent("截屏图片_" + imageViews[curViewpagerPostion].img_id)
        reportAction("down")
        StatisticalUtls.logEvent(context, "C_截屏", "")
        // Runs after the screenshot has been logged and reported, and then offers to save the
        // image.
        shotOption()
    }

    private fun shotOption() {
        // Wrapped in runOnUiThread because it builds dialogs and reads views, which Android only
        // allows on the main thread.
        runOnUiThread {
            // 判断是否登录
            if (UserInfo.getInstance().user == null) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("保存圖片最好的方式是註冊帳號,Save到創意集，永久保存.")
                builder.setPositiveButton("去註冊") { _, _ ->
                    StatisticalUtls.logEvent(context, "C_截屏注册点击", "")
                    val intent = Intent()
                    intent.setClass(context, LoginSelectActivity::class.java)
                    startActivity(intent)
                }
                builder.setNegativeButton("取消", ScreenshotOptionCancelListener)
                builder.show()
            } else {
                // A logged-in user is offered saveToAlbum only when the current image is not
                // already saved, judged by the label text.
                if (findViewById<TextView>(R.id.browse_collection_oparetion)?.text.toString() != "已收藏") {
                    saveToAlbum()
                }
            }
        }
    }

    /**
     * Reports a "collect" action for the current page; it reads detailBeanMiddle and imageViews
     * without checks, so it needs a loaded detail.
     */
    override fun onLoadComplete() {
        CommOperationUtil.reportImage(context, "collect",
                detailBeanMiddle.data.id.toString(),
                imageViews[curViewpagerPostion].img_id)
    }
}

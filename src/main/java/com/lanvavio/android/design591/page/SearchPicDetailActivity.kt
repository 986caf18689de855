/*
 * Shows a swipeable, full-screen pager of search-result images and lets the user collect, share,
 * download or ask about the image at curPosition. On creation it takes the keyword from the intent
 * or the saved bundle, and the loaded list, page and position from the "search" entry in
 * HomeDataUtils. Swiping updates the title, the save label and the article links, records the
 * view, and asks logic for the next page near the end of the list. The back button, the back key
 * and the close button all go through closeWithResult, which posts the list, page and position on
 * RxBus code 22 and finishes. Collecting depends on the cached album list in AlBumUtils and on the
 * user being logged in.
 */
package com.lanvavio.android.design591.page

import android.Manifest.permission
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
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
import com.lanvavio.android.design591.adapter.SearchImageDetailAdapter
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.CommOperationUtil
import com.lanvavio.android.design591.comm.CommentUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.ScreenshotDetector
import com.lanvavio.android.design591.comm.ShareUtils
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.UserInfo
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
import com.bradatro.utils.T
import com.bradatro.weidgt.HackyViewPager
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
 * Base-class callbacks such as showImages, showLastMessage and onCollectSuccess update this
 * screen, and ScreenshotDetector calls onScreenshotTaken while it is observing, which happens
 * between onResume and onPause.
 */
class SearchPicDetailActivity : DetailViewActivity(),View.OnClickListener,
    ScreenshotDetector.ScreenShotCallBackLinener {
    /**
     * Reports a "collect" action for the image at curPosition whenever this callback fires; it
     * reads the list with no bounds check.
     */
    override fun onLoadComplete() {
        val imageDetailBean:ImageDetailBean=imageViews[curPosition]
        CommOperationUtil.reportImage(activity,"collect",imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
    }

    private var viewPager:HackyViewPager?=null
    private lateinit var searchImageAdapter:SearchImageDetailAdapter
    /**
     * Refers to this activity, so the anonymous listeners and adapters below can pass it as a
     * Context without qualifying this.
     */
    private val activity=this
    /**
     * Holds every loaded search result in pager order. The same list object is given to
     * SearchImageDetailAdapter, and later pages are appended to it in showImages.
     */
    private var imageViews= ArrayList<ImageDetailBean>()
    private val shareBeans=ArrayList<ShareBean>()
    private lateinit var shareAdapter:CommonAdapter<ShareBean>
    private val albumBeans=ArrayList<SimpleAlbum.DataBean.ListBean>()
    private lateinit var albumAdapter:CommonAdapter<SimpleAlbum.DataBean.ListBean>
    /**
     * Index into imageViews of the image shown now. Nearly every handler reads
     * imageViews[curPosition], so it has to stay within the list.
     */
    private var curPosition=0
    /**
     * Page counter for the search. It is sent with logic.searchImages and put into the copied
     * link, and it goes up by one only when showImages appends results.
     */
    private var page=0
    private lateinit var shareDialog:ShareDialog
    private lateinit var screenshotDetector: ScreenshotDetector
    /**
     * Search keyword used when loading more pages; it is read from the intent on a fresh start and
     * from the saved bundle after recreation.
     */
    private var keyWord:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browse_detail_main)
        StatusBarCompat.translucentStatusBar(this, true)
        // The order matters: readArguments fills imageViews and shareBeans before initView builds
        // the adapters on them, and initView sets the lateinit searchImageAdapter before initData
        // calls showImages, which uses it.
        readArguments(savedInstanceState)
        initComponents()
        initView()
        initData()
    }


    private fun readArguments(savedInstanceState: Bundle?){
        // The bundle supplies only the keyword here. The position and page always come from
        // HomeDataUtils, even though onSaveInstanceState also writes them.
        keyWord=if(savedInstanceState==null) intent.getStringExtra("keyWord") else savedInstanceState.getString("keyWord")
        // The list screen leaves a HomeData under the key "search". If it is missing, imageViews
        // stays empty, curPosition and page stay 0, and initData shows nothing.
        val homeData:HomeData?=HomeDataUtils.getInstance().hashMap["search"]
        if(homeData!=null){
            page=homeData.page
            curPosition=homeData.cur
            val temp=homeData.searchData
            if(temp!=null){
                imageViews.clear()
                imageViews.addAll(temp)
            }
        }
        // Builds the three share entries before initView hands shareBeans to the share grid
        // adapter.
        initShareItems()

    }

    private fun initComponents(){
        // The detector reports screenshots to onScreenshotTaken; observing starts and stops in
        // onResume and onPause.
        screenshotDetector= ScreenshotDetector(this)
        screenshotDetector.setCallback(this)
        initFacebookShare()
    }

    private fun initView(){
        val browseBottomLayout:RelativeLayout=findViewById(R.id.browse_bottom_layout)
        browseBottomLayout.tag=0
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.layoutManager=GridLayoutManager(activity,3)
        shareAdapter=object:CommonAdapter<ShareBean>(activity,R.layout.share_item,shareBeans){
            override fun convert(holder: ViewHolder, t: ShareBean, position: Int) {
                holder.itemView.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        handleShare(t)
                    }

                })
                val params=holder.itemView.layoutParams
                // Fits three cells across the screen after 40dp of margin. For example, on a 1080
                // px wide screen at density 3, (1080 - 120) / 3 gives 320 px per cell.
                params.width=(ScreenUtils.getScreenWidth()-SizeUtils.dp2px(40f))/3
                holder.itemView.layoutParams=params
                holder.setImageResource(R.id.share_item_image,t.image)
                // Only the entry named "Line" gets a background behind its icon; every other entry
                // has its background resource cleared to 0.
                holder.setBackgroundRes(R.id.share_item_image,if(t.name=="Line") R.drawable.share_icon_bg else 0)
                holder.setText(R.id.share_item_text,t.name)
            }

        }
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds a fixed 100 px gap below every share cell, including those in the last row.
                outRect.bottom=100
            }

        })
        findViewById<RecyclerView>(R.id.detail_share_recycler)?.adapter=shareAdapter
        viewPager=findViewById(R.id.browse_detail_viewpager)
        // The adapter pages through the same imageViews list, so appending to that list and
        // calling notifyDataSetChanged is enough to grow the pager.
        searchImageAdapter= SearchImageDetailAdapter(supportFragmentManager,imageViews)
        viewPager?.adapter=searchImageAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                curPosition=position
                // Runs for every user swipe and also for setCurrentItem calls from showImages when
                // the index changes. That is why initData only sends the view event itself for
                // position 0.
                val imageDetailBean:ImageDetailBean=imageViews[curPosition]
                sendEvent("查看图片_"+imageDetailBean.img_id)
                // The title is one-based, so index 2 in a list of 10 images shows "3/10".
                findViewById<TextView>(R.id.browse_title).text=(curPosition+1).toString()+"/"+imageViews.size
                val isAlbum:Int=imageDetailBean.is_album
                // The button label doubles as the collected state: onClick and requireLoginForSave
                // compare it with "已收藏" to decide between cancelling and choosing an album.
                findViewById<TextView>(R.id.browse_collection_oparetion)?.text=if(isAlbum==0) "+ Save" else "已收藏"
                // Both article links are shown or hidden together, driven only by
                // article_info.is_relate_article being non-zero.
                val visible=if(imageDetailBean.article_info.is_relate_article==0) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.browse_articles_left)?.visibility=visible
                findViewById<TextView>(R.id.browse_articles_right)?.visibility=visible
                logic.recordImageView(imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
                StatisticalUtls.logEvent(activity,"C_左右滑动切换图片","")
                // Load the next search page when nearing the end of the list
                if(position>=imageViews.size-2){
                    // With 20 loaded images, selecting index 18 or 19 requests more results for
                    // the current page value. Page advances only when showImages appends, so every
                    // selection in that range before a response arrives sends the same page.
                    logic.searchImages(keyWord,page)
                }
            }
        })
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

    private fun initData(){
        if(imageViews.size>0){
            // Passes isAdd=false, so nothing is appended and page is unchanged; this only syncs
            // the views and jumps the pager to curPosition.
            showImages(imageViews,false)
            // A non-zero curPosition makes setCurrentItem fire onPageSelected, which already sends
            // this event for the shown image; only position 0 needs it here.
            if(curPosition==0) sendEvent("查看图片_"+imageViews[0].img_id)
        }
    }

    private fun initFacebookShare(){
        // The Facebook callbacks are registered with empty bodies, so a share result has no effect
        // on this screen. The actual Facebook share in handleShare goes through
        // ShareUtils.shareToFacebook.
        shareDialog = ShareDialog(this)
        val callbackManager = CallbackManager.Factory.create()
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {

            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
            }
        })
    }

    private fun initShareItems(){
        shareBeans.clear()
        // The type values 1, 3 and 4 are the cases that handleShare switches on: copy link, Line
        // and Facebook. The list order only sets grid position.
        var shareBean= ShareBean()
        shareBean.image=R.drawable.svg_share_link
        shareBean.name="複製鏈接"
        shareBean.type=1
        shareBeans.add(shareBean)
        shareBean= ShareBean()
        shareBean.image=R.drawable.svg_share_line
        shareBean.name="Line"
        shareBean.type=3
        shareBeans.add(shareBean)
        shareBean= ShareBean()
        shareBean.image=R.drawable.svg_share_fb
        shareBean.name="Facebook"
        shareBean.type=4
        shareBeans.add(shareBean)
    }

    /**
     * Opens the consulting form for one company and image, passing the values in a bundle tagged
     * with type "picDetail", and slides it in with the anim_up transition.
     */
    private fun openConsulting(companyId:String,workImageUrl:String,workId:String,imgId:String){
        val intent= Intent()
        intent.setClass(activity,ConsultingActivity::class.java)
        val bundle=Bundle()
        bundle.putString("type","picDetail")
        bundle.putString("companyId",companyId)
        bundle.putString("workImageUrl",workImageUrl)
        bundle.putString("workId",workId)
        bundle.putString("imgId",imgId)
        intent.putExtras(bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_up,R.anim.anim_up)
    }

    /**
     * If a previous message row exists, shows it in a dialog and offers to resend or clear it;
     * otherwise goes straight to the consulting form. The image is the one at curPosition when
     * this call runs.
     */
    override fun showLastMessage(lastMsg: LastMsgBean?) {
        val imageDetailBean:ImageDetailBean=imageViews[curPosition]
        if(lastMsg?.data?.row!=null){
            val dialogBuilder=AlertDialog.Builder(activity)
            val dialogView= LayoutInflater.from(activity).inflate(R.layout.dialog_consulting_main,null)
            dialogBuilder.setView(dialogView)
            dialogView.findViewById<TextView>(R.id.dialog_consulting_title).text="向"+imageDetailBean.company_info.company_simple_name+"諮詢"
            dialogView.findViewById<TextView>(R.id.dialog_consulting_nickname).text=lastMsg.data?.row?.sender_name
            dialogView.findViewById<TextView>(R.id.dialog_consulting_phone).text=lastMsg.data.row.sender_contact
            dialogView.findViewById<TextView>(R.id.dialog_consulting_city).text=lastMsg.data.row.region_cn
            dialogView.findViewById<TextView>(R.id.dialog_consulting_note).text=lastMsg.data.row.content
            // Clearing deletes the old message on the server first; only a status of 200 in
            // clearConsultingRequest then opens an empty consulting form.
            dialogBuilder.setNegativeButton("清除重填",object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    clearConsultingRequest(lastMsg.data.row.message_id)
                }
            })
            dialogBuilder.setPositiveButton("送出",object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Resends the stored lastMsg for the same company, work and image through
                    // logic.sendConsulting, without opening the form.
                    logic.sendConsulting(lastMsg, imageDetailBean.company_info.id.toString(),imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
                }
            })
            dialogBuilder.show()
        }else{
            openConsulting(imageDetailBean.company_info.id.toString(),imageDetailBean.img_url,imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
        }
    }

    private fun clearConsultingRequest(messageId:Int?){
        val imageDetailBean:ImageDetailBean=imageViews[curPosition]
        // The loading indicator is shown before the null check, so the null branch must hide it
        // again before returning.
        showLoading()
        if(messageId==null){
            T.showShort(activity,"加載信息失敗")
            hideLoading()
            return
        }
        val url=Config.authorizationMessagePath
        val params=HashMap<String,String>()
        params.put("option","cancel")
        params.put("message_id",messageId.toString())
        // Cancels the stored message with option=cancel. Every response and error path calls
        // hideLoading before doing anything else.
        HttpUtils.postWithParams(activity,url,params,object : HttpCallback() {
            override fun onResponse(response: String, state: Int) {
                hideLoading()
                val messageAuthBean=GsonUtils.buildGson().fromJson(response,MessageAuthBean::class.java)
                if(messageAuthBean.status==200){
                    T.showShort(activity,"清除成功")
                    StatisticalUtls.logEvent(activity,"A_公司咨询清除重填成功","A_公司咨询清除重填成功")
                    // Uses the image captured when clearConsultingRequest started, not the one at
                    // curPosition when the response arrives.
                    openConsulting(imageDetailBean.company_info.id.toString(),imageDetailBean.img_url,imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
                }else{
                    T.showShort(activity,messageAuthBean.info)
                }
            }

            override fun onError(call: Call, exception: Exception, state: Int) {
                hideLoading()
                T.showShort(activity,"加載失敗")
            }

        })
    }

    /**
     * Called with isAdd=true when a new page of results arrives and with false from initData. In
     * both cases it refreshes the bar views for curPosition and keeps the pager on that index.
     */
    override fun showImages(imageDetailBeans: ArrayList<ImageDetailBean>?,isAdd:Boolean) {
        if (isAdd) {
            // imageDetailBeans must be non-null when isAdd is true; each append moves page forward
            // by one.
            imageViews.addAll(imageDetailBeans!!)
            page++
        }
        val imageDetailBean:ImageDetailBean=imageViews[curPosition]
        if (imageDetailBean.company_info.is_open == 1) {
            findViewById<LinearLayout>(R.id.browse_consulting).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.browse_consulting).visibility = View.GONE
        }
        val workId=imageDetailBean.work_id.toString()
        val imgId = imageDetailBean.img_id.toString()
        logic.recordImageView(workId,imgId)

        if(imageDetailBean.article_info.is_relate_article==0){
            findViewById<TextView>(R.id.browse_articles_left)?.visibility=View.GONE
            findViewById<TextView>(R.id.browse_articles_right)?.visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.browse_articles_left)?.visibility=View.VISIBLE
            findViewById<TextView>(R.id.browse_articles_right)?.visibility=View.VISIBLE
        }
        // The adapter's keyword is set to the current image's work_id, not to the search keyword.
        searchImageAdapter.keyword=imageDetailBean.work_id.toString()
        searchImageAdapter?.notifyDataSetChanged()
        // Jumps without animation. If curPosition differs from the pager's current item, this also
        // fires onPageSelected with the same index.
        viewPager?.setCurrentItem(curPosition,false)
        findViewById<TextView>(R.id.browse_title).text=(curPosition+1).toString()+"/"+imageViews.size
        val isAlbum=imageViews[curPosition].is_album
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text=if(isAlbum==0) "+ Save" else "已收藏"
    }

    /**
     * Used here to report a share or download for the current image. channel is, for example,
     * "line", "fb" or "down".
     */
    override fun reportAction(channel: String?) {
        // Sends the channel together with the work and image ids of the image at curPosition.
        val imageDetailBean:ImageDetailBean=imageViews[curPosition]
        ShareUtils.reportAction(activity,imageDetailBean.work_id.toString(),channel,imageDetailBean.img_id.toString())
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The back key never reaches the default handling. Non-down actions are swallowed, and a
        // down either closes an open album panel or closes the screen with its state.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action != KeyEvent.ACTION_DOWN) return true
            val layout=findViewById<RelativeLayout>(R.id.view_collection_layout)
            if(layout!=null && layout.visibility==View.VISIBLE){
                toggleAlbumPanel()
                // Returns false after closing the album panel, even though the key was handled
                // here.
                return false
            }else{
                closeWithResult()
                return true
            }

        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Handles a tap on a share cell for the image at curPosition, keyed by the type values set in
     * initShareItems.
     */
    private fun handleShare(shareBean:ShareBean){
        val imageDetailBean=imageViews[curPosition]
        StatisticalUtls.logEvent(activity,"C_分享","")
        when(shareBean.type){
            1->{
                sendEvent("复制链接")
                val cm: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text embeds the image's work_id and the current page as query values.
                val url="我在範例平台發現一個好作品 https://m.works.example/works/"+imageDetailBean.work_id+"?page="+page+"&from=android"
                val mClipData=ClipData.newPlainText("Label",url)
                cm.primaryClip=mClipData
                Toast.makeText(this,"複製成功，可以發給朋友們了。",Toast.LENGTH_LONG).show()
            }
            3->{
                CommentUtils.checkEvaluate(activity,"share")
                sendEvent("line")
                CommOperationUtil.reportImage(activity,"share",imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
                val imageUrl=imageDetailBean.img_url
                ShareUtils.shareToLine(activity,imageUrl)
                reportAction("line")
            }
            4->{
                // Nothing happens at all, including event logging and reporting, if the Facebook
                // dialog cannot show link content.
                if(ShareDialog.canShow(ShareLinkContent::class.java)){
                    CommentUtils.checkEvaluate(activity,"share")
                    sendEvent("FB")
                    CommOperationUtil.reportImage(activity,"share",imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
                    val imageUrl=imageDetailBean.img_url
                    ShareUtils.shareToFacebook(activity,"",imageUrl)
                    reportAction("fb")
                }

            }
        }
    }


    /**
     * Packages the full list, page and position as a "search" HomeData, so the list screen can
     * restore the same state that readArguments loaded.
     */
    private fun closeWithResult(){
        val imageDetailHomeData=HomeData()
        imageDetailHomeData.type="search"
        imageDetailHomeData.page=page
        imageDetailHomeData.cur=curPosition
        imageDetailHomeData.searchData=imageViews
        // Hand the current position and loaded list back to the list screen
        RxBus.getInstance().post(22,imageDetailHomeData)
        finish()
    }

    override fun onClick(v: View) {
        // Ignores clicks that arrive while the activity is already finishing.
        if(isFinishing) return
        when(v.id){
            R.id.browse_share,R.id.detail_share_cancel->{
                // Share toggling needs at least one image, because opening the panel logs the
                // current img_id.
                if(imageViews.size==0) return
                val shareLayout=findViewById<LinearLayout>(R.id.detail_share_layout)
                if(shareLayout!=null){
                    if(shareLayout.visibility==View.VISIBLE){
                        sendEvent("分享取消")
                        findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility=View.GONE
                        findViewById<LinearLayout>(R.id.detail_share_layout)?.animation=AnimationUtil.slideOutToBottom()
                        return
                    }
                }
                // Reached only when the panel is not visible, so a single button both opens and
                // closes the share panel.
                sendEvent("分享图片_"+imageViews[curPosition].img_id)
                findViewById<LinearLayout>(R.id.detail_share_layout)?.visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.detail_share_layout)?.animation=AnimationUtil.slideInFromBottom()
            }
            R.id.browse_articles_left,R.id.browse_articles_right->{
                sendEvent("点击按此看文")
                val imageDetailBean=imageViews[curPosition]
                // The article screen opens only when article_url is non-empty; the click event is
                // sent in either case.
                if(!TextUtils.isEmpty(imageDetailBean.article_info.article_url)){
                    val intent=Intent()
                    intent.setClass(activity,WebNewActivity::class.java)
                    intent.putExtra("jump_url",imageDetailBean.article_info.article_url)
                    startActivity(intent)
                }
            }
            R.id.browse_back->{
                sendEvent("点击关闭")
                closeWithResult()
            }
            R.id.browse_collection_oparetion->{
                if(imageViews.size==0) return
                sendEvent("收藏图片_"+imageViews[curPosition].img_id)
                StatisticalUtls.logEvent(activity,"C_收藏点击","")
                // Users who are not logged in are sent to login instead of collecting; nothing is
                // retried after they return.
                if(UserInfo.getInstance().user==null){
                    val intent=Intent()
                    intent.setClass(activity,LoginSelectActivity::class.java)
                    startActivity(intent)
                }else{
                    // The visible label decides the action: "已收藏" cancels the collection, and any
                    // other text starts album selection.
                    if(findViewById<TextView>(R.id.browse_collection_oparetion)?.text.toString()=="已收藏"){
                        logic.cancelCollect(imageViews[curPosition].img_id.toString())
                        sendEvent("已收藏点击")
                    }else{
                        chooseAlbum()
                    }
                }
            }
            R.id.browse_more_layout->{
                sendEvent("了解更多")
                StatisticalUtls.logEvent(activity,"C_图库详情了解更多点击","C_图库详情了解更多点击")
                val imageDetailBean=imageViews[curPosition]
                val intent=Intent(activity,DetailMoreActivity::class.java)
                intent.putExtra("workId",imageDetailBean.work_id.toString())
                intent.putExtra("imageId",imageDetailBean.img_id.toString())
                intent.putExtra("type","picDetail")
                startActivity(intent)
                overridePendingTransition(R.anim.anim_up,R.anim.anim_up)
            }
            R.id.browse_down->{
                if(imageViews.size==0) return
                // Downloading needs write storage permission. Without it, a request is made with
                // code 100 and the download is not resumed here.
                if(ContextCompat.checkSelfPermission(activity,permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                    val imageDetailBean=imageViews[curPosition]
                    sendEvent("下载图片_"+imageDetailBean.img_id)
                    StatisticalUtls.logEvent(activity,"C_下载点击","")
                    val imageUrl=imageDetailBean.img_url
                    // The saved name joins company short name, image id and pager index, for
                    // example name "Abc", id 123 and index 4 give "Abc_123_4".
                    val extName=imageDetailBean.company_info.company_simple_name+"_"+imageDetailBean.img_id+"_"+curPosition
                    logic.downloadImage(imageUrl,extName)
                    reportAction("down")
                    CommOperationUtil.reportImage(activity,"download",imageDetailBean.work_id.toString(),imageDetailBean.img_id.toString())
                }else{
                    // The permission result is handed on in onRequestPermissionsResult together
                    // with the screenshot detector.
                    ActivityCompat.requestPermissions(activity,arrayOf(permission.WRITE_EXTERNAL_STORAGE),100)
                }

            }
            R.id.view_collection_layout->{
                toggleAlbumPanel()
            }
            R.id.view_collection_cancel,R.id.view_collection_view->{
                toggleAlbumPanel()
            }
            R.id.browse_consulting->{
                StatisticalUtls.logEvent(activity,"A_图库详情咨询点击","A_图库详情咨询点击")
                // Opens the bottom panel offering phone, message or cancel; each of those three
                // choices hides it again.
                findViewById<LinearLayout>(R.id.recommend_layout).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.recommend_layout).animation=AnimationUtil.slideInFromBottom()
            }
            R.id.recommend_phone->{
                val imageDetailBean = imageViews[curPosition]
                CallUtils.call(activity,imageDetailBean.company_info.tel)
                findViewById<LinearLayout>(R.id.recommend_layout).visibility=View.GONE
                findViewById<LinearLayout>(R.id.recommend_layout).animation=AnimationUtil.slideOutToBottom()
            }
            R.id.recommend_sms->{
                logic.loadLastMessage()
                findViewById<LinearLayout>(R.id.recommend_layout).visibility=View.GONE
                findViewById<LinearLayout>(R.id.recommend_layout).animation=AnimationUtil.slideOutToBottom()
            }
            R.id.recommend_cancel->{
                findViewById<LinearLayout>(R.id.recommend_layout).visibility=View.GONE
                findViewById<LinearLayout>(R.id.recommend_layout).animation=AnimationUtil.slideOutToBottom()
            }
        }
    }


    override fun onCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text="已收藏"
        // Marks every loaded entry with the matching img_id, so duplicates of the same image all
        // show as collected.
        imageViews.filter { it.img_id.toString()==imgId }.forEach {
            it.is_album=1
        }
        searchImageAdapter.notifyDataSetChanged()
        // With more than one album, collecting went through the album panel from chooseAlbum, so
        // toggling here closes that panel; with zero or one album no panel was opened.
        if(AlBumUtils.getInstance().album.data.list.size>1){
            toggleAlbumPanel()
        }
    }

    override fun onCancelCollectSuccess(imgId: String?) {
        findViewById<TextView>(R.id.browse_collection_oparetion)?.text="+ Save"
        // Clears the collected flag on every loaded entry with the matching img_id and refreshes
        // the pages.
        imageViews.filter { it.img_id.toString()==imgId }.forEach {
            it.is_album=0
        }
        searchImageAdapter.notifyDataSetChanged()
    }


    /**
     * A screenshot counts as a "down" action for the current image and then pushes the user to log
     * in or save it to an album.
     */
    override fun onScreenshotTaken() {
        StatisticalUtls.logEvent(activity,"C_截屏","")
        val imageDetailBean=imageViews[curPosition]
        sendEvent("截屏图片_"+imageDetailBean.img_id)
        reportAction("down")
        requireLoginForSave()
    }

    /**
     * Opens the album panel when it is hidden and closes it otherwise. On opening, the list and
     * adapter are rebuilt from the cached albums in AlBumUtils.
     */
    private fun toggleAlbumPanel(){
        val layout=findViewById<RelativeLayout>(R.id.view_collection_layout)
        if(layout!=null && layout.visibility==View.GONE){
            albumBeans.clear()
            // Copies the cached albums, then puts a pseudo-entry for creating a new album at index
            // 0.
            albumBeans.addAll(AlBumUtils.getInstance().album.data.list)
            val albumbean=SimpleAlbum.DataBean.ListBean()
            albumbean.name="保存到新的創意集"
            albumBeans.add(0,albumbean)
            // The height is capped only when there are more than four rows: three albums give four
            // rows and keep their natural height, while four albums give five rows and the list is
            // fixed at 600 px.
            if(albumBeans.size>4){
                val params=findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams
                params.height=600
                findViewById<RecyclerView>(R.id.view_collection_recycler).layoutParams=params
            }
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation=AnimationUtil.slideInFromBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility=View.VISIBLE
            findViewById<RecyclerView>(R.id.view_collection_recycler).layoutManager=LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
            albumAdapter=object:CommonAdapter<SimpleAlbum.DataBean.ListBean>(activity,R.layout.browse_detail_album_item,albumBeans){
                override fun convert(holder: ViewHolder?, flag: SimpleAlbum.DataBean.ListBean?, position: Int) {
                    holder?.setText(R.id.browse_detail_album_item_title,flag?.name)
                    holder?.itemView?.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            val imageDetailBean=imageViews[curPosition]
                            // Rows are told apart by name, so a real album that happens to be
                            // named "保存到新的創意集" would also open the create dialog.
                            when(flag?.name){
                                "保存到新的創意集"->{
                                    sendEvent("添加新的创意集")
                                    val dialogView=LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main,null)
                                    val editText=dialogView.findViewById<EditText>(R.id.dialog_edit)

                                    val dialogBuilder=AlertDialog.Builder(activity)
                                    dialogBuilder.setView(dialogView)
                                    dialogBuilder.setTitle("創建創意集")
                                    dialogBuilder.setPositiveButton("發送",object:DialogInterface.OnClickListener{
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            val name=editText.text.toString().trim()
                                            // The album is created and the image added only when
                                            // logic.checkAlbumName accepts the trimmed name;
                                            // otherwise the dialog just closes.
                                            if(logic.checkAlbumName(name)){
                                                logic.createAlbumAndAdd(name, imageDetailBean.img_id.toString(), imageDetailBean.work_id.toString())
                                            }
                                        }

                                    })
                                    dialogBuilder.setNegativeButton("取消",object:DialogInterface.OnClickListener{
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            sendEvent("取消新建创意集")
                                        }
                                    })
                                    dialogBuilder.show()

                                }
                                else->{
                                    sendEvent("选择创意集")
                                    // Adds the image to the album that was tapped, using that
                                    // album's id.
                                    logic.addImageToAlbum(flag?.id.toString(), imageDetailBean.img_id.toString(), imageDetailBean.work_id.toString())
                                }
                            }
                        }
                    })
                }
            }
            findViewById<RecyclerView>(R.id.view_collection_recycler).adapter=albumAdapter
        }else{
            // Closing logs a cancel event even when the panel closes after a successful collect
            // from onCollectSuccess.
            sendEvent("取消选择创意集")
            findViewById<LinearLayout>(R.id.view_collection_view)?.visibility=View.GONE
            findViewById<LinearLayout>(R.id.view_collection_view)?.animation=AnimationUtil.slideOutToBottom()
            findViewById<RelativeLayout>(R.id.view_collection_layout)?.visibility=View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves position, page and keyword; readArguments reads back only the keyword from this
        // bundle.
        outState.putInt("cur",curPosition)
        outState.putInt("page",page)
        outState.putString("keyWord",keyWord)
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(this,"ImageDetailActivity","图库详情")
        // Screenshots are only detected while the screen is in the foreground; onPause stops the
        // observer again.
        screenshotDetector.startObserving()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        screenshotDetector.stopObserving()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Passes both the download permission result and the screenshot detector to
        // CommOperationUtil, without calling the super implementation.
        CommOperationUtil.onRequestPermissionsResult(activity,requestCode,grantResults,screenshotDetector)
    }

    private fun requireLoginForSave(){
        // Runs on the UI thread whatever thread invokes it, because it shows dialogs and reads a
        // view's text.
        runOnUiThread(object:Runnable{
            override fun run() {
                if(UserInfo.getInstance().user==null){
                    val builder=AlertDialog.Builder(activity)
                    builder.setMessage("保存圖片最好的方式是註冊帳號,Save到創意集，永久保存.")
                    builder.setPositiveButton("去註冊",object:DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            StatisticalUtls.logEvent(activity,"C_截屏注册点击","")
                            val intent= Intent()
                            intent.setClass(activity,LoginSelectActivity::class.java)
                            startActivity(intent)
                        }
                    })
                    builder.setNegativeButton("取消",object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                        }
                    })
                    builder.show()
                }else{
                    // A logged-in user is offered album selection only when the current image is
                    // not already marked "已收藏".
                    if(findViewById<TextView>(R.id.browse_collection_oparetion)?.text.toString()!="已收藏"){
                        chooseAlbum()
                    }
                }
            }

        })
    }


    /**
     * Picks how to collect the current image based on the number of cached albums, loading the
     * list first if it is not cached yet.
     */
    private fun chooseAlbum(){
        if(AlBumUtils.getInstance().album?.data?.list==null){
            showLoading()
            AlBumUtils.getInstance().loadAlbumWithCallback(activity,object: AlBumUtils.AlBumBack {
                override fun onAlbumLoaded() {
                    // Retries once the album list has loaded. If it is still null, this starts
                    // another load, which ends only when a list is available.
                    chooseAlbum()
                    hideLoading()
                }

            })
            return
        }
        val imageDetailBean=imageViews[curPosition]
        // With 0 albums the user must create one, with 1 album the image goes straight into it,
        // and with more than one the panel lets the user pick.
        when(AlBumUtils.getInstance().album.data.list.size){
            0->{
                val dialogView=LayoutInflater.from(activity).inflate(R.layout.browse_detail_album_dialog_main,null)
                val editText=dialogView.findViewById<EditText>(R.id.dialog_edit)

                val dialogBuilder=AlertDialog.Builder(activity)
                dialogBuilder.setView(dialogView)
                dialogBuilder.setTitle("創建創意集")
                dialogBuilder.setPositiveButton("發送",object:DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val name=editText.text.toString().trim()
                        if(logic.checkAlbumName(name)){
                            logic.createAlbumAndAdd(name, imageDetailBean.img_id.toString(), imageDetailBean.work_id.toString())
                        }
                    }

                })
                dialogBuilder.setNegativeButton("取消",object:DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        sendEvent("取消新建创意集")
                    }
                })
                dialogBuilder.show()
            }
            1->{
                val albumBean= AlBumUtils.getInstance().album.data.list[0]
                logic.addImageToAlbum(albumBean?.id.toString(), imageDetailBean.img_id.toString(), imageDetailBean.work_id.toString())
            }
            else->{
                toggleAlbumPanel()
            }
        }
    }

}

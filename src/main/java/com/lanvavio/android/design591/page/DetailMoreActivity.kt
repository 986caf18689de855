/*
 * Shows the extra detail of one work: company info, a tag line, a grid of thumbnails and a comment
 * count, with actions to call, message, open the company or open the comments. onCreate reads
 * workId, imageId and type from the intent in initViews, then loadDetail posts work_id, stores the
 * parsed DetailBean and, on status 200, has bindDetail fill the views and fold the thumbnails. The
 * grid adapter reads visibleThumbs, which collapseImages and expandImages rebuild in place from
 * allThumbs before notifying. Messaging runs fetchLastMessage, then showConsultDialog either shows
 * a dialog holding the last stored message or opens ConsultingActivity; the dialog buttons lead to
 * sendMessage or cancelMessage. The network callbacks reach this instance's private state and
 * methods through the companion object's functions.
 */
package com.lanvavio.android.design591.page

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.DetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.entry.MessageAuthBean
import com.lanvavio.android.design591.entry.SendMsgResultBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.utils.CallUtils
import com.bradatro.utils.T
import com.google.gson.internal.bind.GsonUtils
import com.ruffian.library.widget.RLinearLayout
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

class DetailMoreActivity : BaseActivity(), View.OnClickListener  {

    /**
     * Alias for the activity, used inside anonymous callback objects where this would mean the
     * object itself.
     */
    private val self:DetailMoreActivity = this
    /**
     * Parsed in bindDetail from the comments field of the image matching imageId; 0 gives the
     * plain "評論" label and opens the comments page with keyOpen true.
     */
    private var commentCount = 0
    /**
     * Null until loadDetail gets a response, and set back to null when its status is not 200; the
     * company, phone and send paths read it with !!.
     */
    private var detailBean:DetailBean? = null
    /**
     * Assigned in initViews, which onCreate runs before loadDetail, so it is set before bindDetail
     * calls collapseImages.
     */
    private lateinit var adapter:CommonAdapter<DetailBean.DataBean.ThumbImgsBean>

    /**
     * allThumbs holds every thumbnail from the last bind; visibleThumbs is the list object handed
     * to the adapter, so it is only cleared and refilled, never reassigned.
     */
    private var allThumbs = ArrayList<DetailBean.DataBean.ThumbImgsBean>()
    private var visibleThumbs = ArrayList<DetailBean.DataBean.ThumbImgsBean>()

    /**
     * workId, imageId and type come from the launching intent; workImageUrl is filled by
     * bindDetail from the imgs entry whose img_id equals imageId.
     */
    private var workId = ""
    private var imageId = ""
    private var workImageUrl = ""
    private var type = ""


    /**
     * Limits the grid to the first six thumbnails and shows the toggle row only when there are
     * more, e.g. 10 thumbs give 6 visible with the toggle shown, 4 thumbs give all 4 with it
     * hidden; the label and the unrotated icon mark the folded state.
     */
    private fun collapseImages():Unit {
        visibleThumbs.clear()
        if ( allThumbs.size > 6 ) {
            for (i in 0..5) {
                visibleThumbs.add( allThumbs[i] )
            }
            findViewById<LinearLayout>(R.id.detail_more_more)
                    .visibility = View.VISIBLE
        } else {
            visibleThumbs.addAll( allThumbs )
            findViewById<LinearLayout>(R.id.detail_more_more)
                    .visibility = View.GONE
        }
        findViewById<TextView>(R.id.detail_more_text)
                .text = "查看所有圖片"
        findViewById<ImageView>(R.id.detail_more_icon).rotation = 0f
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows every thumbnail and turns the icon upside down; the toggle row keeps its visibility,
     * which collapseImages set to visible when there were more than six.
     */
    private fun expandImages():Unit {
        visibleThumbs.clear()
        visibleThumbs.addAll( allThumbs )
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.detail_more_text)
                .text = "收起所有圖片"
        findViewById<ImageView>(R.id.detail_more_icon).rotation = 180f
    }

    /**
     * Posts regs=work_detail to fetch the user's last stored message; the loading dialog opened
     * here stays up until one of the callbacks hides it.
     */
    private fun fetchLastMessage():Unit {
        showLoadingDialog()
        val lastMessageUrl = Config.latestMsgPath
        val params = HashMap<String,String>()
        params["regs"] = "work_detail"
        HttpUtils.postWithParams(this,lastMessageUrl,params, object: HttpCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideLoadingDialog()
                T.showShort(self,"資料獲取失敗")
            }

            override fun onResponse(response: String?, id: Int) {
                val resultBean = GsonUtils.buildGson()
                        .fromJson(response, LastMsgBean::class.java)
                if (resultBean.status == 200) {
                    // Shows either the confirmation dialog or the consulting page. hideLoadingDialog
                    // runs after this call in both the 200 and the non-200 case.
                    showConsultDialogFor(self,resultBean)
                } else {
                    T.showShort(self, resultBean.info)
                }
                hideLoadingDialog()
            }
        })
    }

    /**
     * When this activity is the only one in its task, the main tab page is started first so
     * finishing does not leave the task empty.
     */
    private fun goBack():Unit {
        if (isTaskRoot) {
            val intent = Intent()
            intent.setClass(self, MainTabNewActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Fills the page from a loaded DetailBean; the bottom action bar is shown only when the
     * company's is_open equals 1.
     */
    private fun bindDetail(bean: DetailBean):Unit {
        // 公司未開放時不顯示底部
        findViewById<LinearLayout>(R.id.detail_more_bottom)
                .visibility = if (bean.data.company_info.is_open == 1) View.VISIBLE else View.GONE
        // 公司資訊
        GlideUtils.getInstance().loadImage(
                self,
                bean.data.company_info.logo_url,
                findViewById<ImageView>(R.id.detail_more_company_image),
                R.mipmap.defualt_1
        )
        findViewById<TextView>(R.id.detail_more_company_name)
                .text = bean.data.company_info.company_simple_name
        findViewById<TextView>(R.id.detail_more_address)
                .text = bean.data.company_info.address
        // 作品資訊
        findViewById<TextView>(R.id.detail_more_work_title)
                .text = bean.data.name

        // Builds the tag line by joining the non-empty parts with "/", e.g. style "A", empty size,
        // budget "B", kind "C" give "A/B/C"; with all four empty the text is empty.
        val sb = StringBuffer("")
        val styleCn = bean.data.style_cn
        if (!TextUtils.isEmpty(styleCn)) {
            sb.append(styleCn)
        }
        val sizeCn = bean.data.size_cn
        if (!TextUtils.isEmpty(sizeCn)) {
            if (sb.length > 0) sb.append("/")
            sb.append(sizeCn)
        }
        val budgetCn = bean.data.budget_cn
        if (!TextUtils.isEmpty(budgetCn)) {
            if (sb.length > 0) sb.append("/")
            sb.append(budgetCn)
        }
        val kindCn = bean.data.kind_cn
        if (!TextUtils.isEmpty(kindCn)) {
            if (sb.length > 0) sb.append("/")
            sb.append(kindCn)
        }
        findViewById<TextView>(R.id.detail_more_work_type)
                .text = sb

        // 小圖更新
        allThumbs.clear()
        // When thumb_imgs is null, allThumbs stays empty but collapseImages is not called, so the
        // grid, toggle, commentCount and workImageUrl keep whatever they held before.
        if (bean.data.thumb_imgs != null) {
            allThumbs.addAll(bean.data.thumb_imgs)
            collapseImages()

            // Every imgs entry with the matching id is applied in order, so the last match wins;
            // toInt throws NumberFormatException when comments is not a plain integer.
            bean.data.imgs
                    .filter { it.img_id== imageId }
                    .forEach {
                        if (!TextUtils.isEmpty(it.comments)) {
                            commentCount = it.comments.toInt()
                        }
                        workImageUrl = it.img_url
                    }

        }

        // 評論數
        findViewById<TextView>(R.id.detail_comments).text = if (commentCount > 0) "評論($commentCount)" else "評論"
    }

    /**
     * Picks the consulting path once the last message is known; without a loaded detail it just
     * hides the loading dialog and returns.
     */
    private fun showConsultDialog(bean: LastMsgBean?) {
        val currentDetalBean = detailBean
        if (currentDetalBean == null) {
            hideLoadingDialog()
            return
        }

        // A stored message row with is_auth equal to 1 is shown for confirmation in a dialog; any
        // other case, including a null bean or row, opens the consulting page instead.
        if (bean?.data?.row != null && bean.data.row.is_auth == 1) {
            // 直接打開詢問視窗
            val builder = AlertDialog.Builder(self)
            val view = LayoutInflater.from(self)
                    .inflate(R.layout.dialog_consulting_main, null)
            builder.setView(view)
            // titlebar
            view.findViewById<TextView>(R.id.dialog_consulting_title)
                    .setText(
                            "向" + currentDetalBean.data.company_info.company_simple_name + "諮詢"
                    )
            // The dialog fields are filled from the stored row so the user can check the sender,
            // contact, region and content before sending.
            view.findViewById<TextView>(R.id.dialog_consulting_nickname).text = bean.data.row.sender_name
            view.findViewById<TextView>(R.id.dialog_consulting_phone).text = bean.data.row.sender_contact
            view.findViewById<TextView>(R.id.dialog_consulting_city).text = bean.data.row.region_cn
            view.findViewById<TextView>(R.id.dialog_consulting_note).text = bean.data.row.content
            // negativeButton
            builder.setNegativeButton(
                    "清除重填",
                    object :DialogInterface.OnClickListener {
                        // Asks the server to cancel this stored message; on success cancelMessage
                        // opens the consulting page so a new message can be written.
                        override fun onClick(dialog:DialogInterface, which:Int) {
                            // 取消詢問
                            cancelMessageFor(self, bean.data.row.message_id)
                        }
                    }
            )
            // positiveButton
            builder.setPositiveButton(
                    "送出",
                    object :DialogInterface.OnClickListener {
                        override fun onClick(dialog:DialogInterface, which:Int) {
                            // Sends the stored row as a new message for this company, work and
                            // image.
                            sendMessageFor(
                                    self, bean, detailBean!!.data.company_info.id.toString(), workId,  imageId
                            )
                        }
                    }
            )
            // open
            builder.show()
        } else {
            // 打開詢問頁面
            openConsultingActivity(
                    currentDetalBean.data.company_info.id.toString(),
                    workImageUrl,
                    workId,
                    imageId
            )
        }
    }

    /**
     * Posts the stored row's fields together with the ids; each field goes through toString, so a
     * missing one becomes the text "null" rather than failing.
     */
    private fun sendMessage(bean: LastMsgBean?, designId:String, workId:String, imgId:String) {
        showLoadingDialog()

        val content = bean?.data?.row?.content.toString()
        val contact = bean?.data?.row?.sender_contact.toString()
        val region_id = bean?.data?.row?.region_id.toString()
        val name = bean?.data?.row?.sender_name.toString()

        val params =HashMap<String,String>().apply {
            put("design_id", designId)
            put("img_id", imgId)
            put("content", content)
            put("region_id", region_id)
            put("sender_contact", contact)
            put("sender_name", name)
            put("work_id", workId)
            put("type", "2")
        }

        HttpUtils.postWithParams(this,Config.sendMessageV2Path,params, object: HttpCallback(){
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoadingDialog()
                T.showShort(self, "加載失敗")
            }

            // The loading dialog is hidden before parsing; on success the analytics event depends
            // on whether the launch type equals "picDetail".
            override fun onResponse(response: String, id: Int) {
                hideLoadingDialog()
                val resultBean = GsonUtils.buildGson().fromJson(response, SendMsgResultBean::class.java)
                if (resultBean.status == 200) {
                    T.showShort(self, "發送成功")
                    if(getType(self) == "picDetail"){
                        self.sendEvent("图库详情私讯发送成功")
                        StatisticalUtls.logEvent(getActivity(self), "A_图库详情私讯发成功", "A_图库详情私讯发成功")
                    }else{
                        self.sendEvent("作品详情私讯发送成功")
                        StatisticalUtls.logEvent(getActivity(self), "A_作品详情私讯发成功", "A_作品详情私讯发成功")
                    }
                } else {
                    T.showShort(self, resultBean.info)
                }
            }
        })
    }

    /**
     * Cancels a stored message by id; with a null id it hides the loading dialog it just showed
     * and reports failure without any request.
     */
    private fun cancelMessage(integer: Int?) {
        showLoadingDialog()

        if (integer == null) {
            hideLoadingDialog()
            T.showShort(self, "加載信息失敗")
            return
        }

        val params = HashMap<String, String>()
        params["option"] = "cancel"
        params["message_id"] = integer.toString()

        HttpUtils.postWithParams(this, Config.authorizationMessagePath, params, object: HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoadingDialog()
                T.showShort(self, "加載失敗")
            }

            override fun onResponse(response: String, id: Int) {
                hideLoadingDialog()
                val resultBean = GsonUtils.buildGson().fromJson(response, MessageAuthBean::class.java)
                if (resultBean.status == 200) {
                    T.showShort(self, "清除成功")
                    StatisticalUtls.logEvent(getActivity(self), "A_公司咨询清除重填成功" , "A_公司咨询清除重填成功")
                    // After the cancel succeeds, the consulting page is opened with the current
                    // company, image url, work id and image id.
                    openConsulting(self, detailBean!!.data.company_info.id.toString(), getWorkImageUrl(self), getWorkId(self), getImageId(self))
                } else {
                    T.showShort(self, resultBean.info)
                }
            }
        })
    }

    /**
     * Starts ConsultingActivity with these values in a bundle; type is always "picDetail" whatever
     * this page was opened with, and anim_up is used for both enter and exit.
     */
    private fun openConsultingActivity(
            company_id: String,
            work_image_url: String,
            work_id: String,
            image_id: String
    ):Unit {
        val intent = Intent()
        intent.setClass(self, ConsultingActivity::class.java)
        val bundle = Bundle()
        bundle.putString("type", "picDetail")
        bundle.putString("companyId", company_id)
        bundle.putString("workImageUrl", work_image_url)
        bundle.putString("workId", work_id)
        bundle.putString("imgId", image_id)

        intent.putExtras(bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
    }

    /**
     * getStringExtra returns null for a missing key, and assigning that to these non-null String
     * properties throws, so the launcher has to supply all three extras.
     */
    private fun initViews():Unit {
        workId = intent.getStringExtra("workId")
        imageId = intent.getStringExtra("imageId")

        type = intent.getStringExtra("type")

        // Retry on the error view repeats the whole detail request.
        setOnRetryClickListener(
                findViewById<ConstraintLayout>(R.id.id_content),
                object: MyStatusView.onRetryClickLister{

                    override fun onRetryClick() {
                        refreshDetail(self)
                    }
                }
        )
        // The toolbar title reads "返回" and its navigation icon goes through goBack, so both paths
        // apply the task-root check.
        findViewById<Toolbar>(R.id.id_toolbar).title = "返回"
        findViewById<Toolbar>(R.id.id_toolbar).setTitleTextColor(Color.parseColor("#666666"))
        findViewById<Toolbar>(R.id.id_toolbar).setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(findViewById<Toolbar>(R.id.id_toolbar))
        findViewById<Toolbar>(R.id.id_toolbar)?.setNavigationIcon(R.drawable.svg_to_left)
        findViewById<Toolbar>(R.id.id_toolbar).setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        goBackFor(self)
                    }
                }
        )

        // recycler
        findViewById<RecyclerView>(R.id.detail_more_image_recycler)
                .layoutManager = GridLayoutManager(self, 3)
        // The adapter reads visibleThumbs directly; since the visible list is always a prefix of
        // allThumbs, the clicked position is also the image's index in the full list passed to
        // DetailWorkActivity.
        adapter = object: CommonAdapter<DetailBean.DataBean.ThumbImgsBean>(this, R.layout.detail_more_item, visibleThumbs) {

            override fun convert(
                    holder: ViewHolder,
                    t: DetailBean.DataBean.ThumbImgsBean,
                    position: Int
            ) {
                GlideUtils.getInstance()
                        .loadImage(
                                self,
                                t.img_url,
                                holder.getView<ImageView>(R.id.more_item_image),
                                R.mipmap.defualt_1
                        )
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        self.sendEvent("作品缩略图点击")
                        StatisticalUtls.logEvent(getActivity(self), "C_作品详情缩略图点击" , "C_作品详情缩略图点击")
                        // The work page is opened only when a work id exists.
                        if (!TextUtils.isEmpty(getWorkId(self))) {
                            val intent = Intent(self, DetailWorkActivity::class.java)
                            intent.putExtra("work_id", getWorkId(self))
                            intent.putExtra("fromType", "detailmore")
                            intent.putExtra("curViewpagerPostion", position)
                            startActivity(intent)
                        }
                    }
                })
            }
        }
        findViewById<RecyclerView>(R.id.detail_more_image_recycler).adapter = adapter

        // A constraint Group is not itself clickable, so each view it references forwards to
        // onClick with the group, whose id hits the company branch.
        findViewById<LinearLayout>(R.id.detail_more_more).setOnClickListener(self)
        val companyGroup = findViewById<Group>(R.id.detail_more_group)
        companyGroup.referencedIds.forEach { findViewById<View>(it).setOnClickListener { onClick(companyGroup) } }
        findViewById<LinearLayout>(R.id.detail_comments_view).setOnClickListener(self)
        findViewById<RLinearLayout>(R.id.detail_more_cell_phone).setOnClickListener(self)
        findViewById<RLinearLayout>(R.id.detail_more_sms).setOnClickListener(self)
    }

    /**
     * Requests the work detail by workId; a network error or an unparsed body shows the error
     * view, and a non-200 status also clears detailBean.
     */
    private fun loadDetail():Unit {
        val worksDetailPath = Config.worksDetailPath
        val params = HashMap<String, String>()
        params["work_id"] = workId
        // load detail
        HttpUtils.postWithParams(this, worksDetailPath, params, object: HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                self.showErrorView()
            }

            override fun onResponse(response: String, id: Int) {
                // The parsed bean is stored before its status is checked, so the status test reads
                // it back through the companion.
                updateDetail(self, GsonUtils.buildGson().fromJson(response, DetailBean::class.java))
                if (getDetailOrNull(self) ==  null) {
                    self.showErrorView()
                } else if (getDetail(self).status == 200) {
                    self.showContent()
                    bindDetailFor(self, getDetail(self))
                } else {
                    self.detailBean = null
                    self.showErrorView()
                }
            }
        })
    }

    /**
     * Routes clicks on the toggle row, company group, message, phone and comments views; each
     * action logs its analytics event before doing the work.
     */
    override fun onClick(view:View):Unit {
        when (view.id) {
            R.id.detail_more_more -> {
                // 圖片摺疊
                if (visibleThumbs.size <= 6) {
                    expandImages()
                } else {
                    collapseImages()
                }
            }
            R.id.detail_more_group -> {
                // 訪問公司
                sendEvent("公司点击")
                StatisticalUtls.logEvent(self, "C_作品详情公司点击", "C_作品详情公司点击")
                val intent = Intent(self, CompanyDetailActivity::class.java)
                intent.putExtra("companyId", detailBean!!.data.company_info.id.toString())
                startActivity(intent)
            }
            R.id.detail_more_sms -> {
                // 詢問
                sendEvent("私讯点击")
                StatisticalUtls.logEvent(self, "A_作品详情私讯点击", "A_作品详情私讯点击")
                // The message path starts by fetching the last stored message, which decides
                // between the dialog and the consulting page.
                fetchLastMessage()
            }
            R.id.detail_more_cell_phone -> {
                sendEvent("电话拨打")
                StatisticalUtls.logEvent(self, "A_作品详情电话拨打", "A_作品详情电话拨打")
                CallUtils.call(self, detailBean!!.data.company_info.tel)
            }
            R.id.detail_comments_view -> {
                sendEvent("评论点击")
                StatisticalUtls.logEvent(self, "C_查看评论", "C_查看评论")
                val intent = Intent(self, CommentsActivity::class.java)
                intent.putExtra("anim", true)
                intent.putExtra("commentId", imageId)
                intent.putExtra("comment_type", "img")
                // keyOpen is true only when the image has no comments.
                intent.putExtra("keyOpen", commentCount == 0)
                startActivity(intent)
                overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
            }
        }
    }

    /**
     * The layout must be set before initViews looks up its views, and initViews must set workId
     * before loadDetail posts it.
     */
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail_more_main)
        initViews()
        loadDetail()
    }

    /**
     * Analytics session pause and resume follow the activity lifecycle in matching pairs.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * 存取本頁狀態的靜態方法
     */
    companion object {

        /**
         * Hands back the same instance, used where callbacks need the activity itself.
         */
        fun getActivity(activity:DetailMoreActivity):DetailMoreActivity {
            return activity.self
        }

        fun getWorkId(activity:DetailMoreActivity):String {
            return activity.workId
        }

        fun getType(activity:DetailMoreActivity):String {
            return activity.type
        }

        fun getWorkImageUrl(activity:DetailMoreActivity):String {
            return activity.workImageUrl
        }

        fun getImageId(activity:DetailMoreActivity):String {
            return activity.imageId
        }

        /**
         * Throws when no detail is loaded; loadDetail calls it only after getDetailOrNull returned
         * non-null.
         */
        fun getDetail(activity:DetailMoreActivity):DetailBean {
            return activity.detailBean!!
        }

        fun getDetailOrNull(activity:DetailMoreActivity):DetailBean? {
            return activity.detailBean
        }

        fun refreshDetail(activity:DetailMoreActivity):Unit {
            activity.loadDetail()
        }

        fun bindDetailFor(activity:DetailMoreActivity, bean:DetailBean):Unit {
            activity.bindDetail(bean)
        }

        /**
         * Overwrites the stored detail whatever the response status; loadDetail clears it
         * afterwards when the status is not 200.
         */
        fun updateDetail(activity:DetailMoreActivity, bean:DetailBean):Unit {
            activity.detailBean = bean
        }

        fun goBackFor(activity:DetailMoreActivity):Unit {
            activity.goBack()
        }

        fun cancelMessageFor(activity:DetailMoreActivity, integer:Int?) {
            activity.cancelMessage(integer)
        }

        fun openConsulting(activity:DetailMoreActivity, company_id:String, work_image_url:String, work_id:String, image_id:String):Unit {
            activity.openConsultingActivity(company_id, work_image_url, work_id, image_id)
        }

        /**
         * Each of these functions just forwards to the matching private method of the given
         * instance.
         */
        fun showConsultDialogFor(activity:DetailMoreActivity, bean:LastMsgBean?):Unit {
            activity.showConsultDialog(bean)
        }

        fun sendMessageFor(activity:DetailMoreActivity, bean:LastMsgBean?, designId:String, workId:String, imgId:String):Unit {
            activity.sendMessage(bean, designId, workId, imgId)
        }

    }
}

/*
 * Loads one push topic by its push_id with a POST request and shows the topic's works in a
 * RecyclerView, with the topic intro as a header and its closing text as a footer. initView reads
 * the intent extras, builds the item adapter over the shared worksList and wraps it in a
 * HeaderAndFooterWrapper. loadPushDetail then fills worksList and the header texts when the
 * response arrives, and refreshes the wrapper. The toolbar arrow and the back key both leave
 * through exitToHome, which may start MainTabNewActivity before finishing.
 */
package com.lanvavio.android.design591.page

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.entry.PushDetailBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper
import kotlinx.android.synthetic.main.pushdetail_main.*
import okhttp3.Call

class PushDetailActivity : AntsAppCompatActivity() {
    /**
     * Inflated without a parent and added to the wrapper as its header; bindHeader fills its text
     * later.
     */
    private var headerView: View? = null
    private var headerText: TextView? = null
    private var footerView: View? = null
    private var footerText: TextView? = null
    /**
     * Assigned only in onResponse, so bindHeader, which reads it, must run only after a response
     * has been parsed.
     */
    private lateinit var pushDetailBean: PushDetailBean
    private lateinit var commonAdapter: CommonAdapter<PushDetailBean.DataBean.WorksBean>
    private lateinit var headerAndFooterWrapper: HeaderAndFooterWrapper<CommonAdapter<PushDetailBean.DataBean.WorksBean>>

    private var loadingDialog: LoadingDialog?  = null
    /**
     * Stays 0 when the intent has no push_id extra, and 0 is then sent as the request parameter.
     */
    private var pushId = 0
    private var fromType:String?=null
    /**
     * The adapter is given this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private val worksList = ArrayList<PushDetailBean.DataBean.WorksBean>()

    private fun initView() {
        // Read here, so loadPushDetail and exitToHome depend on initView having run first.
        pushId = intent.getIntExtra("push_id", 0)
        fromType = intent.getStringExtra("fromType")

        id_toolbar?.title = ""
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#F7F7F7"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)

        id_toolbar.setNavigationOnClickListener {  exitToHome() }

        headerView = LayoutInflater.from(this).inflate(R.layout.push_detail_header, null)
        headerText = headerView?.findViewById(R.id.push_detail_header_text) as TextView?

        footerView = LayoutInflater.from(this).inflate(R.layout.push_detail_footer, null)
        footerText = footerView?.findViewById(R.id.push_detail_footer_text) as TextView?

        loadingDialog = LoadingDialog(this)
        // Shown before the request starts, and dismissed in both the error and the success
        // callback.
        loadingDialog?.show()
        push_detail_recycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Binds each work's cover image (with a default drawable as fallback), its position
        // number, its name and its intro into one row.
        commonAdapter = object : CommonAdapter<PushDetailBean.DataBean.WorksBean>(this, R.layout.push_detail_item, worksList) {
            override fun convert(holder: ViewHolder, worksBean: PushDetailBean.DataBean.WorksBean, position2: Int) {
                val imageView = holder.getView<ImageView>(R.id.push_detail_item_image)
                GlideUtils.getInstance().loadImage(this@PushDetailActivity, worksBean.cover_img_url, imageView, R.mipmap.defualt_1)
                holder.setText(R.id.push_detail_item_number, "NO:" + position2)
                holder.setText(R.id.push_detail_item_title, worksBean.name)
                holder.setText(R.id.push_detail_item_content, worksBean.intro)
                // A tapped row logs an event, then opens DetailWorkActivity with the work id as a
                // string and a fromType of "collect".
                holder.itemView.setOnClickListener {
                    StatisticalUtls.logEvent(this@PushDetailActivity, "C_专题页作品点击", "推送专题")
                    val work_id = worksBean.id.toString()
                    if (!TextUtils.isEmpty(work_id)) {
                        val intent = Intent(this@PushDetailActivity, DetailWorkActivity::class.java)
                        intent.putExtra("fromType", "collect")
                        intent.putExtra("work_id", work_id)
                        startActivity(intent)
                    }
                }
            }
        }
        // The wrapper, not commonAdapter, is the adapter attached to the RecyclerView, and it
        // places the header above the works and the footer below them.
        headerAndFooterWrapper = HeaderAndFooterWrapper(commonAdapter)
        headerAndFooterWrapper.addHeaderView(headerView)
        headerAndFooterWrapper.addFootView(footerView)

        push_detail_recycler?.adapter = headerAndFooterWrapper
    }

    /**
     * 上报推送点击统计
     * **/
    private fun handlePushBean(){
        val pushBean = intent.getSerializableExtra("pushBean")
        if(pushBean!=null) PushStatistical.reportGroupPush(this,pushBean as PushBean)
    }

    private fun loadPushDetail() {
        val map = HashMap<String, String>()
        map["push_id"] = pushId.toString()
        // The success and error callbacks both touch the views and headerAndFooterWrapper, which
        // initView set up before this call.
        HttpUtils.postWithParams(applicationContext, Config.pushTopicPath, map, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                loadingDialog?.dismiss()
                T.showShort(this@PushDetailActivity, "加載失敗")
            }

            override fun onResponse(response: String, id: Int) {
                loadingDialog?.dismiss()
                pushDetailBean = GsonUtils.buildGson().fromJson<PushDetailBean>(response, PushDetailBean::class.java)
                // Only a status of 200 updates the screen. Any other status dismisses the dialog
                // and leaves the list and header unchanged.
                if (pushDetailBean.status == 200) {
                    worksList.clear()
                    // A null or empty works list leaves worksList empty, but the topic texts are
                    // still bound.
                    if (pushDetailBean.data.works != null && pushDetailBean.data.works.size > 0) {
                        worksList.addAll(pushDetailBean.data.works)
                    }
                    bindHeader()
                    // Notified on the wrapper because it is the attached adapter, and its
                    // positions include the header and footer.
                    headerAndFooterWrapper.notifyDataSetChanged()
                }
            }
        })
    }

    private fun bindHeader() {
        id_toolbar?.title = pushDetailBean.data.topic_title
        headerText?.text = pushDetailBean.data.topic_intro
        footerText?.text = pushDetailBean.data.topic_end
    }

    private fun exitToHome(){
        // Goes to the main tab when nothing lies beneath this activity, or when the caller passed
        // fromType "goHome". Either way the activity finishes.
        if(isTaskRoot||(!TextUtils.isEmpty(fromType)&&fromType=="goHome")){
            startActivity(Intent(this,MainTabNewActivity::class.java))
        }
        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if(event.keyCode == KeyEvent.KEYCODE_BACK){
            // Only ACTION_DOWN calls exitToHome, so one press and its release leave the screen
            // once.
            if(event.action == KeyEvent.ACTION_DOWN) exitToHome()
            // Back events are reported as handled, so the default back handling never also runs.
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes first, and initView must come before loadPushDetail, because the
        // request uses pushId, the dialog and the wrapper that initView creates.
        setContentView(R.layout.pushdetail_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        initView()
        handlePushBean()
        loadPushDetail()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Umeng tracking is resumed here, paired with onPause, and the Firebase screen name is set
        // on every resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"PushDetailActivity","推送专题")
    }
}

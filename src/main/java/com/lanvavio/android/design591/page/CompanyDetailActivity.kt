/*
 * Shows one company's detail page: it reads the company id from the intent, sets up the tab and
 * app-bar listeners, reports any push bean it was started with, then posts the id to the company
 * index endpoint. A successful response is stored in detailBean, which bindDetailViews uses to
 * build the tab pages and fill the header; callPhone and the consulting dialog read it later.
 * Consulting first fetches the last message: if it is authorised, a dialog offers to resend it or
 * cancel it, and otherwise ConsultingActivity opens directly. The back button and the hardware
 * back key both end in exitPage.
 */
package com.lanvavio.android.design591.page

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.MyFragmentStateAdapter
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.entry.CompanyDetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.entry.MessageAuthBean
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.entry.SendMsgResultBean
import com.lanvavio.android.design591.fragment.CompanyArticleFragment
import com.lanvavio.android.design591.fragment.CompanyInfoFragment
import com.lanvavio.android.design591.fragment.CompanyWorksFragment
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.CallUtils
import com.bradatro.utils.T
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.widget.ShareDialog
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent

import okhttp3.Call

/**
 * The activity is its own click listener for the back, phone and sms buttons registered at the end
 * of initViews, and onClick dispatches them by view id.
 */
class CompanyDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned only in setupViewPager, after the detail response arrives, so reading it before a
     * successful load throws UninitializedPropertyAccessException.
     */
    lateinit var viewPagerAdapter: MyFragmentStateAdapter
    /**
     * Parallel to fragments: the title at index n labels the fragment at index n in the adapter,
     * so both lists must be appended in the same order.
     */
    private val titles = arrayListOf<String>()
    private val fragments = arrayListOf<AntsFragmentV4>()

    /**
     * Null until loadCompanyDetail parses a response, and it stays set even when the status is not
     * 200.
     */
    var detailBean: CompanyDetailBean? = null
    /**
     * Created in initViews, which onCreate runs before loadCompanyDetail calls show() on it.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Created together with shareDialog in initFacebookShare, and registered as the dialog's
     * callback manager.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var shareDialog: ShareDialog

    /**
     * Read from the "fromType" extra. The value "goHome" makes exitPage open the main tab screen
     * before finishing.
     */
    private var fromType: String? = null

    /**
     * Created on the first findViewCached call. It maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Initialised with the activity itself while it is constructed. The anonymous listeners and
     * HTTP callbacks below use it for toasts, dialogs and statistics.
     */
    var context: Context = this

    /**
     * Filled from the intent in initViews. It is sent as designId when loading, passed to the
     * works and article fragments and to ConsultingActivity, and sent as design_id with a
     * consulting message.
     */
    var companyId = ""

    private fun initViews() {

        fromType = intent.getStringExtra("fromType")

        companyId = intent.getStringExtra("companyId")

        // Must exist before loadCompanyDetail runs, because that method calls loadingDialog.show()
        // straight away.
        loadingDialog = LoadingDialog(context)

        (findViewCached(R.id.company_detail_content_viewpager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page indices depend on whether the article tab was added. With articles there are
            // three pages (works, article, info); without, index 1 is the info page and index 2
            // never occurs. Both indices ask the info page to fill itself (event 4).
            override fun onPageSelected(position: Int) {

                // Each branch logs a statistics event and passes a tab label to sendEvent. Index 0
                // is the works tab whether or not articles exist.
                when (position) {
                    0 -> {
                        StatisticalUtls.logEvent(context, "C_作品点击数", "公司详情")
                        sendEvent("作品tab")
                    }
                    1 -> {
                        RxBus.getInstance().post(4, "")
                        StatisticalUtls.logEvent(context, "C_信息点击数", "公司详情")
                        sendEvent("简介tab")
                    }
                    2 -> {
                        RxBus.getInstance().post(4, "")
                        StatisticalUtls.logEvent(context, "C_咨询点击数", "公司详情")
                        sendEvent("咨询tab")
                    }
                }
            }
        })

        // Fades the title bar in as the app bar collapses
        (findViewCached(R.id.company_detail_appbarlayout) as AppBarLayout?)?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // The offset i is 0 when the bar is fully expanded and becomes more negative as it
            // collapses, down to -totalScrollRange.
            override fun onOffsetChanged(layout: AppBarLayout?, i: Int) {

                if (layout != null) {
                    val full = layout.totalScrollRange
                    // When fully expanded, the title, bottom view and divider line are all fully
                    // transparent.
                    if (i == 0) {
                        findViewCached(R.id.company_detail_title)?.alpha = 0f
                        findViewCached(R.id.company_detail_bottom_view)?.alpha = 0f
                        findViewCached(R.id.company_detail_line)?.alpha = 0f
                    } else {
                        // Example: with totalScrollRange 300 and offset -150, percentage is 0.5,
                        // so the title and bottom view are half opaque.
                        val percentage = Math.abs(i * 1.0f / full)
                        findViewCached(R.id.company_detail_title)?.alpha = percentage
                        findViewCached(R.id.company_detail_bottom_view)?.alpha = percentage
                        // The divider stays hidden until the bar is at least 90% collapsed. With
                        // range 300 that is offset -270, where it jumps from 0 to 0.9 alpha.
                        if (percentage >= 0.9) {
                            findViewCached(R.id.company_detail_line)?.alpha = percentage
                        } else {
                            findViewCached(R.id.company_detail_line)?.alpha = 0f
                        }
                    }
                }
            }
        })

        // The top and bottom variants of the phone and sms buttons share one handler each in
        // onClick.
        findViewCached(R.id.company_detail_back)?.setOnClickListener(this)
        findViewCached(R.id.company_detail_phone)?.setOnClickListener(this)
        findViewCached(R.id.company_detail_sms)?.setOnClickListener(this)
        findViewCached(R.id.company_detail_phone_bottom)?.setOnClickListener(this)
        findViewCached(R.id.company_detail_sms_bottom)?.setOnClickListener(this)
    }

    /**
     * Called from bindDetailViews on each successful load. It appends to titles and fragments
     * without clearing them.
     */
    private fun setupViewPager() {
        titles.add("作品案例")
        val workFragment = CompanyWorksFragment()
        val bundle = Bundle()
        bundle.putString("companyId", companyId)
        workFragment.arguments = bundle

        fragments.add(workFragment)

        // Example: with articles 3 the tabs are works, article, info; with articles 0 they are
        // works, info.
        val data = detailBean?.data
        if (data?.articles!! > 0) {
            titles.add("案例詳解")
            val articleFragment = CompanyArticleFragment()
            val articleBundle = Bundle()
            articleBundle.putString("companyId", companyId)
            articleFragment.arguments = articleBundle

            fragments.add(articleFragment)
        }

        titles.add("公司詳情")
        // Unlike the works and article pages, the info page gets no arguments bundle with the
        // company id.
        val infoFragment = CompanyInfoFragment()

        fragments.add(infoFragment)

        // The adapter is built only after both lists are complete. An offscreenPageLimit of 3
        // keeps all pages (at most three) loaded.
        viewPagerAdapter = MyFragmentStateAdapter(supportFragmentManager, titles, fragments)
        (findViewCached(R.id.company_detail_content_viewpager) as ViewPager).adapter = viewPagerAdapter
        (findViewCached(R.id.company_detail_content_viewpager) as ViewPager).offscreenPageLimit = 3
        (findViewCached(R.id.company_detail_tablayout) as TabLayout).tabMode = TabLayout.MODE_FIXED
        (findViewCached(R.id.company_detail_tablayout) as TabLayout).setBackgroundColor(Color.parseColor("#FFFFFF"))
        (findViewCached(R.id.company_detail_tablayout) as TabLayout).setupWithViewPager(findViewCached(R.id.company_detail_content_viewpager) as ViewPager?)
        (findViewCached(R.id.company_detail_content_viewpager) as ViewPager).currentItem = 0
    }

    private fun initFacebookShare() {
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {

            }

            override fun onCancel() {

            }

            override fun onError(error: FacebookException) {

            }
        })
    }

    /**
     * Posts regs=company_index to the latest-message endpoint. Status 200 hands the parsed message
     * to showConsultingDialog, and any other status shows the server's info text. On a response
     * the loading dialog is hidden after the message is handled; on a network error it is hidden
     * before the failure toast.
     */
    private fun requestConsultingInfo() {
        StatisticalUtls.logEvent(this, "A_咨询方式_咨询", "公司详情页")
        showLoadingDialog()
        val url = Config.latestMsgPath

        val hashMap = HashMap<String, String>()
        hashMap["regs"] = "company_index"

        HttpUtils.postWithParams(context, url, hashMap, object : HttpCallback() {
            override fun onResponse(json: String?, id: Int) {

                val lastMsg = GsonUtils.buildGson().fromJson(json, LastMsgBean::class.java)
                if (lastMsg.status == 200) {
                    showConsultingDialog(lastMsg)
                } else {
                    T.showShort(context, lastMsg.info)
                }
                hideLoadingDialog()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoadingDialog()
                T.showShort(context, "資料獲取失敗")
            }

        })
    }

    /**
     * Opens ConsultingActivity for this company with type "companyDetail" and empty work image,
     * work and image ids.
     */
    private fun startConsulting() {
        val intent = Intent()
        intent.setClass(context, ConsultingActivity::class.java)

        val bundle = Bundle()
        bundle.putString("type", "companyDetail")
        bundle.putString("companyId", companyId)
        bundle.putString("workImageUrl", "")
        bundle.putString("workId", "")
        bundle.putString("imgId", "")
        intent.putExtras(bundle)

        startActivity(intent)

        overridePendingTransition(R.anim.anim_up, R.anim.anim_up)
    }

    /**
     * Does nothing until detailBean is set. The tel is passed to CallUtils.call as is, and
     * bindDetailViews hides both phone buttons when it is empty.
     */
    private fun callPhone() {
        if (detailBean != null) {
            val tel = detailBean?.data?.tel
            CallUtils.call(this, tel)
            StatisticalUtls.logEvent(this, "A_咨询方式_电话拨打", "公司详情页")
            sendEvent("点击电话联络")
        }
    }

    /**
     * Only acts when the intent carries a "pushBean" serializable extra. That extra is cast to
     * PushBean and reported through PushStatistical.
     */
    private fun reportPushStatistics() {

        val obj = intent.getSerializableExtra("pushBean")

        if (obj != null) {
            PushStatistical.reportGroupPush(context, obj as PushBean)
        }
    }

    /**
     * Shows the loading dialog and posts designId=companyId to the company index endpoint, using
     * applicationContext for the request and its toasts.
     */
    private fun loadCompanyDetail() {
        loadingDialog.show()
        val mUrl = Config.companyIndexPath
        val hashMap = HashMap<String, String>()
        hashMap["designId"] = companyId

        HttpUtils.postWithParams(applicationContext, mUrl, hashMap, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                loadingDialog.dismiss()
                T.showShort(applicationContext, "加載失敗")
            }

            override fun onResponse(json: String?, id: Int) {
                loadingDialog.dismiss()
                detailBean = GsonUtils.buildGson().fromJson(json, CompanyDetailBean::class.java)
                // On status 200 the main_display layout is hidden and the page is filled.
                // Otherwise the server's info is shown, with the + "" turning a missing info into
                // text.
                if (detailBean != null && detailBean?.status == 200) {
                    (findViewCached(R.id.company_detail_main_display) as LinearLayout).visibility = View.GONE
                    bindDetailViews()
                } else {
                    T.showShort(applicationContext, detailBean?.info + "")
                }
            }
        })
    }

    /**
     * Expects detailBean to be set. It calls setupViewPager first, so the tabs exist before the
     * header fields are filled.
     */
    fun bindDetailViews() {

        setupViewPager()

        (findViewCached(R.id.company_detail_title) as TextView?)?.text = detailBean?.data?.company_simple_name
        (findViewCached(R.id.company_detail_name) as TextView?)?.text = detailBean?.data?.company_simple_name
        val section = detailBean?.data?.section_cn
        val cost = detailBean?.data?.cost
        // Example: region "A", section "B", cost "C" gives "A · B · C"; an empty cost gives "A ·
        // B"; an empty section blanks the line whatever the region is.
        if (TextUtils.isEmpty(section)) {
            (findViewCached(R.id.company_detail_content) as TextView?)?.text = ""
        } else {
            if (!TextUtils.isEmpty(cost)) {
                (findViewCached(R.id.company_detail_content) as TextView?)?.text = "${detailBean?.data?.region_cn} · $section · $cost"
            } else {
                (findViewCached(R.id.company_detail_content) as TextView?)?.text = "${detailBean?.data?.region_cn} · $section"
            }
        }

        // Phone buttons at the top and bottom are shown or hidden together, based only on whether
        // tel is empty.
        if (TextUtils.isEmpty(detailBean?.data?.tel)) {
            (findViewCached(R.id.company_detail_phone) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.company_detail_phone_bottom) as LinearLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.company_detail_phone) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.company_detail_phone_bottom) as LinearLayout).visibility = View.VISIBLE
        }

        (findViewCached(R.id.company_detail_works_number) as TextView?)?.text = detailBean?.data?.works_num
        (findViewCached(R.id.company_detail_brows_number) as TextView?)?.text = detailBean?.data?.work_browse
        (findViewCached(R.id.company_detail_ask) as TextView?)?.text = detailBean?.data?.advisories
    }

    /**
     * Opens the main tab screen when this activity is the task root or fromType is "goHome", then
     * always finishes.
     */
    private fun exitPage() {

        if (isTaskRoot() || (!TextUtils.isEmpty(fromType) && fromType == "goHome")) {
            val mIntent = Intent(this, MainTabNewActivity::class.java)
            startActivity(mIntent)
        }

        finish()
    }

    /**
     * The back key is consumed on ACTION_DOWN, so exitPage runs once per press. Other keys and the
     * back key's other actions go to default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                exitPage()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * A row with is_auth equal to 1 shows a dialog prefilled with the stored sender name, contact,
     * region and content. Any other value, including a missing row, opens ConsultingActivity
     * directly.
     */
    private fun showConsultingDialog(lastMsg: LastMsgBean?) {
        if (lastMsg?.data?.row?.is_auth == 1) {
            val builder = AlertDialog.Builder(context)
            val customView = LayoutInflater.from(context).inflate(R.layout.dialog_consulting_main, null)
            builder.setView(customView)

            customView.findViewById<TextView>(R.id.dialog_consulting_title).text = "向" + detailBean?.data?.company_simple_name + "諮詢"
            customView.findViewById<TextView>(R.id.dialog_consulting_nickname).text = lastMsg?.data?.row?.sender_name
            customView.findViewById<TextView>(R.id.dialog_consulting_phone).text = lastMsg?.data?.row?.sender_contact
            customView.findViewById<TextView>(R.id.dialog_consulting_city).text = lastMsg?.data?.row?.region_cn
            customView.findViewById<TextView>(R.id.dialog_consulting_note).text = lastMsg?.data?.row?.content

            // The negative button cancels the stored message through cancelConsulting, which opens
            // ConsultingActivity if the cancel succeeds.
            builder.setNegativeButton("清除重填") { dialog, which ->
                cancelConsulting(lastMsg!!.data.row.message_id)
            }

            // The positive button resends the stored message to this company unchanged, with empty
            // work and image ids.
            builder.setPositiveButton("送出") { dialog, which ->
                sendConsultingMessage(lastMsg, companyId, "", "")
            }

            builder.show()
        } else {
            startConsulting()
        }
    }

    /**
     * Builds the send-message parameters from the stored row, with type fixed to "0". On status
     * 200 it toasts success and logs a statistics event; otherwise it shows the server's info
     * text.
     */
    private fun sendConsultingMessage(lastMsg: LastMsgBean?, companyId: String, workId: String, imgId: String) {
        showLoadingDialog()
        val content = (lastMsg?.data?.row?.content).toString()
        val tel = (lastMsg?.data?.row?.sender_contact).toString()
        val regIon = (lastMsg?.data?.row?.region_id).toString()
        val senderName = (lastMsg?.data?.row?.sender_name).toString()
        val mUrl = Config.sendMessageV2Path
        val params = HashMap<String, String?>()
        params["design_id"] = companyId
        params["img_id"] = imgId
        params["content"] = content
        params["region_id"] = regIon
        params["sender_contact"] = tel
        params["sender_name"] = senderName
        params["work_id"] = workId
        params["type"] = "0"

        HttpUtils.postWithParams(context, mUrl, params, object : HttpCallback() {
            override fun onResponse(json: String?, id: Int) {
                hideLoadingDialog()
                val sendMsgResultBean = GsonUtils.buildGson().fromJson(json, SendMsgResultBean::class.java)
                if (sendMsgResultBean.status == 200) {
                    T.showShort(context, "發送成功")
                    StatisticalUtls.logEvent(context, "A_公司咨询送出成功", "A_公司咨询送出成功")
                } else {
                    T.showShort(context, sendMsgResultBean.info)
                }
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoadingDialog()
                T.showShort(context, "加載失敗")
            }
        })
    }

    /**
     * The loading dialog is shown before the null check. A null id hides it again at once and
     * toasts without making any request.
     */
    private fun cancelConsulting(messageId: Int?) {
        showLoadingDialog()

        if (messageId == null) {
            T.showShort(context, "加載信息失敗")
            hideLoadingDialog()
            return
        }

        val mUrl = Config.authorizationMessagePath
        val param = HashMap<String, String>()
        // The cancel request sends option=cancel with the message id as a decimal string.
        param["option"] = "cancel"
        param["message_id"] = messageId.toString()
        HttpUtils.postWithParams(context, mUrl, param, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoadingDialog()
                T.showShort(context, "加載失敗")
            }

            override fun onResponse(json: String?, id: Int) {
                hideLoadingDialog()
                val messageAuth = GsonUtils.buildGson().fromJson(json, MessageAuthBean::class.java)
                if (messageAuth.status == 200) {
                    T.showShort(context, "清除成功")
                    StatisticalUtls.logEvent(context, "A_公司咨询清除重填成功", "A_公司咨询清除重填成功")
                    // After a successful cancel, the consulting screen opens so a new message can
                    // be written.
                    startConsulting()
                } else {
                    T.showShort(context, messageAuth.info)
                }
            }

        })
    }

    // Looks a view up by id once and keeps it for later calls
    fun findViewCached(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The map is created on the first call. A view found once is returned from the map on
        // later calls, without searching the layout again.
        var view = viewCache?.get(i)
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }

    /**
     * Ids other than the back, phone and sms buttons fall through the when without any effect.
     */
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.company_detail_back -> {
                sendEvent("返回")
                exitPage()
            }

            R.id.company_detail_phone, R.id.company_detail_phone_bottom -> callPhone()

            R.id.company_detail_sms, R.id.company_detail_sms_bottom -> requestConsultingInfo()
        }
    }

    /**
     * The order matters: the layout must be set before initViews looks views up, and initViews
     * must create loadingDialog and read companyId before loadCompanyDetail uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.company_detail_main)
        initViews()
        initFacebookShare()
        reportPushStatistics()
        loadCompanyDetail()
    }

    override fun onPause() {
        super.onPause()
        // Umeng session tracking is paused here and resumed in onResume, matching the activity
        // lifecycle.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}

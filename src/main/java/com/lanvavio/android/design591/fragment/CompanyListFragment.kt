/*
 * Shows a paged, vertical list of companies fetched by POST from Config.companyListPath. Each row
 * has a logo, a name, browse and work counts, and up to three square work thumbnails.
 * onActivityCreated runs initViews first, which builds the adapter over companies and wires up
 * load-more, retry, pull-to-refresh and the choose button. It then runs initData, which requests
 * page 1. Every request goes through loadCompanies, and a successful response either replaces or
 * extends companies, moves page to the next number to fetch and notifies loadMoreWrapper; page,
 * total and companies are shared by all loads.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.CompanyListBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.ChooseActivity
import com.lanvavio.android.design591.page.CompanyDetailActivity
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.companylist_main.*

import okhttp3.Call

class CompanyListFragment : BaseFragment() {

    private var keyword: String? = null

    private var screenWidth: Int = 0

    /**
     * Side length in pixels of each square work thumbnail; computed once in initViews from the
     * screen width.
     */
    private var itemSize: Int = 0

    /**
     * Sent as region_id only when non-zero; initData sets it to 0, so requests here carry no
     * region filter.
     */
    private var regionId: Int = 0

    /**
     * Next page number to request on load-more: set to 2 after page 1 succeeds, then incremented
     * after each later page succeeds.
     */
    private var page: Int = 1

    /**
     * Last total reported by the server; -1 means none received yet, so the first successful
     * response always stores it.
     */
    private var total = -1

    /**
     * Backing list handed to the adapter; onResponse clears it for page 1 and appends to it
     * otherwise.
     */
    private val companies = ArrayList<CompanyListBean.DataBean.ListBean>()

    private lateinit var adapter: CommonAdapter<CompanyListBean.DataBean.ListBean>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.companylist_main, container, false)
    }

    private fun initViews() {
        // 计算作品大小
        screenWidth = ScreenUtils.getScreenWidth()
        // Takes 90/720 of the width as margins and splits the rest three ways, e.g. width 720
        // gives (720 - 90) / 3 = 210 and width 1080 gives (1080 - 135) / 3 = 315.
        itemSize = (screenWidth - screenWidth * 90 / 720) / 3
        // The adapter holds the companies list itself, so rows reflect changes to it once a notify
        // is issued.
        adapter = object : CommonAdapter<CompanyListBean.DataBean.ListBean>(context, R.layout.companylist_item, companies) {
            override fun convert(viewHolder: ViewHolder, dataBean: CompanyListBean.DataBean.ListBean, i: Int) {
                bindItem(viewHolder, dataBean)
            }

        }
        company_list_recyler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Load-more asks for page, not 1, so it continues after the last page that loaded
        // successfully.
        setupLoadMore(company_list_recyler, adapter, object : BaseFragment.LoadMore {
            override fun onLoadMore() {
                sendEvent("加载新页数据")
                requestPage(page)
            }
        })

        // Retry reloads page 1 with isRefresh false, so the "no new data" check below is skipped.
        setOnRetryClickListener(id_swiperefreshlayout, object : MyStatusView.onRetryClickLister{
            override fun onRetryClick() {
                showLoadingView()
                loadCompanies(1, false)
            }
        })
        // Only pull-to-refresh passes isRefresh true, which turns on the comparison against the
        // previous total.
        id_swiperefreshlayout?.setOnRefreshListener {
            loadCompanies(1, true)
        }
        conpamyChoose.setOnClickListener {
            sendEvent("挑选点击")
            StatisticalUtls.logEvent(context, "A_为我挑选点击", "A_为我挑选点击")
            val intent = Intent(context, ChooseActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initData() {
        regionId = 0
        keyword = ""
        requestPage(1)
    }

    /**
     * Binds one row; each count label is hidden only when its value equals the string "0",
     * otherwise it is shown with its prefix.
     */
    fun bindItem(viewHolder: ViewHolder, dataBean: CompanyListBean.DataBean.ListBean) {
        val imageView : ImageView = viewHolder.getView(R.id.company_list_item_image)
        GlideUtils.getInstance().loadImageWithMode(context, dataBean.logo, imageView, 3, R.mipmap.defualt_2)
        viewHolder.setText(R.id.company_list_item_title, dataBean.company_simple_name)
        if (dataBean.work_browse != "0") {
            viewHolder.setVisible(R.id.company_list_item_browse_value, true)
            viewHolder.setText(R.id.company_list_item_browse_value, "作品瀏覽：" + dataBean.work_browse)
        }else{
            viewHolder.setVisible(R.id.company_list_item_browse_value, false)
        }
        if (dataBean.works_num != "0") {
            viewHolder.setVisible(R.id.company_list_item_work, true)
            viewHolder.setText(R.id.company_list_item_work, "作品 " + dataBean.works_num)
        }else {
            viewHolder.setVisible(R.id.company_list_item_work, false)
        }
        bindWorks(viewHolder, dataBean.works)
        // The listener is set again on every bind, so a recycled row opens the detail screen for
        // the company it currently shows.
        viewHolder.itemView.setOnClickListener {
            val intent = Intent(context, CompanyDetailActivity::class.java)
            intent.putExtra("companyId", dataBean.sid.toString())
            startActivity(intent)
            StatisticalUtls.logEvent(context, "C_公司列表點擊", "公司列表")
        }
    }

    /**
     * Hides all three thumbnails and both dividers first, because view holders are reused and may
     * still show an earlier row's works. It then reveals one slot per work, up to three. The left
     * divider appears with the second work and the right divider with the third, so two works show
     * the left and middle images plus the left divider only. Works past the third are ignored.
     */
    private fun bindWorks(viewHolder: ViewHolder, works: ArrayList<CompanyListBean.DataBean.ListBean.WorksBean>?) {
        val companyListItemLeft = viewHolder.getView<ImageView>(R.id.company_list_item_left)
        val companyListItemMiddle = viewHolder.getView<ImageView>(R.id.company_list_item_middle)
        val companyListItemRight = viewHolder.getView<ImageView>(R.id.company_list_item_right)
        val companyListLeft = viewHolder.getView<View>(R.id.company_list_left)
        val companyListRight = viewHolder.getView<View>(R.id.company_list_right)

        // The cast requires each thumbnail's parent in companylist_item to be a LinearLayout.
        val layoutParams1 = companyListItemLeft.layoutParams as LinearLayout.LayoutParams
        layoutParams1.width = itemSize
        layoutParams1.height = itemSize
        companyListItemLeft.layoutParams = layoutParams1

        val layoutParams2 = companyListItemMiddle.layoutParams as LinearLayout.LayoutParams
        layoutParams2.width = itemSize
        layoutParams2.height = itemSize
        companyListItemMiddle.layoutParams = layoutParams2

        val layoutParams3 = companyListItemRight.layoutParams as LinearLayout.LayoutParams
        layoutParams3.width = itemSize
        layoutParams3.height = itemSize
        companyListItemRight.layoutParams = layoutParams3

        companyListItemLeft.visibility = View.GONE
        companyListItemMiddle.visibility = View.GONE
        companyListItemRight.visibility = View.GONE
        companyListLeft.visibility = View.GONE
        companyListRight.visibility = View.GONE
        // A null works list leaves the row with every thumbnail and divider hidden.
        works ?: return
        val len = works.size
        for (i in 0 until len) {
            val work = works[i]
            val imgUrl = work.img_url
            when(i) {
                0 -> {
                    companyListItemLeft.visibility = View.VISIBLE
                    GlideUtils.getInstance().loadImage(context, imgUrl, companyListItemLeft, R.mipmap.defualt_2)
                }
                1 -> {
                    companyListItemMiddle.visibility = View.VISIBLE
                    companyListLeft.visibility = View.VISIBLE
                    GlideUtils.getInstance().loadImage(context, imgUrl, companyListItemMiddle, R.mipmap.defualt_2)
                }
                2 -> {
                    companyListItemRight.visibility = View.VISIBLE
                    companyListRight.visibility = View.VISIBLE
                    GlideUtils.getInstance().loadImage(context, imgUrl, companyListItemRight, R.mipmap.defualt_2)
                }
            }
        }
    }

    private fun requestPage(pageNumber: Int) {
        loadCompanies(pageNumber, false)
    }

    private fun loadCompanies(pageNumber: Int, isRefresh: Boolean) {
        val url = Config.companyListPath
        val params = HashMap<String, String>()
        if (regionId != 0) {
            params["region_id"] = regionId.toString()
        }
        params["page"] = pageNumber.toString()
        // Page size 10 here matches the 10 passed to onPageLoaded.
        params["pagesize"] = 10.toString()
        HttpUtils.postWithParams(context, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // The refresh spinner is stopped on both the error and the response path.
                val swipeRefreshLayout = id_swiperefreshlayout
                swipeRefreshLayout?.isRefreshing = false
                onLoadFailed(pageNumber)
            }

            override fun onResponse(response: String, id: Int) {
                val swipeRefreshLayout = id_swiperefreshlayout
                swipeRefreshLayout?.isRefreshing = false
                val companyListResult = GsonUtils.buildGson().fromJson(response, CompanyListBean::class.java)
                // A response with any other status only stops the spinner; no data changes and
                // onLoadFailed is not called.
                if (companyListResult.status == 200) {
                    // After page 1 the next page is 2; otherwise page advances by one, e.g. a
                    // successful page 3 sets page to 4.
                    if (pageNumber == 1) {
                        page = 2
                        this@CompanyListFragment.companies.clear()
                    } else {
                        page += 1
                    }
                    // On refresh, if the earlier total is known and the new one is not larger, a
                    // toast is shown and total is kept. For example, 25 then 25 shows the toast,
                    // while 25 then 27 stores 27. Non-refresh loads always store the new total.
                    if (total != -1 && total >= companyListResult.data.total && isRefresh) {
                        T.showShort(activity, "沒有新數據")
                    }else {
                        total = companyListResult.data.total
                    }
                    val listBeans = companyListResult.data.list
                    // A null or empty list appends nothing, but the notify and onPageLoaded below
                    // still run.
                    if (listBeans != null && listBeans.size > 0) {
                        this@CompanyListFragment.companies.addAll(listBeans)
                    }
                    // The inherited loadMoreWrapper is notified rather than adapter.
                    loadMoreWrapper.notifyDataSetChanged()
                    onPageLoaded(listBeans, pageNumber, 10)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("CompanyListFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("CompanyListFragment")
        val analytics = FirebaseAnalytics.getInstance(context!!)
        analytics.setCurrentScreen(activity!!, "CompanyListFragment", "设计公司列表")
    }

    /**
     * initViews must run before initData, because the response handler uses the views, adapter and
     * loadMoreWrapper that it sets up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initData()
    }
}

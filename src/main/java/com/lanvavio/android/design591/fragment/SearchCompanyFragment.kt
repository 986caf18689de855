/*
 * Shows company search results as a paged list. An event bus message carrying a keyword resets
 * paging and posts a search request. Each response is parsed and its items are appended to the
 * shared companies list, which the adapter renders row by row. Scrolling to the end requests the
 * next page. The request callbacks coordinate through page, canLoad and loadSeq, and setupViews
 * must run before any load so the adapter and views exist.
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
import com.lanvavio.android.design591.entry.SearchCompanyBean
import com.lanvavio.android.design591.entry.SearchCompanyBean.DataBean.ListBean
import com.lanvavio.android.design591.entry.SearchCompanyBean.DataBean.ListBean.WorksBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.CompanyDetailActivity
import com.lanvavio.android.design591.page.SearchActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.search_fragment_other_main.*

import okhttp3.Call

import rx.functions.Action1

class SearchCompanyFragment : BaseFragment(), android.view.View.OnClickListener {

    /**
     * Stays empty until event 19 arrives, so a retry or load-more before then posts an empty
     * keyword.
     */
    private var keyword = ""

    /**
     * Read only after a response assigns it; showTotalToast checks companies.size first, and
     * companies only fills after this is set, so the lateinit is never read uninitialised there.
     */
    private lateinit var searchCompanyBean: SearchCompanyBean
    /**
     * The adapter holds this same instance, so results are cleared and added in place rather than
     * replacing the list.
     */
    private var companies = ArrayList<ListBean>()
    private lateinit var commonAdapter: CommonAdapter<ListBean>

    private var screenWidth: Int = 0
    private var itemSize: Int = 0
    /**
     * Next page number to request: 1 before the first success, 2 after a fresh load, then one
     * higher after each successful load-more.
     */
    private var page = 1
    private var canLoad = true
    /**
     * Each request captures an incremented copy; callbacks whose copy no longer matches belong to
     * a superseded request and return early.
     */
    private var loadSeq = 0

    /**
     * Makes the total toast appear at most once per keyword; event 19 resets it.
     */
    private var totalToastShown = false

    private fun setupViews() {
        // Worked example: a 720 px screen gives 720 - 90 = 630, then 630 / 3 = 210 px per
        // thumbnail; a 1080 px screen gives 1080 - 135 = 945, then 315 px. Integer division drops
        // any remainder.
        screenWidth = ScreenUtils.getScreenWidth()
        // three square thumbnails per row, leaving the side margins
        itemSize = ((screenWidth - screenWidth * 90 / 720) / 3)

        empty_text.text = "沒有符合條件的結果"
        empty_bottom.visibility = View.GONE
        val searchRecyclerView = search_recycler
        searchRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Each row is drawn by bindCompanyItem from the shared companies list.
        commonAdapter = object : CommonAdapter<ListBean>(context, R.layout.companylist_item, companies) {
            override fun convert(viewHolder: ViewHolder, dataBean: ListBean, i: Int) {
                bindCompanyItem(viewHolder, dataBean)
            }
        }
        this.setupLoadMore(search_recycler, commonAdapter, object : LoadMore {
            override fun onLoadMore() {
                sendEvent("加载新页数据")
                // The stored page already points at the next unread page, so passing it here
                // fetches fresh rows; loadPage drops the call while another load-more is pending.
                loadPage(page, true)
                StatisticalUtls.logEvent(context, "B_加载新页", "上划加载")
            }
        })
        // loading_text serves as the retry control after a failed first load.
        loading_text.setOnClickListener(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.search_fragment_other_main, container, false)
    }

    private fun registerEvents() {
        // event 19 carries a new search keyword
        RxBus.with(this).setEvent(19).onNext(Action1<Events<*>> { event ->
            keyword = event.content as String
            // Paging and the toast flag are reset before loading, so the new keyword starts from
            // page 1 and may toast again.
            page = 1
            totalToastShown = false
            loadPage(page, false)
        }).create()
        // Event 20 only asks for the toast; showTotalToast decides whether it actually appears.
        RxBus.with(this).setEvent(20).onNext(Action1<Events<*>> { event ->
            showTotalToast()
        }).create()
    }

    private fun showTotalToast() {
        // Requires that the toast is not yet shown, the search tab at position 2 is active, rows
        // are listed and the parsed data is present.
        if (!totalToastShown && SearchActivity.tabPosition == 2 && companies.size > 0 && searchCompanyBean.data != null) {
            totalToastShown = true
            T.showShort(context, "找到" + searchCompanyBean.data.total + "個公司")
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SearchCompanyFragment") //(界面名稱) 統計頁面
        // Both non-null assertions throw if the fragment is not attached to an activity.
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!, "SearchCompanyFragment", "搜索公司列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SearchCompanyFragment")
    }


    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views and adapter are built before events are registered, so an early keyword event
        // cannot reach loadPage before commonAdapter exists.
        setupViews()
        registerEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.loading_text -> {
                // Retries with the stored page as a fresh load, so success clears the list and
                // resets paging.
                loadPage(page, false)
            }
        }
    }

    /**
     * canLoad lets only one load-more request run at a time; a fresh load supersedes any request in
     * flight, whose reply is then ignored. It is cleared just before posting and set back by the
     * latest request's response or non-cancelled error.
     */
    private fun loadPage(pageNum: Int, isLoadMore: Boolean) {
        showLoadingDialog()
        if (!canLoad && isLoadMore) {
            return
        }
        val path = Config.searchPath
        val params = HashMap<String, String>()
        params["type"] = "company"
        params["keyword"] = keyword
        // Ten per page; onResponse uses the same number to decide whether another page may exist.
        params["pagesize"] = "10"
        params["page"] = pageNum.toString()
        canLoad = false
        val seq = ++loadSeq
        HttpUtils.postWithParams(activity, path, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // A superseded request must not hide the dialog of the one still in flight.
                if (seq != loadSeq) return
                hideLoadingDialog()
                // After a cancel canLoad stays false, so load-more stays blocked until a later
                // request answers.
                if (call.isCanceled) {
                    return
                }
                canLoad = true
                // The retry layout appears only when a fresh load fails with nothing listed;
                // existing rows otherwise stay visible.
                if (!isLoadMore && companies.size <= 0) {
                    loading_layout?.visibility = View.VISIBLE
                } else {
                    loading_layout?.visibility = View.GONE

                }
                empty_layout?.visibility = View.GONE

            }

            override fun onResponse(response: String, id: Int) {
                if (seq != loadSeq) {
                    return
                }
                hideLoadingDialog()
                canLoad = true

                search_recycler?.visibility = View.VISIBLE
                searchCompanyBean = GsonUtils.buildGson().fromJson(response, SearchCompanyBean::class.java)
                if (searchCompanyBean.status == 200) {
                    loading_layout?.visibility = View.GONE

                    // Example: a fresh load of page 1 sets page to 2; the following load-more asks
                    // for page 2 and on success sets page to 3. A successful load-more advances
                    // page even when its list is empty.
                    if (isLoadMore) {
                        page += 1
                    } else {
                        page = 2
                        setLoadMore(true)
                        companies.clear()
                    }
                    val list = searchCompanyBean.data?.list
                    if (list != null && list.size > 0) {
                        companies.addAll(list)
                        // A full page of 10 may have more behind it; 7 items means this was the
                        // last page, so load-more is switched off.
                        if (list.size >= 10) {
                            setLoadMore(true)
                        } else {
                            setLoadMore(false)
                        }

                        // The toast and hiding the empty view apply only to fresh loads; load-more
                        // never changes the empty view.
                        if (!isLoadMore) {
                            showTotalToast()
                            empty_layout?.visibility = View.GONE
                        }
                    } else {
                        setLoadMore(false)
                        if (!isLoadMore) {
                            empty_layout?.visibility = View.VISIBLE
                        }
                    }
                    // The safe call skips the refresh when loadMoreWrapper is null, although
                    // companies has already changed.
                    loadMoreWrapper?.notifyDataSetChanged()
                } else {
                    // A non-200 status stops further load-more and, on a fresh load, shows the
                    // empty view without clearing companies.
                    setLoadMore(false)
                    if (!isLoadMore) {
                        empty_layout?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }



    /**
     * Sizes the three thumbnails to itemSize squares, hides all of them, then reveals one per work
     * in order. Hiding first matters because rows are recycled, and a row with fewer works would
     * otherwise keep the previous row's images. With two works, the left and middle images and
     * leftLayout show while the right side stays hidden. Works beyond the third are ignored.
     */
    private fun bindWorks(holder: ViewHolder, works: ArrayList<WorksBean>?) {
        val leftImage = holder.getView<ImageView>(R.id.company_list_item_left)
        val mImage = holder.getView<ImageView>(R.id.company_list_item_middle)
        val rightImage = holder.getView<ImageView>(R.id.company_list_item_right)

        val leftLayout = holder.getView<View>(R.id.company_list_left)
        val rightLayout = holder.getView<View>(R.id.company_list_right)

        val leftLayoutParams = leftImage.layoutParams as LinearLayout.LayoutParams
        leftLayoutParams.height = itemSize
        leftLayoutParams.width = itemSize
        leftImage.layoutParams = leftLayoutParams

        val mLayoutParams = mImage.layoutParams as LinearLayout.LayoutParams
        mLayoutParams.height = itemSize
        mLayoutParams.width = itemSize
        mImage.layoutParams = mLayoutParams

        val rightLayoutParams = rightImage.layoutParams as LinearLayout.LayoutParams
        rightLayoutParams.height = itemSize
        rightLayoutParams.width = itemSize
        rightImage.layoutParams = rightLayoutParams

        leftImage.visibility = View.GONE
        mImage.visibility = View.GONE
        rightImage.visibility = View.GONE

        rightLayout.visibility = View.GONE
        leftLayout.visibility = View.GONE
        if (works == null) return
        for (j in 0 until works.size) {
            val imgUrl = works[j].img_url
            when (j) {
                0 -> {
                    leftImage.visibility = View.VISIBLE
                    GlideUtils.getInstance().loadImage(context, imgUrl, leftImage, R.mipmap.defualt_2)
                }
                1 -> {
                    mImage.visibility = View.VISIBLE
                    leftLayout.visibility = View.VISIBLE
                    GlideUtils.getInstance().loadImage(context, imgUrl, mImage, R.mipmap.defualt_2)
                }
                2 -> {
                    rightImage.visibility = View.VISIBLE
                    rightLayout.visibility = View.VISIBLE
                    GlideUtils.getInstance().loadImage(context, imgUrl, rightImage, R.mipmap.defualt_2)
                }
            }
        }

    }

    /**
     * Counts arrive as strings and are compared to "0": exactly "0" hides the label and any other
     * value shows it. Tapping the row opens the company detail page with sid passed as a string
     * under "companyId".
     */
    fun bindCompanyItem(viewHolder: ViewHolder, dataBean: ListBean) {
        val leftImage = viewHolder.getView<ImageView>(R.id.company_list_item_image)
        GlideUtils.getInstance().loadImageWithMode(context, dataBean.logo, leftImage, 3, R.mipmap.defualt_2)
        viewHolder.setText(R.id.company_list_item_title, dataBean.company_simple_name)
        var managerNum = "0"
        if (dataBean.work_browse != managerNum) {
            viewHolder.setVisible(R.id.company_list_item_browse_value, true)
            viewHolder.setText(R.id.company_list_item_browse_value, "作品瀏覽：" + dataBean.work_browse)
        } else {
            viewHolder.setVisible(R.id.company_list_item_browse_value, false)
        }
        if (dataBean.works_num != managerNum) {
            viewHolder.setVisible(R.id.company_list_item_work, true)
            viewHolder.setText(R.id.company_list_item_work, "作品 " + dataBean.works_num)
        } else {
            viewHolder.setVisible(R.id.company_list_item_work, false)
        }
        bindWorks(viewHolder, dataBean.works)
        viewHolder.itemView.setOnClickListener {
            val intent = Intent(context, CompanyDetailActivity::class.java)
            intent.putExtra("companyId", dataBean.sid.toString())
            startActivity(intent)
        }
    }


}

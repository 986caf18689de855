/*
 * Shows a paged list of articles filtered by category, by an optional label keyword and by sort
 * order, loaded over HTTP into an ArticleAdapter. On activity creation, initViews starts the
 * category request and the first article page at the same time. The category response fills two
 * maps and builds the category tabs, which in turn build the label tabs for the active category.
 * Every filter change (category tab, label tab, sort choice, RxBus event 3, pull-to-refresh)
 * reloads page 1 through loadArticles, while reaching the end of the list advances the page.
 * Page-1 requests bump a generation counter so that replies to superseded requests are dropped.
 */
package com.lanvavio.android.design591.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.ArticleAdapter
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.ArticleBean
import com.lanvavio.android.design591.entry.ArticleCategoryResponse
import com.lanvavio.android.design591.entry.ArticleListResponse
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.SizeUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zyyoona7.popup.EasyPopup
import kotlinx.android.synthetic.main.article_fragment_main.*
import kotlinx.android.synthetic.main.layout_pop.view.*
import kotlinx.android.synthetic.main.layout_tab.view.*

import okhttp3.Call

/**
 * Holds the filter state (categoryId, keyword, sortOrder) and the paging state (page, total) that
 * every article request reads, plus the two maps that loadCategories fills.
 */
class ArticlesFragment : BaseFragment() {

    // 分类名称 => 分类id
    private val categoryIds = mutableMapOf<String, Int>()
    // id => 该id对应的标签
    private val labelsByCategory = mutableMapOf<Int, List<String>>()
    /**
     * Backing list shared with mAdapter; page-1 responses clear it and every accepted response
     * appends to it.
     */
    private val articles = arrayListOf<ArticleBean>()
    private lateinit var mAdapter: ArticleAdapter
    /**
     * Page last requested; resets and refresh set it to 1, and loadNextPage increments it.
     */
    private var page = 1
    /**
     * Total reported by the last accepted list response; it stays -1 until the first one arrives,
     * which disables the no-new-data check.
     */
    private var total = -1
    /**
     * Sent as cate_id; it stays 1 until setupCategoryTabs switches it to the first tab's id.
     */
    private var categoryId = 1
    /**
     * Sent as keyword; a label tab sets it to its text, and choosing a category tab or toggling a
     * label off empties it.
     */
    private var keyword = ""
    /**
     * Either new or hot, set by the two entries of the sort popup.
     */
    private var sortOrder = "new"
    private var sortPopup: EasyPopup? = null
    /**
     * Incremented by each page-1 request; callbacks compare it with the value captured at send
     * time to discard stale replies.
     */
    private var loadGeneration = 0


    // region 生命周期

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.article_fragment_main, container, false)

    /**
     * Starts Umeng page tracking and names the screen in Firebase Analytics; the !! calls throw if
     * context or activity is null.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("ArticlesFragment")
        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(
                activity!!,
                "ArticlesFragment",
                "文章列表页"
        )
    }

    /**
     * Closes the Umeng page opened in onResume, so the two calls stay paired.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("ArticlesFragment")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // This runs after initViews because the event 27 handler uses mAdapter, which is assigned
        // there.
        bindRxEvents()
    }

    private fun bindRxEvents() {
        // Event 3 reloads the first page with the current filters.
        RxBus.with(this@ArticlesFragment).setEvent(3).onNext {
            resetToFirstPage()
        }.create()
        // Event 27 only redraws the rows already in articles, without a request.
        RxBus.with(this@ArticlesFragment).setEvent(27).onNext {
            mAdapter.notifyDataSetChanged()
            loadMoreWrapper.notifyDataSetChanged()
        }.create()

    }

    // endregion 生命周期

    private fun createTabView(name: String, size: Float, selected: Boolean, bg: Boolean): View {
        // Inflates the tab layout with no parent and styles its tab_item text; callers pass 24 sp
        // for the first category tab, 16 sp for the others and 13 sp for label tabs.
        val inflater = LayoutInflater.from(activity)
        val item = inflater.inflate(R.layout.layout_tab, null)
        val itemTv = item.tab_item
        itemTv.text = name
        itemTv.textSize = size
        itemTv.setTextColor(ContextCompat.getColor(activity,
                if (selected) R.color.tab_select_color
                else R.color.tab_unselect_color)
        )
        // A background is drawn only when selected and bg are both true; any other combination
        // clears it.
        val bgDrawable =
                if (selected && bg) ContextCompat.getDrawable(activity, R.drawable.tab_select_bg)
                else null
        itemTv.background = bgDrawable
        // Returns the inflated root, which becomes the tab's custom view; the selection listeners
        // act only when that view is a TextView.
        return item
    }

    private fun initViews() {
        // Both requests are asynchronous, so the first article request uses the default categoryId
        // of 1. Setting the category tabs later reloads the first page if the first tab's id differs.
        loadCategories()
        resetToFirstPage()

        // 排序彈窗
        sortPopup = EasyPopup.create().apply {
            setContext(activity)
            setContentView(R.layout.layout_pop)
            setAnimationStyle(R.style.RightTopPopAnim)
            setOnViewListener(object : EasyPopup.OnViewListener {

                override fun initViews(view: View, easyPopup: EasyPopup) {
                    // Highlights the chosen entry, greys the other one, stores the order and
                    // reloads page 1 before dismissing the popup and logging.
                    view.sortNew.setOnClickListener {
                        view.sortNew.setTextColor(ContextCompat.getColor(activity as Context, R.color.tab_select_color))
                        view.sortHot.setTextColor(ContextCompat.getColor(activity as Context, R.color.tab_unselect_color))
                        sortOrder = "new"
                        resetToFirstPage()
                        sortPopup?.dismiss()
                        sendEvent("C_最新")
                        StatisticalUtls.logEvent(context, "C_最新", "C_最新")
                    }

                    // Same steps as the new-order handler, for the hot order.
                    view.sortHot.setOnClickListener {
                        view.sortHot.setTextColor(ContextCompat.getColor(activity as Context, R.color.tab_select_color))
                        view.sortNew.setTextColor(ContextCompat.getColor(activity as Context, R.color.tab_unselect_color))
                        sortOrder = "hot"
                        resetToFirstPage()
                        sortPopup?.dismiss()
                        sendEvent("C_最热")
                        StatisticalUtls.logEvent(context, "C_最热", "C_最热")
                    }
                }

            })
            // The argument-less apply() after this block cannot be Kotlin's scope function, which
            // needs a lambda, so it is EasyPopup's own method called on the configured popup.
            setFocusAndOutsideEnable(true)
        }.apply()

        // Opens the sort popup anchored on tvSort itself, then logs the tap.
        tvSort.setOnClickListener {
            showSortPopup(it)
            sendEvent("C_排序")
            StatisticalUtls.logEvent(context, "C_排序", "C_排序")

        }

        recyclerView?.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        // The adapter wraps the same articles list that loadArticles changes, so notifying it is
        // enough to show new rows.
        mAdapter = ArticleAdapter(context, articles)

        setupLoadMore(recyclerView, mAdapter, object : LoadMore {
            override fun onLoadMore() {
                sendEvent("加载新页数据")
                loadNextPage()
            }
        })

        // Pull-to-refresh is the only caller that passes true, which enables the no-new-data
        // toast.
        swipeRefreshLayout?.setOnRefreshListener { page = 1; loadArticles(page, true) }
    }

    /**
     * Adds the selection listener first, then one tab per categoryIds entry; mutableMapOf keeps
     * insertion order, so the tabs follow the order of the category response.
     */
    private fun setupCategoryTabs() {
        tabLayoutMain.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selecting a category enlarges its tab, rebuilds the label row, switches categoryId,
            // clears keyword and reloads page 1, then logs an event for five known names.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 选中item
                if (tab?.customView != null && tab.customView is TextView) {
                    styleTab(tab.customView as TextView, 24f, true, false)
                    // The !! throws if the tab text is not a key of categoryIds.
                    setLabelTabs(categoryIds[(tab.customView as TextView).text]!!)
                    categoryId = categoryIds[(tab.customView as TextView).text]!!
                    keyword = ""
                    resetToFirstPage()
                    when ((tab.customView as TextView).text.toString()) {
                        "编辑精选" -> {
                            sendEvent("C_精选")
                            StatisticalUtls.logEvent(context,
                                    "C_精选", "C_精选")
                        }
                        "新家案例" -> {
                            sendEvent("C_新家")
                            StatisticalUtls.logEvent(context,
                                    "C_新家", "C_新家")
                        }
                        "局部计划" -> {
                            sendEvent("C_局部")
                            StatisticalUtls.logEvent(context,
                                    "C_局部", "C_局部")
                        }
                        "改造攻略" -> {
                            sendEvent("C_改造")
                            StatisticalUtls.logEvent(context,
                                    "C_改造", "C_改造")
                        }
                        "搭配提案" -> {
                            sendEvent("C_搭配")
                            StatisticalUtls.logEvent(context,
                                    "C_搭配", "C_搭配")
                        }
                    }
                }
            }

            // Unselected category tabs go back to 16 sp; rect is false, so their background is
            // left alone.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // 取消选中
                if (tab?.customView != null && tab.customView is TextView) {
                    styleTab(tab.customView as TextView, 16f, false, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // 设置tabLayout视图样式
        var firstId = 1
        var position = 0
        // Example: categories A with id 3 then B with id 5 give A at 24 sp in the selected color,
        // B at 16 sp and firstId 3; since categoryId is still 1, page 1 is requested again with
        // cate_id 3.
        for ((name, id) in categoryIds) {
            tabLayoutMain.addTab(tabLayoutMain.newTab().setText(name))
            tabLayoutMain.getTabAt(position)?.setCustomView(
                    createTabView(name, if (position == 0) 24f else 16f, selected = position == 0, bg = false)
            )
            if (position == 0) {
                firstId = id
            }
            position += 1
        }
        // The first tab's id becomes the active category. If the map is empty, it falls back to 1.
        // The first page is reloaded only when that id differs from the one already requested.
        val categoryChanged = categoryId != firstId
        categoryId = firstId
        if (categoryChanged) resetToFirstPage()

        // 初始化对应id的标签
        setLabelTabs(categoryId)
    }

    // 设置整个标签页
    private fun setLabelTabs(id: Int) {
        // For an id with no stored label list, this clears the label row and returns.
        if (labelsByCategory[id] == null) {
            tabLayoutLabel.removeAllTabs()
            return
        }

        // Shared by all tabs in this row and reset to 0 on each rebuild; it makes the first
        // reselect in the row always turn the tab on.
        var selectCount = 0
        // 先清除，保持状态唯一
        tabLayoutLabel.removeAllTabs()
        // 监听标签
        tabLayoutLabel.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selecting a label gives it the filled background, uses its text as keyword and
            // reloads page 1.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 选中item
                if (tab?.customView != null && tab.customView is TextView) {
                    styleTab(tab.customView as TextView, 16f, true, true, true)
                    keyword = (tab.customView as TextView).text.toString()
                    resetToFirstPage()
                    sendEvent("C_标签" + (tab.customView as TextView).text.toString())
                    StatisticalUtls.logEvent(context,
                            "C_标签" + (tab.customView as TextView).text.toString(),
                            "C_标签" + (tab.customView as TextView).text.toString())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // 取消选中
                if (tab?.customView != null && tab.customView is TextView) {
                    // Unselected labels go back to 13 sp with no background.
                    styleTab(tab.customView as TextView, 13f, false, true, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // 再次选中
                if (tab?.customView != null && tab.customView is TextView) {
                    // Trace for one label: selecting it sets keyword to its text; the first
                    // reselect keeps it on and sets selectCount to 1; the second reselect finds
                    // keyword non-empty and clears it; the third sets it again. Each path reloads
                    // page 1 and logs.
                    keyword = if (selectCount == 0) {
                        selectCount += 1
                        styleTab(tab.customView as TextView, 16f, true, true, true)
                        (tab.customView as TextView).text.toString()
                    } else {
                        if (keyword != "") {
                            styleTab(tab.customView as TextView, 13f, false, true, false)
                            ""
                        } else {
                            styleTab(tab.customView as TextView, 16f, true, true, true)
                            (tab.customView as TextView).text.toString()
                        }
                    }
                    resetToFirstPage()
                    sendEvent("C_标签" + (tab.customView as TextView).text.toString())
                    StatisticalUtls.logEvent(context,
                            "C_标签" + (tab.customView as TextView).text.toString(),
                            "C_标签" + (tab.customView as TextView).text.toString())
                }
            }
        })

        // 增加标签
        for (i in 0 until labelsByCategory[id]!!.size) {
            // Tabs are appended in list order, so getTabAt(i) returns the tab for the i-th label,
            // which then gets a 13 sp unselected custom view.
            tabLayoutLabel.addTab(
                    tabLayoutLabel.newTab().setText(labelsByCategory[id]?.get(i))
            )
            val labelTab = tabLayoutLabel.getTabAt(i)
            if (labelTab != null && labelsByCategory[id]?.get(i) != null) {
                labelTab.setCustomView(
                        createTabView(labelsByCategory[id]?.get(i)!!,
                                13f,
                                selected = false,
                                bg = true
                        )
                )
            }
        }

    }

    /**
     * Restyles an existing tab's text; rect decides whether the background is touched at all, and
     * when it is, bg picks the selected drawable or none.
     */
    private fun styleTab(tv: TextView, sp: Float, selected: Boolean, rect: Boolean = false, bg: Boolean = false) {
        tv.textSize = sp
        tv.setTextColor(ContextCompat.getColor(activity,
                if (selected) R.color.tab_select_color
                else R.color.tab_unselect_color)
        )
        if (rect) {
            tv.background =
                    if (bg) ContextCompat.getDrawable(activity, R.drawable.tab_select_bg)
                    else null
        }
    }

    /**
     * Fetches the categories. A 200 response fills categoryIds and labelsByCategory and builds the
     * category tabs, while any other code or an error builds no tabs and leaves categoryId at 1.
     */
    private fun loadCategories() {
        val url = Config.articleCategoriesPath
        HttpUtils.getRequest(context, url, object : HttpCallback() {
            override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                isLoading = false
            }

            override fun onResponse(response: String, id: Int) {
                val json = GsonUtils.buildGson().fromJson(response, ArticleCategoryResponse::class.java)
                if (json.code == 200) {
                    json.data?.categories?.forEach {
                        // A category with a null or empty name gets no tab, and a repeated name
                        // keeps the later id.
                        if (it.name != null && it.name!!.length > 0) {
                            categoryIds[it.name!!] = it.id
                        }
                        // Labels are stored under the category id even when its name was skipped;
                        // null label names are dropped.
                        if (it.label != null) {
                            val label = arrayListOf<String>()
                            it.label!!.forEach { subItem ->
                                if (subItem.name != null) {
                                    label.add(subItem.name!!)
                                }
                            }
                            labelsByCategory[it.id] = label
                        }
                    }
                    setupCategoryTabs()
                }
            }

        })
    }

    /**
     * Every filter change goes through here, so loadArticles also starts a new generation.
     */
    private fun resetToFirstPage() {
        page = 1
        loadArticles(page, false)
    }

    // 加载更多页面
    private fun loadNextPage() {
        // The page number is advanced before the request is sent, and onLoadFailed receives that
        // advanced number.
        page++
        loadArticles(page, false)
    }

    /**
     * Sends one page request with the current filters at 10 per page. The callbacks drop the
     * result if a newer page-1 request has been sent since, so a load-more reply that arrives
     * after a filter change cannot append to the new list.
     */
    private fun loadArticles(pageNo: Int, showNoNewToast: Boolean) {
        if (pageNo == 1) { // 首页才加载动画
            swipeRefreshLayout?.isRefreshing = true
            // Only page 1 starts a new generation; later pages share it, so they are discarded
            // along with it.
            loadGeneration++
        }
        val generation = loadGeneration

        val url = Config.articlesPath
        val paramMap = hashMapOf(
                "cate_id" to categoryId.toString(),
                "keyword" to keyword,
                "sorts" to sortOrder,
                "per_page" to "10",
                "page" to pageNo.toString())

        HttpUtils.getWithParams(context, url, paramMap, object : HttpCallback() {
            override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                // A stale failure is ignored; a current one passes the failed page number to
                // onLoadFailed and stops the spinner.
                if (generation != loadGeneration) return
                onLoadFailed(pageNo)
                swipeRefreshLayout?.isRefreshing = false
            }

            override fun onResponse(response: String, id: Int) {
                if (generation != loadGeneration) return
                // 停留半秒鐘再停止刷新动画
                Handler().postDelayed({
                    swipeRefreshLayout?.isRefreshing = false
                }, 500L)
                val json = GsonUtils.buildGson().fromJson(response, ArticleListResponse::class.java)
                // A non-200 code or missing data leaves articles unchanged and skips onPageLoaded;
                // the spinner still stops after 500 ms.
                if (json.code != 200 ||
                        json.data == null) {
                    return
                }

                val data = json.data!!
                // Example: with total at 30, a pull-to-refresh returning 30 shows the toast and
                // keeps 30; a refresh returning 35, or any non-refresh response, stores the new
                // value.
                if (total != -1 && total >= data.total && showNoNewToast) {
                    T.showShort(context, "沒有新數據")
                } else
                    total = data.total

                // Page 1 replaces the list, other pages append, and an empty or null list adds
                // nothing.
                if (pageNo == 1) articles.clear()
                val list = data.list
                if (list != null && !list.isEmpty()) {
                    list.forEach {
                        articles.add(it)
                    }
                }
                mAdapter.notifyDataSetChanged()
                loadMoreWrapper.notifyDataSetChanged()

                // 10 matches the per_page value sent with the request.
                onPageLoaded(list, pageNo, 10)
            }

        })
    }

    // 以排序按钮为锚点显示排序弹窗
    private fun showSortPopup(contextView: View) {
        // Offsets are x = 40 dp minus half the anchor width and y = half the height difference
        // between tvSort and the anchor minus 15 dp. With tvSort as the anchor, y is -15 dp, and a
        // 120 px wide anchor at 3x density gives x = 120 - 60 = 60 px.
        sortPopup?.showAtAnchorView(contextView, 2, 4,
                SizeUtils.dp2px(40f) - contextView.width / 2,
                (tvSort.height - contextView.height) / 2 - SizeUtils.dp2px(15f))
    }

}

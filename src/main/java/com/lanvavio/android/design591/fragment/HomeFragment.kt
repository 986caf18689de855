/*
 * Shows a two-column, paged grid of works or images, filtered by a header of drop-down menus
 * (style, space, sort) and a row of removable filter chips. Every menu or chip change resets the
 * paging fields and calls loadByMode. For listMode 2 it loads the image search endpoint; otherwise
 * it loads the works endpoint, with both requests built by buildRequestParams. Each endpoint is
 * read in two passes, first with is_browse=0 and then with is_browse=1, and rows from both are
 * appended to homeList. Tapping an image row saves the list in HomeDataUtils before opening the
 * detail screen, and RxBus event 23 can later restore it.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.HomeMenuUtils
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.HomeBean
import com.lanvavio.android.design591.entry.HomeData
import com.lanvavio.android.design591.entry.HomeDataUtils
import com.lanvavio.android.design591.entry.HouseBean
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.MenuNewBean
import com.lanvavio.android.design591.entry.SearchImaBean
import com.lanvavio.android.design591.entry.SerMap
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.DetailSpaceActivity
import com.lanvavio.android.design591.page.DetailWorkActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.SPUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.home_new_main.*

import okhttp3.Call

import rx.functions.Action1

/**
 * Paging state lives in plain fields. requestPage is the next page for load-more, and browseFlag
 * is the is_browse value: "0" for the first pass, "1" for the second. totalCount is -1 while
 * unknown, and pageTotal feeds the scroll page indicator. listMode starts at 0, which loadByMode
 * treats like 1 but buildRequestParams treats like 2. menuType is 0 when no drop-down is open and
 * otherwise holds the open menu's type.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {
    // 样式id
    private var styleId = ""
    // 空间id
    private var spaceId = ""
    // 排序
    private var sortValue = ""
    // is_browse 参数
    private var browseFlag = "0"
    // 加载更多 页数update
    private var currentPage = 1//当前实际取出的数据页数
    // 请求数据用
    private var requestPage = 1
    // 总条数
    private var totalCount = -1
    // 总页数
    private var pageTotal = 0
    // 第一次找数据
    private var firstLoad = true
    // 详情页数据类型
    private val homeType = "home"
    /**
     * Holds the parameters of the last request built outside listMode 1. buildRequestParams clears
     * and refills it, and the whole object goes to DetailSpaceActivity.
     */
    private val serMap = SerMap()
    // 样式
    private lateinit var styleAdapter: CommonAdapter<MenuNewBean.DataBean.StyleBean>
    /**
     * The three menu lists start empty and are filled only by a successful loadMenuData response.
     */
    private val styleList = ArrayList<MenuNewBean.DataBean.StyleBean>()
    // 空间
    private lateinit var spaceAdapter: CommonAdapter<MenuNewBean.DataBean.SpaceBean>
    private val spaceList = ArrayList<MenuNewBean.DataBean.SpaceBean>()
    // 排序
    private lateinit var sortAdapter: CommonAdapter<MenuNewBean.DataBean.SortsBean>
    private val sortList = ArrayList<MenuNewBean.DataBean.SortsBean>()
    // 筛选
    private lateinit var screenAdapter: CommonAdapter<MenuNewBean.DataBean.FilterBean.ChildCateBean>
    /**
     * Chips shown under the header: each selected child of HomeMenuUtils.filterList, rebuilt by
     * event 29 and shrunk by chip clicks.
     */
    private val screenList = ArrayList<MenuNewBean.DataBean.FilterBean.ChildCateBean>()
    // list
    private lateinit var adapter: CommonAdapter<HomeBean>
    /**
     * Backing list of the grid; entries of type 1 carry a workListBean and type 2 an
     * imageDetailBean, and the adapter binds each type from its own bean.
     */
    private val homeList = ArrayList<HomeBean>()
    // 列表模式：1=整屋 2=其它空间
    private var listMode = 0
    // 筛选弹窗 1：风格 2：空间 3：排序
    private var menuType = 0

    /**
     * Defaults load page 1 with reset false. The load methods treat that as a fresh list only
     * while browseFlag is "0", so callers that restart the list set browseFlag first.
     */
    private fun loadByMode(page: Int = 1, reset: Boolean = false) {
        if (listMode == 2) loadSearchList(page, reset) else loadHouseList(page, reset)
    }

    // 保存列表数据供详情页使用
    private fun saveHomeData(cur: Int, page: Int, list: ArrayList<HomeBean>) {
        // Reuses the stored HomeData when present, so one object under the "home" key is updated
        // in place. cur is the tapped adapter position and page the next page to fetch, which
        // event 23 later puts back into requestPage.
        var homeData = HomeDataUtils.getInstance().hashMap[homeType]
        if (homeData == null) {
            homeData = HomeData()
        }
        homeData.cur = cur
        homeData.page = page
        homeData.type = homeType
        // Only each row's imageDetailBean is kept, which matches the image rows this is called
        // for; the only caller is the type 2 row click.
        val searchData = ArrayList<ImageDetailBean>()
        list.forEach {
            searchData.add(it.imageDetailBean)
        }
        homeData.searchData = searchData
        HomeDataUtils.getInstance().hashMap[homeType] = homeData
    }

    // 初始化菜单
    private fun initMenu() {
        // 菜单弹出列表
        initMenuRecycler()
        // 图库列表
        initListViews()
        // The three menu headers and the mask go to onClick; the screening header posts event 30
        // rather than opening menu_recycler.
        home_menu_style.setOnClickListener(this)
        home_menu_space.setOnClickListener(this)
        home_menu_sort.setOnClickListener(this)
        home_menu_screening.setOnClickListener(this)
        menu_view_mask.setOnClickListener(this)
    }

    /**
     * Kept so code inside the anonymous adapters and listeners can pass the fragment itself, not
     * the adapter, to Glide and can read its resources.
     */
    private val selfFragment: HomeFragment = this
    private fun registerRxBus() {
        // Takes back a HomeData of the shape saveHomeData writes and acts only when its type is
        // "home". homeList is rebuilt from searchData as image rows. requestPage and the scroll
        // position are restored so load-more continues after the saved page.
        RxBus.with(this).setEvent(23).onNext(Action1<Events<*>> {
            val items = it.content as HomeData
            if (items.type == homeType) {
                homeList.clear()
                items.searchData.forEach {
                    val bean = HomeBean()
                    bean.imageDetailBean = it
                    bean.type = 2
                    homeList.add(bean)
                }

                requestPage = items.page
                loadMoreWrapper.notifyDataSetChanged()
                home_recycler.scrollToPosition(items.cur)
            }
        }).create()

        // Resets paging and the browse pass, then rebuilds the chip row from every selected child
        // in HomeMenuUtils.filterList and reloads page 1. Because totalCount returns to -1, the
        // reload never shows the no-new-data toast.
        RxBus.with(this).setEvent(29).onNext(Action1<Events<*>> {
            browseFlag = "0"
            currentPage = 1
            requestPage = 1
            pageTotal = 1
            totalCount = -1

            //更新筛选布局
            var isSelect = false
            // Stops at the first group with any selected child. isSelect decides whether the chip
            // row and the black screening icon are shown.
            loop@
            for (filter in HomeMenuUtils.filterList) {
                if (filter.child_cate.any { it ->
                            it.select
                        }) {
                    isSelect = true
                    break@loop
                }
            }
            // 更新筛选列表数据
            screenList.clear()
            // Chips keep the order of groups and then children in filterList.
            HomeMenuUtils.filterList.forEach({
                it.child_cate.forEach({
                    if (it.select) {
                        screenList.add(it)
                    }
                })
            })
            screenAdapter.notifyDataSetChanged()
            if (isSelect) {
                screen_recycler.visibility = View.VISIBLE
                menu_screen_text.setTextColor(Color.parseColor("#000000"))
                menu_screen_image.setImageResource(R.drawable.svg_screening_black)
            } else {
                screen_recycler.visibility = View.GONE
                menu_screen_text.setTextColor(Color.parseColor("#666666"))
                menu_screen_image.setImageResource(R.drawable.svg_screening)
            }
            loadByMode()
        }).create()

        RxBus.with(this).setEvent(33).onNext(Action1<Events<*>> {
            showAdDialog()
        }).create()

    }

    private fun initMenuRecycler() {
        // All three drop-downs share menu_recycler; toggleMenu attaches whichever adapter belongs
        // to the opened header.
        menu_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        //风格
        styleAdapter = object : CommonAdapter<MenuNewBean.DataBean.StyleBean>(activity, R.layout.home_menu_item, styleList) {
            // A row is drawn black only when select is set, and toggleMenu sets select by matching
            // the row name against the header text.
            override fun convert(holder: ViewHolder, item: MenuNewBean.DataBean.StyleBean, position: Int) {
                holder.setText(R.id.menu_item_text, item.name)
                holder.setTextColor(R.id.menu_item_text, Color.parseColor(if (item.select) "#000000" else "#999999"))
                holder.itemView.setOnClickListener({
                    val menuText = menu_style_text.text.toString()
                    // Choosing the name already in the header only closes the menu. Any other name
                    // stores its id, resets paging and totalCount, and reloads page 1 before
                    // closing.
                    if (item.name != menuText) {
                        styleId = item.id.toString()

                        //重置状态
                        browseFlag = "0"
                        currentPage = 1
                        requestPage = 1
                        pageTotal = 0
                        totalCount = -1

                        menuType = 0
                        menu_style_text.text = item.name
                        menu_style_text.setTextColor(Color.parseColor("#000000"))
                        menu_style_image.setImageResource(R.drawable.svg_triangle_black)
                        loadByMode()

                        StatisticalUtls.logEvent(activity, "D_风格_${item.name}_点击", "D_风格_${item.name}_点击")
                    }
                    hideMenu()
                })
            }
        }
        //空间
        spaceAdapter = object : CommonAdapter<MenuNewBean.DataBean.SpaceBean>(activity, R.layout.home_menu_item, spaceList) {
            override fun convert(holder: ViewHolder, item: MenuNewBean.DataBean.SpaceBean, position: Int) {
                holder.setText(R.id.menu_item_text, item.name)
                holder.setTextColor(R.id.menu_item_text, Color.parseColor(if (item.select) "#000000" else "#999999"))
                holder.itemView.setOnClickListener({
                    val menuText = menu_space_text.text.toString()
                    if (item.name != menuText) {
                        // 整屋 切到 整屋列表模式；其它空间 切到 图片列表模式
                        listMode = if (item.name == "整屋") 1 else 2

                        //重置状态
                        browseFlag = "0"
                        currentPage = 1
                        requestPage = 1
                        pageTotal = 0
                        totalCount = -1

                        spaceId = item.id.toString()
                        menuType = 0
                        menu_space_text.text = item.name
                        menu_space_text.setTextColor(Color.parseColor("#000000"))
                        menu_space_image.setImageResource(R.drawable.svg_triangle_black)
                        loadByMode()

                        StatisticalUtls.logEvent(activity, "D_空间_${item.name}_点击", "D_空间_${item.name}_点击")
                    }
                    hideMenu()
                })
            }
        }
        //排序
        sortAdapter = object : CommonAdapter<MenuNewBean.DataBean.SortsBean>(activity, R.layout.home_menu_item, sortList) {
            override fun convert(holder: ViewHolder, item: MenuNewBean.DataBean.SortsBean, position: Int) {
                holder.setText(R.id.menu_item_text, item.name)
                holder.setTextColor(R.id.menu_item_text, Color.parseColor(if (item.select) "#000000" else "#999999"))
                holder.itemView.setOnClickListener({
                    val menuText = menu_sort_text.text.toString()
                    if (item.name != menuText) {
                        // Sort rows send their value, not their id, as the sorts parameter.
                        sortValue = item.value

                        //重置状态
                        browseFlag = "0"
                        currentPage = 1
                        requestPage = 1
                        pageTotal = 0
                        totalCount = -1

                        menuType = 0
                        menu_sort_text.text = item.name
                        menu_sort_text.setTextColor(Color.parseColor("#000000"))
                        menu_sort_image.setImageResource(R.drawable.svg_triangle_black)
                        loadByMode()

                        StatisticalUtls.logEvent(activity, "D_排序_${item.name}_点击", "D_排序_${item.name}_点击")
                    }
                    hideMenu()
                })
            }
        }
    }

    private fun initListViews() {
        // Retry from the error view shows the loading view and reloads page 1 of the first pass.
        // The fresh-first-page branch of the load methods then resets requestPage and currentPage.
        setOnRetryClickListener(id_swiperefreshlayout, object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {

                showLoadingView()
                browseFlag = "0"
                loadByMode()
            }
        })

        screen_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        screenAdapter = object : CommonAdapter<MenuNewBean.DataBean.FilterBean.ChildCateBean>(activity, R.layout.menu_item, screenList) {
            override fun convert(holder: ViewHolder, item: MenuNewBean.DataBean.FilterBean.ChildCateBean, position: Int) {
                holder.setText(R.id.menu_item_text, item.cate_cn)

                // Removing a chip deselects every child with the same cate_cn in all filter groups
                // and drops it from screenList. A label shared by two groups therefore clears
                // both.
                holder.itemView.setOnClickListener({
                    HomeMenuUtils.filterList.forEach { filter ->
                        filter.child_cate.forEach { cate ->
                            if (cate.cate_cn == item.cate_cn) {
                                cate.select = false
                                screenList.remove(cate)
                            }
                        }
                    }
                    notifyDataSetChanged()

                    //更新筛选布局
                    var isSelect = false
                    loop@
                    for (filter in HomeMenuUtils.filterList) {
                        if (filter.child_cate.any { it ->
                                    it.select
                                }) {
                            isSelect = true
                            break@loop
                        }
                    }
                    if (isSelect) {
                        screen_recycler.visibility = View.VISIBLE
                        menu_screen_text.setTextColor(Color.parseColor("#000000"))
                        menu_screen_image.setImageResource(R.drawable.svg_screening_black)
                    } else {
                        screen_recycler.visibility = View.GONE
                        menu_screen_text.setTextColor(Color.parseColor("#666666"))
                        menu_screen_image.setImageResource(R.drawable.svg_screening)
                    }
                    // Only browseFlag is reset here. Page 1 with "0" makes the load method rebuild
                    // the list, while totalCount is kept, so an unchanged total shows the
                    // no-new-data toast.
                    browseFlag = "0"
                    loadByMode()

                })
            }
        }
        screen_recycler.adapter = screenAdapter

        // Two columns; every row uses the same item layout whether it is a work or an image.
        home_recycler.layoutManager = GridLayoutManager(activity, 2)
        adapter = object : CommonAdapter<HomeBean>(activity, R.layout.home_recycler_item, homeList) {
            override fun convert(holder: ViewHolder, item: HomeBean, position: Int) {
                val image = holder.getView<ImageView>(R.id.home_recycler_item_image)
                lateinit var imageUrl: String
                val isNew: Int
                val isArticle: Int
                val look: String
                var viewId = ""
                when (item.type) {
                    1 -> {//作品
                        val beans = item.workListBean
                        imageUrl = "${beans.cover_img}"
                        isNew = beans.is_new
                        isArticle = beans.is_relate_article
                        look = beans.views
                        viewId = "${beans.id}"
                    }
                    2 -> {//图片
                        val beans = item.imageDetailBean
                        imageUrl = "${beans.thumb_img_url}"
                        isNew = beans.is_new
                        isArticle = beans.article_info.is_relate_article
                        look = beans.views
                        // Image rows label themselves with work_id and img_id joined by an
                        // underscore, for example 12_345.
                        viewId = "${beans.work_id}_${beans.img_id}"
                    }
                    else -> {
                        isNew = 0
                        isArticle = 0
                        look = ""
                    }
                }
                // The string templates above turn a null URL field into the text "null", so both
                // an empty and a "null" URL skip the Glide load.
                if (!TextUtils.isEmpty(imageUrl) && imageUrl != "null") {
                    GlideApp.with(selfFragment).asBitmap().load(imageUrl).placeholder(R.mipmap.defualt_2).into(image)
                }
                holder.setVisible(R.id.home_recycler_item_new, isNew == 1)
                holder.setVisible(R.id.home_recycler_item_articles, isArticle == 1)
                holder.setText(R.id.home_recycler_item_look, look)
                // The id label is shown only when the ImageDisplayID preference is true; the
                // preference is read on every bind.
                val isDisplayId: Boolean = SPUtils.get(activity, "ImageDisplayID", false) as Boolean
                val viewID = holder.getView<TextView>(R.id.view_id)
                if (isDisplayId) {
                    viewID.visibility = View.VISIBLE
                    viewID.text = viewId
                } else {
                    viewID.visibility = View.GONE
                }
                holder.itemView.setOnClickListener {
                    if (item.type == 1) {
                        StatisticalUtls.logEvent(activity, "B_缩略图点击", "进入详情")
                        // A work row with no id only logs the click; otherwise DetailWorkActivity
                        // receives the id as work_id.
                        if (TextUtils.isEmpty(viewId)) return@setOnClickListener
                        val intent = Intent()//跳转作品详情
                        intent.setClass(activity, DetailWorkActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("work_id", viewId)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else if (item.type == 2) {
                        // The list must be saved before starting DetailSpaceActivity, since its
                        // extras carry only the "home" key and serMap.
                        saveHomeData(position, requestPage, homeList)
                        val intent = Intent(activity, DetailSpaceActivity::class.java)//跳转图片详情
                        val bundle = Bundle()
                        bundle.putString("type", homeType)
                        bundle.putSerializable("serMap", serMap)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }

            }
        }
        // Load-more asks for requestPage with reset true, so an equal or smaller total never
        // triggers the no-new-data toast there.
        setupLoadMore(home_recycler, adapter, object : LoadMore {
            override fun onLoadMore() {
                loadByMode(requestPage, true)
            }
        })
        // Pull-to-refresh reloads page 1 of the first pass without clearing totalCount. An
        // unchanged total therefore shows the no-new-data toast.
        id_swiperefreshlayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                browseFlag = "0"
                loadByMode()
            }
        })

        home_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, state: Int) {
                // The page indicator is visible only while the grid scrolls and hides as soon as
                // scrolling stops.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动
                    if (home_page != null && home_page.visibility == View.VISIBLE) {
                        home_page?.visibility = View.GONE
                    }
                } else {
                    val manager = home_recycler.layoutManager
                    // GridLayoutManager extends LinearLayoutManager, so the first branch handles
                    // this grid; any other manager counts as position 0.
                    var firstVisibleItem: Int = when (manager) {
                        is GridLayoutManager -> {
                            manager.findFirstVisibleItemPosition()
                        }
                        is LinearLayoutManager -> {
                            manager.findFirstVisibleItemPosition()
                        }
                        else -> 0
                    }
                    // The page number assumes 10 items per page, matching the pagesize sent in
                    // buildRequestParams. With firstVisibleItem 10, 10 / 10 + 1 = 2. Positions 0
                    // to 9 all show page 1.
                    home_page?.text = "${(firstVisibleItem / 10 + 1)}/$pageTotal"
                    if (home_page != null && home_page.visibility == View.GONE) {
                        home_page?.visibility = View.VISIBLE
                    }
                }
            }
        })


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_new_main, container, false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("HomeFragment")
    }

    /**
     * activity!! throws if the fragment is detached. The Umeng page start here pairs with the page
     * end in onPause.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("HomeFragment")
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!, "HomeFragment", "图库列表")
    }

    /**
     * initMenu must run first: it creates the lateinit adapters that loadMenuData responses
     * notify, and it sets up load-more for the grid before loadByMode fills it. Events are
     * registered last, after the chip adapter they update exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 初始化菜单
        initMenu()
        // 加载菜单数据
        loadMenuData()
        // 图库列表
        loadByMode()
        // 注册刷新回调
        registerRxBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_menu_style -> {
                toggleMenu(1)
                StatisticalUtls.logEvent(activity, "D_风格点击", "D_风格点击")
            }
            R.id.home_menu_space -> {
                toggleMenu(2)
                StatisticalUtls.logEvent(activity, "D_空间点击", "D_空间点击")
            }
            R.id.home_menu_sort -> {
                toggleMenu(3)
                StatisticalUtls.logEvent(activity, "D_排序点击", "D_排序点击")
            }
            R.id.menu_view_mask -> {
                hideMenu()
            }
            // Copies the current filters into HomeMenuUtils.filterCache, then posts event 30 with
            // listMode. In this fragment the chips change only when event 29 arrives.
            R.id.home_menu_screening -> {
                //首页筛选
                HomeMenuUtils.copyFilterValues(HomeMenuUtils.filterList, HomeMenuUtils.filterCache)
                RxBus.getInstance().post(30, listMode)
            }
        }
    }

    private fun showMenu() {
        menu_view.visibility = View.VISIBLE
    }

    /**
     * Clearing menuType means the next tap on any header opens its menu instead of closing it.
     */
    private fun hideMenu() {
        menu_view.visibility = View.GONE
        menuType = 0
    }

    private fun loadMenuData() {
        val requestUrl = Config.menuV2Path
        // Errors are ignored and keep whatever menus are already loaded. Each non-empty section
        // replaces its list, while a null or empty section leaves the previous one. Filters are
        // handed to HomeMenuUtils.replaceFilters.
        HttpUtils.post(activity, requestUrl, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
            }

            override fun onResponse(response: String, id: Int) {
                val menuBean = GsonUtils.buildGson().fromJson(response, MenuNewBean::class.java)
                if (menuBean.status == 200 && menuBean.data != null) {
                    if (menuBean.data.style != null && menuBean.data.style.size > 0) {
                        styleList.clear()
                        styleList.addAll(menuBean.data.style)
                        styleAdapter.notifyDataSetChanged()
                    }
                    if (menuBean.data.space != null && menuBean.data.space.size > 0) {
                        spaceList.clear()
                        spaceList.addAll(menuBean.data.space)
                        spaceAdapter.notifyDataSetChanged()
                    }
                    if (menuBean.data.sorts != null && menuBean.data.sorts.size > 0) {
                        sortList.clear()
                        sortList.addAll(menuBean.data.sorts)
                        sortAdapter.notifyDataSetChanged()
                    }
                    if (menuBean.data.filter != null && menuBean.data.filter.size > 0) {
                        HomeMenuUtils.replaceFilters(menuBean.data.filter)
                    }
                }
            }
        })
    }

    /**
     * 整屋作品列表
     */
    private fun loadHouseList(page: Int, reset: Boolean) {
        val params = buildRequestParams(page)
        val requestUrl = Config.worksIndexPath
        HttpUtils.postWithParams(activity, requestUrl, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                id_swiperefreshlayout?.isRefreshing = false
                // A failed fresh first page shows the error view with retry, while a failed later
                // page keeps the current rows. Load-more stays enabled only for failures after
                // page 1.
                if (page == 1 && browseFlag == "0") {
                    currentPage = 1
                    showErrorView()
                } else {
                    showContent()
                }
                setLoadMore(page > 1)
            }

            override fun onResponse(response: String, id: Int) {
                id_swiperefreshlayout?.isRefreshing = false
                val houseBean = GsonUtils.buildGson().fromJson(response, HouseBean::class.java)
                if (houseBean.status == 200) {
                    // Page 1 in the first pass is a fresh list: rows are cleared, load-more is
                    // re-enabled and requestPage becomes 2. Any other page, including page 1 of
                    // the is_browse=1 pass, adds one. First-pass pages 1, 2 and 3 leave
                    // requestPage at 2, 3 and 4.
                    if (page == 1 && browseFlag == "0") {
                        pageTotal = houseBean.data.page_total
                        requestPage = 2
                        currentPage = 1
                        homeList.clear()
                        setLoadMore(true)
                    } else {
                        currentPage++
                        requestPage++
                    }

                    // The toast needs a known total, a new total that is not larger, and reset
                    // false. With 120 stored, a response of 120 shows it; a response of 125 stores
                    // 125 instead.
                    if (totalCount != -1 && totalCount >= houseBean.data.total && !reset) {
                        T.showShort(activity, "沒有新數據")
                    } else {
                        totalCount = houseBean.data.total
                    }

                    // Works become type 1 rows appended after any rows already in homeList,
                    // including rows from the earlier pass.
                    val beanList = houseBean.data.work_list
                    if (beanList != null && beanList.size > 0) {
                        beanList.forEach {
                            val bean = HomeBean()
                            bean.workListBean = it
                            bean.type = 1
                            homeList.add(bean)
                        }
                        loadMoreWrapper.notifyDataSetChanged()

                        // A page shorter than the pagesize of 10 ends the is_browse=0 pass.
                        // requestPage goes back to 1 and browseFlag becomes "1", so the next
                        // load-more asks for page 1 of the is_browse=1 results and appends them
                        // below. In the is_browse=1 pass a short page ends load-more instead.
                        if (beanList.size < 10) {
                            if (browseFlag != "0") {
                                setLoadMore(false)
                            } else {
                                requestPage = 1
                                browseFlag = "1"
                                showContent()
                            }
                        } else {
                            showContent()
                        }
                    } else {
                        // An empty page in the is_browse=0 pass switches to the is_browse=1 pass
                        // the same way a short page does. In the is_browse=1 pass, an empty page
                        // after an earlier page ends load-more; otherwise the empty
                        // view is shown.
                        if (browseFlag == "0") {
                            requestPage = 1
                            browseFlag = "1"
                            showContent()
                            loadMoreWrapper.notifyDataSetChanged()
                            // No rows, so no load-more footer asks for the is_browse=1 pass: ask now.
                            if (homeList.isEmpty()) loadByMode(requestPage, true)
                        } else if (requestPage > 1 && homeList.size > 0) {
                            loadMoreWrapper.notifyDataSetChanged()
                            setLoadMore(false)
                        } else {
                            showEmpty()
                        }
                    }
                    loadMoreWrapper.notifyDataSetChanged()
                } else {
                    // A status other than 200 shows the error view even when rows are already
                    // listed.
                    showErrorView()
                }
            }
        })
    }

    /**
     * 图片列表
     */
    private fun loadSearchList(page: Int, reset: Boolean) {
        // Follows the same paging and two-pass rules as loadHouseList. Rows come from data.list as
        // type 2 images, and a null parsed body goes to the error view.
        val params = buildRequestParams(page)
        val requestUrl = Config.searchPath
        HttpUtils.postWithParams(activity, requestUrl, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                id_swiperefreshlayout?.isRefreshing = false
                if (page == 1 && browseFlag == "0") {
                    currentPage = 1
                    showErrorView()
                } else {
                    showContent()
                }
                setLoadMore(page > 1)
            }

            override fun onResponse(response: String, id: Int) {
                id_swiperefreshlayout?.isRefreshing = false
                val houseBean = GsonUtils.buildGson().fromJson(response, SearchImaBean::class.java)
                if (houseBean != null && houseBean.status == 200) {
                    if (page == 1 && browseFlag == "0") {
                        pageTotal = houseBean.data.page_total
                        requestPage = 2
                        currentPage = 1
                        homeList.clear()
                        setLoadMore(true)
                        // Dropping the saved "home" data on a fresh list means the next
                        // saveHomeData builds a new HomeData instead of updating the old one.
                        HomeDataUtils.getInstance().hashMap.remove(homeType)
                    } else {
                        currentPage++
                        requestPage++
                    }

                    if (totalCount != -1 && totalCount >= houseBean.data.total && !reset) {
                        T.showShort(activity, "沒有新數據")
                    } else {
                        totalCount = houseBean.data.total
                    }

                    val beanList = houseBean.data.list
                    if (beanList != null && beanList.size > 0) {
                        beanList.forEach {
                            val bean = HomeBean()
                            bean.imageDetailBean = it
                            bean.type = 2
                            homeList.add(bean)
                        }
                        loadMoreWrapper.notifyDataSetChanged()

                        // Uses the same switch as loadHouseList: a short first-pass page moves to
                        // page 1 of is_browse=1, and a short second-pass page ends load-more.
                        if (beanList.size < 10) {
                            if (browseFlag != "0") {
                                setLoadMore(false)
                            } else {
                                requestPage = 1
                                browseFlag = "1"
                                showContent()
                            }
                        } else {
                            showContent()
                        }
                    } else {
                        if (browseFlag == "0") {
                            requestPage = 1
                            browseFlag = "1"
                            showContent()
                            loadMoreWrapper.notifyDataSetChanged()
                            if (homeList.isEmpty()) loadByMode(requestPage, true)
                        } else if (requestPage > 1 && homeList.size > 0) {
                            loadMoreWrapper.notifyDataSetChanged()
                            setLoadMore(false)
                        } else {
                            showEmpty()
                        }
                    }
                    loadMoreWrapper.notifyDataSetChanged()
                } else {
                    showErrorView()
                }
            }
        })
    }

    private fun toggleMenu(type: Int) {
        // Tapping the header of the open menu closes it, and any other header opens that type. In
        // both cases the list's select flags are recomputed from the header text and its adapter
        // is attached, so a row is black only when its name equals that text.
        if (menuType == type) {
            hideMenu()
            menuType = 0
        } else {
            showMenu()
            menuType = type

        }
        when (type) {
            1 -> {
                val menuText = menu_style_text.text.toString()
                styleList.forEach {
                    it.select = menuText == it.name
                }
                menu_recycler.adapter = styleAdapter
                styleAdapter.notifyDataSetChanged()
            }
            2 -> {
                val menuText = menu_space_text.text.toString()
                spaceList.forEach {
                    it.select = menuText == it.name
                }
                menu_recycler.adapter = spaceAdapter
                spaceAdapter.notifyDataSetChanged()
            }
            3 -> {
                val menuText = menu_sort_text.text.toString()
                sortList.forEach {
                    it.select = menuText == it.name
                }
                menu_recycler.adapter = sortAdapter
                sortAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
        updateMenuHeight(type)
    }

    private fun updateMenuHeight(type: Int) {
        // Converts dp to px, rounding to the nearest pixel. At density 3.0, 270 * 3 + 0.5 = 810.5
        // gives 810 px for style and space, and 165 * 3 + 0.5 gives 495 px for sort. Other types
        // return and keep the current height.
        val scale = selfFragment.resources.displayMetrics.density
        val heightDp = when (type) {
            1 -> 270
            2 -> 270
            3 -> 165
            else -> return
        }
        val lp = menu_recycler.layoutParams
        lp.height = (heightDp * scale + 0.5f).toInt()
    }

    /**
     * 构建列表请求参数
     * listMode==1：只取 坪數/預算/屋況 三个筛选，以 key_name=value 传
     * 其它模式：筛选以 key_name=value 传，keyword 类以逗号合并；另传 space、type=img，并存入 serMap
     */
    private fun buildRequestParams(page: Int): HashMap<String, String> {
        // 清空之前的缓存筛选参数
        serMap.hashMap = null
        // page, pagesize and is_browse go with every request. style and sorts are added only once
        // a menu choice has set them.
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["pagesize"] = "10"
        params["is_browse"] = browseFlag
        if (!TextUtils.isEmpty(styleId)) params["style"] = styleId
        if (!TextUtils.isEmpty(sortValue)) params["sorts"] = sortValue
        // option=hide goes only with the first request the fragment builds, whatever the mode or
        // page.
        if (firstLoad) {
            firstLoad = false
            params["option"] = "hide"
        }
        val keywordJoiner = StringBuffer()

        if (listMode == 1) {
            // 只取 坪數 / 預算 / 屋況 三个筛选
            HomeMenuUtils.filterList
                    .filter { it.cate_cn == "坪數" || it.cate_cn == "預算" || it.cate_cn == "屋況" }
                    .forEach {
                        // Only the first selected child of each group is sent; a group with no
                        // selection adds nothing.
                        val index = it.child_cate.indexOfFirst { cate -> cate.select }
                        if (index != -1) {
                            val value = it.child_cate[index].value
                            params[it.key_name] = value
                        }
                    }
        } else {
            // 其它模式：全部筛选
            HomeMenuUtils.filterList.forEach {
                val index = it.child_cate.indexOfFirst { cate -> cate.select }
                if (index != -1) {
                    val value = it.child_cate[index].value
                    // Every group whose key_name is keyword adds to one comma-joined value, so
                    // selections a and b in two such groups give keyword=a,b. Other groups set
                    // their key directly.
                    when (it.key_name) {
                        "keyword" -> keywordJoiner.append(if (keywordJoiner.isNotEmpty()) "," else "").append(value)
                        else -> params[it.key_name] = value
                    }
                }
            }
        }
        if (keywordJoiner.isNotEmpty()) params["keyword"] = keywordJoiner.toString()

        // listMode 1 requests carry no space and leave serMap empty. Every other mode, including
        // the initial 0, sends type=img and keeps the params in serMap for the image detail
        // screen.
        if (listMode != 1) {
            // 传空间与 type=img，并保存参数
            if (!TextUtils.isEmpty(spaceId)) params["space"] = spaceId
            params["type"] = "img"
            serMap.hashMap = params
        }
        return params
    }
}

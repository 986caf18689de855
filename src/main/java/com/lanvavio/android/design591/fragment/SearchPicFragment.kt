/*
 * Shows image search results in a two-column grid and loads them page by page, ten at a time.
 * RxBus event 19 delivers a keyword, resets paging and calls loadPage. Each reply is appended to
 * imageList, the list behind the adapter that LoadMoreWrapper wraps, and the wrapper's footer asks
 * for the next page while isLoading is true. Results come in two phases held in isBrowse: keyword
 * matches ("0") first, and once a page has fewer than ten items, browse results ("1") from page 1
 * appended below. requestSeq lets only the newest reply take effect.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.HomeData
import com.lanvavio.android.design591.entry.HomeDataUtils
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.SearchImaBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.SearchActivity
import com.lanvavio.android.design591.page.SearchPicDetailActivity
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.NetworkUtils
import com.bradatro.utils.SPUtils
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.wang.avi.AVLoadingIndicatorView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper

import okhttp3.Call

class SearchPicFragment:BaseFragment(),View.OnClickListener {
    /**
     * Assigned only in onResponse from the parsed reply; showResultCount reads its total
     * afterwards.
     */
    private lateinit var  searchImaBean: SearchImaBean
    private lateinit var  adapter:CommonAdapter<ImageDetailBean>
    private lateinit var  loadMoreWrapper:LoadMoreWrapper<CommonAdapter<ImageDetailBean>>
    /**
     * The same list object is handed to the adapter, so changing it and then notifying
     * loadMoreWrapper redraws the grid.
     */
    private var imageList:ArrayList<ImageDetailBean> = ArrayList()
    /**
     * False while a request is in flight, so loadPage returns early instead of posting a second
     * one.
     */
    private var canRequest = true
    /**
     * Incremented for each request; callbacks compare their captured value to it and drop replies
     * that are no longer the newest.
     */
    private var requestSeq = 0
    private var keyword = ""
    /**
     * Next page to request, not the page last shown: it is 2 after the first keyword page, goes up
     * by one after each later page, and returns to 1 when the browse phase starts.
     */
    private var page = 1
    private var screenWidth = 0
    private var isBrowse = "0" //0:一般搜尋結果  1：瀏覽
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var loadEndText: TextView? = null
    /**
     * True while more pages may follow; the load-more callback only requests a page when this is
     * set, and setLoadingState keeps it in step with the footer.
     */
    private var isLoading = false
    //關鍵字第一次搜尋資料顯示
    private var hasShownCount = false
    //圖片總頁數
    private var pageTotal = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_fragment_main,container,false)
    }

    /**
     * initViews runs before registerEvents because the event handlers use adapter, loadMoreWrapper
     * and the views, and the lateinit fields must be set first.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        registerEvents()
    }

    private fun initViews() {
        screenWidth = ScreenUtils.getScreenWidth()
        view?.findViewById<TextView>(R.id.empty_text)!!.text = "沒有符合條件的圖片"
        view!!.findViewById<RecyclerView>(R.id.id_recyclerview)!!.layoutManager = GridLayoutManager(context,2)
        // Binds straight from imageList, so position here indexes the whole list, keyword results
        // and browse results together.
        adapter = object : CommonAdapter<ImageDetailBean>(context, R.layout.home_recycler_item,imageList){
            override fun convert(holder: ViewHolder, listBean: ImageDetailBean, position: Int) {
                val iv = holder.itemView.findViewById<ImageView>(R.id.home_recycler_item_image)
                GlideApp.with(context!!).asBitmap().load(listBean.thumb_img_url).placeholder(R.mipmap.defualt_2).into(iv)

                if (listBean.is_new == 1) {
                    holder.setVisible(R.id.home_recycler_item_new, true)
                } else {
                    holder.setVisible(R.id.home_recycler_item_new, false)
                }

                if (listBean.article_info.is_relate_article == 1) {
                    holder.setVisible(R.id.home_recycler_item_articles, true)
                } else {
                    holder.setVisible(R.id.home_recycler_item_articles, false)
                }
                holder.setText(R.id.home_recycler_item_look, listBean.views)
                holder.itemView.setOnClickListener {
                    // Passes the current next-page value and the list object itself; the detail
                    // screen gets only the keyword in its extras and reads the rest from
                    // HomeDataUtils.
                    saveHomeData(position,page,imageList)
                    val intent = Intent(context, SearchPicDetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("keyWord",keyword)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }

                // The preference is read on each bind with a default of false, so rebinding the
                // list is enough to show or hide the ids.
                val displayId = SPUtils.get(context,"ImageDisplayID",false) as Boolean
                val viewID = holder.itemView.findViewById<TextView>(R.id.view_id)
                if (displayId){
                    viewID.visibility = View.VISIBLE
                    // For example, work_id 12 and img_id 5 show as "12_5".
                    viewID.text = "${listBean.work_id}_${listBean.img_id}"
                }
                else{
                    viewID.visibility = View.GONE
                }
            }
        }

        //设置底部刷新属性
        loadMoreWrapper = LoadMoreWrapper(adapter)
        // The footer is inflated without a parent; the wrapper places it below the last item.
        var loadMoreView = LayoutInflater.from(context).inflate(R.layout.list_load_more, null)
        loadingIndicator = loadMoreView!!.findViewById(R.id.list_load_progress)
        loadEndText = loadMoreView!!.findViewById(R.id.list_load_end)
        loadEndText?.visibility = View.GONE
        loadingIndicator?.visibility =View.GONE
        loadMoreWrapper.setLoadMoreView(loadMoreView)
        loadMoreWrapper.setOnLoadMoreListener(object :LoadMoreWrapper.OnLoadMoreListener{
            // Fires when the footer becomes visible; once setLoadingState(false) has run,
            // scrolling to the end asks for nothing more, and a call made while a request is in
            // flight is dropped by the canRequest check.
            override fun onLoadMoreRequested() {
                if (isLoading) {
                    loadPage(page)
                }
            }
        })

        view!!.findViewById<RecyclerView>(R.id.id_recyclerview)!!.addOnScrollListener(object :RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The page indicator shows only while the list is moving and is hidden again when
                // scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (view!!.findViewById<TextView>(R.id.search_page) != null && view!!.findViewById<TextView>(R.id.search_page).visibility == View.VISIBLE){
                        view!!.findViewById<TextView>(R.id.search_page)?.visibility = View.GONE
                    }
                }else{
                    // first visible position, shown as page number (10 items per page)
                    val page = when(view!!.findViewById<RecyclerView>(R.id.id_recyclerview)?.layoutManager) {
                        is GridLayoutManager -> (view!!.findViewById<RecyclerView>(R.id.id_recyclerview)!!.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                        is LinearLayoutManager -> (view!!.findViewById<RecyclerView>(R.id.id_recyclerview)!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        else -> 0
                    }
                    if (view!!.findViewById<TextView>(R.id.search_page) != null){
                        // For example, position 25 gives 25/10+1 = 3, shown as "3/pageTotal".
                        // Position 0 gives 1, because positions 0 to 9 form the first page.
                        view!!.findViewById<TextView>(R.id.search_page)?.text = (page/10+1).toString() +"/"+ pageTotal
                    }
                    if (view!!.findViewById<TextView>(R.id.search_page) != null && view!!.findViewById<TextView>(R.id.search_page).visibility == View.GONE){
                        view!!.findViewById<TextView>(R.id.search_page)?.visibility = View.VISIBLE
                    }
                }
            }
        })
        // The wrapper is set as the adapter, not the inner adapter; the load-more footer comes
        // from the wrapper.
        view!!.findViewById<RecyclerView>(R.id.id_recyclerview)!!.adapter = loadMoreWrapper

        view!!.findViewById<TextView>(R.id.loading_text).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.empty_other).setOnClickListener(this)
    }

    private fun registerEvents() {
        // A new keyword resets paging and the count toast, returns to the keyword phase and sets
        // canRequest so the request starts at once; a reply still pending for the old keyword is
        // then ignored because requestSeq has moved on.
        RxBus.with(this).setEvent(19).onNext { events -> keyword = events.content as String
            page = 1
            isLoading = true
            hasShownCount = false
            isBrowse ="0"
            canRequest = true
            loadPage(page)
        }.create()

        // The result-count toast shows only once per keyword; showResultCount holds the
        // conditions.
        RxBus.with(this).setEvent(20).onNext({ events -> showResultCount() }).create()

        // Restores the state kept by saveHomeData: the list contents, the next page and the scroll
        // position; for example cur 25 scrolls item 25 into view.
        RxBus.with(this).setEvent(22).onNext { events ->
            val data = events.content as HomeData
            imageList.clear()
            imageList.addAll(data.searchData)
            page = data.page
            loadMoreWrapper.notifyDataSetChanged()
            view!!.findViewById<RecyclerView>(R.id.id_recyclerview)!!.scrollToPosition(data.cur)
        }.create()

        // Rebinds every row without changing the data, so convert reads values such as the id
        // preference again.
        RxBus.with(this).setEvent(24).onNext { events ->
            if (imageList.size >0){
                loadMoreWrapper.notifyDataSetChanged()

            }
        }.create()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            // A retry always goes back to the keyword phase and asks again for the page that
            // failed, since page only moves forward after a successful reply.
            R.id.loading_text->{//點擊刷新
                isBrowse = "0"
                loadPage(page)
            }
            R.id.empty_other->{
                // Posts event 21 with the value 1.
                RxBus.getInstance().post(21,1)}
        }
    }

    private fun loadPage(requestPage: Int ) {
        showLoadingDialog()
        // Only one request runs at a time; a new keyword supersedes the one in flight, whose reply is
        // then ignored. canRequest is cleared before posting and set again in the callbacks.
        if (!canRequest){
            return
        }

        // Only the first page counts as a new search for the analytics events.
        if (requestPage == 1){
            sendEvent("搜索")
            StatisticalUtls.logEvent(context,"C_搜索次数","C_搜索次数")
        }
        val searchImgPath = Config.searchPath
        var map = HashMap<String,String>()
        map.put("type","img")
        map.put("keyword",keyword)
        // The server is asked for ten items, and the "fewer than 10" checks in onResponse treat a
        // short page as the end of a phase.
        map.put("pagesize","10")
        map.put("is_browse",isBrowse)
        map.put("page",requestPage.toString())
        canRequest = false
        // The sequence number is captured in the callback so each reply can tell whether it is
        // still the newest.
        val seq = ++requestSeq
        HttpUtils.postWithParams(activity,searchImgPath,map,object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // A stale reply leaves the dialog and canRequest alone; the newer request owns
                // them.
                if (seq != requestSeq) return
                hideLoadingDialog()
                if (call!!.isCanceled) return

                canRequest = true
                // canRequest is restored before this check, so a request that fails after the view
                // is gone does not block later loads.
                if (view == null) return
                if (isBrowse == "0"){
                    setLoadingState(true)
                    // The full-screen retry layout appears only when the first page failed with
                    // nothing shown; otherwise the footer keeps its spinner, and load-more tries
                    // again when the footer comes into view.
                    if (requestPage ==1 && imageList.size<=0){
                        view!!.findViewById<LinearLayout>(R.id.loading_layout)?.visibility = View.VISIBLE
                    }
                    else{
                        view!!.findViewById<LinearLayout>(R.id.loading_layout)?.visibility = View.GONE
                    }

                    view!!.findViewById<LinearLayout>(R.id.empty_layout)?.visibility = View.GONE
                }
                // The toast depends on connectivity and on whether a later page or the first page
                // failed.
                if (NetworkUtils.isConnected()){
                    if (requestPage>1){
                        T.showShort(activity,"加載失敗，請重新加載")
                    }
                    else{
                        T.showShort(activity,"整理失敗")
                    }
                }
                else T.showShort(activity,"網路不順")
            }

            override fun onResponse(response: String?, id: Int) {
                if (seq != requestSeq) return
                hideLoadingDialog()
               canRequest = true
                if (view == null) return
                searchImaBean = GsonUtils.buildGson().fromJson(response,SearchImaBean::class.java)
                if (searchImaBean.status == 200){

                    //有数据的状态
                    view?.findViewById<RecyclerView>(R.id.search_recycler)?.visibility = View.VISIBLE

                    view?.findViewById<LinearLayout>(R.id.loading_layout)?.visibility = View.GONE

                    // The first keyword page records the total page count, sets the next page to 2
                    // and clears the previous keyword's items before appending. The first browse
                    // page goes to the else branch instead, so page goes from 1 to 2 and the
                    // keyword results stay.
                    if ((requestPage ==1) && isBrowse == "0"){
                        pageTotal = searchImaBean.data.page_total
                        page = 2
                        if (searchImaBean.data.article_total >0){
                            view!!.findViewById<LinearLayout>(R.id.empty_bottom)?.visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.empty_other).text = "文章"
                        }else{
                            view!!.findViewById<LinearLayout>(R.id.empty_bottom)?.visibility = View.GONE
                        }
                        imageList.clear()
                    }
                    else{
                        // For example, after keyword page 3 loads, page goes from 3 to 4.
                        page += 1
                    }
                    val mList = searchImaBean.data.list
                    if (mList !=null && mList.size>0){
                        imageList.addAll(mList)
                        if (isBrowse == "0"){
                            if (requestPage == 1){
                                showResultCount()
                                view?.findViewById<LinearLayout>(R.id.empty_layout)?.visibility = View.GONE
                            }
                            // A short keyword page means the matches are used up: the browse phase
                            // starts at page 1, overriding the value set above, and the footer
                            // keeps loading so the next load-more fetches browse page 1.
                            if (mList!!.size<10){
                                isBrowse = "1"
                                page = 1
                                view?.findViewById<LinearLayout>(R.id.empty_layout)?.visibility = View.GONE
                                setLoadingState(true)
                            }
                        }else{
                            // In the browse phase a short page is the last one; the footer shows
                            // its end text and load-more stops.
                            if (mList!!.size < 10){
                                setLoadingState(false)
                            }
                        }
                    }else{
                        // An empty keyword page also moves on to browse results. If it was the
                        // first page, the empty layout stays visible to show that nothing matched,
                        // while browse results can still load below.
                        if (isBrowse == "0"){
                            isBrowse = "1"
                            page = 1
                            view?.findViewById<LinearLayout>(R.id.empty_layout)?.visibility = View.GONE
                            setLoadingState(true)
                            if (requestPage == 1){
                                view?.findViewById<LinearLayout>(R.id.empty_layout)?.visibility = View.VISIBLE
                                //找不到相符資料
                            }
                        }
                        else
                            setLoadingState(false)
                    }
                    // The wrapper is notified, not the inner adapter, so the footer is redrawn
                    // along with the items.
                    loadMoreWrapper.notifyDataSetChanged()
                }else{
                    // Any status other than 200 ends paging: the footer shows its end text and
                    // load-more stops.
                    setLoadingState(false)
                }
            }
        })
    }

    private fun showResultCount() {
        // The toast shows only on the first call after a new keyword, only while tab 0 is selected
        // in SearchActivity, and only when items have loaded; the size check comes before the
        // searchImaBean access.
        if (!hasShownCount && SearchActivity.tabPosition ==0 && imageList!!.size >0 && searchImaBean.data != null){
            hasShownCount = true
            // For example, a total of 37 is shown as "找到37張圖片".
            T.showLong(context,"找到"+searchImaBean.data.total+"張圖片")
        }
    }

    /**
     * Sets the footer and the flag together: true shows the spinner and allows load-more, and
     * false shows the end text and stops it.
     */
    private fun setLoadingState(isLoading:Boolean){
        if (isLoading) {
            loadEndText?.visibility = View.GONE
            loadingIndicator?.visibility = View.VISIBLE
        } else {
            loadEndText?.visibility = View.VISIBLE
            loadingIndicator?.visibility = View.GONE
        }
        this.isLoading = isLoading
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SearchPicFragment") //统计页面
        // Reports this screen to Firebase Analytics each time the fragment resumes.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        mFirebaseAnalytics.setCurrentScreen(activity!!, "SearchPicFragment", "搜索图片列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SearchPicFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reuses the HomeData kept under "search" or creates one, then stores the tapped position, the
     * next page and the list reference itself; event 22 later reads these fields back into the
     * fragment.
     */
    private fun saveHomeData(cur:Int,page:Int,searchData:ArrayList<ImageDetailBean>){
        var homeData = HomeDataUtils.getInstance().hashMap["search"]
        if (homeData == null)
            homeData = HomeData()
        homeData.cur = cur
        homeData.page = page
        homeData.type = "search"
        homeData.searchData = searchData
        HomeDataUtils.getInstance().hashMap.put("search",homeData)}
}

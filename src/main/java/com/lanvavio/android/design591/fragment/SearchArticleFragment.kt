/*
 * Shows paged article search results for a keyword that arrives over RxBus, in a RecyclerView that
 * BaseFragment wires for load-more. Event 19 sets the keyword and starts a first-page request. The
 * response is parsed into SearchArtilceBean and either replaces or extends the shared articles
 * list; it also advances page and switches the load-more, empty and retry layouts. A sequence
 * counter makes callbacks from superseded requests do nothing, and canRequest blocks load-more
 * while a request runs. Views are looked up through a per-id cache that is cleared in
 * onDestroyView.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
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
import com.lanvavio.android.design591.entry.SearchArtilceBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.SearchActivity
import com.lanvavio.android.design591.page.WebNewActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

import rx.functions.Action1

class SearchArticleFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in setupViews; the response handler refreshes the list through the inherited
     * loadMoreWrapper, not through this adapter directly.
     */
    private lateinit var searchAdapter: CommonAdapter<SearchArtilceBean.DataBean.ListBean>
    /**
     * Backing list shared with the adapter: a first-page success clears it and every successful
     * response appends to it.
     */
    private val articles = ArrayList<SearchArtilceBean.DataBean.ListBean>()
    private var canRequest = true
    /**
     * Each request captures ++requestSeq; a callback whose captured value no longer matches
     * belongs to a superseded request and returns at once.
     */
    private var requestSeq = 0
    private var keyword = ""
    /**
     * Next page to ask for on load-more: a first-page success sets it to 2, and each load-more
     * success adds one, so requesting page 2 leaves it at 3.
     */
    private var page = 1
    /**
     * Lateinit and only assigned in onResponse; showTotalToast reads it only once articles is
     * non-empty, which needs a response first.
     */
    private lateinit var searchResult : SearchArtilceBean
    private var hasShownTotal = false
    private var viewCache: MutableMap<Int, View?>? = null


    // Looks a view up under the fragment's root view once and keeps it by id
    fun findCachedView(id: Int): View?{
        // The map is created lazily on first lookup.
        var map = this.viewCache
        if (map == null) {
            HashMap<Int, View?>().also { map = it }
            this.viewCache = map
        }
        var view = map!![Integer.valueOf(id)]
        // A missing entry and a stored null both trigger a fresh lookup; while getView() is null
        // nothing is stored and null is returned.
        if (view == null) {
            view = getView()
            if (view != null) {
                view = view.findViewById(id)
                map!![Integer.valueOf(id)] = view
            }
        }
        return view


    }

    /**
     * Called from onDestroyView so that a recreated view hierarchy is not served views from the
     * destroyed one.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }


    private fun setupViews() {
        (findCachedView(R.id.empty_text) as TextView).text = "沒有符合條件的文章"

        (findCachedView(R.id.search_recycler) as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Each row shows title, views and cover image; tapping it opens WebNewActivity with the
        // row's jump_url.
        searchAdapter = object : CommonAdapter<SearchArtilceBean.DataBean.ListBean>(context, R.layout.search_article_item, articles) {
            override fun convert(holder: ViewHolder, listBean: SearchArtilceBean.DataBean.ListBean, position: Int) {
                holder.setText(R.id.search_article_title, listBean.title)

                holder.setText(R.id.search_article_like, listBean.views)

                holder.getView<ImageView>(R.id.search_article_image).also{
                    // The !! throws if the fragment has no context when a row is bound.
                    GlideApp.with(this@SearchArticleFragment.context!!).asBitmap().load(listBean.cover_img)
                            .placeholder(R.mipmap.defualt_2).into(it)

                }

                // A new listener is set on every bind so that it captures the bean of the row's
                // current position.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(this@SearchArticleFragment.context, WebNewActivity::class.java)
                        intent.putExtra("jump_url", listBean.jump_url)
                        startActivity(intent)
                    }
                })
            }


        }
        // Load-more always asks for the stored page with more=true, so the results are appended.
        setupLoadMore(findCachedView(R.id.search_recycler) as RecyclerView?, searchAdapter, object : BaseFragment.LoadMore {
            override fun onLoadMore() {
                requestArticles(page, true)
            }
        })



        (findCachedView(R.id.loading_text) as TextView).setOnClickListener(this)
        (findCachedView(R.id.empty_other) as TextView).setOnClickListener(this)
    }

    private fun registerBusEvents() {
        // Event 19 carries the keyword as its content; it resets paging and the toast flag, then
        // loads the first page.
        RxBus.with(this)
                .setEvent(19)
                .onNext(Action1<Events<*>> { events ->
                    keyword = events.content as String
                    page = 1
                    hasShownTotal = false
                    requestArticles(page, false)
                })
                .create()

        // Event 20 only asks for the result-count toast, which showTotalToast limits to once per
        // keyword.
        RxBus.with(this)
                .setEvent(20)
                .onNext(Action1<Events<*>> {
                    showTotalToast()
                })
                .create()
    }

    private fun showTotalToast(){
        // The toast shows once per keyword; the keyword-19 handler resets the flag. The list can
        // only be non-empty after a response has set searchResult; a non-200 reply leaves its data null.
        if(!hasShownTotal && SearchActivity.tabPosition == 1 && articles.size > 0 && searchResult.data != null) {
            hasShownTotal = true
            T.showShort(context, "找到" + searchResult.data.total + "篇文章")
        }
    }

    private fun requestArticles(page: Int, more: Boolean) {
        showLoadingDialog()
        // Only one search runs at a time; a first-page load supersedes the one in flight. The flag is
        // cleared just below and set again in onResponse, or in onError unless the call was cancelled.
        if (!canRequest && more) return

        val httpUrl = Config.searchPath
        val httpParams = HashMap<String, String>()
        httpParams["type"] = "article"
        httpParams["keyword"] = keyword
        // The size of 10 matches the check further down that decides whether another page may
        // exist.
        httpParams["pagesize"] = "10"
        httpParams["page"] = page.toString()

        // Cleared before the call and restored by the callbacks, so load-more stays blocked for as
        // long as this request is outstanding.
        canRequest = false
        val seq = ++requestSeq

        HttpUtils.postWithParams(activity, httpUrl, httpParams, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                if (seq != requestSeq) return
                hideLoadingDialog()
                if (call.isCanceled) {
                    return
                }
                canRequest = true
                if (view == null) return

                // The retry layout appears only when a first-page load fails with nothing on
                // screen; a failed load-more just hides it and keeps the rows.
                if (!more && articles.size <= 0) {
                    (findCachedView(R.id.loading_layout) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (findCachedView(R.id.loading_layout) as LinearLayout).visibility = View.GONE
                }
                (findCachedView(R.id.empty_layout) as LinearLayout).visibility = View.GONE
            }

            override fun onResponse(response: String, i: Int) {
                if (seq != requestSeq) return
                hideLoadingDialog()
                canRequest = true
                // The flags above are still updated when the view is gone, so a later search is
                // not blocked.
                if (view == null) return
                (findCachedView(R.id.search_recycler) as RecyclerView).visibility = View.VISIBLE
                searchResult = GsonUtils.buildGson().fromJson(response, SearchArtilceBean::class.java)
                if (searchResult.status == 200) {
                    (findCachedView(R.id.search_recycler) as RecyclerView?)?.visibility = View.VISIBLE
                    (findCachedView(R.id.loading_layout) as LinearLayout?)?.visibility = View.GONE

                    // On load-more, page was the page just requested, so adding one points it at
                    // the next.
                    if (more) {
                        this@SearchArticleFragment.page++
                    } else {
                        this@SearchArticleFragment.page = 2
                        setLoadMore(true)
                        // When the search also matched images, a bottom bar labelled 圖片 is shown;
                        // tapping it posts event 21.
                        if(searchResult.data.img_total > 0){
                            (findCachedView(R.id.empty_bottom) as LinearLayout).visibility = View.VISIBLE
                            (findCachedView(R.id.empty_other) as TextView).text = "圖片"
                        }else{
                            (findCachedView(R.id.empty_bottom) as LinearLayout).visibility = View.GONE
                        }
                        // Clearing here, after a successful first-page reply, replaces the
                        // previous keyword's rows only once new data is in.
                        articles.clear()
                    }

                    if (searchResult.data.list != null && searchResult.data.list.size > 0) {
                        articles.addAll(searchResult.data.list)

                        // A full page hints at more: 10 rows keep load-more on, while 7 rows or an
                        // empty list turn it off.
                        if (searchResult.data.list.size >= 10) {
                            setLoadMore(true)
                        } else {
                            setLoadMore(false)
                        }

                        if (!more) {
                            showTotalToast()
                            (findCachedView(R.id.empty_layout) as LinearLayout).visibility = View.GONE
                        }
                    } else {
                        setLoadMore(false)
                        if (!more) {
                            (findCachedView(R.id.empty_layout) as LinearLayout).visibility = View.VISIBLE
                        }
                    }
                    // The list was changed in place, so the wrapper is told to redraw it.
                    loadMoreWrapper.notifyDataSetChanged()
                } else {
                    // A non-200 status stops load-more and, on a first-page load, shows the empty
                    // layout.
                    setLoadMore(false)
                    if (!more) {
                        (findCachedView(R.id.empty_layout) as LinearLayout).visibility = View.VISIBLE
                    }
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause so that the analytics page time covers only the resumed
        // period.
        MobclickAgent.onPageStart("SearchArticleFragment")
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!, "SearchArticleFragment", "搜索文章列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SearchArticleFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_fragment_other_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter and views must exist before bus events can start requests, so setup runs
        // first.
        setupViews()
        registerBusEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Retry comes from loading_layout, which is only shown after a failed first-page load,
            // and it reloads with more=false.
            R.id.loading_text -> requestArticles(page,false)
            R.id.empty_other -> {
                // Asks another component through RxBus, with event 21 and value 0, to show the
                // image results.
                RxBus.getInstance().post(21, 0)
            }
        }
    }

}

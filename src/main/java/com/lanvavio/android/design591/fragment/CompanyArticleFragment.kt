/*
 * Shows a company's articles as a paged list that loads more rows as the user scrolls. Once the
 * view exists, initViews reads the company id from the fragment arguments, builds the row adapter
 * and hooks up load-more, and then page 1 is requested. loadPage posts the id, a page size of 10
 * and a page number. A successful response replaces or extends the shared articles list and moves
 * the page field to the next page to request. The canLoad flag drops new loads while a request is
 * running, so at most one is in flight.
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

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.ArticleAllBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.WebNewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

class CompanyArticleFragment : BaseFragment() {

    /**
     * Backing list shared with commonAdapter; it is cleared and appended in place, so the adapter
     * keeps reading the same instance.
     */
    private val articles = ArrayList<ArticleAllBean.DataBean.ListBean>()
    private lateinit var commonAdapter: CommonAdapter<ArticleAllBean.DataBean.ListBean>
    private var companyId = ""

    /**
     * Set to false while a request runs and back to true when it ends, so retry or load-more calls
     * made meanwhile are ignored rather than queued.
     */
    var canLoad: Boolean = true
    /**
     * Next page number that load-more will request; reset to 1 in initViews and advanced by
     * loadPage after each successful response.
     */
    var page: Int = 0
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.company_articles_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        loadPage(1)
    }

    private fun initViews() {
        page = 1
        // The fragment must be created with a companyId string argument; without one this line
        // throws.
        companyId = arguments?.getString("companyId")!!
        // Retry from the error view shows the loading view and starts again from page 1, which
        // clears the existing rows on success.
        setOnRetryClickListener(view!!.findViewById<LinearLayout>(R.id.content), MyStatusView.onRetryClickLister {
            showLoadingView()
            loadPage(1)
        })
        view!!.findViewById<RecyclerView>(R.id.company_article_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        commonAdapter = object : CommonAdapter<ArticleAllBean.DataBean.ListBean>(context,
                R.layout.articles_item, articles) {
            override fun convert(viewHolder: ViewHolder, dataBean: ArticleAllBean.DataBean.ListBean, position: Int) {
                val image = viewHolder.getView<ImageView>(R.id.articles_item_image)
                GlideApp.with(activity!!).asDrawable().load(dataBean.cover_img).placeholder(R.mipmap.defualt_3).into(image)
                viewHolder.setText(R.id.articles_item_title, dataBean.title)
                viewHolder.setText(R.id.articles_item_number, dataBean.views)
                // The label shows when either flag is 1; when both are 1 the hot text wins because
                // it is checked first below.
                if (dataBean.is_new == 1 || dataBean.is_hot == 1) {
                    viewHolder.setVisible(R.id.articles_item_lable, true)
                } else {
                    viewHolder.setVisible(R.id.articles_item_lable, false)
                }
                if (dataBean.is_hot == 1) {
                    viewHolder.setText(R.id.articles_item_lable, "hot")
                } else if (dataBean.is_new == 1) {
                    viewHolder.setText(R.id.articles_item_lable, "new")
                }
                val icon = viewHolder.getView<ImageView>(R.id.articles_item_icon)
                // Only cate_label values 0, 1 and 2 are handled: 0 hides the icon, and 1 or 2 show
                // one of two images.
                when (dataBean.cate_label) {
                    0 -> icon.setVisibility(View.GONE)
                    1 -> {
                        icon.setVisibility(View.VISIBLE)
                        icon.setImageResource(R.mipmap.article_edit)
                    }
                    2 -> {
                        icon.setVisibility(View.VISIBLE)
                        icon.setImageResource(R.mipmap.article_tid)
                    }
                }

                viewHolder.itemView.setOnClickListener {
                    val intent = Intent(context, WebNewActivity::class.java)
                    intent.putExtra("jump_url", dataBean.jump_url)
                    startActivity(intent)
                    // Only the bean changes here, so the row shows the cleared state the next time
                    // it is bound.
                    dataBean.is_new = 0
                }
            }
        }
        // Load-more requests the page field, which is the next page recorded by the last success.
        setupLoadMore(view!!.findViewById(R.id.company_article_recycler_view),
                commonAdapter, object : BaseFragment.LoadMore {
            override fun onLoadMore() {
                loadPage(page)
            }
        })
    }

    /**
     * The parameter shadows the page field, which is reached below through
     * this@CompanyArticleFragment.
     */
    private fun loadPage(page: Int) {
        if (!canLoad) {
            return
        }
        canLoad = false
        val url = Config.companyArticlesPath
        val map = HashMap<String, String>()
        map.put("design_id", companyId)
        map.put("pagesize", "10")
        map.put("page", page.toString())
        HttpUtils.postWithParams(context, url, map, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                canLoad = true
                // The flag is reset before the failure is reported, so a retry can start a new
                // request.
                onLoadFailed(page)
            }

            override fun onResponse(response: String, id: Int) {
                val articleAllBean = GsonUtils.buildGson().fromJson(response, ArticleAllBean::class.java)
                if (articleAllBean.status == 200) {
                    // the first page replaces the list, later pages append to it
                    if (page == 1) {
                        articles.clear()
                    }
                    // Example: a successful page 1 sets the field to 2, the next load-more
                    // requests 2, and the field then becomes 3.
                    this@CompanyArticleFragment.page = if (page == 1) 2 else this@CompanyArticleFragment.page + 1
                    val list = articleAllBean.data.list
                    if (list != null && list.size > 0) {
                        articles.addAll(list)
                    }
                    // The change is announced through loadMoreWrapper, not commonAdapter directly.
                    loadMoreWrapper.notifyDataSetChanged()
                    // Receives the raw list, which may be null or empty, together with the
                    // requested page and the page size of 10.
                    onPageLoaded(list, page, 10)
                }
                // Runs for any parsed status, so a non-200 response leaves the list unchanged but
                // lets the next load start.
                canLoad = true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, so the analytics page time covers the period the
        // fragment is resumed.
        MobclickAgent.onPageStart("CompanyArticleFragment")
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.setCurrentScreen(activity!!, "CompanyArticleFragment", "公司文章")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("CompanyArticleFragment")
    }
}

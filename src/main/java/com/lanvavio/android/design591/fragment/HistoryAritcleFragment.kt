/*
 * Shows the user's history of viewed articles as a vertical list, loaded ten at a time by POSTing
 * page, pagesize and type "2" to Config.scanHistoryPath. onActivityCreated calls initViews, which
 * builds the adapter over dataList, connects retry and load-more to loadPage(page) and requests
 * the first page. Each response updates the shared page counter and dataList, then picks the
 * content, empty or error state. When the first page has no rows, or clearHistory succeeds, event
 * 15 is posted on RxBus with an empty string. getDataList returns the same list the adapter draws
 * from.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.HistoryAritcleBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.WebNewActivity
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.history_aritcle_main.*

import okhttp3.Call

class HistoryAritcleFragment : BaseFragment() {
    /**
     * Backing list of the adapter, changed in place so the adapter and getDataList callers see the
     * same rows; it is emptied when page 1 succeeds and when clearHistory succeeds.
     */
    private val dataList = ArrayList<HistoryAritcleBean.DataBean.ListBean>()
    private lateinit var commonAdapter: CommonAdapter<HistoryAritcleBean.DataBean.ListBean>
    /**
     * Holds the next page to request, not the last one loaded: it starts at 1, becomes 2 after
     * page 1 succeeds and goes up by one after each later success, while errors leave it
     * unchanged.
     */
    private var page: Int = 1 //加载的页数
    private var loadComplete = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.history_aritcle_main,container,false)
    }

    private fun initViews() {
        // Retry asks for whatever page is next, so after a failed first load it requests page 1
        // again.
        setOnRetryClickListener(content, object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {
                showLoadingView()
                loadPage(page)
            }
        })
        history_article_recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter reads dataList directly, so rows appear only after loadPage adds them and
        // loadMoreWrapper is notified.
        commonAdapter = object : CommonAdapter<HistoryAritcleBean.DataBean.ListBean>(context, R.layout.history_aritcle_item, dataList) {
            override fun convert(holder: ViewHolder, bean: HistoryAritcleBean.DataBean.ListBean, position: Int) {
                val history_item_image = holder.getView(R.id.history_item_image) as ImageView
                GlideUtils.getInstance().loadImage(this@HistoryAritcleFragment.context, bean.cover_img, history_item_image, R.mipmap.defualt_1)
                holder.setText(R.id.history_item_title, bean.title)
                holder.setText(R.id.history_item_time, bean.publish_time)
                holder.setText(R.id.history_item_fans, "人氣：" + bean.views)
                (holder.itemView.setOnClickListener {
                    sendEvent("点击列表")
                    val intent = Intent(this@HistoryAritcleFragment.context, WebNewActivity::class.java)
                    intent.putExtra("jump_url", bean.jump_url)
                    startActivity(intent)
                })
            }
        }
        // Load-more and the first load below both call loadPage(page), so the paging state is kept
        // in one field.
        setupLoadMore(history_article_recycler, commonAdapter, BaseFragment.LoadMore {
            loadPage(page)
        })
        loadPage(page)
    }

    private fun loadPage(pageNum: Int) {
        val path = Config.scanHistoryPath
        val params = HashMap<String, String>()
        params.put("pagesize", "10")
        params.put("type", "2")
        params.put("page", pageNum.toString())
        HttpUtils.postWithParams(context, path, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                loadComplete = true
                onLoadFailed(pageNum)
            }

            override fun onResponse(response: String, id: Int) {
                loadComplete = true
                val bean = GsonUtils.buildGson().fromJson<HistoryAritcleBean>(response, HistoryAritcleBean::class.java)
                if (bean.status == 200) {
                    // Example: after three pages, page is 4. A reload of page 1 resets page to 2
                    // and empties the list before the new rows are added, so no row appears twice.
                    if (pageNum == 1) {
                        page = 2
                        dataList.clear()
                    } else {
                        page += 1
                    }
                    val beanList = bean.data.list
                    if (beanList != null && beanList.size > 0) {
                        showContent()
                        dataList.addAll(beanList)
                    } else if (dataList.isEmpty()) {
                        showEmpty()
                    }
                    // The 10 here equals the pagesize sent in the request; keep the two in step.
                    onPageLoaded(beanList, pageNum, 10)
                    // Checked after the rows are added, so event 15 is posted only when the first
                    // page came back with no rows.
                    if (pageNum == 1&&dataList.size==0) {
                        RxBus.getInstance().post(15,"")
                    }
                } else {
                    // A non-200 status shows the error view directly instead of calling
                    // onLoadFailed, and page is not advanced.
                    showErrorView()
                }
                // Runs after every response, including non-200 ones, so the list is redrawn from
                // dataList.
                loadMoreWrapper.notifyDataSetChanged()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews runs here, after onCreateView has inflated the layout that its synthetic view
        // properties refer to.
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // This page start is paired with onPageEnd in onPause() under the same name string.
        MobclickAgent.onPageStart("HistoryAritcleFragment")
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!, "HistoryAritcleFragment", "我看过的文章")
    }

    /**
     * Returns the list itself, so callers see later loads and clears.
     */
    fun getDataList(): ArrayList<HistoryAritcleBean.DataBean.ListBean> {
        return dataList
    }

    /**
     * Deletes all article history on the server (type all, object_type 2). The local list is
     * cleared only on status 200, and both callbacks hide the loading dialog.
     */
    fun clearHistory() {
        showLoadingDialog()
        val path = Config.delBrowseHistoryPath
        val params = HashMap<String, String>()
        params.put("type", "all")
        params.put("object_type", "2")
        HttpUtils.postWithParams(context, path, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoadingDialog()
                T.showShort(context, "清除失敗")
            }

            override fun onResponse(response: String, id: Int) {
                hideLoadingDialog()
                val bean = GsonUtils.buildGson().fromJson<ResultBean>(response, ResultBean::class.java)
                if (bean.status == 200) {
                    T.showShort(context, "清除成功")
                    dataList.clear()
                    loadMoreWrapper.notifyDataSetChanged()
                    showEmpty()
                    RxBus.getInstance().post(15,"")
                } else {
                    // A non-200 status shows the server's info text and leaves the list as it was.
                    T.showShort(context, bean.info)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("HistoryAritcleFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a paged, pull-to-refresh list of activity entries fetched from the server ten at a time.
 * onActivityCreated wires up the retry view, the RecyclerView adapter, load-more and
 * swipe-refresh, then asks for page 1. Every path ends in loadPage, which posts the page number
 * and merges the parsed result into items. The page and total fields are shared between calls:
 * page holds the next page that load-more will fetch, and total remembers the last reported count
 * so a refresh can tell whether anything new arrived.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.DynamicBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.CommentsActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import okhttp3.Call

class DynamicFragment : BaseFragment() {

    /**
     * Backing list handed to the adapter; loadPage clears it after a successful page 1 and appends
     * to it on later pages.
     */
    private val items = ArrayList<DynamicBean.DataBean.ListBean>()
    private lateinit var adapter: CommonAdapter<DynamicBean.DataBean.ListBean>
    /**
     * Next page number that load-more will ask for; it stays put when a request fails, so the same
     * page is requested again.
     */
    private var page = 1
    /**
     * Item count from the last accepted response; -1 means no count has been recorded yet, so the
     * first response can never trigger the no-new-data toast.
     */
    private var total = -1

    /**
     * isRefresh is true only for swipe-refresh, and it only decides whether the no-new-data toast
     * may appear.
     */
    private fun loadPage(pageNum: Int, isRefresh: Boolean) {
        val url = Config.commentMessagePath
        val paramsMap = HashMap<String, String>()
        paramsMap["pagesize"] = "10"
        paramsMap["page"] = pageNum.toString()
        HttpUtils.postWithParams(context, url, paramsMap, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // The spinner is stopped in both callbacks, looked up through view so nothing
                // happens if the view is already gone.
                view?.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout)?.isRefreshing = false
                onLoadFailed(pageNum)
            }

            override fun onResponse(response: String, id: Int) {
                view?.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout)?.isRefreshing=false
                val dynamicBean = GsonUtils.buildGson().fromJson(response, DynamicBean::class.java)
                // Any other status leaves items, page and total unchanged once the spinner stops.
                if(dynamicBean.status == 200){
                    // Example: loading page 1 sets page to 2, and a later load-more of page 2
                    // bumps it to 3.
                    if (pageNum == 1) {
                        page = 2
                        items.clear()
                    } else {
                        page++
                    }
                    // Example: a refresh that reports total 30 after a previous 30 shows the toast
                    // and keeps 30; a report of 35 replaces total with 35.
                    if(total != -1 && total >= dynamicBean.data.total && isRefresh){
                        com.bradatro.utils.T.showShort(activity,"沒有新數據")
                    } else {
                        total = dynamicBean.data.total
                    }
                    val list = dynamicBean.data.list
                    // A null or empty list adds nothing, but showContent and onPageLoaded still
                    // run.
                    if (list != null && list.size > 0) {
                        items.addAll(list)
                    }
                    showContent()
                    onPageLoaded(list, pageNum, 10)
                }
            }

        })
    }

    private fun initViews() {

        // Retry goes back to the loading view and restarts from page 1.
        setOnRetryClickListener(view!!.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout), object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {
                showLoadingView()
                requestPage(1)
            }
        })

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.dynamic_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        adapter = object : CommonAdapter<DynamicBean.DataBean.ListBean>(context, R.layout.dynamic_item, items) {
            override fun convert(holder: ViewHolder, t: DynamicBean.DataBean.ListBean, position: Int) {
                val image = holder.getView<ImageView>(R.id.dynamic_item_image)
                if(!TextUtils.isEmpty(t.icon)){
                    GlideUtils.getInstance().loadImage(context,t.icon,image,R.drawable.svg_user)
                }
                holder.setText(R.id.dynamic_item_name,t.user_name)
                holder.setText(R.id.dynamic_item_type,t.action)
                //如果content为空则显示commented_content
                if(TextUtils.isEmpty(t.content)){
                    holder.setVisible(R.id.dynamic_item_reply,false)
                    holder.setText(R.id.dynamic_item_content,t.commented_content)
                } else {
                    holder.setVisible(R.id.dynamic_item_reply,true)
                    holder.setText(R.id.dynamic_item_content,t.content)
                    holder.setText(R.id.dynamic_item_reply,t.commented_content)
                }
                holder.setText(R.id.dynamic_item_time,t.add_time)
                // The listener is set on each bind, so a recycled row opens the entry it currently
                // shows; the id is sent as a string extra.
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        val intent  = Intent(context, CommentsActivity::class.java)
                        intent.putExtra("anim",false)
                        intent.putExtra("comment_type",t.comment_type)
                        intent.putExtra("commentId",("${t.id_value}"))
                        startActivity(intent)
                    }

                })
            }
        }

        // Load-more reads page at the moment it fires, which is at least 2 after the first
        // successful load.
        setupLoadMore(recyclerView, adapter, object : LoadMore {
            override fun onLoadMore() {
                requestPage(page)
            }
        })


        view!!.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Refresh calls loadPage directly so that it can pass isRefresh as true.
                loadPage(1,true)
            }
        })

    }

    private fun requestPage(pageNum:Int){
        loadPage(pageNum,false)
    }

    override fun onResume() {
        super.onResume()
        // The start and end analytics calls in onResume and onPause use the same page name so they
        // pair up.
        MobclickAgent.onPageStart("DynamicFragment")
        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!,"DynamicFragment","动态页面")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dynamic_main,container,false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("DynamicFragment")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views and listeners are set up before the first request for page 1.
        initViews()
        requestPage(1)
    }

}

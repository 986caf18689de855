/*
 * Shows the user's history of viewed images in a two-column grid, loaded 100 at a time by POSTing
 * page, pagesize and type "3" to Config.scanHistoryPath. initViews, called from onActivityCreated,
 * builds the adapter over dataList, connects retry and load-more to loadPage(page) and requests
 * the first page. Tapping a tile first stores the tapped position, the page counter and the list
 * in HomeDataUtils under the key held in type. It then opens DetailPicActivity with only that same
 * key as an extra. clearHistory deletes the image history on the server and, on success, empties
 * the grid and posts RxBus event 15, as an empty load does.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.HomeData
import com.lanvavio.android.design591.entry.HomeDataUtils
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.entry.SearchImaBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.DetailPicActivity
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.history_pic_main.*

import okhttp3.Call

class HistoryPicFragment : BaseFragment() {
    /**
     * Backing list of the adapter, changed in place; the same list is also handed to HomeDataUtils
     * when a tile is tapped and returned by getDataList.
     */
    private val dataList = ArrayList<ImageDetailBean>()
    private lateinit var commonAdapter: CommonAdapter<ImageDetailBean>
    /**
     * Holds the next page to request: it becomes 2 after page 1 succeeds and goes up by one after
     * each later success, while errors leave it unchanged.
     */
    private var page: Int = 1 //加载的页数
    private var loadComplete = true
    private var screenWidth: Int = 0
    /**
     * Serves both as the HomeDataUtils map key and as the type extra sent to DetailPicActivity,
     * which keeps the stored state and the intent paired.
     */
    private var type: String = "history"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.history_pic_main,container,false)
    }

    /**
     * Reuses the HomeData already stored under type or creates a new one, fills in cur, page, type
     * and the list, and puts it back in the map. The parameter page hides the field; the caller
     * passes the field's value.
     */
    private fun saveHomeData(cur: Int, page: Int, searchData: ArrayList<ImageDetailBean>) {
        var data = HomeDataUtils.getInstance().hashMap[type]
        if (data == null) {
            data = HomeData()
        }
        data.cur = cur
        data.page = page
        data.type = type
        data.searchData = searchData
        HomeDataUtils.getInstance().hashMap[type] = data
    }

    private fun initViews() {
        screenWidth = ScreenUtils.getScreenWidth()
        // Retry asks for whatever page is next, so after a failed first load it requests page 1
        // again.
        setOnRetryClickListener(content, object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {
                showLoadingView()
                loadPage(page)
            }
        })
        history_pic_recycler.layoutManager = GridLayoutManager(context, 2)
        commonAdapter = object : CommonAdapter<ImageDetailBean>(context, R.layout.history_pic_item, dataList) {
            override fun convert(holder: ViewHolder, listBean: ImageDetailBean, position: Int) {
                val history_pic_item_image = holder.getView(R.id.history_pic_item_image) as ImageView
                // context!! throws if a tile is bound while the fragment has no context.
                GlideApp.with(this@HistoryPicFragment.context!!).asBitmap().load(listBean.thumb_img_url).placeholder(R.mipmap.defualt_2).into(history_pic_item_image)
                holder.itemView.setOnClickListener(View.OnClickListener {
                    sendEvent("点击图片")
                    // State is saved before the activity starts, because the intent carries only
                    // the type key. Example: tapping the third tile after one loaded page stores
                    // cur 2 and page 2.
                    saveHomeData(position, page, dataList)
                    val intent = Intent(this@HistoryPicFragment.context, DetailPicActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("type", type)
                    intent.putExtras(bundle)
                    startActivity(intent)
                })
            }
        }
        // Load-more and the first load below both call loadPage(page), so the paging state is kept
        // in one field.
        setupLoadMore(history_pic_recycler, commonAdapter, BaseFragment.LoadMore {
            loadPage(page)
        })
        loadPage(page)
    }

    private fun loadPage(pageNum: Int) {
        val path = Config.scanHistoryPath
        val params = HashMap<String, String>()
        // Pages of 100; the same 100 is passed to onPageLoaded, so the two must change together.
        params.put("pagesize", "100")
        params.put("type", "3")
        params.put("page", pageNum.toString())
        HttpUtils.postWithParams(context, path, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                loadComplete = true
                onLoadFailed(pageNum)
            }

            override fun onResponse(response: String, id: Int) {
                loadComplete = true
                val bean = GsonUtils.buildGson().fromJson<SearchImaBean>(response, SearchImaBean::class.java)
                if (bean.status == 200) {
                    // Example: after two pages, page is 3. A reload of page 1 resets page to 2 and
                    // empties the list before the new rows are added, so no image appears twice.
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
                        RxBus.getInstance().post(15,"")
                        showEmpty()
                    }
                    onPageLoaded(beanList, pageNum, 100)
                } else {
                    // A non-200 status goes through the same onLoadFailed path as a network failure,
                    // and page is not advanced.
                    onLoadFailed(pageNum)
                }
                // Runs after every response, including non-200 ones, so the grid is redrawn from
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
        MobclickAgent.onPageStart("HistoryPicFragment")
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!, "HistoryPicFragment", "我看过的图片")
    }

    /**
     * Returns the list itself, so callers see later loads and clears.
     */
    fun getDataList(): ArrayList<ImageDetailBean> {
        return dataList
    }

    /**
     * Deletes all image history on the server (type all, object_type 3). No loading dialog is
     * shown here, and the local list is cleared only on status 200.
     */
    fun clearHistory() {

        val path = Config.delBrowseHistoryPath
        val params = HashMap<String, String>()
        params.put("type", "all")
        params.put("object_type", "3")
        HttpUtils.postWithParams(context, path, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // On a network failure only a toast is shown; the grid and page are unchanged.
                T.showShort(context, "清除失敗")
            }

            override fun onResponse(response: String, id: Int) {
                val bean = GsonUtils.buildGson().fromJson<ResultBean>(response, ResultBean::class.java)
                if (bean.status == 200) {

                    T.showShort(context, "清除成功")
                    // Clearing leaves page as it was; a later load-more continues from that
                    // number, not from page 1.
                    dataList.clear()
                    loadMoreWrapper.notifyDataSetChanged()
                    showEmpty()
                    RxBus.getInstance().post(15,"")
                } else {
                    // A non-200 status shows the server's info text and keeps the current images.
                    T.showShort(context, bean.info)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("HistoryPicFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows the user's collected articles as a paged list with pull-to-refresh, load-more, retry and
 * an edit mode for removing items. fetchPage posts the page request and, on success, fills the
 * shared articles list, advances the page counter, stamps each item with the current delete flag
 * and reports the page to the base class. loadPage, the load-more hook, the retry hook and the
 * refresh hook all route through fetchPage. The edit menu item flips editMode and reapplies it to
 * every row. A delete goes to the server first, then removes matching rows locally and reloads
 * from page 1, and requesting blocks a second delete while one is in flight.
 */
package com.lanvavio.android.design591.page

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.CollectionArticleBean
import com.lanvavio.android.design591.entry.CollectionArticleBean.DataBean.ArticleListBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.acticlecollecton_main.*

import okhttp3.Call

class ArticleCollectActivity : BaseActivity() {

    /**
     * True from the start of a delete request until its response or error arrives. deleteArticle
     * returns early while it is set, so taps on other delete buttons are ignored meanwhile.
     */
    private var requesting = false

    /**
     * Backing list shared with the adapter. A page-1 response clears it, later pages append to it,
     * and rows are changed in place for the delete flag.
     */
    val articles = ArrayList<ArticleListBean>()
    private lateinit var commonAdapter : CommonAdapter<ArticleListBean>
    /**
     * Whether delete buttons are shown. It is toggled from the menu and passed to every later
     * request, so newly loaded rows get the same flag.
     */
    private var editMode = false
    private var context:Context = this
    /**
     * Next page to request. A page-1 response sets it to 2 and any other successful page adds one,
     * so after pages 1 and 2 it is 3; failures leave it unchanged.
     */
    var page = 1
    /**
     * Item count the server reported on the last successful response. The value -1 means nothing
     * has loaded yet, which keeps the first refresh from reporting "no new data".
     */
    private var total = -1

    private fun initViews() {
        id_toolbar?.setTitle("文章收藏")
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        //返回事件
        id_toolbar.setNavigationOnClickListener {
            sendEvent("返回")
            this.finish()
        }
        //RecyclerView设置
        acticle_recycler?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Binds one row: the cover image, the delete button shown from isDelete, an off-shelf
        // marker when is_off is "1", and the title. Taps on off-shelf rows do nothing.
        commonAdapter = object : CommonAdapter<ArticleListBean>(context, R.layout.collection_articles_item, articles) {
            override fun convert(viewHolder: ViewHolder, dataBean: ArticleListBean, position: Int) {
                val articlesItemImage = viewHolder.getView<ImageView>(R.id.articles_item_image)
                //图像
                GlideUtils.getInstance().loadImage(context, dataBean.cover_img_url, articlesItemImage, R.mipmap.defualt_3)
                //删除按钮显示
                viewHolder.setVisible(R.id.articles_item_delete, dataBean.isDelete)
                //删除按钮点击
                viewHolder.setOnClickListener(R.id.articles_item_delete, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        sendEvent("删除点击")
                        // Only starts the request; the row disappears after the server confirms
                        // the delete.
                        deleteArticle(dataBean.work_id)
                    }
                })
                //是否下架
                viewHolder.setVisible(R.id.articles_item_off, dataBean.is_off == "1")
                //名字
                viewHolder.setText(R.id.articles_item_title, dataBean.name)
                //点击事件
                viewHolder.setOnClickListener(R.id.articles_item_rippleview, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // 跳转作品点击
                        if (dataBean.is_off != "1") {
                            StatisticalUtls.logEvent(context, "C_文章列表頁作品點擊", "文章列表")
                            //H5跳转
                            val intent = Intent(context, WebNewActivity::class.java)
                            intent.putExtra("jump_url", dataBean.jump_url)
                            startActivity(intent)
                            // Rebinds this row after the web page is opened.
                            notifyItemChanged(position)
                        }
                    }
                })

            }

        }
        //设置adapter
        setupLoadMore(acticle_recycler, commonAdapter, object : LoadMore {
            override fun onLoadMore() {
                // Uses the page counter, so each load-more asks for the page after the last
                // successful one.
                loadPage(page, editMode)
            }
        })
        //处理错误事件
        setOnRetryClickListener(id_swiperefreshlayout, object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {
                showLoadingView()
                // Retries the same page that failed, because fetchPage changes page only on
                // success.
                loadPage(page, editMode)
            }
        })
        //下拉刷新
        id_swiperefreshlayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh restarts from page 1 and keeps the current edit mode on the reloaded
                // rows.
                fetchPage(1, true, editMode)
            }
        })
    }

    //加载数据
    private fun loadPage(pageNo:Int,isDeleteMode:Boolean) {
        // Not a refresh, so these loads never show the "no new data" toast.
        fetchPage(pageNo,false,isDeleteMode)
    }
    //文章收藏 请求
    private fun fetchPage(pageNo: Int,isRefresh:Boolean,isDeleteMode: Boolean) {
        val path = Config.userCollectPath
        val data = HashMap<String, String>()
        data["type"] = "article"
        data["is_page"] = "1"
        data["page"] = pageNo.toString()
        // Keep this page size equal to the 10 passed to onPageLoaded.
        data["pagesize"] = "10"
        HttpUtils.postWithParams(applicationContext, path, data, object : HttpCallback() {
            override fun onResponse(response: String, id: Int) {
                // Stopped first so the spinner ends even when the status is not 200.
                id_swiperefreshlayout.isRefreshing = false
                val collectionBean = GsonUtils.buildGson().fromJson(response, CollectionArticleBean::class.java)
                if (collectionBean.status == 200) {
                    // Page 1 replaces the list instead of appending to it, so a refresh or the
                    // reload after a delete does not duplicate rows.
                    if (pageNo==1){
                        page = 2
                        articles.clear()
                    }else{
                        page++
                    }
                    //已经加载过了，比较是否更新过
                    if (total != -1 && total >= collectionBean?.data?.total!! && isRefresh) {
                        //刷新这里，提示没有新数据
                        T.showShort(context, "沒有新數據")
                    } else {
                        total = collectionBean?.data?.total!!
                    }
                    val list = collectionBean.data?.article_list
                    if (list!=null&&list.size>0){//有数据 就添加
                        articles.addAll(list)
                    }
                    //设置编辑功能是否开启
                    applyDeleteMode(isDeleteMode)
                    // 加载更多的数据
                    onPageLoaded(list, pageNo, 10) //所有的加载更多数据的事件
                } else {
                    showErrorView()
                }
            }
            override fun onError(call: Call, e: Exception, id: Int) {
                // Tells onLoadFailed whether the failed request was for the first page. The page
                // counter is unchanged, so retry asks for the same page again.
                onLoadFailed(pageNo)
                id_swiperefreshlayout.isRefreshing = false
            }
        })

    }
    //编辑功能是开关显示删除按钮
    private fun applyDeleteMode(deleteMode: Boolean) {
        // Writes the flag onto every bean, including rows from earlier pages, so convert reads it
        // on the next bind. It uses the mode captured when the request was sent, and notifying the
        // wrapper redraws all rows.
        for (item in articles){
            item.isDelete = deleteMode
        }
        loadMoreWrapper.notifyDataSetChanged()
    }

    /**
     * Back finishes the activity on key down and consumes that event. The matching key up and all
     * other keys go to the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Handle keyboard events
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                this.finish()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    //删除某一个文章
    fun deleteArticle(work_id:Int){
        if (requesting){
            return
        }
        requesting = true
        showLoadingDialog()
        val path = Config.collectPath
        val data = HashMap<String, String>()
        data["work_id"] = work_id.toString()
        data["type"] = "2"
        data["is_cancel"] = "1"
        HttpUtils.postWithParams(applicationContext, path, data, object : HttpCallback() {
            override fun onResponse(response: String, id: Int) {
                hideLoadingDialog()
                requesting = false
                val resultBean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                // The server's info text is toasted below whether or not the status is 200.
                if (resultBean.status == 200) {
                    //删除界面数据
                    removeArticle(work_id)
                    // The server's pages have moved up by one, so the list is loaded again from
                    // page 1; the next page would skip an article.
                    loadPage(1, editMode)
                }
                T.showShort(context,resultBean.info)
            }
            override fun onError(call: Call, e: Exception, id: Int) {
                T.showShort(context, "請求失敗")
                hideLoadingDialog()
                requesting = false
            }
        })
    }
    //删除界面数据
    fun removeArticle(work_id: Int){
        // Matches are gathered first and removed in a second pass, because removing from articles
        // inside its own forEach would fail. Every row with that work_id is removed, duplicates
        // included.
        val remove = ArrayList<ArticleListBean>()
        articles.forEach {
            if (it.work_id == work_id){
                remove.add(it)
            }
        }
        remove.forEach {
            articles.remove(it)
        }
        loadMoreWrapper.notifyDataSetChanged()
        // showEmpty runs only when the last row is gone; the page-1 reload that deleteArticle
        // starts next can fill the list again.
        if (articles.size == 0){
            showEmpty()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticlecollecton_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))//状态颜色
        // Runs before the first load so the adapter, load-more, retry and refresh hooks exist when
        // the response arrives.
        initViews()
        //请求第一页
        loadPage(1,false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.collect_article_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> {
                // Toggling reapplies the flag to rows already shown; later pages pick it up
                // through the editMode passed to fetchPage.
                editMode = !editMode
                sendEvent(if (editMode) "编辑" else "完成点击")
                applyDeleteMode(editMode)
                return super.onOptionsItemSelected(item)
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
    /**
     * umeng统计
     */
    override fun onPause() {
        super.onPause()
        // Paired with MobclickAgent.onResume below, so each visit to this screen is opened and
        // closed for umeng.
        MobclickAgent.onPause(this)
    }
    /**
     * umeng统计
     */
    override fun onResume() {
        super.onResume()
        // Also reports this screen to Firebase Analytics each time the activity resumes.
        MobclickAgent.onResume(context)
        //google统计,页面初始化
        FirebaseAnalytics.getInstance(context)
                .setCurrentScreen(this, "ArticleCollectActivity", "文章收藏")
    }
}

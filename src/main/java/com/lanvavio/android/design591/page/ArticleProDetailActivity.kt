/*
 * Shows one topic's detail: its cover image, its intro text and a list of its articles, each
 * opening a web page when its view control is tapped. The topic id arrives in the launching intent
 * as "proId". initViews reads it and builds the list and adapter. Then loadDetail requests page 1
 * of the topic, and showDetail fills the header and appends the returned articles to the list the
 * adapter holds. Only that one page is ever requested.
 */
package com.lanvavio.android.design591.page

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.ArticleProDetailBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.T
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

class ArticleProDetailActivity : BaseActivity() {
    /**
     * Empty until initViews reads it from the intent; loadDetail refuses to send a request while
     * it is empty.
     */
    private var proId = ""
    private val activity: ArticleProDetailActivity = this
    private lateinit var adapter: CommonAdapter<ArticleProDetailBean.DataBean.ListBean.ArticlesBean>
    /**
     * Same list instance the adapter was built on; showDetail appends to it and never clears it.
     */
    private val articles = ArrayList<ArticleProDetailBean.DataBean.ListBean.ArticlesBean>()
    /**
     * Fills the header views directly, appends any articles, and then notifies the adapter. A
     * response with no articles leaves the list as it was but still refreshes it.
     */
    private fun showDetail(bean: ArticleProDetailBean) {
//回显图像
        val proDetailImage = findViewById<ImageView>(R.id.pro_detail_image)
        GlideUtils.getInstance().loadImage(activity, bean.data.list.cover_img, proDetailImage, R.mipmap.defualt_3)        //显示描述
        val proDetailDescribe = findViewById<TextView>(R.id.pro_detail_describe)
        proDetailDescribe.text = bean.data.list.intro
        //显示item
        val articles1 = bean.data.list.articles
        if (articles1 != null && articles1.size > 0) {//有数据 就添加
            articles.addAll(articles1)
        }
        adapter.notifyDataSetChanged()
    }

    private fun initViews() {
//受获取前一个页面
        proId = intent.getStringExtra("proId")
        //返回事件
        val proDetailBack = findViewById<ImageView>(R.id.pro_detail_back)
        proDetailBack.setOnClickListener { finish() }
        //item设置
//RecyclerView设置
        val recycler = findViewById<RecyclerView>(R.id.pro_detail_recycler)
        recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        //item内容设置
        adapter = object : CommonAdapter<ArticleProDetailBean.DataBean.ListBean.ArticlesBean>(activity, R.layout.pro_detail_item, articles) {
            // Binds the title and view count as text and loads the cover as a bitmap, showing the
            // default image while it loads.
            override fun convert(viewHolder: ViewHolder, dataBean: ArticleProDetailBean.DataBean.ListBean.ArticlesBean, position: Int) {
                //item图像设置
                val proDetailItemImage = viewHolder.getView<ImageView>(R.id.pro_detail_item_image)
                GlideApp.with(activity).asBitmap().load(dataBean.cover_img).placeholder(R.mipmap.defualt_3).into(proDetailItemImage)
                //item文本设置
                viewHolder.setText(R.id.pro_detail_item_title, dataBean.title)
                viewHolder.setText(R.id.pro_detail_item_number, dataBean.views)
                //查看事件
                viewHolder.setOnClickListener(R.id.pro_detail_item_look, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Passes the article's jump_url to WebNewActivity under the "jump_url"
                        // key, the same extra the collection screen uses.
                        val intent = Intent(activity, WebNewActivity::class.java)
                        intent.putExtra("jump_url", dataBean.jump_url)
                        activity.startActivity(intent)
                        StatisticalUtls.logEvent(activity, "D_专题详情文章点击", "D_专题详情文章点击")
                    }
                })
            }
        }
        recycler.adapter = adapter
    }

    private fun loadDetail() {
        //请求详情
        if (TextUtils.isEmpty(proId)) {
            // Returns without a request, so the screen keeps its empty layout.
            T.showShort(activity, "專題詳情ID不能為空")
            return
        }
        val path = Config.topicDetailPath
        val data = HashMap<String, String>()
        // A single request for page 1 with a page size of 10; later pages are never fetched here.
        data["pagesize"] = "10"
        data["topic_id"] = proId
        data["page"] = "1"
        HttpUtils.postWithParams(activity, path, data, object : HttpCallback() {
            override fun onResponse(response: String?, id: Int) {
                val articleProDetailBean = GsonUtils.buildGson().fromJson(response, ArticleProDetailBean::class.java)
                // Any other status is dropped without a message; only request errors reach the
                // toast in onError.
                if (articleProDetailBean.status == 200) {
                    //显示界面
                    showDetail(articleProDetailBean)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                T.showShort(activity, "數據請求失敗")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.article_pro_detail_main)
        StatusBarCompat.compat(this)
        // The adapter must exist before loadDetail, because its response calls adapter.notifyDataSetChanged().
        initViews()
        loadDetail()
    }

    /**
     * umeng统计
     */
    override fun onPause() {
        super.onPause()
        // Paired with MobclickAgent.onResume below, for umeng's per-visit tracking of this screen.
        MobclickAgent.onPause(this)
    }

    /**
     * umeng统计
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(activity)
    }
}

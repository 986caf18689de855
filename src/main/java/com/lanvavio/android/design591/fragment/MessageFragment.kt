/*
 * Shows the user's push-message history as a list and lets the user open a message or clear them
 * all. After the activity is created, setupViews wires the retry handler, the adapter over the
 * shared messages list and pull-to-refresh; loadMessages then fetches the first page, and option
 * listens for the clear request. Both network callbacks change messages in place and then notify
 * loadMoreWrapper from the base class, so the list view follows the backing list. A tap on a row
 * goes through buildIntent, which either returns a screen to start or handles the tap itself by
 * posting a bus event, finishing the host activity, or both.
 */
package com.lanvavio.android.design591.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.MessageBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.ArticleProDetailActivity
import com.lanvavio.android.design591.page.CompanyDetailActivity
import com.lanvavio.android.design591.page.DetailWorkActivity
import com.lanvavio.android.design591.page.PushDetailActivity
import com.lanvavio.android.design591.page.PushLikeActivity
import com.lanvavio.android.design591.page.WebNewActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.trello.rxlifecycle.FragmentLifecycleProvider
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import okhttp3.Call

class MessageFragment : BaseFragment() {
    /**
     * Assigned in setupViews; because it is lateinit, any read before onActivityCreated throws.
     */
    private lateinit var commAdapter: CommonAdapter<MessageBean.DataBeanX.ListBean>

    /**
     * The adapter holds this same list by reference, so it is only changed in place with clear and
     * addAll and is never reassigned.
     */
    private val messages: ArrayList<MessageBean.DataBeanX.ListBean> = ArrayList()

    // Target screen for a message by its type; null when the message opens nothing
    private fun buildIntent(bean: MessageBean.DataBeanX.ListBean?): Intent? {
        val intent = Intent()
        val bundle = Bundle()
        // Types 100, 200, 300, 400, 401 and any unlisted type finish the host activity and return
        // null. Of these, 200, 300, 400 and 401 first post event 7 with an index of 0, 2, 1 and 1.
        // Type 501 returns null and leaves the activity open. For example, type 300 posts (7, 2)
        // and closes the activity, and a null bean falls to else and closes it too.
        when (bean?.type) {
            100 -> {
                activity!!.finish()
                return null
            }
            200 -> {
                RxBus.getInstance().post(7, 0)
                activity!!.finish()
                return null
            }
            201, 202 -> {
                intent.setClass(context, DetailWorkActivity::class.java)
                bundle.putString("work_id", bean.work_id.toString())
            }
            300 -> {
                RxBus.getInstance().post(7, 2)
                activity!!.finish()
                return null
            }
            301 -> {
                //公司详情
                intent.setClass(context, CompanyDetailActivity::class.java)
                bundle.putString("companyId", bean.work_id.toString())
            }
            400 -> {
                RxBus.getInstance().post(7, 1)
                activity!!.finish()
                return null
            }
            401 -> {
                RxBus.getInstance().post(7, 1)
                activity!!.finish()
                return null
            }
            402 -> {
                intent.setClass(context, ArticleProDetailActivity::class.java)
                bundle.putString("proId", bean.page_id.toString())
            }
            501 -> {
                return null
            }
            700 -> {
                //内部push信息
                intent.setClass(context, PushDetailActivity::class.java)
                bundle.putInt("push_id", bean.push_id)
            }
            800 -> {
                //内部push带链接信息
                intent.setClass(context, WebNewActivity::class.java)
                bundle.putString("jump_url", bean.jump_url)
            }
            900 -> {
                //点赞
                intent.setClass(context, PushLikeActivity::class.java)
                bundle.putString("work_id", bean.work_id.toString())
            }
            else-> {
                activity!!.finish()
                return null
            }
        }
        intent.putExtras(bundle)
        // CLEAR_TOP brings an instance of the target activity that is already in the task to the
        // front and closes the activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    private fun setupViews() {
        StatisticalUtls.logEvent(context, "S_进入推送列表", "进入")
        // A retry shows the loading view and requests page 1 again, the same request the first
        // load makes.
        setOnRetryClickListener(view?.findViewById<LinearLayout>(R.id.content), object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {

                showLoadingView()
                loadMessages()
            }

        })
        statusView.setEmptyText("消息為空")

        // Stays hidden until a response arrives, when loadMessages makes it visible; after an
        // error it stays hidden behind the error view.
        view?.findViewById<RecyclerView>(R.id.message_recyclerview)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.message_recyclerview)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // A row's label colour is set only for types 202, 700, 800 and 900; other labels have no
        // background, as in the layout.
        commAdapter = object : CommonAdapter<MessageBean.DataBeanX.ListBean>(context, R.layout.message_item, messages) {
            override fun convert(holder: ViewHolder?, bean: MessageBean.DataBeanX.ListBean?, position: Int) {
                val imageView = holder?.getView<ImageView>(R.id.message_item_image)
                // The mipmap resource is the placeholder used when cover_img is missing or fails
                // to load.
                GlideUtils.getInstance().loadImage(this@MessageFragment.context, bean?.cover_img, imageView, R.mipmap.defualt_1)
                holder?.setText(R.id.message_item_title, bean?.title)
                holder?.setText(R.id.message_item_time, bean?.push_time)
                holder?.setText(R.id.message_item_lable, bean?.type_cn.toString())
                when (bean?.type) {
                    202 -> {
                        holder?.setBackgroundColor(R.id.message_item_lable, Color.parseColor("#EB6877"))
                    }
                    700 -> {
                        holder?.setBackgroundColor(R.id.message_item_lable, Color.parseColor("#448ACA"))
                    }
                    800 -> {
                        holder?.setBackgroundColor(R.id.message_item_lable, Color.parseColor("#55A32A"))
                    }
                    900 -> {
                        holder?.setBackgroundColor(R.id.message_item_lable, Color.parseColor("#dc3c00"))
                    }
                    else -> {
                        // Rows are recycled, so the background must be cleared here; otherwise a
                        // reused row would keep the label colour of the row it showed before.
                        holder?.getView<View>(R.id.message_item_lable)?.background = null
                    }
                }
                // The listener is set again on every bind so that it captures this row's current
                // bean and not a recycled one.
                holder?.itemView?.setOnClickListener {
                    sendEvent("点击列表")
                    val intent = buildIntent(bean)
                    if (intent != null) {
                        startActivity(intent)
                    }
                }
            }
        }
        // From here on, both callbacks notify loadMoreWrapper, not commAdapter directly.
        setupLoadMore(view?.findViewById<RecyclerView>(R.id.message_recyclerview), commAdapter, null)

        // A pull reloads page 1, and both callbacks in loadMessages turn the spinner off.
        view?.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout)?.setOnRefreshListener({
            loadMessages()
        })
    }

    private fun option() {
        // Binds to this fragment as a FragmentLifecycleProvider and reacts to bus event 25 by
        // asking for confirmation before any deletion.
        RxBus.with(this@MessageFragment as FragmentLifecycleProvider)
                .setEvent(25)
                .onNext { sendEvent("清除推送记录")
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("確認清除所有記錄?")
                    // The button labelled 是 is the one that calls clearMessages; the other button
                    // only closes the dialog.
                    builder.setNegativeButton("是", { _, _ ->
                        clearMessages()
                    })
                    builder.setPositiveButton("否", { _, _ -> })
                    builder.show()
                }.create()

    }

    private fun loadMessages() {
        val url = Config.pushHistoryV2Path
        val map = hashMapOf<String, String>()
        // Only page 1, with up to 100 entries, is requested, and currentPage is set back to 1
        // after a status of 200.
        map["page"] = "1"
        map["pagesize"] = "100"
        HttpUtils.postWithParams(context, url, map, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                view?.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout)?.isRefreshing = false
                showErrorView()
            }

            override fun onResponse(response: String?, id: Int) {
                view?.findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout)?.isRefreshing = false
                view?.findViewById<RecyclerView>(R.id.message_recyclerview)?.visibility = View.VISIBLE
                val bean = GsonUtils.buildGson().fromJson(response, MessageBean::class.java)
                // With any other status, the list and the status view keep their previous content,
                // although the list has already been made visible.
                if (bean.status == 200) {
                    messages.clear()
                    val list = bean.data.list
                    if (list != null && list.size > 0) {
                        showContent()
                        messages.addAll(list)
                    } else showEmpty()
                    // The notify comes after both clear and addAll, so the adapter never reads an
                    // item count that no longer matches the list.
                    loadMoreWrapper.notifyDataSetChanged()
                    currentPage = 1
                }
            }
        })
    }

    private fun clearMessages() {
        showLoadingDialog()
        val url = Config.delPushHistoryPath
        val map = hashMapOf<String, String>()
        // Asks for the whole history to be deleted, not a single entry.
        map["type"] = "all"
        HttpUtils.postWithParams(context, url, map, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideLoadingDialog()
                T.showShort(context, "清除失敗")
            }

            override fun onResponse(response: String?, id: Int) {
                hideLoadingDialog()
                val bean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                // On success the local list is emptied without a refetch and the empty view is
                // shown; otherwise the server's info text is shown as a toast.
                if (bean.status == 200) {
                    T.showShort(context, "清除成功")
                    messages.clear()
                    loadMoreWrapper.notifyDataSetChanged()
                    showEmpty()
                } else T.showShort(context, bean.info)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        //umeng页面统计
        MobclickAgent.onPageStart("MessageFragment")

        // activity is non-null while the fragment is resumed, so the !! holds here.
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!, "MessageFragment", "我的消息")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.message_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Closes the page session that onPageStart opened in onResume.
        MobclickAgent.onPageEnd("MessageFragment")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so view is set. The views and adapter are
        // wired before loadMessages so that its callbacks find them ready.
        setupViews()
        loadMessages()
        option()
    }
}

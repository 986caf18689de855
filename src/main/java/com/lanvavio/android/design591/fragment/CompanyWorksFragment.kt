/*
 * Shows a paged, vertical list of works for one company, whose id is read from the fragment
 * arguments under "companyId". onActivityCreated calls initData, which reads that id and builds
 * the adapter, retry and load-more hooks, then loads page 1. loadWorks posts to
 * Config.companyWorksPath and either replaces or extends works. The loading flag lets one request
 * run at a time: it is cleared when a request starts and set again in both callbacks, so calls
 * made in between are dropped.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseFragment
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.CompanyWorkBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.DetailWorkActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.company_works_fragment.*

import okhttp3.Call

class CompanyWorksFragment : BaseFragment() {

    private lateinit var adapter: CommonAdapter<CompanyWorkBean.DataBean>

    /**
     * Next page number for load-more; it stays 0 until initData sets it to 1.
     */
    var page: Int = 0

    private val works = ArrayList<CompanyWorkBean.DataBean>()

    /**
     * Filled from the arguments in initData; the !! there throws if "companyId" is absent.
     */
    private var companyId = ""

    /**
     * True means no request is in flight; loadWorks returns at once while it is false.
     */
    var loading = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.company_works_fragment, container, false)
    }

    private fun initData() {
        page = 1
        companyId = arguments?.getString("companyId")!!

        // Retry reloads page 1, but it does nothing while another request is still running.
        setOnRetryClickListener(content, object : MyStatusView.onRetryClickLister{
            override fun onRetryClick() {
                showLoadingView()
                loadWorks(1)
            }
        })

        adapter = object : CommonAdapter<CompanyWorkBean.DataBean>(context, R.layout.company_works_fragment_item, works) {
            override fun convert(viewHolder: ViewHolder, dataBean: CompanyWorkBean.DataBean, position: Int) {
                val imageView: ImageView = viewHolder.getView(R.id.company_work_image)
                GlideUtils.getInstance().loadImage(context, dataBean.cover_img_url, imageView, R.mipmap.defualt_3)
                viewHolder.setText(R.id.company_work_title, dataBean.name)
                // Joins the non-empty style, size and kind with "/", e.g. style "A", empty size
                // and kind "B" give "A/B".
                val stringBuffer = StringBuffer()
                if (!TextUtils.isEmpty(dataBean.style_cn)) {
                    stringBuffer.append(dataBean.style_cn)
                }
                if (!TextUtils.isEmpty(dataBean.size_cn)) {
                    if (stringBuffer.isNotEmpty()) {
                        stringBuffer.append("/")
                    }
                    stringBuffer.append(dataBean.size_cn)
                }
                if (!TextUtils.isEmpty(dataBean.kind_cn)) {
                    if (stringBuffer.isNotEmpty()) {
                        stringBuffer.append("/")
                    }
                    stringBuffer.append(dataBean.kind_cn)
                }
                viewHolder.setText(R.id.company_work_content, stringBuffer.toString())
                viewHolder.itemView.setOnClickListener {
                    StatisticalUtls.logEvent(context, "C_公司详情作品点击", "公司详情页")
                    sendEvent("作品详情点击")
                    val workId = dataBean.id.toString()
                    // Opens the work detail only for a non-empty id, tagging the intent with
                    // fromType "company".
                    if (!TextUtils.isEmpty(workId)) {
                        val intent = Intent(context, DetailWorkActivity::class.java)
                        intent.putExtra("work_id", workId)
                        intent.putExtra("fromType", "company")
                        startActivity(intent)
                    }
                }
            }

        }
        company_works_recycler_view?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Load-more passes page, which onResponse keeps pointing one past the last page that
        // loaded.
        setupLoadMore(company_works_recycler_view, adapter, object : BaseFragment.LoadMore {
            override fun onLoadMore() {
                loadWorks(page)
            }
        })

    }

    private fun loadWorks(pageNumber: Int) {
        if (!loading) return
        loading = false
        val url = Config.companyWorksPath
        val params = HashMap<String, String>()
        params["designId"] = companyId
        params["pagesize"] = 10.toString()
        params["page"] = pageNumber.toString()
        // The application context is used for the request; activity!! throws if the fragment is
        // detached.
        HttpUtils.postWithParams(activity!!.applicationContext, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                loading = true
                onLoadFailed(pageNumber)
            }

            override fun onResponse(response: String, id: Int) {
                val companyWork = GsonUtils.buildGson().fromJson(response, CompanyWorkBean::class.java)
                if (companyWork.status == 200) {
                    // Page 1 replaces the list and sets the next page to 2; later pages add to the
                    // list and advance page by one.
                    if (pageNumber == 1) {
                        works.clear()
                        page = 2
                    } else {
                        page += 1
                    }
                    val list = companyWork.data
                    // A null or empty page adds nothing, but the notify and onPageLoaded still
                    // run.
                    if (list != null && list.size > 0) {
                        works.addAll(list)
                    }
                    loadMoreWrapper.notifyDataSetChanged()
                    onPageLoaded(list, pageNumber, 10)
                }
                // Reset after both status branches, so a non-200 reply still frees the guard for
                // the next call.
                loading = true
            }
        })
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("CompanyWorksFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("CompanyWorksFragment")
        val analytics = FirebaseAnalytics.getInstance(context!!)
        analytics.setCurrentScreen(activity!!, "CompanyWorksFragment", "作品案例")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must come first, since loadWorks needs companyId and the response handler needs
        // the adapter wiring.
        initData()
        loadWorks(1)
    }
}

/*
 * Shows a design company's profile: base details, a Facebook link, a concept description, a
 * three-column grid of honors and a four-column grid of designers. Setup first builds both grid
 * adapters over lists held in fields, then subscribes to RxBus event 4. Each such event rebinds
 * every section from the detailBean held by the host CompanyDetailActivity, so nothing from that
 * bean is shown until an event arrives. Honors and designers are copied into the lists the
 * adapters share, and the Facebook icon opens the stored link in CommWebViewActivity.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.entry.CompanyDetailBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.page.CommWebViewActivity
import com.lanvavio.android.design591.page.CompanyDetailActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import rx.functions.Action1

class CompanyInfoFragment : AntsFragmentV4(), View.OnClickListener {
    /**
     * Created in setupRecyclers; the notify calls use a safe call, so a bind that runs before
     * setup skips them.
     */
    private var honorsAdapter: CommonAdapter<CompanyDetailBean.DataBean.HonorsBean>? = null
    private var designersAdapter: CommonAdapter<CompanyDetailBean.DataBean.DesignersBean>? = null
    /**
     * The adapters read these lists directly; bindCompanyInfo refills them in place instead of
     * replacing them, so the adapters see the new items.
     */
    private val honors = ArrayList<CompanyDetailBean.DataBean.HonorsBean>()
    private val designers = ArrayList<CompanyDetailBean.DataBean.DesignersBean>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.company_info_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapters are created before the subscription, so the first event can already notify
        // them.
        setupRecyclers()
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // The event's payload is ignored; the handler only rereads the host's detailBean and
        // rebinds everything.
        RxBus.with(this).setEvent(4)
                .onNext(Action1<Events<*>> { bindCompanyInfo() })
                .create()
    }

    private fun bindCompanyInfo() {
        // The cast requires the host to be CompanyDetailActivity; any other host throws
        // ClassCastException here.
        val bean = (activity as CompanyDetailActivity).detailBean
        // Without a bean or its data, all four sections are hidden, including any that an earlier
        // bind had shown.
        if (null == bean || null == bean.data) {
            view?.findViewById<RelativeLayout>(R.id.company_info_baseinfo_layout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.company_info_trophy_layout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.company_info_des_layout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.company_info_team_layout)?.visibility = View.GONE
            return
        }
        view?.findViewById<RelativeLayout>(R.id.company_info_baseinfo_layout)?.visibility = View.VISIBLE
        // The Facebook icon is shown only when the link is non-empty.
        if (TextUtils.isEmpty(bean.data.facebook)) {
            view?.findViewById<ImageView>(R.id.company_info_facebook_fans)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView>(R.id.company_info_facebook_fans)?.visibility = View.VISIBLE
        }
        // Each text row below follows the same rule: a non-empty value is shown after its label
        // prefix, and an empty or null value hides the row.
        val companyName = bean.data.company_name
        if (!TextUtils.isEmpty(companyName)) {
            view?.findViewById<TextView>(R.id.company_info_name)?.text = "設計公司：" + companyName
            view?.findViewById<TextView>(R.id.company_info_name)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.company_info_name)?.visibility = View.GONE
        }
        val foundTime = bean.data.found_time
        // A found_time of 0 hides the row; a value such as 2005 is shown as that number between
        // the label prefix and the year suffix.
        if (foundTime != 0) {
            view?.findViewById<TextView>(R.id.company_info_time)?.text = "成立時間：$foundTime 年"
            view?.findViewById<TextView>(R.id.company_info_time)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.company_info_time)?.visibility = View.GONE
        }
        val compSize = bean.data.comp_size
        if (!TextUtils.isEmpty(compSize)) {
            view?.findViewById<TextView>(R.id.company_info_size)?.text = "員工規模：" + compSize
            view?.findViewById<TextView>(R.id.company_info_size)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.company_info_size)?.visibility = View.GONE
        }
        val serviceAreaCn = bean.data.service_area_cn
        if (!TextUtils.isEmpty(serviceAreaCn)) {
            view?.findViewById<TextView>(R.id.company_info_area)?.text = "服務區域：" + serviceAreaCn
            view?.findViewById<TextView>(R.id.company_info_area)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.company_info_area)?.visibility = View.GONE
        }
        val serviceItemCn = bean.data.service_item_cn
        if (!TextUtils.isEmpty(serviceItemCn)) {
            view?.findViewById<TextView>(R.id.company_info_service)?.text = "服務項目：" + serviceItemCn
            view?.findViewById<TextView>(R.id.company_info_service)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.company_info_service)?.visibility = View.GONE
        }
        val companyAddr = bean.data.company_addr
        if (!TextUtils.isEmpty(companyAddr)) {
            view?.findViewById<TextView>(R.id.company_info_address)?.text = "公司地址：" + companyAddr
            view?.findViewById<TextView>(R.id.company_info_address)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.company_info_address)?.visibility = View.GONE
        }

        // The description section is hidden entirely when concept_remark is empty or null, and
        // filled only when it has text.
        if (TextUtils.isEmpty(bean.data.concept_remark)) {
            view?.findViewById<LinearLayout>(R.id.company_info_des_layout)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.company_info_des_layout)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.company_info_des)?.text = bean.data.concept_remark
        }

        // When honors is null or empty, the section is hidden but the list keeps the items from
        // the last bind.
        if (null != bean.data.honors && bean.data.honors.size > 0) {
            view?.findViewById<LinearLayout>(R.id.company_info_trophy_layout)?.visibility = View.VISIBLE
            honors.clear()
            honors.addAll(bean.data.honors)
            honorsAdapter?.notifyDataSetChanged()
        } else {
            view?.findViewById<LinearLayout>(R.id.company_info_trophy_layout)?.visibility = View.GONE
        }

        // Same rule as honors: copied in place when non-empty, otherwise the team section is
        // hidden and the old items stay in the list.
        if (null != bean.data.designers && bean.data.designers.size > 0) {
            view?.findViewById<LinearLayout>(R.id.company_info_team_layout)?.visibility = View.VISIBLE
            designers.clear()
            designers.addAll(bean.data.designers)
            designersAdapter?.notifyDataSetChanged()
        } else {
            view?.findViewById<LinearLayout>(R.id.company_info_team_layout)?.visibility = View.GONE
        }
    }

    private fun setupRecyclers() {
        // Three honors per row; the designers grid below uses four.
        view?.findViewById<RecyclerView>(R.id.company_info_trophy)?.layoutManager = GridLayoutManager(context, 3)
        honorsAdapter = object : CommonAdapter<CompanyDetailBean.DataBean.HonorsBean>(context, R.layout.company_info_trophy_item, honors) {
            override fun convert(viewHolder: ViewHolder, honorsBean: CompanyDetailBean.DataBean.HonorsBean, i: Int) {
                val image = viewHolder.getView<ImageView>(R.id.company_info_item_image)
                // Honor images get a placeholder, while designer images below load without one.
                GlideUtils.getInstance().loadImage(context, honorsBean.img_url, image, R.mipmap.defualt_2)
                viewHolder.setText(R.id.company_info_item_name, honorsBean.h_name)
            }
        }
        view?.findViewById<RecyclerView>(R.id.company_info_trophy)?.adapter = honorsAdapter

        view?.findViewById<RecyclerView>(R.id.company_info_team)?.layoutManager = GridLayoutManager(context, 4)
        designersAdapter = object : CommonAdapter<CompanyDetailBean.DataBean.DesignersBean>(context, R.layout.company_info_team_iten, designers) {
            override fun convert(viewHolder: ViewHolder, designersBean: CompanyDetailBean.DataBean.DesignersBean, i: Int) {
                val image = viewHolder.getView<ImageView>(R.id.company_info_item_image)
                GlideUtils.getInstance().loadImage(context, designersBean.img_url, image)
                viewHolder.setText(R.id.company_info_item_name, designersBean.d_name)
            }
        }
        view?.findViewById<RecyclerView>(R.id.company_info_team)?.adapter = designersAdapter
        // The fragment itself handles this click; see onClick.
        view?.findViewById<ImageView>(R.id.company_info_facebook_fans)?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, so the analytics page time covers the period the
        // fragment is resumed.
        MobclickAgent.onPageStart("CompanyInfoFragment")
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.setCurrentScreen(activity!!, "CompanyInfoFragment", "作品案例")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("CompanyInfoFragment")
    }

    /**
     * Reads the host's detailBean at click time, so it opens whatever link the host holds at that
     * moment.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.company_info_facebook_fans) {
            val bean = (activity as CompanyDetailActivity).detailBean
            // Without a bean or its data, the click does nothing.
            if (null != bean && null != bean.data) {
                val facebook = bean.data.facebook
                val intent = Intent(context, CommWebViewActivity::class.java)
                intent.putExtra("title", "粉絲頁")
                intent.putExtra("url", facebook)
                startActivity(intent)
            }
        }
    }
}

/*
 * Collects a demand form (nickname, contact, content and city) and posts it as a message with no
 * company. onCreate wires the toolbar, gives the city spinner an empty adapter and starts
 * CityUtils loading the cities into it. sendDemand validates the form, builds the parameters and
 * shows the result in a toast, closing the page only on status 200.
 */
package com.lanvavio.android.design591.page

import android.os.Bundle
import android.text.TextUtils
import android.widget.ArrayAdapter

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.comm.CityUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.SendMsgResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.utils.T
import com.google.gson.internal.bind.GsonUtils
import kotlinx.android.synthetic.main.choose_main.*

import okhttp3.Call

/**
 * 為我挑選: the user's demand (需求), sent as a message of type "1" (company list) with no company,
 * so the site picks the companies.
 */
class ChooseActivity : AntsAppCompatActivity() {
    /**
     * Starts empty and is filled in the CityUtils callback, so its positions line up with the
     * indexes of CityUtils.cities.
     */
    private lateinit var cityAdapter: ArrayAdapter<String>

    private fun sendDemand() {
        val nickName = choose_edit_nickname.text.toString().trim()
        val contact = choose_edit_contact.text.toString().trim()
        val content = choose_edit_content.text.toString().trim()
        // getOrNull gives null when nothing is selected (position -1) or the cities haven't loaded
        // yet; the check below rejects that case.
        val city = CityUtils.cities.getOrNull(choose_city.selectedItemPosition)
        // Content may be empty; only the name, the contact and the city are required.
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(contact) || city == null) {
            T.showShort(this, "請完整填寫信息")
            return
        }
        val param = HashMap<String, String>()
        param["sender_name"] = nickName
        param["sender_contact"] = contact
        param["region_id"] = city.id.toString()
        param["content"] = content
        param["type"] = "1"
        HttpUtils.postWithParams(this, Config.sendMessageV2Path, param, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // Only a failed request reaches here; the form keeps its input, so the user can
                // send again.
                T.showShort(this@ChooseActivity, "加載失敗")
            }

            override fun onResponse(response: String, id: Int) {
                val bean = GsonUtils.buildGson().fromJson(response, SendMsgResultBean::class.java)
                // Any other status shows the server's info text and leaves the page open.
                if (bean.status == 200) {
                    T.showShort(this@ChooseActivity, "發送成功")
                    sendEvent("需求送出")
                    finish()
                } else {
                    T.showShort(this@ChooseActivity, bean.info)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_main)
        id_toolbar.title = "為我挑選"
        id_toolbar.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar.setNavigationOnClickListener { finish() }
        cityAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, ArrayList<String>())
        choose_city.adapter = cityAdapter
        CityUtils.loadCities(this, object : CityUtils.CallBack {
            override fun onComplete() {
                // Clearing first keeps a repeated callback from listing the cities twice.
                cityAdapter.clear()
                cityAdapter.addAll(CityUtils.cities.map { it.name })
            }
        })
        choose_send.setOnClickListener { sendDemand() }
    }
}

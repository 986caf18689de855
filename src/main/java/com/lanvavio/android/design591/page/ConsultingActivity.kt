/*
 * Shows a form that sends a consulting message about a company, and, unless the caller's type is
 * "companyDetail", about a work image too. Intent extras set the mode and ids, and loadCompanyInfo
 * fills the company header from the server. An optional LastMsgBean prefills the form, and its
 * city is matched once CityUtils finishes loading cities. Cities are picked from a bottom sheet
 * whose RecyclerView adapter shares chooseList with showCityPicker. On send, validateInput must
 * pass before sendConsultMessage posts the form, and the page finishes only on a 200 status.
 */
package com.lanvavio.android.design591.page

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.CityUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.entry.ChooseBean
import com.lanvavio.android.design591.entry.CompanyDetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.entry.SendMsgResultBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.utils.AnimationUtil
import com.bradatro.utils.KeyBoardUtils
import com.bradatro.utils.StringUtils
import com.bradatro.utils.T
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.consulting_main.*

import okhttp3.Call

/**
 * Field values come from intent extras in initViews; the city field is set only by a picker row
 * click or by the prefill callback.
 */
class ConsultingActivity : BaseActivity(), View.OnClickListener {
    private lateinit var adapter: CommonAdapter<ChooseBean>
    private lateinit var lastMsgBean: LastMsgBean
    /**
     * Only a default, because initViews replaces it with the "type" extra; it picks the request's
     * type code, the success events and which views are shown.
     */
    private var type = "companyDetail"
    private val activity = this
    /**
     * Stays uninitialized until the user picks a row or the prefill matches a city name;
     * validateInput checks it, so sendConsultMessage can read city.id.
     */
    private lateinit var city: ChooseBean
    private var companyId = ""
    private var workImageUrl = ""
    private var workId = ""
    private var imgId = ""
    /**
     * The same list instance is handed to the adapter in initCityRecycler, so showCityPicker
     * refills it in place and then notifies the adapter instead of replacing it.
     */
    private val chooseList = ArrayList<ChooseBean>()

    /**
     * The visibility guard keeps the slide-in animation from replaying when the sheet is already
     * open.
     */
    private fun showBottomView() {
        if (consulting_bottom_view.visibility == View.GONE) {
            val animation = AnimationUtil.slideInFromBottom()
            consulting_bottom_view.animation = animation
            consulting_bottom_view.visibility = View.VISIBLE
        }
    }

    /**
     * Mirror of showBottomView: the slide-out runs only on a real VISIBLE to GONE change, so the
     * cancel button and a row click can both call it freely.
     */
    private fun hideBottomView() {
        if (consulting_bottom_view.visibility == View.VISIBLE) {
            val animation = AnimationUtil.slideOutToBottom()
            consulting_bottom_view.animation = animation
            consulting_bottom_view.visibility = View.GONE
        }
    }

    /**
     * Posts the companyId as "designId" and, on a 200 status, fills the logo, name and address
     * header; it is called from initViews only when companyId is non-empty.
     */
    private fun loadCompanyInfo() {
        showLoadingDialog()
        val url = Config.companyIndexPath
        val param = HashMap<String, String>()
        param["designId"] = companyId
        HttpUtils.postWithParams(activity, url, param, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, code: Int) {
                hideLoadingDialog()
                T.showShort(activity, "加載失敗")
            }

            override fun onResponse(response: String, code: Int) {
                // hideLoadingDialog runs first in both callbacks, so the spinner clears whether or not
                // the status is 200. A non-200 status leaves the header unfilled and shows no
                // message.
                hideLoadingDialog()
                val bean = GsonUtils.buildGson().fromJson(response, CompanyDetailBean::class.java)
                if (bean.status == 200) {
                    GlideUtils.getInstance().loadImage(activity, bean.data.logo_url,
                            consulting_company_image, R.mipmap.defualt_4)
                    consulting_company_name.text = bean.data.company_name
                    consulting_address.text = bean.data.company_addr
                }
            }
        })
    }

    /**
     * Builds the form from the current field text plus the ids from the intent; "is_agree" is
     * always "1" because validateInput has already required the checkbox.
     */
    private fun sendConsultMessage() {
        showLoadingDialog()
        val nickName = consulting_edit_nickname.text.toString()
        val content = consulting_edit_content.text.toString()
        val contact = consulting_edit_contact.text.toString()
        val url = Config.sendMessageV2Path
        val param = HashMap<String, String>()
        param["sender_name"] = nickName
        param["design_id"] = companyId
        param["img_id"] = imgId
        param["content"] = content
        // Needs the lateinit city, which only a passing validateInput guarantees, so this method
        // must not be called without it.
        param["region_id"] = city.id.toString()
        param["sender_contact"] = contact
        param["work_id"] = workId
        param["is_agree"] = "1"
        // Maps the page mode to a type code, for example "picDetail" sends "2"; any other mode
        // string sends no "type" entry at all.
        when (type) {
            "picDetail" -> param["type"] = "2"
            "companyDetail" -> param["type"] = "0"
            "companyList" -> param["type"] = "1"
        }
        HttpUtils.postWithParams(activity, url, param, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, code: Int) {
                hideLoadingDialog()
                T.showShort(activity, "加載失敗")
            }

            override fun onResponse(response: String, code: Int) {
                hideLoadingDialog()
                val bean = GsonUtils.buildGson().fromJson(response, SendMsgResultBean::class.java)
                if (bean.status == 200) {
                    T.showShort(activity, "發送成功")
                    // Only "picDetail" logs the gallery event; "companyDetail", "companyList" and
                    // any other mode all log the works event.
                    when (type) {
                        "picDetail" -> {
                            sendEvent("图库详情私讯发送成功")
                            StatisticalUtls.logEvent(activity, "A_图库详情私讯发成功",
                                    "A_图库详情私讯发成功")
                        }
                        else -> {
                            sendEvent("作品详情私讯发送成功")
                            StatisticalUtls.logEvent(activity, "A_作品详情私讯发成功",
                                    "A_作品详情私讯发成功")
                        }
                    }
                    // The page closes only after a 200 status; on any other status the form stays
                    // filled and the server's info text is shown.
                    finish()
                } else {
                    T.showShort(activity, bean.info)
                }
            }
        })
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only that one field
     * turns red. For example, an empty nickname returns before the city is looked at.
     */
    private fun validateInput(): Boolean {
        val nickName = consulting_edit_nickname.text.toString()
        val content = consulting_edit_content.text.toString()
        val city = consulting_edit_city.text.toString()
        val contact = consulting_edit_contact.text.toString()
        if (TextUtils.isEmpty(nickName)) {
            T.showShort(this, "請完整填寫信息")
            consulting_edit_nickname.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            return false
        }
        if (TextUtils.isEmpty(city)) {
            T.showShort(this, "請完整填寫信息")
            consulting_edit_city.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            return false
        }
        // The field text may be non-empty yet equal to this fixed string, which counts as no city
        // chosen.
        if (city == "所在城市") {
            T.showShort(this, "請選擇城市")
            consulting_edit_city.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            return false
        }

        // Text in the field is not enough, because sending needs the city object, which only a
        // picker click or a prefill match sets.
        if (!this::city.isInitialized) {
            T.showShort(this, "請選擇城市")
            consulting_edit_city.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            return false
        }
        // Text that looksLikeEmail must also pass isEmail, and any other text must be all digits
        // and exactly 10 long. For example, "0912345678" passes, while "091234567" and
        // "09-1234-5678" fail.
        if (if (StringUtils.looksLikeEmail(contact)) !StringUtils.isEmail(contact)
                else !(StringUtils.isNumeric(contact) && contact.length == 10)) {
            consulting_edit_contact.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            T.showShort(this, "請完整填寫信息")
            return false
        }

        // Content must be 1 to 200 characters, matching the "/200" counter; 201 characters fails.
        if (content.isEmpty() || content.length > 200) {
            T.showShort(this, "請正確填寫信息")
            consulting_edit_content.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            return false
        }

        // The checkbox failure only shows a toast, since there is no field to mark red.
        if (!consulting_check.isChecked) {
            T.showShort(this, "請先同意隱私權聲明")
            return false
        }

        return true
    }

    /**
     * Closes the soft keyboard and sets anim_down as both enter and exit transition before
     * finishing; the back key and the toolbar navigation both end up here.
     */
    private fun closePage() {
        KeyBoardUtils.closeKeyboard(activity)
        overridePendingTransition(R.anim.anim_down, R.anim.anim_down)
        finish()
    }

    /**
     * Builds a SpannableString from the view's current text with three separate clickable ranges,
     * each opening CommWebViewActivity with its own "url" and "title" extras. The characters at
     * 14–15 and 20–21 fall between the clickable ranges, yet they still take the color span over
     * 9–27.
     */
    private fun getClickableSpan(view: TextView): SpannableString {
        val text = view.text.toString()
        val ss = SpannableString(text)
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(activity, CommWebViewActivity::class.java)
                intent.putExtra("url", Config.noticeUrl250)
                intent.putExtra("title", "服務條款")
                startActivity(intent)
            }
        }
        // The offsets 9–14, 15–20 and 21–27 are character positions inside the consulting_text1
        // string, so they must move whenever that text changes; setSpan throws
        // IndexOutOfBoundsException if the text is shorter than 27 characters.
        ss.setSpan(clickableSpan1, 9, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(activity, CommWebViewActivity::class.java)
                intent.putExtra("url", Config.noticeUrl249)
                intent.putExtra("title", "免責聲明")
                startActivity(intent)
            }
        }
        ss.setSpan(clickableSpan2, 15, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val clickableSpan3 = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(activity, CommWebViewActivity::class.java)
                intent.putExtra("url", Config.noticeUrl253)
                intent.putExtra("title", "隱私權聲明")
                startActivity(intent)
            }
        }
        ss.setSpan(clickableSpan3, 21, 27, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Colors the whole link range without an underline
        val clickableSpan = object : UnderlineSpan() {
            override fun updateDrawState(paint: TextPaint?) {
                paint?.color = Color.parseColor("#1296DB")
                paint?.isUnderlineText = false
            }
        }
        ss.setSpan(clickableSpan, 9, 27, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return ss
    }

    /**
     * Refills chooseList from CityUtils.cities on every opening, so the list always mirrors the
     * cities loaded at that moment. It reads the adapter, so it relies on initCityRecycler having
     * run, which happens before any click or focus event reaches it.
     */
    private fun showCityPicker(title: String) {
        bottom_title.text = title
        chooseList.clear()
        val cities = CityUtils.cities
        cities.forEach {
            val bean = ChooseBean()
            bean.id = it.id
            bean.type = 1
            bean.name = it.name
            chooseList.add(bean)
        }
        adapter.notifyDataSetChanged()
        KeyBoardUtils.closeKeyboard(activity)
        showBottomView()
    }

    /**
     * Reads the intent extras first, because the prefill, the mode-dependent views and the company
     * request below all depend on them.
     */
    private fun initViews() {
        type = intent.getStringExtra("type")
        workImageUrl = intent.getStringExtra("workImageUrl")
        companyId = intent.getStringExtra("companyId")
        workId = intent.getStringExtra("workId")
        imgId = intent.getStringExtra("imgId")
        val lastMsgB = intent.getSerializableExtra("lastMsgBean")
        var callBack: CityUtils.CallBack? = null
        // Prefill the form from the previous message
        if (lastMsgB != null) {
            lastMsgBean = lastMsgB as LastMsgBean
            consulting_edit_nickname.setText(lastMsgBean.data.row.sender_name)
            consulting_edit_content.setText(lastMsgBean.data.row.content)
            consulting_edit_content.setSelection(consulting_edit_content.text.length)
            consulting_edit_number.text =
                    if (!TextUtils.isEmpty(lastMsgBean.data.row.content)) lastMsgBean.data.row.content.length.toString() + "/200" else "0/200"
            consulting_edit_contact.setText(lastMsgBean.data.row.sender_contact)
            // Only the prefill path passes a callback; without a LastMsgBean, loadCities gets null
            // and the city is left for the user to pick.
            callBack = object : CityUtils.CallBack {
                override fun onComplete() {
                    // Matches on the city name. If several cities share the name, the last match
                    // wins, and if none match, city stays uninitialized and the field stays empty.
                    CityUtils.cities.filter { it.name == lastMsgBean.data.row.region_cn }.forEach {
                        city = it
                        consulting_edit_city.text = city.name
                    }
                }
            }
        }
        CityUtils.loadCities(this, callBack)
        id_toolbar?.title = "設計諮詢"
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar.setNavigationOnClickListener {
            closePage()
        }
        // In "companyDetail" mode the work image and consulting_go stay hidden, and
        // consulting_group clicks are ignored in onClick. In other modes the image is shown only
        // when a URL was passed.
        if (type == "companyDetail") {
            consulting_work_image.visibility = View.GONE
            consulting_go.visibility = View.GONE
        } else {
            if (!TextUtils.isEmpty(workImageUrl)) {
                GlideUtils.getInstance().loadImage(this, workImageUrl,
                        consulting_work_image, R.mipmap.defualt_4)
                consulting_work_image.visibility = View.VISIBLE
            }
            consulting_go.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(companyId)) {
            loadCompanyInfo()
        }
        KeyBoardUtils.openKeyboard(consulting_edit_content, this)
        consulting_group.setOnClickListener(this)
        consulting_edit_city.setOnClickListener(this)
        consulting_send.setOnClickListener(this)
        bottom_cancel.setOnClickListener(this)
        // Only onTextChanged does any work, rewriting the counter as "length/200" on every edit,
        // so typed and prefilled text stay in step.
        consulting_edit_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val num = s.toString()
                consulting_edit_number.text = "${num.length}/200"
            }
        })
        // Gaining focus clears the red mark. Losing focus marks the field red only when the
        // content is empty or over 200 characters, and a valid value keeps the background set on
        // focus.
        consulting_edit_content.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.consulting_edit_bg)
            } else {
                val content = consulting_edit_content.text.toString()
                if (content.isEmpty() || content.length > 200) {
                    v.setBackgroundResource(R.drawable.consulting_edit_red_bg)
                } else {
                    return@setOnFocusChangeListener
                }
            }
        }

        // The contact is either an e-mail address or a 10-digit phone number
        consulting_edit_contact.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.consulting_edit_bg)
            } else {
                val contact = consulting_edit_contact.text.toString()
                val hasError: Boolean
                if (StringUtils.looksLikeEmail(contact)) {
                    hasError = !StringUtils.isEmail(contact)
                } else {
                    if (StringUtils.isNumeric(contact)) {
                        if (contact.length == 10) {
                            hasError = false
                        } else {
                            hasError = true

                        }
                    } else {
                        hasError = true
                    }
                }
                if (hasError) {
                    v.setBackgroundResource(R.drawable.consulting_edit_red_bg)
                }
            }
        }
        // Unlike the other fields, this resets to the normal background in every case except a
        // blur with empty text.
        consulting_edit_nickname.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && TextUtils.isEmpty(consulting_edit_nickname.text.toString())) {
                v.setBackgroundResource(R.drawable.consulting_edit_red_bg)
            } else {
                v.setBackgroundResource(R.drawable.consulting_edit_bg)
            }
        }
        // The spans are applied to the text already set on consulting_text1, and
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        consulting_text1.text = getClickableSpan(consulting_text1)
        consulting_text1.movementMethod = LinkMovementMethod.getInstance()
        // Focusing the city field opens the picker as well as clicking it, so both keyboard focus
        // and touch reach the list; on blur an empty field turns red.
        consulting_edit_city.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.consulting_edit_bg)
                showCityPicker("選擇城市")
                consulting_edit_city.isFocusable = true
                consulting_edit_city.isFocusableInTouchMode = true
                consulting_edit_city.requestFocus()
            } else {
                if (consulting_edit_city.text.toString().isEmpty()) {
                    v.setBackgroundResource(R.drawable.consulting_edit_red_bg)
                } else {
                    v.setBackgroundResource(R.drawable.consulting_edit_bg)
                }
            }
        }
    }

    /**
     * Runs after initViews in onCreate and sets the lateinit adapter that showCityPicker notifies.
     */
    private fun initCityRecycler() {
        consulting_screen.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = object : CommonAdapter<ChooseBean>(
                this,
                R.layout.choose_item,
                chooseList
        ) {
            override fun convert(holder: ViewHolder, t: ChooseBean, i: Int) {
                holder.setText(R.id.choose_item_text, t.name)
                // A row click closes the sheet and stores the chosen ChooseBean in city, which is
                // what validateInput and sendConsultMessage later read.
                holder.itemView.setOnClickListener {
                    hideBottomView()
                    city = t
                    consulting_edit_city.text = city.name
                }
            }
        }
        consulting_screen.adapter = adapter
    }

    /**
     * Handles only the ACTION_DOWN of the back key, and it closes the whole page even while the
     * city sheet is open; all other events go to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            closePage()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.consulting_edit_city -> {
                showCityPicker("選擇城市")
                consulting_edit_city.isFocusable = true
                consulting_edit_city.isFocusableInTouchMode = true
                consulting_edit_city.requestFocus()
            }
            R.id.consulting_group -> {
                // Opening the company page needs a company id, and it is skipped in
                // "companyDetail" mode.
                if (TextUtils.isEmpty(companyId) || type == "companyDetail") {
                    return
                }
                StatisticalUtls.logEvent(activity, "A_咨询页公司点击", "A_咨询页公司点击")
                val intent = Intent(activity, CompanyDetailActivity::class.java)
                intent.putExtra("companyId", companyId)
                startActivity(intent)
                KeyBoardUtils.closeKeyboard(activity)
            }
            // Validation runs first, so a failed check leaves the form as it is and no request is
            // sent.
            R.id.consulting_send -> if (validateInput()) {
                sendConsultMessage()
            }
            R.id.bottom_cancel -> {
                hideBottomView()
            }
        }
    }

    /**
     * initViews has to come after setContentView because it touches the synthetic view references
     * from consulting_main.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consulting_main)
        initViews()
        initCityRecycler()
    }

    /**
     * Paired with onResume so the Umeng analytics agent sees each visible period of this page.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}

/*
 * Runs a search screen with three result pages in a tabbed ViewPager, a history label list kept as
 * JSON in preferences, hot keywords fetched over HTTP, and a suggestion list rebuilt on each
 * keystroke from cached or fetched keyword tips. Typing calls buildSuggestions, which rewrites the
 * shared suggestions list that the RecyclerView adapter displays. Picking a keyword from history,
 * hot labels, suggestions or the keyboard search action ends in onKeywordSelected, which posts
 * RxBus event 19 with the keyword. Page changes update the static tabPosition and post event 20,
 * while received event 21 moves the pager.
 */
package com.lanvavio.android.design591.page

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.MyFragmentStateAdapter
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.KeywordTipsBean
import com.lanvavio.android.design591.entry.SearchHistoryBean
import com.lanvavio.android.design591.entry.SearchHotBean
import com.lanvavio.android.design591.fragment.SearchArticleFragment
import com.lanvavio.android.design591.fragment.SearchCompanyFragment
import com.lanvavio.android.design591.fragment.SearchPicFragment
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.KeyBoardUtils
import com.bradatro.utils.SPUtils
import com.bradatro.utils.StringUtils
import com.donkingliang.labels.LabelsView
import com.google.gson.Gson
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.search_main.*

import okhttp3.Call

import rx.functions.Action1

/**
 * 分頁搜索頁
 */

class SearchActivity : AntsAppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in initContent before the pager gets its adapter.
     */
    private lateinit var viewpagerAdapter: MyFragmentStateAdapter
    /**
     * Null until initExtensionList runs; buildSuggestions uses a safe call, so it skips the
     * refresh while this is null.
     */
    private var extensionAdapter: CommonAdapter<String>? = null
    private val activity: SearchActivity = this

    /**
     * Filled once from stored history in initDefault and emptied by clearHistory;
     * saveSearchHistory writes only to preferences and does not touch this list.
     */
    private val historyList = ArrayList<SearchHistoryBean.ListBean>()
    /**
     * Appended on every successful hot-keyword response and never cleared.
     */
    private val hotKeywords = ArrayList<String>()
    private val tabTitles = ArrayList<String>()
    private val fragments = ArrayList<AntsFragmentV4>()
    /**
     * Tip names that suggestions are matched against; cached values are loaded first, then
     * replaced by the network list.
     */
    private val keywordTips = ArrayList<KeywordTipsBean.DataBean.ListBean>()
    /**
     * Holds the upper-cased edit text that is passed to buildSuggestions.
     */
    private var currentKeyword = ""
    /**
     * The same list object is handed to the adapter in initExtensionList, so it is always cleared
     * and refilled in place and never reassigned.
     */
    private val suggestions = ArrayList<String>()

    companion object {
        // Lives in the companion object, so it is shared by all instances and is public;
        // initContent clamps it to at most 2 and page changes overwrite it.
        var tabPosition = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        // initDefault opens the keyboard and shows stored history, and initContent then wires the
        // pager and input listeners; the two network loads finish later, asynchronously.
        initDefault()
        initContent()
        initExtensionList()
        loadHotKeywords()
        showSearchTip()
        loadKeywordTips()
        subscribeTabChange()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onBackPressed() {
        // Hides the soft keyboard before the screen closes.
        KeyBoardUtils.closeKeyboard(search_edit, activity)
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.search_cancel -> {
                KeyBoardUtils.closeKeyboard(search_edit, activity)
                finish()
            }

            R.id.history_clear -> clearHistory()

            // Tapping the collapsed keyword label reopens editing: it shows the overlay and the
            // suggestion list and brings up the keyboard.
            R.id.search_text -> {
                search_extension_view.visibility = View.VISIBLE
                search_text.visibility = View.GONE
                search_extension_recycler.visibility = View.VISIBLE
                KeyBoardUtils.openKeyboard(search_edit, activity)
            }

            // Tapping the overlay undoes that and returns to the collapsed label.
            R.id.search_extension_view -> {
                search_extension_view.visibility = View.GONE
                search_text.visibility = View.VISIBLE
                search_extension_recycler.visibility = View.GONE
                KeyBoardUtils.closeKeyboard(search_edit, activity)
            }
        }
    }

    /**
     * 結果關鍵詞追加到最後
     */
    private fun combineSuggestions(result: LinkedHashSet<String>) {
        // On an empty list the result is copied as-is, e.g. typing "12" first gives ["12坪",
        // "12萬"].
        if (suggestions.size == 0) {
            result.forEach { suggestions.add(it) }
        } else {
            // Otherwise builds every concatenation of an existing suggestion with each result
            // entry that no suggestion already contains, e.g. ["A", "B"] with {"C"} gives {"AC",
            // "BC"}.
            val oldLength = suggestions.size
            val newLength = result.size
            val tempList = LinkedHashSet<String>()
            // The branches differ only in loop nesting, which decides the order: old [A,B] with
            // {C,D,E} gives AC, BC, AD, BD, AE, BE in the else branch, and AC, AD, BC, BD when old
            // is at least as long as the result.
            if (oldLength >= newLength) {
                suggestions.forEach { newKeywords ->
                    result.forEach {
                        if (!containsSuggestion(it)) {
                            tempList.add(newKeywords + it)
                        }
                    }
                }
            } else {
                result.forEach {
                    if (!containsSuggestion(it)) {
                        suggestions.forEach { newKeywords ->
                            tempList.add(newKeywords + it)
                        }
                    }
                }
            }
            // Overwrites the first oldLength slots, then appends the rest. If no result entry is
            // new, tempList is empty and suggestions stays unchanged; if set deduplication leaves
            // tempList shorter than the old list, the old entries past its end stay.
            tempList.forEachIndexed { i, s ->
                if (oldLength > i) {
                    suggestions[i] = s
                } else {
                    suggestions.add(s)
                }
            }
        }
    }

    /**
     * Deletes every occurrence of each filter string from each suggestion, then deduplicates, e.g.
     * filter {"12坪","12萬"} turns ["A12坪","A12萬"] into ["A"].
     */
    private fun filterSuggestions(filter: LinkedHashSet<String>) {
        val replaceList = LinkedHashSet<String>()
        suggestions.forEach { old ->
            var temp = old
            filter.forEach {
                temp = temp.replace(it, "")
            }
            replaceList.add(temp)
        }
        // The list is cleared and refilled, not replaced, so the adapter keeps seeing the same
        // object.
        suggestions.clear()
        replaceList.forEach {
            suggestions.add(it)
        }
    }

    private fun onKeywordSelected(keyword: String) {
        // The two special values do not search: they store a boolean "ImageDisplayID" preference
        // (true only for show_picture_ID), post event 24 and close the screen.
        if (keyword == "show_picture_ID" || keyword == "hide_picture_ID") {
            SPUtils.put(activity, "ImageDisplayID", keyword.equals("show_picture_ID"))
            RxBus.getInstance().post(24, "")
            KeyBoardUtils.closeKeyboard(search_edit, activity)//收起鍵盤
            finish()
        } else {
            // setText fires onTextChanged synchronously, which rebuilds suggestions and may show
            // the list; the later lines hide it again, so this call must come first.
            search_edit.setText(keyword)
            search_edit.setSelection(keyword.length)
            search_defalut_view.visibility = View.GONE //隐藏歷史紀錄布局
            KeyBoardUtils.closeKeyboard(search_edit, activity)//收起鍵盤
            search_extension_recycler.visibility = View.GONE
            // Event 19 carries the chosen keyword to whatever subscribes to it.
            RxBus.getInstance().post(19, keyword)
            search_text.text = keyword
            search_text.visibility = View.VISIBLE
            search_extension_view.visibility = View.GONE
        }
    }

    /**
     * 關鍵字彈跳鎖
     */
    private fun buildSuggestions(keywords: String) {
        // Suggestions are rebuilt from scratch on every call; a single character is a plain
        // substring match against the tip names.
        suggestions.clear()
        val length = keywords.length
        if (length > 0) {
            if (length == 1) {
                keywordTips.forEach {
                    if (it.name.contains(keywords)) {
                        suggestions.add(it.name)
                    }
                }
            } else {
                // temp collects the current run of digits; contains collects consecutive non-digit
                // characters already found inside some suggestion.
                var temp = ""
                var contains = ""
                for (i in 0 until length) {
                    val word = keywords[i].toString()
                    // A digit resets contains; once the run already has at least 2 digits, the
                    // shorter number's unit forms are stripped before the run grows.
                    if (StringUtils.isNumeric(word)) {
                        contains = ""
                        // 0.拆分關鍵字追加組合，去除不需要的關鍵字
                        if (temp.length >= 2) {
                            // a.追加2,3字組合元素("坪、萬")
                            val filter = LinkedHashSet<String>()
                            filter.add(temp + "坪")
                            filter.add(temp + "萬")
                            // b.當前結果刪除不需要的資料
                            filterSuggestions(filter)
                        }
                        // Example "A123": at '2', temp becomes "12" and is combined; at '3', the
                        // "12坪"/"12萬" parts are removed and "123坪"/"123萬" are combined.
                        temp += word
                        val result = LinkedHashSet<String>()
                        // 1.目標追加2,3字組合元素("坪、萬")
                        result.add(temp + "坪")
                        result.add(temp + "萬")
                        // 2.搜尋關鍵字
                        if (temp.length < 2) {
                            continue
                        }
                        // 3.結果關鍵詞追加到最後
                        combineSuggestions(result)
                    } else {
                        // 0.輸入"坪、萬"時
                        if ((word == "坪" || word == "萬") && temp.length >= 2) {
                            // a.追加2,3字組合元素("坪、萬")
                            val filter = LinkedHashSet<String>()
                            filter.add(temp + "坪")
                            filter.add(temp + "萬")
                            // b.當前結果刪除不需要的資料
                            filterSuggestions(filter)
                            // c.追加2,3字組合元素("坪|萬")
                            val contains = LinkedHashSet<String>()
                            contains.add(temp + word)
                            // d.當前結果追加新元素
                            combineSuggestions(contains)
                            continue
                        }
                        // 1.去除元素(數字、坪、萬不會追加進元素)
                        temp = ""
                        // 2.比對字元
                        contains += word
                        // 3.檢查是否含有完整字元
                        if (containsSuggestion(contains)) {
                            continue
                        }
                        // Otherwise the match restarts and tips are searched for this single
                        // character only; characters with no matching tip are ignored.
                        contains = ""
                        // 4.搜尋關鍵字
                        val result = matchKeywords(word)
                        if (result.size == 0) {
                            continue
                        }
                        // 5.結果關鍵詞追加到最後
                        combineSuggestions(result)
                    }
                }
            }
        }
        // Refreshes the list once, after the whole rebuild.
        extensionAdapter?.notifyDataSetChanged()
    }

    /**
     * 搜索組合字元
     */
    private fun matchKeywords(text: String): LinkedHashSet<String> {
        // LinkedHashSet keeps the tip order and drops duplicate names.
        val matches = LinkedHashSet<String>()
        keywordTips.forEach {
            if (it.name.contains(text)) {
                matches.add(it.name)
            }
        }
        return matches
    }

    private fun containsSuggestion(contains: String): Boolean {
        // Substring test, so partial overlaps count; an empty argument returns true whenever the
        // list is non-empty.
        return suggestions.any { it.contains(contains) }
    }

    /**
     * --------- 歷史紀錄 ---------
     */

    /**
     * 獲取歷史紀錄
     */
    private fun loadSearchHistory(): SearchHistoryBean? {
        var bean: SearchHistoryBean? = null
        // History is JSON under "search_history"; an empty string means none, and clearHistory
        // writes exactly that, so null is returned.
        val history = SPUtils.get(activity, "search_history", "") as String //歷史紀錄
        if (!TextUtils.isEmpty(history)) {
            bean = GsonUtils.buildGson().fromJson(history, SearchHistoryBean::class.java)
        }
        return bean
    }

    /**
     * Moves an existing equal keyword to the front, or inserts a new one there, keeping at most 10
     * entries.
     */
    private fun saveSearchHistory(keywords: String) {
        val searchHistoryBean = loadSearchHistory()
        val listBean = SearchHistoryBean.ListBean()
        listBean.keywords = keywords
        val newHistory = if (searchHistoryBean == null) {
            val newBean = SearchHistoryBean()
            newBean.list = ArrayList()
            newBean
        } else {
            // Matches are collected first and removed afterwards, so the list is not modified
            // while forEach walks it.
            val sameKeywords = ArrayList<SearchHistoryBean.ListBean>()
            searchHistoryBean.list.forEach {
                if (it.keywords == keywords) {
                    sameKeywords.add(it)
                }
            }
            sameKeywords.forEach {
                searchHistoryBean.list.remove(it)
            }
            searchHistoryBean
        }
        // With 10 entries, index 9 is dropped before the insert, which leaves 10 again.
        if (newHistory.list.size >= 10) {
            newHistory.list.removeAt(9)
        }
        newHistory.list?.add(0, listBean)
        // Written with a plain Gson instance, while reads use GsonUtils.buildGson.
        val newHistoryString = Gson().toJson(newHistory)
        SPUtils.put(activity, "search_history", newHistoryString)
    }

    /**
     * 清空歷史紀錄
     */
    private fun clearHistory() {
        // Hides the button and layout, empties the in-memory list and stores an empty string; the
        // labels themselves are not reset.
        history_clear.visibility = View.INVISIBLE// 清空歷史記錄按鈕不可見
        historyList.clear()
        SPUtils.put(this, "search_history", "")
        history_layout.visibility = View.GONE
    }

    /**
     * --------- end ---------
     */


    private fun initDefault() {
        KeyBoardUtils.openKeyboard(search_edit, activity)//是否彈跳手機鍵盤
        val bean = loadSearchHistory()
        // No stored history, or a null list, hides the history section.
        if (bean?.list == null) {
            history_layout.visibility = View.GONE//如果還沒有歷史紀錄，隱藏歷史紀錄布局
        } else {
            historyList.addAll(bean.list)
            history_labels.setLabels(historyList, LabelsView.LabelTextProvider<SearchHistoryBean.ListBean> { _, _, data ->
                data.keywords
            })
            // Selecting a history label calls only onKeywordSelected, so that entry is not moved
            // to the front.
            history_labels.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
                override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                    val value = (data as SearchHistoryBean.ListBean).keywords
                    onKeywordSelected(value)
                }
            })
            history_layout.visibility = View.VISIBLE
        }
        history_clear.setOnClickListener(this)
    }

    private fun initContent() {
        val position = intent.getIntExtra("position", 0)
        // Values above 2 become 2; the safe call on getTabAt skips selection when no tab exists at
        // that index.
        tabPosition = if (position <= 2) position else 2
        // Titles and fragments are added in matching order: picture, article, company; tabPosition
        // indexes this order.
        tabTitles.add("圖片")
        tabTitles.add("文章")
        tabTitles.add("公司")
        fragments.add(SearchPicFragment())
        fragments.add(SearchArticleFragment())
        fragments.add(SearchCompanyFragment())
        viewpagerAdapter = MyFragmentStateAdapter(supportFragmentManager, tabTitles, fragments)
        // Keeps all three pages retained, so switching tabs does not recreate them.
        search_viewpager.offscreenPageLimit = 3
        search_viewpager.adapter = viewpagerAdapter
        slidingtablayout.setupWithViewPager(search_viewpager)
        slidingtablayout.getTabAt(tabPosition)?.select()
        search_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabPosition = position
                RxBus.getInstance().post(20, "")
            }
        })
        search_cancel.setOnClickListener(this)
        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each change upper-cases the text, rebuilds suggestions and shows the list only when
            // it is non-empty; the overlay always takes the list's visibility.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                currentKeyword = s.toString()//獲取搜索框輸入的字符
                currentKeyword = currentKeyword.toUpperCase()
                buildSuggestions(currentKeyword)
                if (suggestions.size > 0) {
                    search_extension_recycler.visibility = View.VISIBLE
                } else {
                    search_extension_recycler.visibility = View.GONE
                }
                search_extension_view.visibility = search_extension_recycler.visibility
            }
        })
        search_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 3 is EditorInfo.IME_ACTION_SEARCH. The trimmed text is saved and searched in its
                // typed case, unlike the upper-cased suggestion input, and blank text only shows a
                // toast.
                if (actionId == 3) {
                    var aKeywords = search_edit.text.toString()//獲取搜索框輸入的字符
                    aKeywords = aKeywords.trim()
                    if (!TextUtils.isEmpty(aKeywords)) {
                        saveSearchHistory(aKeywords)
                        onKeywordSelected(aKeywords)
                    } else {
                        com.bradatro.utils.T.showShort(activity, "搜索內容不能為空")
                    }
                }
                // Returning false leaves the action to the default handling.
                return false
            }
        })
        search_text.setOnClickListener(this)
        search_extension_view.setOnClickListener(this)
    }

    private fun initExtensionList() {
        search_extension_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        extensionAdapter = object : CommonAdapter<String>(activity, R.layout.search_extension_item, suggestions) {
            override fun convert(holder: ViewHolder, value: String, position: Int) {
                holder.setText(R.id.extension_item_text, value)
                // Selecting a suggestion row saves it to history before searching.
                holder.itemView.setOnClickListener {
                    saveSearchHistory(value)
                    onKeywordSelected(value)
                }
            }
        }
        search_extension_recycler.adapter = extensionAdapter
    }

    /**
     * 訂閱點選分頁
     */
    private fun subscribeTabChange() {
        // Event 21 must carry an Int page index; setting a different page fires onPageSelected,
        // which updates tabPosition and posts event 20.
        RxBus.with(activity).setEvent(21).onNext(Action1<Events<*>> { event ->
            val tabPosition = event.content as Int
            search_viewpager.currentItem = tabPosition
        }).create()

    }

    /**
     * 獲取熱搜列表
     */
    private fun loadHotKeywords() {
        HttpUtils.post(activity, Config.hotKeywordPath, object : HttpCallback() {

            // Errors are ignored, so the hot labels stay empty.
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val searchHotBean: SearchHotBean = GsonUtils.buildGson().fromJson(response, SearchHotBean::class.java)
                // Labels are set only when the status is 200 and the list is non-null.
                if (searchHotBean.status == 200 && searchHotBean.data.list != null) {
                    val list: List<SearchHotBean.DataBean.ListBean> = searchHotBean.data.list

                    //連結伺服器輸出熱搜內容
                    for (listBean in list) {
                        hotKeywords.add(listBean.keyword)
                    }

                    hot_labels.setLabels(hotKeywords)
                    hot_labels.setOnLabelClickListener { _, data, _ ->
                        val keywords = data as String
                        // Selecting a hot label saves it to history, then searches.
                        saveSearchHistory(keywords)
                        onKeywordSelected(keywords)
                    }
                }
            }
        })
    }

    /**
     * 新用戶引導 顯示搜尋提醒
     */
    private fun showSearchTip() {
        // The "search_tip" flag defaults to true, so the tip shows until one full 10-second
        // countdown ends; ticks do nothing.
        val firstUse = SPUtils.get(activity, "search_tip", true)
        if (firstUse as Boolean) {
            search_triangle.visibility = View.VISIBLE
            search_tip.visibility = View.VISIBLE
            val timer = object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // The flag is cleared even if the screen is finishing, while hiding the views
                    // is skipped in that case.
                    SPUtils.put(activity, "search_tip", false)
                    if (!activity.isFinishing) {
                        activity.runOnUiThread {
                            search_triangle.visibility = View.GONE
                            search_tip.visibility = View.GONE
                        }
                    }
                }
            }
            timer.start()
        }
    }

    /**
     * 讀取關鍵字標籤
     */
    private fun loadKeywordTips() {
        // Cached tips under "search_keyword_tip" are loaded first, so suggestions work before the
        // network answers.
        val temp = SPUtils.get(activity, "search_keyword_tip", "") as String// 緩存資料
        if (!TextUtils.isEmpty(temp)) {
            val oldKeywordTips = GsonUtils.buildGson().fromJson(temp, KeywordTipsBean::class.java)
            if (oldKeywordTips.data.list != null) {
                keywordTips.addAll(oldKeywordTips.data.list)
            }
        }
        // 連接資料
        HttpUtils.post(activity, Config.keywordTipsPath, object : HttpCallback() {

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val newKeywordTips = GsonUtils.buildGson().fromJson(response, KeywordTipsBean::class.java)
                if (newKeywordTips.status == 200 && newKeywordTips.data.list != null) {
                    // A successful response replaces the list rather than appending to it, and the
                    // raw response is cached for next time.
                    keywordTips.clear()
                    keywordTips.addAll(newKeywordTips.data.list)
                    SPUtils.put(activity, "search_keyword_tip", response)
                }
            }
        })
    }
}

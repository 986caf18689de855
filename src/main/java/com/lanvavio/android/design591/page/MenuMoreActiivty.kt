/*
 * Shows a full-screen filter menu. The categories from MenuDataHelper.getMenuList, except the one
 * named "空間", are listed as rows, and each row holds a flow of tag chips for its options. Tapping
 * a chip keeps at most one option selected per category and writes that option's name and id onto
 * the shared PageMenuCur object. It also logs analytics, posts RxBus events and requests a fresh
 * result count, which is shown in the title. The "type" intent extra drives the rest: "整屋" uses
 * the works index endpoint with house parameters, and any other value uses the search endpoint
 * with the type as keyword. initView must run first because it loads menuList and type.
 */
package com.lanvavio.android.design591.page

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.entry.HouseBean
import com.lanvavio.android.design591.entry.PageMenuCur
import com.lanvavio.android.design591.entry.PageMenuSub
import com.lanvavio.android.design591.entry.SearchImaBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.MenuDataHelper
import com.bradatro.rxbus.RxBus
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import okhttp3.Call

class MenuMoreActiivty : AntsAppCompatActivity(), View.OnClickListener {
    private val activity: MenuMoreActiivty = this
    /**
     * Full category list, hidden categories included; both parameter builders read selections from
     * this list, not from visibleMenus.
     */
    private var menuList: ArrayList<PageMenuCur>? = null
    private var adapter:CommonAdapter<PageMenuCur>? = null
    /**
     * Copied from the "type" intent extra; later code dereferences it with !!, so a reset or chip
     * tap throws NullPointerException if the extra was absent.
     */
    private var type:String ?= null
    /**
     * Holds the same PageMenuCur objects as menuList, so a selection the adapter writes onto them
     * is what the parameter builders later read.
     */
    private var visibleMenus: ArrayList<PageMenuCur> = ArrayList()
    fun getSelf():MenuMoreActiivty{
        return this.activity;
    }
    /**
     * Posts RxBus events with the integer codes below. A count of 1 comes from a chip tap on a
     * type other than "整屋", 2 from a chip tap on "整屋", and 3 from a reset; any other count posts
     * nothing. For example, a tap with type "整屋" posts code 34 and code 39, each carrying [2,
     * "整屋"].
     */
    private fun trackFilter(triggerCount:Int ,type:String) {
        when (triggerCount) {
            1 -> {
                RxBus.getInstance().post(34, arrayOf(triggerCount, type))
                RxBus.getInstance().post(37, type)
            }
            2 -> {
                RxBus.getInstance().post(34, arrayOf(triggerCount, type))
                RxBus.getInstance().post(39, arrayOf(triggerCount, type))
            }
            // A reset posts a single event: code 39 with the array for "整屋", otherwise code 37
            // with the bare type string.
            3 -> { //區分下顯示結果
                if (type == "整屋") {
                    RxBus.getInstance().post(39, arrayOf(triggerCount, type))
                }else {
                    RxBus.getInstance().post(37, type)
                }
            }
        }
    }
    /**
     * Confirm runs closeMenu, which only finishes, so neither confirm nor close clears selections;
     * only the release button does.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_menu_more_close -> finish();
            R.id.home_menu_more_release -> resetSelections()
            R.id.home_menu_more_sure -> closeMenu();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_more_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));
        initView()
    }

    private fun initView() {
        visibleMenus.clear()
        menuList = MenuDataHelper.getMenuList(activity)
        type = intent.getStringExtra("type")
        menuList?.forEach {
           // Hidden only from the list; the entry stays in menuList and still feeds
           // buildHouseParams.
           if(it.curName != "空間"){ //不顯示
               visibleMenus.add(it);
            }
        }
        val recyclerView: RecyclerView = findViewById(R.id.home_menu_more_recycler)
        val manager: LinearLayoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        recyclerView.layoutManager = manager;
        adapter = MenuCurAdapter(this, this, R.layout.menu_more_item, visibleMenus)
        recyclerView.adapter = adapter
        val close: ImageView = findViewById(R.id.home_menu_more_close)
        close.setOnClickListener(this);
        val resetButton: TextView = findViewById(R.id.home_menu_more_release)
        resetButton.setOnClickListener(this);
        val confirmButton: TextView = findViewById(R.id.home_menu_more_sure)
        confirmButton.setOnClickListener(this);
    }

    /**
     * Posts page-1 search parameters to Config.searchPath. On status 200, the title becomes the
     * type followed by data.total, so type "abc" with total 42 shows "abc42". A null parse or any
     * other status leaves the title unchanged.
     */
    private fun requestSearchCount(activity:MenuMoreActiivty) {
        val api = Config.searchPath
        val requestParams = buildSearchParams(1)
        HttpUtils.postWithParams(activity, api, requestParams, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // 失敗時不處理
            }

            override fun onResponse(response: String, id: Int) {
                val gson = Gson()
                val searchImaBean: SearchImaBean? = gson.fromJson(response, SearchImaBean::class.java)
                if (searchImaBean != null && searchImaBean.status == 200) {
                    val textView:TextView = findViewById(R.id.home_menu_more_title)
                    textView.setText(type + searchImaBean.data.total)
                }
            }
        })

    }

    /**
     * Same flow against Config.worksIndexPath with house parameters, but the title is the literal
     * "整屋" followed by data.img_total, so 120 images show "整屋120".
     */
    private fun requestHouseCount(activity:MenuMoreActiivty) {
        val api = Config.worksIndexPath
        val requestParams = buildHouseParams(1)
        HttpUtils.postWithParams(activity, api, requestParams, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // 失敗時不處理
            }
            override fun onResponse(response: String?, id: Int) {
                val gson = Gson()
                val houseBean: HouseBean? = gson.fromJson(response, HouseBean::class.java)
                if (houseBean != null && houseBean.status == 200) {
                    val textView:TextView = findViewById(R.id.home_menu_more_title)
                    textView.setText("整屋" + houseBean.data.img_total)
                }
            }
        })

    }


    private fun closeMenu() {
        finish()
    }

    /**
     * Clears and refetches, then redraws the rows so convert rebuilds each chip adapter from the
     * current select flags, and finally posts the reset event.
     */
    private fun resetSelections() {
        refreshData()
        adapter?.notifyDataSetChanged()
        trackFilter(3, type!!)
    }

    private fun refreshData() {
        // Runs before the request, so the count is asked for only after the clear and type save.
        MenuDataHelper.clearSelections()
        MenuDataHelper.saveType(type!!)
        when (type) {
            "整屋" -> {
                requestHouseCount(activity)
            }
            else -> {
                requestSearchCount(activity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(this@MenuMoreActiivty).setCurrentScreen(this@MenuMoreActiivty, "MenuMoreActiivty", "类型筛选")
    }

    /**
     * Always sends type=img and keyword=type. It then adds one entry per category whose
     * subSelectName is non-empty, keyed by curName: "坪數" to size, "屋況" to kind, "風格" to style,
     * "預算" to budget. "空間" and unmatched names map to null and add nothing; a "坪數" selection with
     * subSelectId "3" adds size=3.
     */
    private fun buildSearchParams(page:Int):HashMap<String,String>{
        var tempHash:HashMap<String,String> = HashMap();
        tempHash.put("type","img")
        tempHash.put("keyword",type!!)
        tempHash.put("pagesize","10")
        tempHash.put("page",""+page)
        for (subCur in menuList.orEmpty().filter{ TextUtils.isEmpty(it.subSelectName) == false }) {
            var keys:String? = null;
            when(subCur.curName){
                "坪數" -> keys = "size"
                "屋況" -> keys = "kind"
                "風格" -> keys = "style"
                "預算" -> keys = "budget"
                "空間" -> keys = null
            }
            if(keys != null) {
                tempHash.put(keys, subCur.subSelectId);
            }
        }
        tempHash.put("pagesize","10")
        tempHash.put("page",""+page)
        return tempHash;
    }

    /**
     * Sends no type or keyword, and unlike the search builder it maps "空間" to space, so a "空間"
     * selection held in menuList is sent even though this screen hides that row.
     */
    private fun buildHouseParams(page:Int):HashMap<String,String>{
        var tempHash:HashMap<String,String> = HashMap();
        for (subCur in menuList.orEmpty().filter{ TextUtils.isEmpty(it.subSelectName) == false }) {
            var keys:String? = null;
            when(subCur.curName){
                "坪數" -> keys = "size"
                "屋況" -> keys = "kind"
                "風格" -> keys = "style"
                "空間" -> keys = "space"
                "預算" -> keys = "budget"
            }
            if(keys != null) {
                tempHash.put(keys, subCur.subSelectId);
            }
        }
        tempHash.put("pagesize","10")
        tempHash.put("page",""+page)
        return tempHash;
    }

    //更多類型adapter
    class MenuCurAdapter(private val activity:MenuMoreActiivty,context: Context?, layoutId: Int, datas: MutableList<PageMenuCur>?) :
        CommonAdapter<PageMenuCur>(context, layoutId, datas) {
        /**
         * Each bind builds a new MenuSubTagAdapter over the category's own subObj list, so chip
         * state comes from the PageMenuSub select flags rather than from the recycled view.
         */
        override fun convert(holder: ViewHolder, pageMenuCur: PageMenuCur, position: Int) {
                holder.setText(R.id.menu_more_item_title, pageMenuCur.curName)
            val tag: TagFlowLayout = holder.getView(R.id.menu_more_item_tagview)
                val subAdapter: MenuSubTagAdapter = MenuSubTagAdapter(this,tag, pageMenuCur, pageMenuCur.subObj)
                tag.adapter = subAdapter
        }

        /**
         * Its list is cur.subObj itself, so the flags onSelected flips are what getView reads on
         * the next redraw.
         */
        class MenuSubTagAdapter(val curAdapter:MenuCurAdapter,private val layout:TagFlowLayout,private val cur:PageMenuCur,list:MutableList<PageMenuSub>?): TagAdapter<PageMenuSub>(list) {
            override fun getView(parent: FlowLayout, position: Int, pageMenuSub: PageMenuSub): View {
                // Inflated through the outer adapter's inflater against the tag layout but not
                // attached, leaving attachment to TagFlowLayout.
                val tv: TextView = curAdapter.mInflater.inflate(R.layout.menu_more_item_tag, layout, false) as TextView;
                tv.setText(pageMenuSub.subName);
                var unSelectColor = "#0B0B0B";
                if(pageMenuSub.select){
                    tv.setBackgroundResource(R.drawable.home_menu_btn_select_bg)
                    unSelectColor = "#FFFFFF"
                } else {
                    tv.setBackgroundResource(R.drawable.home_menu_btn_unselect_bg)
                    unSelectColor = "#0B0B0B"
                }
                tv.setTextColor(Color.parseColor(unSelectColor))
                return tv
            }

            override fun onSelected(position: Int, view: View) {
                super.onSelected(position, view)
                var finalSubObj:PageMenuSub? = null;
                // Pairs each option with its index: the tapped option toggles and every other one
                // is cleared, so a category never ends with more than one selected. With A, B, C
                // and B selected, tapping C leaves only C; tapping C again leaves none.
                for (sp:Pair<Int,PageMenuSub> in cur.subObj!!.mapIndexed { index, pageMenuSub ->  Pair(index,pageMenuSub)}){
                    if(sp.first == position){
                        sp.second.select = !sp.second.select
                        finalSubObj = sp.second;
                    } else {
                        sp.second.select = false
                    }
                }
                // If any option is selected it can only be the tapped one, so finalSubObj's name
                // and id become the category's selection, and both analytics names embed its
                // parentName and subName.
                if(cur.subObj!!.any(PageMenuSub::select) == true){
                    cur.subSelectName = finalSubObj!!.subName!!;
                    cur.subSelectId = finalSubObj!!.subId!!;
                    curAdapter.activity.sendEvent("筛选_${finalSubObj!!.parentName}_${finalSubObj!!.subName}");
                    StatisticalUtls.logEvent(curAdapter.activity.getSelf(),"B_筛选_${finalSubObj!!.parentName}_${finalSubObj!!.subName}","${finalSubObj!!.subName}")
                } else {
                    // Empty strings make both parameter builders skip this category.
                    cur.subSelectName = ""
                    cur.subSelectId = ""
                }
                notifyDataChanged();
                // A select and a deselect take the same path: "整屋" refetches the house count and
                // tracks with 2; any other type refetches the search count and tracks with 1.
                if(finalSubObj!!.select == true){
                    if(curAdapter.activity.type == "整屋"){
                        curAdapter.activity.requestHouseCount(curAdapter.activity)
                        curAdapter.activity.trackFilter(2, curAdapter.activity.type!!)
                    } else {
                        curAdapter.activity.requestSearchCount(curAdapter.activity)
                        curAdapter.activity.trackFilter(1, curAdapter.activity.type!!)
                    }
                } else {
                    if(curAdapter.activity.type == "整屋"){
                        curAdapter.activity.requestHouseCount(curAdapter.activity)
                        curAdapter.activity.trackFilter(2, curAdapter.activity.type!!)
                    } else {
                        curAdapter.activity.requestSearchCount(curAdapter.activity)
                        curAdapter.activity.trackFilter(1, curAdapter.activity.type!!)
                    }
                }
            }
        }
    }

}

/*
 * Shows the images of one album in a two-column grid, loads them from the server, and lets the
 * user select images to delete or move to another album. onCreate runs initViews, which reads the
 * album id and title from the intent, builds the grid adapter over imageList and wires refresh,
 * retry and click handlers, and then requests page 1. Server replies replace or extend imageList,
 * and the grid is redrawn through loadMoreWrapper, the wrapper that setupLoadMore builds around
 * the adapter. The select button switches each image's isDisplay flag, each checkbox tap updates
 * isCheck and selectedCount, and the move and delete actions send the checked image ids to the
 * server and drop them from imageList once it succeeds.
 */
package com.lanvavio.android.design591.page

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.lanvavio.android.design591.GlideApp
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.HomeData
import com.lanvavio.android.design591.entry.HomeDataUtils
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.entry.SearchImaBean
import com.lanvavio.android.design591.entry.SimpleAlbum
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.utils.ScreenUtils
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.album_list_main.*

import okhttp3.Call

class AlbumListActivity : BaseActivity(), View.OnClickListener {
    private var albumId: String? = null
    private var title: String? = null
    private var adapter: CommonAdapter<ImageDetailBean>? = null
    /**
     * Number of images whose isCheck is true, kept in step by the checkbox handler and reset to 0
     * on refresh, on leaving selection mode and after a successful move or delete.
     */
    private var selectedCount: Int = 0
    private val mActivity = this
    private var screenWidth: Int? = 0
    /**
     * Next page to request. A successful refresh sets it to 2, so after page 1 loads it already
     * points at the following page.
     */
    private var page = 1
    /**
     * Key under which cacheHomeData stores the list in HomeDataUtils, also passed to
     * DetailPicActivity as "type" so that activity can find the same entry.
     */
    private var type = "album"
    /**
     * Backing list shared by the grid adapter, cacheHomeData and the move and delete handlers. It
     * is changed in place and never replaced, so the adapter keeps seeing the current contents.
     */
    private var imageList = ArrayList<ImageDetailBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_list_main)
        initViews()
        loadImages(page,false)
    }

    private fun initViews() {
        sendEvent("打开创意集")
        screenWidth = ScreenUtils.getScreenWidth()
        albumId = intent.getStringExtra("album_id")
        title = intent.getStringExtra("title")
        id_toolbar?.setTitle(title.toString())
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar.setNavigationOnClickListener {
            sendEvent("返回")
            finish()
        }
        id_other?.visibility = View.VISIBLE
        album_list_recycler.layoutManager = GridLayoutManager(this, 2)
        // Binds each cell. The image click and checkbox closures capture this cell's bean and
        // position, so they act on whichever item the view was last bound to.
        adapter = object : CommonAdapter<ImageDetailBean>(this, R.layout.album_list_item, imageList){
            override fun convert(holder: ViewHolder, listBean: ImageDetailBean, position: Int) {
                val image = holder.getView<ImageView>(R.id.album_list_item_image)
                GlideApp.with(mActivity).asBitmap().load(listBean.thumb_img_url).placeholder(R.mipmap.defualt_2).into(image)
                holder.itemView.setOnClickListener {
                    sendEvent("点击图片")
                    // Uses the field page, the next page to load, not the page this item came
                    // from. After a first load it passes 2.
                    cacheHomeData(position,page,imageList)
                    val intent = Intent(mActivity, DetailPicActivity::class.java)
                    val build = Bundle()
                    build.putString("type", type)
                    build.putString("album_id", albumId)
                    intent.putExtras(build)
                    startActivity(intent)
                }
                val imageSelect = holder.getView<ImageView>(R.id.album_list_item_select)
                imageSelect.setImageResource(if(listBean.isCheck) R.drawable.svg_round_select else R.drawable.svg_round_unselect)
                imageSelect.visibility = if(listBean.isDisplay) View.VISIBLE else View.GONE
                imageSelect.setOnClickListener {
                    // Flips the check, then moves the count by one in the same direction. For
                    // example, checking two images gives 2, and unchecking one of them gives 1.
                    listBean.isCheck = !listBean.isCheck
                    selectedCount = if(listBean.isCheck) selectedCount + 1 else selectedCount - 1
                    if(selectedCount>0){
                        album_option.visibility = View.VISIBLE
                        album_option_text.text = "已選中" + selectedCount + "張圖片"
                    }else{
                        album_option.visibility = View.GONE
                    }
                    // Notifies loadMoreWrapper rather than the inner adapter so the redraw goes
                    // through the wrapper the RecyclerView was given in setupLoadMore.
                    loadMoreWrapper.notifyDataSetChanged()
                }
            }
        }
        setupLoadMore(album_list_recycler, adapter, null)
        id_swiperefreshlayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull to refresh restarts from the first page. The reply handler clears imageList
                // and the selection because loadMore is false.
                page = 1
                loadImages(page,false)
            }
        })
        setOnRetryClickListener(content, object : MyStatusView.onRetryClickLister {
            // Retry always reloads as a refresh (loadMore false) from the first page.
            override fun onRetryClick() {
                showLoadingView()
                page = 1
                loadImages(page,false)
            }
        })
        id_other.setOnClickListener(this)
        album_option_move.setOnClickListener(this)
        album_option_delete.setOnClickListener(this)
        // Starts loading the shared album list that showMoveDialog later reads from AlBumUtils.
        AlBumUtils.getInstance().loadAlbum(this)
    }

    /**
     * Posts one request with pagesize 1000 for the given page. On success with loadMore false it
     * resets page to 2 and clears the list and selection, and with loadMore true it increments
     * page. Items are appended, or the empty view is shown when the list is null or empty. A
     * status other than 200 shows the error view and leaves page unchanged.
     */
    private fun loadImages(pager: Int,loadMore:Boolean) {
        val url = Config.getAlbumImgPath
        val hashMap = HashMap<String, String>()
        hashMap.put("pagesize", "1000")
        hashMap.put("page", pager.toString())
        // A null albumId is turned into the text "null" by toString, not left out.
        hashMap.put("album_id", albumId.toString())
        HttpUtils.postWithParams(applicationContext,url, hashMap, object : HttpCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideLoadingDialog()
                // Passes the requested page, not the field, so the base class sees which page
                // failed.
                onLoadFailed(pager)
                id_swiperefreshlayout.isRefreshing = false
            }
            override fun onResponse(response: String, id: Int) {
                hideLoadingDialog()
                id_swiperefreshlayout.isRefreshing = false
                val fromJson = GsonUtils.buildGson().fromJson<SearchImaBean>(response, SearchImaBean::class.java)
                if(fromJson.status==200){
                    // The reset runs only after a successful reply, so a failed refresh keeps the
                    // old items and selection on screen.
                    if (loadMore) page++ else {
                        page = 2
                        imageList.clear()
                        selectedCount = 0
                        album_option.visibility = View.GONE
                    }
                    val list = fromJson.data?.list
                    if (list != null && list.size > 0) {
                        showContent()
                        imageList.addAll(list)
                    }else{
                        showEmpty()
                    }
                    // Reports the raw list, which may be null, with the same page size as the
                    // request so the base class can judge whether more pages remain.
                    onPageLoaded(list, pager, 1000)
                    loadMoreWrapper.notifyDataSetChanged()
                }else {
                    showErrorView()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, "AlbumListActivity", "创意集列表")
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    // Shares the current list state with DetailPicActivity under the "type" key
    private fun cacheHomeData(position: Int, page: Int, list: ArrayList<ImageDetailBean>) {
        val hashMap = HomeDataUtils.getInstance().hashMap
        val homeData = hashMap[type] ?: HomeData()
        homeData.cur = position
        homeData.page = page
        homeData.type = type
        homeData.searchData = list
        hashMap[type] = homeData
    }
    override fun onClick(view: View) {
        when (view.id) {
            R.id.id_other -> {
                // The button's own text holds the mode. One label enters selection mode and shows
                // every checkbox, and the other leaves it, clearing all checks and hiding the
                // action bar.
                if(id_other.text == "選擇"){
                    for (imageDetailBean in imageList) imageDetailBean.isDisplay = true
                    loadMoreWrapper.notifyDataSetChanged()
                    id_other.text = "完成"
                }else if(id_other.text == "完成"){
                    for (imageDetailBean in imageList) {
                        imageDetailBean.isDisplay = false
                        imageDetailBean.isCheck = false
                    }
                    selectedCount = 0
                    id_other.text = "選擇"
                    loadMoreWrapper.notifyDataSetChanged()
                    album_option.visibility = View.GONE
                }
            }
            R.id.album_option_move -> showMoveDialog()
            R.id.album_option_delete -> deleteSelected()
        }
    }
    private fun deleteSelected() {
        val selectedList = ArrayList<ImageDetailBean>()
        // Collects every checked image in imageList order and sends them as a delete. The
        // destination album is an empty string because only "move" sends dst_album_id.
        for (imageDetailBean in imageList) if (imageDetailBean.isCheck) selectedList.add(imageDetailBean)
        moveOrDeleteImages(albumId.toString(), "", selectedList, "del")
    }
    /**
     * Sends one request for all selected images. The ids are joined with commas, so ids 5 and 9
     * become "5,9". On status 200 exactly those bean objects are removed from imageList and the
     * selection count is reset. Selection mode itself stays on.
     */
    private fun moveOrDeleteImages(srcAlbumId: String, dstAlbumId: String, selectedList: ArrayList<ImageDetailBean>, type: String) {
        showLoadingDialog()
        val url = Config.operateAlbumImgPath
        val params = HashMap<String, String>()
        params.put("src_album_id",srcAlbumId)
        val sbSelect = StringBuffer()
        for (selectedDeleteDb in selectedList) {
            if (sbSelect.length > 0) sbSelect.append(",")
            sbSelect.append(selectedDeleteDb.img_id)
        }
        params.put("img_id", sbSelect.toString())
        params.put("type", type)
        if (type == "move") params.put("dst_album_id",dstAlbumId)
        HttpUtils.postWithParams(applicationContext,url, params, object : HttpCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideLoadingDialog()
                val tip = if (type == "move") "移動失敗" else "刪除失败"
                T.showShort(this@AlbumListActivity, tip)
            }
            override fun onResponse(response: String, id: Int) {
                hideLoadingDialog()
                val resultBean = GsonUtils.buildGson().fromJson<ResultBean>(response, ResultBean::class.java)
                if (resultBean.status == 200) {
                    imageList.removeAll(selectedList)
                    loadMoreWrapper.notifyDataSetChanged()
                    val tip = if (type == "move") "移動成功" else "删除成功"
                    T.showShort(this@AlbumListActivity, tip)
                    selectedCount = 0
                    album_option_text.text = "已選中" + selectedCount + "張圖片"
                    album_option.visibility = View.GONE
                    // After the last image is removed, the empty view replaces the grid without a
                    // reload.
                    if (imageList.size == 0) showEmpty()
                } else {
                    // On a non-200 status the list is left untouched and the server's info text is
                    // shown instead.
                    T.showShort(this@AlbumListActivity,resultBean.info.toString())
                }
            }
        })
    }
    private fun showMoveDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.album_move_main, null)
        builder.setView(view)
        val album = AlBumUtils.getInstance().album
        val listBeans = album.data.list
        // Matches are gathered first and removed afterwards, because removing from listBeans while
        // the for loop iterates over it would throw ConcurrentModificationException.
        val removeList = ArrayList<SimpleAlbum.DataBean.ListBean>()
        for(item in listBeans){
            if(item.name == title) removeList.add(item)
        }
        // Drops albums whose name equals this album's title from the shared AlBumUtils list
        // itself. listBeans is that same list, so the dialog offers only other albums, and the
        // removal persists for later calls.
        for(item in removeList) album.data.list.remove(item)
        val album_move_close = view.findViewById<ImageView>(R.id.album_move_close)
        val album_move_recycler = view.findViewById<RecyclerView>(R.id.album_move_recycler)
        // The dialog is shown before the adapter is attached. The item click closures capture this
        // dialog so they can dismiss it.
        val dialog = builder.show()
        album_move_close.setOnClickListener { dialog.dismiss() }
        album_move_recycler.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        album_move_recycler.adapter = object : CommonAdapter<SimpleAlbum.DataBean.ListBean>(this@AlbumListActivity, R.layout.album_move_item, listBeans) {
            override fun convert(holder: ViewHolder, listBean: SimpleAlbum.DataBean.ListBean, i: Int) {
                holder.setText(R.id.album_move_item_text, listBean.name)
                holder.itemView.setOnClickListener {
                    dialog.dismiss()
                    // Selection is read when the target is tapped, not when the dialog opened, and
                    // the target's id is converted with toString for the request.
                    val selectedList = ArrayList<ImageDetailBean>()
                    for (imageDetailBean in imageList)
                        if (imageDetailBean.isCheck) selectedList.add(imageDetailBean)
                    moveOrDeleteImages(albumId.toString(), listBean.id.toString(), selectedList, "move")
                }
            }
        }
    }
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the ACTION_DOWN of Back is handled. It finishes the activity and returns true, so
        // super never receives it, while the matching ACTION_UP still goes to super.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

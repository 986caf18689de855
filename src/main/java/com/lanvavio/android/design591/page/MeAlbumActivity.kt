/*
 * Shows the user's albums in a two-column grid with paging, pull-to-refresh and an edit mode for
 * renaming and deleting albums. Every list change goes through loadAlbums, which fills the shared
 * albums list in place for the adapter and moves the page counter forward. The edit button's label
 * is itself the mode state: items get isDisplay while in edit mode, and checkbox changes arrive as
 * RxBus event 12, which recounts the selection. Event 11 opens the create dialog. Create, rename
 * and delete each post to the server and, on success, reload from page 1, so the list is always
 * rebuilt from the server rather than patched locally.
 */
package com.lanvavio.android.design591.page

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.AlbumMultiItemAdapter
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.entry.AlbumBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.trello.rxlifecycle.ActivityLifecycleProvider
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView

import kotlinx.android.synthetic.main.mealbum_main.*

import okhttp3.Call

import rx.functions.Action1

class MeAlbumActivity : BaseActivity() {

    private lateinit var albumMultiItemAdapter: AlbumMultiItemAdapter
    /**
     * Holds the activity itself, so toasts, dialogs and the adapter all use this activity's
     * context.
     */
    private val context: Context = this
    /**
     * Owned by the activity and handed to the adapter by reference, so it is only ever changed in
     * place (clear, add, addAll) and then followed by a notify call.
     */
    private val albums = ArrayList<AlbumBean.DataBean.ListBean>()
    /**
     * The next page for load-more to request: a fresh load sets it to 2, and each successful
     * append adds one.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mealbum_main)
        initViews()
        // The first page is requested before the RxBus handlers exist; those handlers only read
        // the list, so the order does not matter.
        loadAlbums(page, false)
        registerEvents()
    }

    private fun initViews() {
        id_toolbar.title = "創意集"
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(id_toolbar)
        id_toolbar.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar.setNavigationOnClickListener {
            sendEvent("返回")
            finish()
        }
        id_other.visibility = View.VISIBLE
        id_other.text = "編輯"
        // Retry restarts from page 1 as a fresh load, replacing whatever the list held.
        setOnRetryClickListener(content, object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {
                showLoadingView()
                page = 1
                loadAlbums(page, false)
            }
        })
        album_recycler.layoutManager = GridLayoutManager(context, 2)
        albumMultiItemAdapter = AlbumMultiItemAdapter(context, albums)
        setupLoadMore(album_recycler, albumMultiItemAdapter, object : BaseActivity.LoadMore {
            override fun onLoadMore() {
                sendEvent("加载新页数据")
                loadAlbums(page, true)
            }
        })
        id_swiperefreshlayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                loadAlbums(page, false)
            }
        })
        // The label text decides the branch, so the strings set here must match the "完成" check in
        // loadAlbums exactly.
        id_other.setOnClickListener { _ ->
            when (id_other.text) {
                "編輯" -> {
                    for (bean in albums)
                        bean.isDisplay = true
                    loadMoreWrapper.notifyDataSetChanged()
                    id_other.text = "完成"
                    album_option.visibility = View.VISIBLE
                }
                "完成" -> {
                    // Leaving edit mode clears the checks too, so a later edit session starts with
                    // nothing selected.
                    for (bean in albums) {
                        bean.isDisplay = false
                        bean.isCheck = false
                    }
                    loadMoreWrapper.notifyDataSetChanged()
                    id_other.text = "編輯"
                    album_option.visibility = View.GONE
                }
            }

        }
        album_option_move.text = "重命名"
        album_option_move.setOnClickListener { _ ->

            if (albums.filter { bean -> bean.isCheck }.isNotEmpty()) {
                showRenameDialog()
            } else {
                T.showShort(context, "請選擇要重命名的創意集")
            }

        }
        album_option_delete.setOnClickListener { _ ->

            if (albums.filter { bean -> bean.isCheck }.isNotEmpty()) {
                deleteSelectedAlbums()
            } else {
                T.showShort(context, "請選擇要刪除的創意集")
            }

        }
    }


    /**
     * With isLoadMore false, a successful page-1 load leaves page at 2 and albums as the
     * placeholder plus up to 10 items. A later load-more of page 2 appends and moves page to 3.
     */
    private fun loadAlbums(pageNumber: Int, isLoadMore: Boolean) {
        val params = java.util.HashMap<String, String>()
        // The page size of 10 must match the 10 passed to onPageLoaded below.
        params["pagesize"] = "10"
        params["page"] = pageNumber.toString()
        HttpUtils.postWithParams(applicationContext, Config.getAlbumPath, params, object : HttpCallback() {
            override fun onResponse(response: String, code: Int) {
                // A safe call, so a response that arrives after the view is gone does not throw
                // here.
                id_swiperefreshlayout?.isRefreshing = false
                val bean = GsonUtils.buildGson().fromJson(response, AlbumBean::class.java)
                if (bean.status == 200) {
                    if (isLoadMore)
                        // The counter moves only on status 200, so a failed load-more leaves page
                        // unchanged and the same page is asked for again.
                        page++
                    else {
                        page = 2
                        // a fresh list always starts with one empty placeholder item
                        albums.clear()
                        albums.add(AlbumBean.DataBean.ListBean())
                    }
                    val list = bean.data.list
                    if (list != null && list.size > 0) {
                        albums.addAll(list)
                        // Newly appended items would otherwise lack isDisplay while the rest of
                        // the list is in edit mode.
                        if (id_other.text == "完成") {
                            for (b in albums)
                                b.isDisplay = true
                        }
                        onPageLoaded(list, pageNumber, 10)
                    } else {
                        // With an empty page, the whole albums list goes to onPageLoaded instead.
                        // After a fresh load, that list holds only the placeholder.
                        onPageLoaded(albums, pageNumber, 10)
                    }
                    loadMoreWrapper.notifyDataSetChanged()

                } else {
                    // Any non-200 status shows the error view, whether this was a fresh load or a
                    // load-more.
                    showErrorView()
                }
            }

            override fun onError(call: Call, e: Exception, code: Int) {
                // The page number tells the base class whether a list load or a page append
                // failed.
                onLoadFailed(pageNumber)
                id_swiperefreshlayout?.isRefreshing = false
            }
        })
    }

    /**
     * On success, the shared album data is reloaded through AlBumUtils and this list restarts from
     * page 1. On failure, the list is left as it is.
     */
    private fun createAlbum(name: String) {
        showLoadingDialog()
        val path = Config.addAlbumPath
        val params = java.util.HashMap<String, String>()
        params["name"] = name
        HttpUtils.postWithParams(applicationContext, path, params, object : HttpCallback() {
            override fun onResponse(response: String, code: Int) {
                hideLoadingDialog()
                val bean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                if (bean.status == 200) {
                    T.showShort(context, "新增成功")
                    AlBumUtils.getInstance().loadAlbum(context)
                    page = 1
                    loadAlbums(page, false)
                } else {
                    T.showShort(context, bean.info)
                }
            }

            override fun onError(call: Call, e: Exception, code: Int) {
                T.showShort(context, "新增失敗")
                hideLoadingDialog()
            }
        })
    }

    /**
     * Length counts UTF-16 chars after the caller's trim. For example, 40 chars pass, while 41
     * chars show the limit message and return false.
     */
    private fun validateAlbumName(name: String): Boolean {
        if (name.isEmpty()) {
            T.showShort(context, "內容不能為空")
            return false
        }
        if (name.length > 40) {
            T.showShort(context, "名字不能超過40個字")
            return false
        }
        return true
    }

    private fun showCreateDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.browse_detail_album_dialog_main, null)
        val editValue = view.findViewById<EditText>(R.id.dialog_edit)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setTitle("創建創意集")
        // AlertDialog buttons dismiss the dialog on click, so a name that fails validation closes
        // the dialog and has to be typed again.
        builder.setPositiveButton("發送") { dialog, which ->
            val name = editValue.text.toString().trim()
            if (validateAlbumName(name)) {
                createAlbum(name)
            }
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun showRenameDialog() {
        // The loop keeps the last checked album. Event 12 hides the rename button once more than
        // one album is checked, so usually exactly one is checked here.
        var aid = ""
        var name = ""
        for (b in albums) {
            if (b.isCheck) {
                aid = b.id.toString()
                name = b.name
            }
        }
        val view = LayoutInflater.from(context).inflate(R.layout.browse_detail_album_dialog_main, null)
        val editValue = view.findViewById<EditText>(R.id.dialog_edit)
        editValue.setText(name)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setTitle("重命名創意集")
        builder.setPositiveButton("確定") { dialog, which ->
            val newName = editValue.text.toString().trim()
            // Empty input gets its own message here before validateAlbumName, which would also
            // reject it.
            if (!TextUtils.isEmpty(newName)) {
                if (validateAlbumName(newName)) renameAlbum(aid, newName)
            } else {
                T.showShort(context, "名字不能為空")
            }
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    /**
     * Rename and delete share operateAlbumPath; the "type" parameter tells them apart.
     */
    private fun renameAlbum(oid: String, rename: String) {
        showLoadingDialog()
        val path = Config.operateAlbumPath
        val params = java.util.HashMap<String, String>()
        params["album_id"] = oid
        params["type"] = "rename"
        params["rename"] = rename
        HttpUtils.postWithParams(context, path, params, object : HttpCallback() {
            override fun onResponse(response: String?, code: Int) {
                val resBean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                hideLoadingDialog()
                if (resBean.status == 200) {
                    T.showShort(context, "重命名成功")
                    // The counter text is reset by hand because the reload replaces the list
                    // without sending event 12.
                    album_option_text.text = "已選中 0 本創意集"
                    loadAlbums(1, false)
                } else {
                    T.showShort(context, resBean.info)
                }
            }

            override fun onError(call: Call?, e: Exception?, code: Int) {
                hideLoadingDialog()
                T.showShort(context, "重命名失敗")
            }
        })
    }

    /**
     * Checked ids are joined with commas into one request. For example, checked ids 3 and 7 give
     * album_id "3,7".
     */
    private fun deleteSelectedAlbums() {
        showLoadingDialog()
        val deleteIds = StringBuffer()
        for (i in albums.indices) {
            val bean = albums[i]
            if (bean.isCheck) {
                // A comma goes in only once an id is already present, so there is no leading or
                // trailing separator.
                if (deleteIds.isNotEmpty()) deleteIds.append(",")
                deleteIds.append(bean.id)
            }
        }
        val path = Config.operateAlbumPath
        val params = java.util.HashMap<String, String>()
        params["album_id"] = deleteIds.toString()
        params["type"] = "del"
        HttpUtils.postWithParams(context, path, params, object : HttpCallback() {
            override fun onResponse(response: String?, code: Int) {
                val resBean = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                hideLoadingDialog()
                if (resBean.status == 200) {
                    T.showShort(context, "刪除成功")
                    album_option_text.text = "已選中 0 本創意集"
                    // This is a fresh reload from page 1, which resets both the page counter and
                    // edit-mode display for the new items.
                    loadAlbums(1, false)
                } else {
                    T.showShort(context, resBean.info)
                }
            }

            override fun onError(call: Call?, e: Exception?, code: Int) {
                T.showShort(context, "刪除失敗")
                hideLoadingDialog()
            }
        })
    }

    private fun registerEvents() {
        // Both handlers are tied to this activity's lifecycle through ActivityLifecycleProvider.
        // Event 11 opens the create dialog.
        RxBus.with(this as ActivityLifecycleProvider)
                .setEvent(11).onNext(Action1<Events<*>> {
            sendEvent("新建创意集")
            showCreateDialog()
                }).create()
        RxBus.with(this as ActivityLifecycleProvider).setEvent(12).onNext(Action1<Events<*>> {
            // The count is taken again from the list each time rather than tracked. For example, 2
            // checked items hide rename and set the label to "已選中 2 本創意集".
            val num = albums.filter { bean -> bean.isCheck }.size
            album_option_move.visibility = if (num > 1) View.GONE else View.VISIBLE
            album_option_text.text = "已選中 $num 本創意集"
            loadMoreWrapper.notifyDataSetChanged()
        }).create()

    }

    /**
     * Paired with MobclickAgent.onResume below, so the analytics session follows the activity's
     * visible time.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Reports this screen to Firebase by name each time the activity becomes active.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "MeAlbumActivity", "我的创意集")
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back finishes on key down and returns true, consuming the event so the default back
        // handling does not also run.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

/*
 * Turns the picture detail screen's actions into POST requests through HttpUtils and reports the
 * parsed results to detailView, which the caller supplies together with the Context. Most network
 * methods share one shape: show loading, build a params map for a Config path, post, then in the
 * callback hide loading, parse the JSON with Gson into a bean and branch on status 200. The image
 * list requests share the canRequest flag. It is cleared before sending and set again in the
 * callbacks, but a short or empty page can leave it cleared, so later paging calls return
 * silently. Downloads go through HttpUtils.downloadFile into DCIM and are then added to the
 * gallery.
 */
package com.lanvavio.android.design591.page.picturedetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import cn.forward.androids.utils.ImageUtils
import com.lanvavio.android.design591.comm.AlBumUtils
import com.lanvavio.android.design591.comm.CommentUtils
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.entry.DetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.entry.SearchImaBean
import com.lanvavio.android.design591.entry.SendMsgResultBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.utils.T
import com.google.gson.internal.bind.GsonUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

/**
 * Presenter for the picture detail page. It sends requests through HttpUtils and reports results
 * to detailView. canRequest is one flag shared by getWorkDetail, searchImages, loadPage and
 * searchImagesWithParams, so a request from any of them blocks the others until it is set back to
 * true.
 */
class LogicImpl(val context: Context, val detailView: DetailView) : Logic {
    /**
     * When this is false, the four guarded calls return without sending anything and without
     * showing a message.
     */
    var canRequest = true

    override fun loadAlbum() {
        AlBumUtils.getInstance().loadAlbum(context)
    }

    override fun handlePushIntent(intent: Intent) {
        // The cast is nullable, so an intent without this extra skips the report.
        val pushBean = intent.getSerializableExtra("pushBean") as PushBean?
        pushBean?.let {
            PushStatistical.reportGroupPush(context, it)
        }
    }

    override fun sendConsulting(lastMsgBean: LastMsgBean?, companyId: String, workId: String?, imgId: String) {
        detailView.showLoading()

        // Kotlin's toString on a null value gives the text "null". So when lastMsgBean, its data
        // or its row is null, these four fields are sent as "null" rather than left out.
        val senderName = lastMsgBean?.data?.row?.sender_name
        val senderContact = lastMsgBean?.data?.row?.sender_contact
        val content = lastMsgBean?.data?.row?.content
        val regionId = lastMsgBean?.data?.row?.region_id

        val URLPath = Config.sendMessageV2Path
        val params = hashMapOf(
                "design_id" to companyId,
                "img_id" to imgId,
                "content" to content.toString(),
                "region_id" to regionId.toString(),
                "sender_contact" to senderContact.toString(),
                "sender_name" to senderName.toString(),
                "work_id" to workId,
                "type" to "2"
        )

        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                T.showShort(context, "加載失敗")
            }

            override fun onResponse(response: String, id: Int) {
                detailView.hideLoading()
                val result = GsonUtils.buildGson().fromJson(response, SendMsgResultBean::class.java)
                // Any status other than 200 shows the server's info text instead of the success
                // message.
                if (result.status == 200) {
                    T.showShort(context, "發送成功")
                } else {
                    T.showShort(context, result.info)
                }
            }
        })
    }

    override fun getWorkDetail(workId: String?) {
        // The flag is checked before the empty-id test. An empty workId then returns with the flag
        // still true, so other guarded calls are not blocked.
        if (!canRequest) return

        val URLPath = Config.worksDetailPath

        if (TextUtils.isEmpty(workId)) {
            detailView.showToast("作品ID不能為空")
            return
        }

        val params = hashMapOf(
                "work_id" to workId
        )

        canRequest = false

        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                detailView.showToast("請求失敗")
                canRequest = true
            }

            override fun onResponse(response: String, id: Int) {
                val result = GsonUtils.buildGson().fromJson(response, DetailBean::class.java)

                detailView.hideLoading()
                // The flag is reset before the status check, so a non-200 reply unblocks the
                // paging calls just as a success does.
                canRequest = true
                if (result.status == 200) {
                    detailView.showDetail(result)
                } else {
                    detailView.showToast(result.info)
                }
            }
        })
    }


    override fun searchImages(keyword: String?, page: Int) {
        // Like searchImagesWithParams, this clears the flag before sending, so repeated calls
        // cannot overlap. Both callbacks set it back to true.
        if (!canRequest) return

        val URLPath = Config.searchPath
        val params = hashMapOf(
                "type" to "img",
                "keyword" to keyword,
                "pagesize" to "10",
                "page" to "$page"
        )
        canRequest = false
        postImagePage(URLPath, params, 10)
    }

    override fun loadPage(type: String?, page: Int) {
        if (!canRequest) return

        // The request the pager's list screen makes for its next page: AlbumListActivity for
        // "album" (its album_id comes with the pager's intent), HistoryPicFragment for "history".
        val URLPath: String
        val pageSize: Int
        val params = hashMapOf<String, String?>("page" to "$page")
        // Every type except "album", null included, takes the history branch.
        if (type == "album") {
            URLPath = Config.getAlbumImgPath
            pageSize = 1000
            // This needs context to be an Activity. A missing album_id extra is sent as the text
            // "null", because toString is applied to the nullable result.
            params["album_id"] = (context as Activity).intent.getStringExtra("album_id").toString()
        } else {
            URLPath = Config.scanHistoryPath
            // With page size 100, a history page of 100 items keeps paging open, while 99 items
            // close it.
            pageSize = 100
            params["type"] = "3"
        }
        params["pagesize"] = "$pageSize"
        // Cleared before sending, so further swipes near the end ask for no page while this one
        // is on its way.
        canRequest = false
        postImagePage(URLPath, params, pageSize)
    }

    /**
     * Posts for one page of images and hands a non-empty page to showImages to be appended. Both
     * callbacks set canRequest back to true; a page shorter than pageSize then clears it again.
     */
    private fun postImagePage(URLPath: String, params: HashMap<String, String?>, pageSize: Int) {
        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {

            override fun onError(call: Call, e: Exception, id: Int) {
                // No loading indicator is hidden here, and nothing is shown to the user on
                // failure.
                canRequest = true
            }

            override fun onResponse(response: String, id: Int) {
                canRequest = true
                val result = GsonUtils.buildGson().fromJson(response, SearchImaBean::class.java)
                if (result.status == 200) {
                    // An empty or null list passes nothing to showImages and leaves canRequest
                    // true, so another page can still be requested.
                    if (result.data.list != null && result.data.list.size > 0) {
                        detailView.showImages(result.data.list, true)
                        // fewer than a full page means there is nothing more to load
                        if (result.data.list.size < pageSize) {
                            canRequest = false
                        }
                    }
                }
            }
        })
    }

    override fun recordImageView(curWorkId: String, curImgId: String) {
        // The request is sent without any result handling. Both callbacks are empty, and
        // canRequest is not touched.
        val URLPath = Config.worksPicViewStatPath
        val params = hashMapOf("work_id" to curWorkId, "img_id" to curImgId)
        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
            }

            override fun onResponse(response: String, id: Int) {
            }
        })
    }

    override fun createAlbumAndAdd(name: String, imgId: String, workId: String) {
        detailView.showLoading()
        // The view is told about loading completion and the "collect" action before the request is
        // sent, so these happen even if the request fails.
        detailView.onLoadComplete()
        detailView.reportAction("collect")

        val URLPath = Config.addAlbumPath
        val params = hashMapOf(
                "name" to name,
                "img_id" to imgId,
                "work_id" to workId
        )
        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                detailView.showToast("收藏失敗")
            }

            override fun onResponse(response: String, id: Int) {
                detailView.hideLoading()
                val result = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                if (result.status == 200) {
                    detailView.showToast("收藏成功")
                    // The album list is reloaded only after a successful create, so the shared
                    // AlBumUtils copy includes the new album.
                    AlBumUtils.getInstance().loadAlbum(context)
                    detailView.onCollectSuccess(imgId)
                } else {
                    detailView.showToast(result.info)
                }
            }
        })
    }

    override fun searchImagesWithParams(hashMap: HashMap<String, String>) {
        if (!canRequest) return

        val URLPath = Config.searchPath
        canRequest = false
        // The caller's map is sent as is, with no page or pagesize added here.
        HttpUtils.postWithParams(context, URLPath, hashMap, object : HttpCallback() {

            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                canRequest = true
            }

            override fun onResponse(response: String, id: Int) {
                val result = GsonUtils.buildGson().fromJson(response, SearchImaBean::class.java)
                detailView.hideLoading()
                var hasMore = true
                // A null result or a non-200 status keeps hasMore true, so the flag is set again
                // and the next call can retry.
                if (result != null && result.status == 200) {
                    // This runs before the emptiness check, so showImages may receive an empty or
                    // null list.
                    detailView.showImages(result.data.list, true)
                    // an empty page stops further loading
                    if (result.data.list == null || result.data.list.size <= 0) {
                        hasMore = false
                    }
                }
                canRequest = hasMore
            }
        })
    }

    override fun loadLastMessage() {
        detailView.showLoading()
        val URLPath = Config.latestMsgPath
        val params = hashMapOf("regs" to "work_detail")

        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            // This override uses nullable parameter types, unlike the other callbacks in this
            // class.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                detailView.hideLoading()
                T.showShort(context, "資料獲取失敗")
            }

            override fun onResponse(response: String?, id: Int) {
                val result = GsonUtils.buildGson().fromJson(response, LastMsgBean::class.java)
                if (result.status == 200) {
                    detailView.showLastMessage(result)
                } else {
                    detailView.showToast(result.info)
                }

                // Loading is hidden only after the result has been handed to the view or the error
                // shown.
                detailView.hideLoading()
            }
        })
    }


    override fun downloadImage(url: String, fileName: String) {
        detailView.showLoading()
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Images are saved under a fixed subfolder of the public DCIM directory. The result of
        // mkdirs is not checked.
        val dcim = File(dirPath, "100室內設計")
        if (!dcim.exists()) {
            dcim.mkdirs()
        }

        // The name always gets a ".jpg" suffix, so a fileName that already has one ends up with
        // two.
        val saveName = "$fileName.jpg"
        HttpUtils.downloadFile(context, url, object : FileCallBack(dcim.absolutePath, saveName) {
            override fun onResponse(response: File, id: Int) {
                detailView.hideLoading()

                // The downloaded file is registered with the gallery by its absolute path so that
                // it shows up there.
                ImageUtils.addImageToGallery(context.contentResolver, response.absolutePath)

                // The "download" action is passed to CommentUtils.checkEvaluate only after a
                // successful save.
                CommentUtils.checkEvaluate(context, "download")
                T.showShort(context, "保存成功")
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                T.showShort(context, "保存失敗")
            }
        })
    }


    /**
     * This matches createAlbumAndAdd except that it targets an existing album, so the album list
     * is not reloaded on success.
     */
    override fun addImageToAlbum(albumId: String, imgId: String, workId: String) {
        detailView.showLoading()
        detailView.onLoadComplete()
        detailView.reportAction("collect")

        val URLPath = Config.saveToAlbumPath
        val params = hashMapOf(
                "album_id" to albumId,
                "img_id" to imgId,
                "work_id" to workId
        )
        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                detailView.showToast("保存失敗")
            }

            override fun onResponse(response: String, id: Int) {
                detailView.hideLoading()
                val result = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                if (result.status == 200) {
                    detailView.showToast("保存成功")
                    detailView.onCollectSuccess(imgId)
                } else {
                    // Non-200 failures show through T.showShort here rather than
                    // detailView.showToast.
                    T.showShort(context, result.info)
                }
            }
        })
    }


    override fun checkAlbumName(value: String): Boolean {
        return when {
            // Empty input is checked first. A whitespace-only name is not empty, so it passes.
            value.isEmpty() -> {
                detailView.showToast("內容不能為空")
                false
            }
            // Kotlin's length counts UTF-16 units, so 40 is accepted and 41 is rejected. A
            // character outside the basic plane counts as two.
            value.length > 40 -> {
                detailView.showToast("名字不能超過40個字")
                false
            }
            else -> true
        }

    }

    override fun cancelCollect(imgId: String?) {
        val URLPath = Config.operateAlbumImgPath
        val params = hashMapOf(
                "img_id" to imgId!!,
                "type" to "del"
        )
        HttpUtils.postWithParams(context, URLPath, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                detailView.hideLoading()
                detailView.showToast("取消失敗")
            }

            override fun onResponse(response: String, id: Int) {
                detailView.hideLoading()
                val result = GsonUtils.buildGson().fromJson(response, ResultBean::class.java)
                if (result.status == 200) {
                    detailView.showToast("已取消收藏")
                    // The view gets back the same imgId that was passed in, so it can update the
                    // matching item.
                    detailView.onCancelCollectSuccess(imgId)
                } else {
                    T.showShort(context, result.info)
                }
            }
        })
    }
}

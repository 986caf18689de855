/*
 * Screen operations of the picture detail page: showing a detail, the last message and image
 * lists, reporting an action for a channel, reflecting collect and uncollect results by image id,
 * and toggling loading.
 */
package com.lanvavio.android.design591.page.picturedetail

import com.lanvavio.android.design591.entry.DetailBean
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import java.util.ArrayList

interface DetailView {
    fun showDetail(detailBean: DetailBean?)
    fun showLastMessage(lastMsgBean: LastMsgBean?)
    fun showImages(list: ArrayList<ImageDetailBean>?, status: Boolean)
    fun reportAction(channel: String?)
    fun onCollectSuccess(imgId: String?)
    fun onCancelCollectSuccess(imgId: String?)
    fun showToast(message: String?)
    fun onLoadComplete()
    fun showLoading()
    fun hideLoading()
}

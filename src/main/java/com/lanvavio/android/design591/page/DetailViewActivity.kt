/*
 * Hosts a detail screen whose work is done by a LogicImpl that receives this activity both as its
 * context and as the DetailView it reports to. onCreate restores any Bridge-saved state and then
 * starts the logic, which loads the album and reads the launching intent. Results arrive through
 * the show and on callbacks, most of which are empty here and can be overridden because the class
 * is open.
 */
package com.lanvavio.android.design591.page

import android.os.Bundle
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.entry.DetailBean
import com.lanvavio.android.design591.entry.ImageDetailBean
import com.lanvavio.android.design591.entry.LastMsgBean
import com.lanvavio.android.design591.page.picturedetail.DetailView
import com.lanvavio.android.design591.page.picturedetail.Logic
import com.lanvavio.android.design591.page.picturedetail.LogicImpl
import com.bradatro.utils.T
import com.livefront.bridge.Bridge
import java.util.ArrayList

open class DetailViewActivity : AntsAppCompatActivity(), DetailView {
    private val activity = this@DetailViewActivity
    lateinit var logic: Logic
    lateinit var loadingDialog: LoadingDialog

    /**
     * 初始化
     */
    private fun initComponents() {
        // The activity is passed twice, as the context and as the view, so the logic's results
        // come back through the callbacks below.
        logic = LogicImpl(activity, this)
        logic.loadAlbum()
        logic.handlePushIntent(intent)
        loadingDialog = LoadingDialog(activity)
    }

    /**
     * This callback and the other empty ones do nothing in this class, so their data is dropped
     * unless a subclass overrides them.
     */
    override fun showDetail(detailBean: DetailBean?) {

    }

    override fun showLastMessage(lastMsgBean: LastMsgBean?) {

    }

    override fun showImages(list: ArrayList<ImageDetailBean>?, status: Boolean) {

    }

    override fun reportAction(channel: String?) {

    }

    override fun onCollectSuccess(msg: String?) {

    }

    override fun onCancelCollectSuccess(msg: String?) {

    }

    override fun showToast(message: String?) {
        T.showShort(activity, message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is put back before initComponents runs, so the logic starts with the
        // restored fields.
        Bridge.restoreInstanceState(this, savedInstanceState)
        initComponents()
    }


    override fun onDestroy() {
        super.onDestroy()
        Bridge.clear(this)
        // The loading dialog is dismissed so that it is not left showing over a destroyed
        // activity.
        hideLoading()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Bridge.saveInstanceState(this, outState)
    }

    override fun onLoadComplete() {

    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }
}

/*
 * Shows a pushed topic as a vertical list of images with labels. onCreate sets up the toolbar and
 * list, reports the push extra, then posts a request whose response refills the shared imgs list,
 * sets the toolbar title and refreshes the adapter. The loading dialog shown during setup is
 * dismissed on both the error and the response path. The toolbar arrow and the hardware back key
 * both go through finishToHome, which may open the main tab screen before finishing.
 */
package com.lanvavio.android.design591.page

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.dialog.LoadingDialog
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.entry.PushLikeBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.T
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.push_like_main.*

import okhttp3.Call

class PushLikeActivity : AntsAppCompatActivity() {
    /**
     * Assigned only in onResponse, so updateTitle must not run before a response has been parsed.
     */
    private lateinit var pushLikeBean: PushLikeBean
    private lateinit var commonAdapter: CommonAdapter<PushLikeBean.DataBean.ImgsBean>
    private val self = this@PushLikeActivity
    private lateinit var loadingDialog: LoadingDialog
    private var pushId: Int = 0//传入的push_id
    private var fromType: String? = null

    /**
     * Handed to the adapter at creation and later cleared and refilled in place rather than
     * replaced.
     */
    private var imgs = ArrayList<PushLikeBean.DataBean.ImgsBean>()
    private fun initView() {
        pushId = intent.getIntExtra("push_id", 0)
        fromType = intent.getStringExtra("fromType")
        id_toolbar?.setTitle("")
        id_toolbar.setTitleTextColor(Color.parseColor("#666666"))
        id_toolbar.setBackgroundColor(Color.parseColor("#F7F7F7"))
        setSupportActionBar(id_toolbar)
        id_toolbar?.setNavigationIcon(R.drawable.svg_to_left)
        id_toolbar.setNavigationOnClickListener {
            finishToHome()
        }
        // Must be created before loadPushLikeData runs, since both of its callbacks dismiss it.
        loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        push_like_recycler?.layoutManager = LinearLayoutManager(self, LinearLayoutManager.VERTICAL, false)
        commonAdapter = object : CommonAdapter<PushLikeBean.DataBean.ImgsBean>(self, R.layout.push_like_item, imgs) {
            override fun convert(holder: ViewHolder, imgsBean: PushLikeBean.DataBean.ImgsBean, position: Int) {
                val push_like_image = holder.getView<ImageView>(R.id.push_like_image)
                GlideUtils.getInstance().loadImage(self, imgsBean.img_url, push_like_image, R.mipmap.defualt_1)
                holder.setText(R.id.push_like_title, imgsBean.label)
                // The whole row and the push_like_look view open the same detail screen, passing
                // work_id as a string and page 0.
                holder.itemView.setOnClickListener {
                    val work_id = imgsBean.work_id
                    if (!TextUtils.isEmpty("$work_id")) {
                        val intent = Intent()
                        intent.setClass(self, DetailWorkActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("work_id", "$work_id")
                        bundle.putInt("page", 0)
                        intent.putExtras(bundle)
                        self.startActivity(intent)
                    }
                }
                holder.setOnClickListener(R.id.push_like_look, View.OnClickListener {
                    val work_id = imgsBean.work_id
                    if (!TextUtils.isEmpty("$work_id")) {
                        val intent = Intent()
                        intent.setClass(self, DetailWorkActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("work_id", "$work_id")
                        bundle.putInt("page", 0)
                        intent.putExtras(bundle)
                        self.startActivity(intent)
                    }
                })
            }

        }
        push_like_recycler?.setAdapter(commonAdapter)
    }

    private fun reportPush() {
        // The extra is optional; a push is reported only when one was passed in.
        val obj = intent.getSerializableExtra("pushBean")
        if (obj != null) {
            val push = obj as PushBean
            PushStatistical.reportGroupPush(self, push)
        }

    }

    private fun loadPushLikeData() {
        val api_url = Config.personTopicPath
        val params = HashMap<String, String>()
        // The request body is fixed to id=1.
        params.put("id","1")
        HttpUtils.postWithParams(applicationContext, api_url, params,object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                loadingDialog.dismiss()
                T.showShort(self, "加載失敗")
            }
            override fun onResponse(response: String, id: Int) {
                loadingDialog.dismiss()
                // Only status 200 updates the list and title; any other status leaves them as they
                // were, although the dialog is already dismissed.
                pushLikeBean = GsonUtils.buildGson().fromJson<PushLikeBean>(response, PushLikeBean::class.java)
                if (pushLikeBean.status == 200) {
                    // Clearing first keeps a repeated response from duplicating rows; a null or
                    // empty imgs leaves the list empty.
                    imgs.clear()
                    if (pushLikeBean.data.imgs!=null&& pushLikeBean.data.imgs.size>0){
                        imgs.addAll( pushLikeBean.data.imgs)
                    }
                    updateTitle()
                    commonAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun updateTitle() {
        id_toolbar?.setTitle( pushLikeBean.data.title)
    }
        /**
         * 返回主页面
         */
        private fun finishToHome(){
            // For example, opened straight from a notification with nothing beneath it, isTaskRoot
            // is true, so the main tab screen starts before this one finishes; with another screen
            // beneath and no fromType, it only finishes.
            if(isTaskRoot||(!TextUtils.isEmpty(fromType)&&fromType=="goHome")){
                startActivity(Intent(self, MainTabNewActivity::class.java))
            }
            finish()
        }
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            val keyCode = event.getKeyCode()
            val action = event.getAction()
            // Acting only on ACTION_DOWN makes one back press call finishToHome once, not once per
            // down and up.
            if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
                finishToHome()
            }

            // Every back event, down or up, is reported as handled and never reaches super; other
            // keys fall through to the default dispatch.
            return keyCode == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event)

        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.push_like_main)
            // Runs after setContentView so the status bar color applies to the inflated window.
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
            initView()
            // Reporting runs before the request is posted.
            reportPush()
            loadPushLikeData()
        }

        override fun onPause() {
            super.onPause()
            // Pairs with the onResume call so the analytics session covers only the time this
            // screen is in the foreground.
            MobclickAgent.onPause(this)
        }

        override fun onResume() {
            super.onResume()
            MobclickAgent.onResume(self)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(self)
            // Logs the screen to Firebase on every resume, including when returning from the
            // detail screen.
            mFirebaseAnalytics.setCurrentScreen(this, "PushDetailActivity", "推送专题")
        }

}

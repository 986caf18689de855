package com.lanvavio.android.design591.page.welcome

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.comm.OnHttpListener
import com.lanvavio.android.design591.entry.WelcomeBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class WelcomeLogicImpl(private val context: Context, private val welcomeView: WelcomeView) : WelcomeLogic {
    private val http: WelcomeHttp = WelcomeHttpImpl()

    override fun loadWelcomeData() {
        http.loadData(context, object : OnHttpListener<WelcomeBean> {
            override fun onError(i: Int) {
                welcomeView.startCountdown()
            }

            override fun onSuccess(welcomeBean: WelcomeBean) {
                // Only a 200 status with at least one entry shows an image. Every other outcome,
                // including a request error, starts the countdown to the main screen at once.
                if(welcomeBean.status == 200 &&
                        welcomeBean.data != null &&
                        welcomeBean.data!!.size > 0){
                    welcomeView.setWelcomeBean(welcomeBean)
                    showWelcomeImage(welcomeBean)
                } else{
                    welcomeView.startCountdown()
                }
            }
        })
    }

    /**
     * Needs non-empty data. Only the first entry's image is used, and `!!` throws on a null bean
     * or null data.
     */
    fun showWelcomeImage(bean: WelcomeBean?) {
        GlideUtils.getInstance().loadBitmap(context.applicationContext,
                bean?.data!![0].img,
                R.mipmap.defualt_1, object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                welcomeView.setWelcomeImage(resource)
                welcomeView.startCountdown()
            }

            // Counting down here too means the screen closes even when no bitmap arrives.
            override fun onLoadFailed(drawable: Drawable?) {
                super.onLoadFailed(drawable)
                welcomeView.startCountdown()
            }
        })
    }
}

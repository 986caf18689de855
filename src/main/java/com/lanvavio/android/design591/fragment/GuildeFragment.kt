/*
 * Shows a three-page image guide with a skip label and sends the user onward when they leave it.
 * setupViewPager fills the image list and hands it to the inner adapter. The skip label and the
 * last page's image both call skipGuide. skipGuide picks the next activity from the stored role
 * flag and the device id, stores false under "guilde" and finishes the host activity.
 */
package com.lanvavio.android.design591.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsFragment
import com.lanvavio.android.design591.comm.UUIDUtil
import com.lanvavio.android.design591.page.MainTabNewActivity
import com.lanvavio.android.design591.page.RoleActivity
import com.bradatro.utils.SPUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent

class GuildeFragment : AntsFragment() {

    private var guideImages = ArrayList<Int>()

    private fun setupViewPager() {
        guideImages.add(R.mipmap.guilde_1)
        guideImages.add(R.mipmap.guilde_2)
        guideImages.add(R.mipmap.guilde_3)
        view?.findViewById<TextView>(R.id.guilde_jump)?.visibility = View.VISIBLE
        view!!.findViewById<ViewPager>(R.id.guilde_viewpager).adapter = GuildeAdapter(activity, guideImages)
        view?.findViewById<TextView>(R.id.guilde_jump)?.setOnClickListener {
            skipGuide()
        }
    }

    fun skipGuide() {
        // The role flag defaults to true when nothing is stored.
        val isRole = SPUtils.get(activity, "role", true) as Boolean
        val deviceId = UUIDUtil.getInstance(activity).deviceId
        // RoleActivity opens only when the flag is true and a device id exists. A false flag or a
        // null id sends the user to MainTabNewActivity instead.
        val intent = if (isRole && deviceId != null)
            Intent(activity, RoleActivity::class.java)
        else
            Intent(activity, MainTabNewActivity::class.java)
        startActivity(intent)
        SPUtils.put(activity, "guilde", false)
        activity.finish()
    }

    /**
     * An inner class, so page taps can call the fragment's skipGuide.
     */
    inner class GuildeAdapter(private var context: Context, private var images: ArrayList<Int>?) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.banner_item, null, false)
            val image = view.findViewById<ImageView>(R.id.banner_item_image)
            image.setImageResource(images!![position])
            // The page is inflated without a parent and then added here, because instantiateItem
            // must attach its own page to the container.
            container.addView(view)
            // Position 2 is the third and last image, so tapping it acts like the skip label.
            if (position == 2) {
                image.setOnClickListener {
                    skipGuide()
                }
            }
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            (container as ViewPager).removeView(obj as View)
        }

        /**
         * Each page's key object is the view returned by instantiateItem, so an identity
         * comparison is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // The page count follows the list built in setupViewPager, which holds three entries.
            return images?.size!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViewPager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guilde_main, container, false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("GuildeFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("GuildeFragment")
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        mFirebaseAnalytics.setCurrentScreen(activity, "GuildeFragment", "引导页")
    }

}

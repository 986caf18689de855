/*
 * Shows a splash screen with a skip countdown and an image that can be tapped, then opens
 * MainTabNewActivity and finishes the host activity. After the activity is created, initView
 * builds a WelcomeLogicImpl with this fragment as its WelcomeView and asks it to load data. The
 * screen is then driven through setWelcomeImage, setWelcomeBean and startCountdown. The timer's
 * end, the skip label and the image tap all finish the same way: start the next activity, then
 * finish the current one. Views are looked up through findCachedView, whose cache is emptied when
 * the view hierarchy is destroyed.
 */
package com.lanvavio.android.design591.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.AntsFragment
import com.lanvavio.android.design591.comm.PushUtils
import com.lanvavio.android.design591.entry.WelcomeBean
import com.lanvavio.android.design591.page.MainTabNewActivity
import com.lanvavio.android.design591.page.welcome.WelcomeLogic
import com.lanvavio.android.design591.page.welcome.WelcomeLogicImpl
import com.lanvavio.android.design591.page.welcome.WelcomeView
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent

class WelcomeFragment:AntsFragment(),View.OnClickListener, WelcomeView {

    private lateinit var timer:CountDownTimer
    private lateinit var welcomeLogic: WelcomeLogic
    /**
     * Length of the countdown in seconds; it sets both the first label and the timer's duration,
     * so 4 gives a 4000 ms timer.
     */
    private var countdownSeconds = 4
    /**
     * Map from view id to found view, created on the first lookup and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private lateinit var welcomeBean: WelcomeBean

    private fun initView(){
        // The logic object must exist before loadWelcomeData calls into it; activity is non-null
        // here because this runs from onActivityCreated.
        welcomeLogic = WelcomeLogicImpl(activity!!,this)

        loadWelcomeData()
        // Writes the label before the first timer tick so the full count shows at once.
        findCachedView<TextView>(R.id.welcome_time)?.text = "跳過 ${countdownSeconds}s"

        findCachedView<TextView>(R.id.welcome_time)!!.setOnClickListener(this)
        findCachedView<TextView>(R.id.welcome_detail)!!.setOnClickListener(this)

    }

    // Looks up a view of the fragment's layout by id, remembering the result.
    fun <T : View> findCachedView(viewId: Int): T? {
        val views = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // A miss, or a stored null, falls through to findViewById on the fragment's root view, and
        // only non-null results are stored; before onCreateView the root is null, so the call
        // returns null without caching anything.
        val view = views[viewId] ?: this.view?.findViewById<T>(viewId)?.also {
            views[viewId] = it
        }
        // The safe cast gives null rather than throwing when the id belongs to a view of another
        // type.
        return view as? T
    }

    override fun setWelcomeImage(bitmap: Bitmap?) {
        findCachedView<ImageView>(R.id.welcome_image)?.setImageBitmap(bitmap)
        // The image and both buttons become visible here even when the bitmap is null.
        findCachedView<ImageView>(R.id.welcome_image)?.visibility = View.VISIBLE
        findCachedView<TextView>(R.id.welcome_time)?.visibility = View.VISIBLE
        findCachedView<TextView>(R.id.welcome_detail)?.visibility = View.VISIBLE
    }


    override fun setWelcomeBean(entity: WelcomeBean) {
        this.welcomeBean = entity
    }

    fun loadWelcomeData(){
        welcomeLogic.loadWelcomeData()
    }

    override fun startCountdown() {
        timer = object : CountDownTimer(countdownSeconds * 1000L,1000L){
            override fun onFinish() {
                // By the time the timer ends, the fragment may be detached or the activity already
                // closing, and navigation is skipped then.
                if (activity != null && !activity!!.isFinishing){
                    activity!!.runOnUiThread {
                        val intent = Intent()
                        intent.setClass(activity!!, MainTabNewActivity::class.java)
                        startActivity(intent)
                        // Finishing after starting the next screen takes the welcome screen off
                        // the back stack.
                        activity!!.finish()
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so adding one shows the second still running: 2500
                // ms left gives 2 + 1 = 3.
                findCachedView<TextView>(R.id.welcome_time)?.text = "跳過 ${millisUntilFinished / 1000 + 1}s"
            }

        }
        timer.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.welcome_main,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
    }

    override fun onClick(v: View?) {
        var intent: Intent? = null

        when(v?.id){
            R.id.welcome_time -> {
                // Cancelling first keeps onFinish from opening the main screen a second time.
                timer.cancel()
                sendEvent("点击跳过")
                intent = Intent()
                intent.setClass(activity!!, MainTabNewActivity::class.java)
            }
            R.id.welcome_detail -> {
                timer.cancel()
                sendEvent("点击广告")
                // The target comes from the welcomeBean stored by setWelcomeBean.
                intent = PushUtils.createWelcomeIntent(activity!!, welcomeBean)
            }
        }
        // Clicks on any other id leave intent null and do nothing.
        if (intent != null){
            startActivity(intent)
            activity!!.finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageStart in onResume, so the page's analytics time covers only the period
        // it is visible.
        MobclickAgent.onPageEnd("WelcomeFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("WelcomeFragment")
        FirebaseAnalytics.getInstance(activity!!).setCurrentScreen(activity!!,"WelcomeFragment","欢迎页")
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops lookups from returning views of the destroyed hierarchy if the
        // fragment later creates a new view.
        clearViewCache()
    }
}

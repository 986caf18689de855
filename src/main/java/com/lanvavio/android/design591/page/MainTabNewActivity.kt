/*
 * Hosts a three-fragment ViewPager driven by a bottom navigation bar, plus a drawer layout with a
 * left user panel and a right filter menu. onCreate runs its setup steps in a fixed order because
 * later steps use lateinit fields that earlier steps set. The left panel's rows are filled with
 * counts from a user-center request, and login state is re-read on every resume and on event 6.
 * Dialogs are chained through RxBus: both the role check and the recommend dialog end by posting
 * event 33, whose handler calls showAdDialog. The right menu edits filter beans taken from
 * HomeMenuUtils and writes them back there on confirm.
 */
package com.lanvavio.android.design591.page

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.lanvavio.android.design591.MyApplication
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.adapter.MyFragmentStateAdapter
import com.lanvavio.android.design591.ants.AntsSdk
import com.lanvavio.android.design591.base.AntsAppCompatActivity
import com.lanvavio.android.design591.base.AntsFragmentV4
import com.lanvavio.android.design591.comm.AppUpdateUtlis
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.HomeMenuUtils
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.dialog.AdDialogUtil
import com.lanvavio.android.design591.dialog.ClauseDialog
import com.lanvavio.android.design591.dialog.RecommendDialog
import com.lanvavio.android.design591.entry.HeaderBean
import com.lanvavio.android.design591.entry.MenuNewBean
import com.lanvavio.android.design591.entry.PIDialogShowBean
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.entry.UserCenter
import com.lanvavio.android.design591.entry.UserRoleBean
import com.lanvavio.android.design591.fragment.ArticlesFragment
import com.lanvavio.android.design591.fragment.CompanyListFragment
import com.lanvavio.android.design591.fragment.HomeFragment
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.lanvavio.android.design591.page.setting.SettingActivity
import com.bradatro.rxbus.Events
import com.bradatro.rxbus.RxBus
import com.bradatro.utils.SPUtils
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.maintabnew_main.*
import okhttp3.Call
import rx.functions.Action1

class MainTabNewActivity : AntsAppCompatActivity(), View.OnClickListener {

    /**
     * Activity reference kept as a Context so the anonymous listeners and callbacks below can pass
     * it directly.
     */
    private val context: Context = this
    /**
     * Rows of the left drawer panel: initHeaderItems rebuilds them, loadUserCenter changes them in
     * place, and headerAdapter renders them.
     */
    private var headerList = ArrayList<HeaderBean>()
    private lateinit var headerAdapter: CommonAdapter<HeaderBean>
    /**
     * Titles and fragments are filled by initFragments in matching order (pages 0, 1, 2), and both
     * lists must be ready before setupHeaderAndPager hands them to MyFragmentStateAdapter.
     */
    private var fragmentTitles = ArrayList<String>()
    private lateinit var fragmentV4s: ArrayList<AntsFragmentV4>
    private lateinit var viewpagerAdapter: MyFragmentStateAdapter

    // Screening menu
    private val filterList = ArrayList<MenuNewBean.DataBean.FilterBean>()
    /**
     * Adapter for filterList in the right drawer; setupScreeningMenu creates it during initViews,
     * before any RxBus handler can call notifyDataSetChanged on it.
     */
    private lateinit var menuAdapter: CommonAdapter<MenuNewBean.DataBean.FilterBean>

    /**
     * Index of the page on screen; it starts from the "select" intent extra, is updated in
     * onPageSelected, and is passed to SearchActivity as "position".
     */
    var currentIndex = 0
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    private var lastBackPressTime = 0L

    /**
     * Created once by showClauseDialog on first use and reused after that; other classes can read
     * it but not set it.
     */
    var clauseDialog: ClauseDialog? = null
        private set

    /**
     * Syncs the left panel with UserInfo. When logged out, it hides the user view and the unread
     * dot and resets every row to "0". When logged in, it shows the mobile number first, and
     * loadUserCenter later replaces it with the account name. The clause dialog is requested only
     * if the left drawer is already open.
     */
    private fun refreshLoginState() {
        val userInfo = UserInfo.getInstance().user
        if (userInfo == null) {
            header_user_view.visibility = View.GONE
            header_nav_login.visibility = View.VISIBLE
            header_nav_loginout.visibility = View.GONE
            id_point.visibility = View.GONE
            // initHeaderItems swaps in fresh beans, so counts and the tip flag left from a
            // previous login are dropped.
            initHeaderItems()
            headerAdapter.notifyDataSetChanged()
        } else {
            header_nav_loginout.visibility = View.VISIBLE
            header_user_view.visibility = View.VISIBLE
            header_nav_login.visibility = View.GONE
            header_nav_name.text = userInfo.data?.mobile
            loadUserCenter()
            if (id_drawerlayout.isDrawerOpen(Gravity.START)) {
                showClauseDialog()
            }
        }
    }

    /**
     * 条款条约弹框
     */
    private fun showClauseDialog() {
        // The dialog and its listeners are built only on the first call; later calls only repeat
        // the server check below.
        if (clauseDialog == null) {
            clauseDialog = ClauseDialog.Builder(context)
                    .setConfirmListener(DialogInterface.OnClickListener { dialog, which ->
                        confirmPIDialog()
                        // Confirming sends the acknowledgement post and dismisses the dialog; the
                        // dismiss listener then moves on to the PersonalInfo page dialogs.
                        dialog.dismiss()
                    })
                    .setDismissListener(DialogInterface.OnDismissListener { dialog ->
                        AdDialogUtil().showPageDialogs(context, "PersonalInfo")
                    })
                    .create()
        }

        // The server decides whether the clause dialog is due. Only status_code 200 together with
        // data.is_show equal to 1 shows it. An error, any other status, a null data or any other
        // is_show value falls through to the PersonalInfo page dialogs instead.
        HttpUtils.getRequest(applicationContext, Config.userPopboxsPath, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                AdDialogUtil().showPageDialogs(context, "PersonalInfo")
            }
            override fun onResponse(response: String, id: Int) {
                val piDialogShowBean: PIDialogShowBean = GsonUtils.buildGson().fromJson(response, PIDialogShowBean::class.java)
                if (piDialogShowBean.status_code == 200) {
                    if (piDialogShowBean.data?.is_show == 1) {
                        clauseDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        clauseDialog?.show()
                        // Returning here skips the fallback below, so the page dialogs wait for
                        // this dialog's dismiss listener.
                        return
                    }
                }
                AdDialogUtil().showPageDialogs(context, "PersonalInfo")
            }
        })
    }

    /**
     * 确认条款条约弹框
     */
    private fun confirmPIDialog() {
        // Posts to the same path that showClauseDialog reads, which records the confirmation; the
        // result is ignored whether it succeeds or fails.
        HttpUtils.postAlt(applicationContext, Config.userPopboxsPath, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {}
            override fun onResponse(response: String, id: Int) {}
        })
    }

    /**
     * Reset button of the right menu: HomeMenuUtils clears the child selections, and the adapter
     * redraws the beans that filterList holds.
     */
    private fun refreshMenu() {
        HomeMenuUtils.clearChildSelections()
        menuAdapter.notifyDataSetChanged()
    }

    /**
     * Loads user-center counts with a short timeout. On status 200 it shows the unread dot when
     * unread_num is above 0. It writes the counts into rows matched by their exact name text, so
     * these labels must stay in step with initHeaderItems. Errors and other statuses leave the
     * panel unchanged.
     */
    private fun loadUserCenter() {
        HttpUtils.postShortTimeout(applicationContext, Config.userCenterIndexPath, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {}
            override fun onResponse(response: String, id: Int) {
                val userCenter: UserCenter = GsonUtils.buildGson().fromJson(response, UserCenter::class.java)
                if (userCenter.status == 200) {
                    val messageNum: Int = userCenter.data.userinfo.unread_num
                    if (messageNum > 0) {
                        id_point.visibility = View.VISIBLE
                    } else {
                        id_point.visibility = View.GONE
                    }
                    headerList.forEach {
                        when (it.name) {
                            "文章收藏" -> it.other = userCenter.data.userinfo.article_collect_num.toString()
                            "創意集" -> it.other = userCenter.data.userinfo.album_num.toString()
                            "我的消息" -> {
                                // Example: unread_num 3 sets isTip true and other to "3";
                                // unread_num 0 sets isTip false and other to "0", which hides both
                                // the badge and the count.
                                if (messageNum > 0) {
                                    it.isTip = true
                                    it.other = messageNum.toString()
                                } else {
                                    it.isTip = false
                                    it.other = "0"
                                }
                            }
                            "我看過的" -> it.other = userCenter.data.userinfo.scan_num.toString()
                        }
                    }
                    // The response is stored and bound before the row redraw.
                    bindUserCenter(userCenter)
                    headerAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Checks the user role. The role "designOwner" goes through showRecommendDialog, and every
     * other role posts event 33 at once, so both paths end in the event-33 handler. Errors and
     * non-200 statuses post nothing.
     */
    private fun loadUserRole() {
        HttpUtils.postShortTimeout(context, Config.userInfoPath, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {}
            override fun onResponse(response: String, id: Int) {
                val roleBean: UserRoleBean = GsonUtils.buildGson().fromJson(response, UserRoleBean::class.java)
                if (roleBean.status == 200) {
                    if (roleBean.data.role == "designOwner") {
                        showRecommendDialog()
                    } else {
                        RxBus.getInstance().post(33, "")
                    }
                }
            }
        })
    }

    /**
     * Writes 0 under the shared-preferences key "noficationumber" each time this activity is
     * created.
     */
    private fun resetNotificationNumber() {
        SPUtils.put(this, "noficationumber", 0)
    }

    /**
     * Stores the user center in MyApplication.userCenter and shows the account name. A null icon
     * sets the default image and returns; otherwise GlideUtils loads the icon with the same image
     * as the default.
     */
    private fun bindUserCenter(userCenter: UserCenter) {
        MyApplication.userCenter = userCenter
        header_nav_name.text = userCenter.data.userinfo.account
        if (userCenter.data.userinfo.icon == null) {
            header_nav_image.setImageResource(R.mipmap.header_nav_user)
            return
        }

        GlideUtils.getInstance().loadImage(this, userCenter.data.userinfo.icon,
                header_nav_image, R.mipmap.header_nav_user)
    }

    /**
     * Clears the stored user, resets the avatar and then posts event 6. This activity's own
     * event-6 handler then runs refreshLoginState, which resets the rows. The toast flag is true
     * for the button path and false for event 31.
     */
    private fun logout(toast: Boolean) {
        AntsSdk.onEvent("会员中心", "设置页", "退出登入")
        UserInfo.getInstance().clearUser(applicationContext)
        header_nav_image.setImageResource(R.mipmap.header_nav_user)
        RxBus.getInstance().post(6, "")
        if (toast) {
            com.bradatro.utils.T.showShort(applicationContext, "登出成功")
        }
    }

    /**
     * Registers handlers bound to this activity through RxBus.with(this), one handler per numeric
     * event id. It is called last in onCreate, after every view and adapter the handlers touch has
     * been set up.
     */
    private fun registerRxBusEvents() {
        // Event 34 only closes the left drawer.
        RxBus.with(this).setEvent(34)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        id_drawerlayout.closeDrawer(Gravity.START)
                    }
                })
                .create()

        RxBus.with(this).setEvent(6)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        refreshLoginState()
                    }
                })
                .create()
        RxBus.with(this).setEvent(7)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        // The content must be a non-null Int page index, or the cast throws.
                        // Setting currentItem fires onPageSelected, which updates the bottom bar.
                        val position = t?.content as Int
                        id_viewpager.currentItem = position
                    }
                }).create()

        RxBus.with(this).setEvent(2)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        // Switches to page 1 and logs the event only when page 1 is not already
                        // shown, so a repeated event on that page does nothing.
                        if (currentIndex != 1) {
                            id_viewpager.currentItem = 1
                            StatisticalUtls.logEvent(context, "C_文章弹框点击", "onclick")
                        }
                    }
                }).create()

        RxBus.with(this).setEvent(30)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        // Fills the right menu. Content 2 copies every cached filter as it is. Any
                        // other Int keeps only the categories named 坪數, 預算 and 屋況 and sets select
                        // = true on each, which expands their child grids. Example: a cache of
                        // five categories with content 1 yields just those three, all expanded.
                        // The list holds the cached bean objects themselves, so the select flags
                        // set here also change HomeMenuUtils.filterCache.
                        val value = t?.content as Int
                        filterList.clear()
                        if (value == 2) filterList.addAll(HomeMenuUtils.filterCache)
                        else {
                            val collection = HomeMenuUtils.filterCache.filter {
                                it.cate_cn == "坪數" || it.cate_cn == "預算" || it.cate_cn == "屋況"
                            }
                            for (filterBean in collection) {
                                filterBean.select = true
                                filterList.add(filterBean)
                            }
                        }
                        menuAdapter.notifyDataSetChanged()
                        id_drawerlayout.openDrawer(menu_right)
                    }
                }).create()


        RxBus.with(this).setEvent(31)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        // Event 31 logs out without the toast.
                        logout(false)
                    }
                }).create()

        RxBus.with(this).setEvent(32).onNext(object : Action1<Events<*>?> {
            override fun call(t: Events<*>?) {
                // Event 32 toggles the "  debug" suffix on the search text. Text that contains
                // "debug" is reset to the default hint; any other text gets the suffix appended,
                // the same suffix initViews adds when configType is 2.
                com.bradatro.utils.T.showShort(context, "CHANGE_INTERFACE")
                if (id_search.text.contains("debug")) {
                    id_search.text = "想看什麼?搜搜看~"
                } else {
                    id_search.text = id_search.text.toString() + "  debug"
                }

            }
        }).create()

        RxBus.with(this).setEvent(33)
                .onNext(object : Action1<Events<*>?> {
                    override fun call(t: Events<*>?) {
                        // Event 33 is where the role-check path and the recommend-dialog path
                        // meet.
                        showAdDialog()
                    }
                }).create()
    }

    /**
     * Reports group-push statistics only when the launching intent carries a "pushBean" extra. The
     * extra is cast to PushBean, so any other Serializable stored under that key throws.
     */
    private fun handlePushIntent() {
        // 推送通道的数据统计
        val pushBean = intent.getSerializableExtra("pushBean")
        pushBean?.let {
            PushStatistical.reportGroupPush(context, pushBean as PushBean)
        }
    }

    /**
     * Shows the dialog only while home_dialog is below 2 and either no decline time is stored or
     * at least 24 whole hours have passed since it. Example: count 1 with the last decline 30
     * hours ago gives timeHours 30, so the dialog shows; at 23.9 hours, integer division gives 23,
     * so it is skipped. When skipped, event 33 is posted at once so the chain goes on.
     */
    private fun showRecommendDialog() {
        val homeDialog = SPUtils.get(context, "home_dialog", 0) as Int
        val homeDialogTime = SPUtils.get(context, "home_dialog_time", 0L) as Long
        val timeHours = (System.currentTimeMillis() - homeDialogTime) / (60 * 60 * 1000)
        if (!(homeDialog < 2 && (homeDialogTime == 0L || timeHours >= 24))) {
            RxBus.getInstance().post(33, "")
            return
        }
        RecommendDialog.Builder(context).setPositiveListener(DialogInterface.OnClickListener { dialogInterface, which ->
            SPUtils.put(context, "home_dialog", 2)
            dialogInterface.dismiss()
            startActivity(Intent(context, ChooseActivity::class.java))
        }).setNegativeListener(DialogInterface.OnClickListener { dialogInterface, which ->
            val count = SPUtils.get(context, "home_dialog", 0) as Int
            SPUtils.put(context, "home_dialog", count + 1)
            SPUtils.put(context, "home_dialog_time", System.currentTimeMillis())
            dialogInterface.dismiss()
        }).setDismissListener(DialogInterface.OnDismissListener {
            // Closing the dialog posts event 33, whichever button closed it.
            RxBus.getInstance().post(33, "")
        }).create().show()
    }

    /**
     * Reads the starting page, sets up the drawer and the right menu, and attaches this activity
     * as the click listener. Locking the drawer closed turns off swipe gestures, so the drawers
     * open only through the openDrawer calls in the id_user click and event 30.
     */
    private fun initViews() {
        currentIndex = intent.getIntExtra("select", 0)
        val mDrawerToggle = ActionBarDrawerToggle(this, id_drawerlayout, null, R.string.open, R.string.close)
        id_drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mDrawerToggle.syncState()
        id_drawerlayout.addDrawerListener(mDrawerToggle)

        // Must run before any event-30 handler can fire, so that menuAdapter is set.
        setupScreeningMenu()

//开启debug
        if (MyApplication.configType == 2) {
            // A configType of 2 appends the same suffix that event 32 toggles.
            id_search.text = id_search.text.toString() + "  debug"
        }
        id_user?.setOnClickListener(this)
        id_search?.setOnClickListener(this)
        header_nav_login.setOnClickListener(this)
        header_nav_loginout?.setOnClickListener(this)
        adv_image?.setOnClickListener(this)
        adv_close?.setOnClickListener(this)
        screening_reset?.setOnClickListener(this)
        screening_sure?.setOnClickListener(this)
    }

    /**
     * Builds a two-level menu. Each category row shows its name and, when its select flag is true,
     * a five-column grid of child options. Tapping the row flips select and redraws the whole
     * list.
     */
    private fun setupScreeningMenu() {
        screening_recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        menuAdapter = object : CommonAdapter<MenuNewBean.DataBean.FilterBean>(context, R.layout.screening_item, filterList) {
            override fun convert(holder: ViewHolder, filterBean: MenuNewBean.DataBean.FilterBean, index: Int) {
                holder.setText(R.id.screening_item_text, filterBean.cate_cn)
                holder.setOnClickListener(R.id.screening_item_view, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        filterBean.select = !filterBean.select
                        notifyDataSetChanged()
                    }

                })
                val recyclerView = holder.getView<RecyclerView>(R.id.screening_item_recycler)
                // Each bind sets a new layout manager and a new inner adapter over the child_cate
                // of the category bound to this holder.
                recyclerView.layoutManager = GridLayoutManager(context, 5)
                recyclerView.adapter = object : CommonAdapter<MenuNewBean.DataBean.FilterBean.ChildCateBean>(context, R.layout.screening_detail_item, filterBean.child_cate) {
                    override fun convert(viewHolder: ViewHolder, child: MenuNewBean.DataBean.FilterBean.ChildCateBean, position: Int) {
                        val detailItemText = viewHolder.getView<TextView>(R.id.detail_item_text)
                        detailItemText.text = child.cate_cn
                        // Selected children get the menu_detail_bg background with white text; the
                        // others get the gray background with dark text.
                        if (child.select) {
                            detailItemText.setBackgroundResource(R.drawable.menu_detail_bg)
                            detailItemText.setTextColor(Color.parseColor("#FFFFFF"))
                        } else {
                            detailItemText.setBackgroundResource(R.drawable.menu_detail_bg_gray)
                            detailItemText.setTextColor(Color.parseColor("#333333"))
                        }

                        detailItemText.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Keeps at most one selected child per category: the tapped child
                                // toggles and every other child is cleared. Example with three
                                // children and none selected: tapping index 1 gives false, true,
                                // false, and tapping it again gives all false.
                                filterBean.child_cate.forEachIndexed { index, item ->
                                    if (index == position) item.select = !item.select
                                    else item.select = false
                                }
                                notifyDataSetChanged()
                            }
                        })
                    }
                }
                // The grid's visibility follows select, so the grid collapses when the row is
                // tapped again.
                recyclerView.visibility = if (filterBean.select) View.VISIBLE else View.GONE
            }
        }
        screening_recycler.adapter = menuAdapter
    }

    /**
     * Builds the left panel adapter and the pager. Rows hide their count text when other is "0"
     * and show the spacer and tip views as stored. Taps are routed by row name, and every row
     * except 設置 sends logged-out users to LoginSelectActivity instead of the target screen.
     */
    private fun setupHeaderAndPager() {
        header_nav_recycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        headerAdapter = object : CommonAdapter<HeaderBean>(context, R.layout.setting_item, headerList) {
            override fun convert(holder: ViewHolder, headerBean: HeaderBean, i: Int) {
                holder.setVisible(R.id.setting_item_spacing, headerBean.isSpacing)
                holder.setText(R.id.setting_item_name, headerBean.name)
                holder.setText(R.id.setting_item_other, headerBean.other)
                holder.setVisible(R.id.setting_item_other, headerBean.other != "0")
                holder.setVisible(R.id.setting_item_tip, headerBean.isTip)
                holder.setImageResource(R.id.setting_item_image, headerBean.icon)
                holder.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        when (headerBean.name) {
                            "設置" -> {
                                startActivity(Intent(context, SettingActivity::class.java))
                                sendEvent("设置点击")
                            }
                            "創意集" -> {
                                StatisticalUtls.logEvent(context, "S_清缓存点击", "抽屉菜单")
                                sendEvent("创意集")
                                if (UserInfo.getInstance().user == null) {
                                    startActivity(Intent(context, LoginSelectActivity::class.java))
                                } else {
                                    startActivity(Intent(context, MeAlbumActivity::class.java))
                                }
                            }
                            "文章收藏" -> {
                                sendEvent("文章收藏")
                                if (UserInfo.getInstance().user == null) {
                                    startActivity(Intent(context, LoginSelectActivity::class.java))
                                } else {
                                    startActivity(Intent(context, ArticleCollectActivity::class.java))
                                }
                            }
                            "我看過的" -> {
                                StatisticalUtls.logEvent(context, "S_历史记录列表点击", "抽屉菜单")
                                sendEvent("历史记录点击")
                                if (UserInfo.getInstance().user == null) {
                                    startActivity(Intent(context, LoginSelectActivity::class.java))
                                } else {
                                    startActivity(Intent(context, HistoryActivity::class.java))
                                }
                            }
                            "我的消息" -> {
                                StatisticalUtls.logEvent(context, "S_推送列表点击", "抽屉菜单")
                                sendEvent("消息点击")
                                if (UserInfo.getInstance().user == null) {
                                    startActivity(Intent(context, LoginSelectActivity::class.java))
                                } else {
                                    startActivity(Intent(context, MessageActivity::class.java))
                                }
                            }
                        }
                    }
                })
            }
        }
        header_nav_recycler?.adapter = headerAdapter

        // fragmentTitles and fragmentV4s must already be filled by initFragments, since the
        // adapter receives these lists here.
        viewpagerAdapter = MyFragmentStateAdapter(supportFragmentManager, fragmentTitles, fragmentV4s)
        id_viewpager.adapter = viewpagerAdapter
        // A limit of 3 with three pages keeps every page alive while switching between them.
        id_viewpager.offscreenPageLimit = 3

        bottom_bar.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Bottom-bar item ids map to pages 0, 1 and 2. Returning false means the bar does
                // not mark the item itself; onPageSelected checks it instead, whether the page was
                // reached by tap, swipe or event.
                var eventName = ""
                when (item.itemId) {
                    R.id.bottom_menu_gallery -> {
                        id_viewpager.currentItem = 0
                        sendEvent("C_进入图库列表")
                        eventName = "C_进入图库列表"
                    }
                    R.id.bottom_menu_article -> {
                        id_viewpager.currentItem = 1
                        sendEvent("C_进入文章列表")
                        eventName = "C_进入文章列表"
                    }
                    R.id.bottom_menu_company -> {
                        id_viewpager.currentItem = 2
                        sendEvent("C_进入公司列表")
                        eventName = "C_进入公司列表"
                    }
                    else -> {
                        // Unknown ids return before the logging below.
                        return false
                    }
                }
                StatisticalUtls.logEvent(context, "首页", eventName)
                return false
            }

        })

        id_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // Looks up the bar item by page index, so the bottom-bar menu order must match the
                // fragment order.
                val item = bottom_bar.menu.getItem(position)
                item.isChecked = true
                onPageEnter()
                invalidateOptionsMenu()
            }
        })
        // Applies the start index from initViews; ViewPager fires onPageSelected only when the
        // index differs from the current item, so a start index of 0 does not run it.
        id_viewpager.currentItem = currentIndex
    }

    /**
     * Fills the titles and fragments in page order 0 to 2, then creates the rows of the left
     * panel.
     */
    private fun initFragments() {
        fragmentTitles.add("圖庫")
        fragmentTitles.add("文章")
        fragmentTitles.add("公司")
        fragmentV4s = ArrayList()
        val homeFragment = HomeFragment()
        val articleFragment = ArticlesFragment()
        val companyFragment = CompanyListFragment()
        fragmentV4s.add(homeFragment)
        fragmentV4s.add(articleFragment)
        fragmentV4s.add(companyFragment)

        initHeaderItems()
    }

    /**
     * Rebuilds the five rows with their counts set to "0"; 創意集 and 設置 carry the spacer flag. These
     * names are the keys that loadUserCenter and the click handler match against.
     */
    private fun initHeaderItems() {
        headerList.clear()
        headerList.add(HeaderBean().apply {
            name = "創意集"
            other = "0"
            icon = R.drawable.svg_collect
            isSpacing = true
        })
        headerList.add(HeaderBean().apply {
            name = "文章收藏"
            other = "0"
            icon = R.drawable.svg_article
            isSpacing = false
        })
        headerList.add(HeaderBean().apply {
            name = "我看過的"
            other = "0"
            icon = R.drawable.svg_history
            isSpacing = false
        })
        headerList.add(HeaderBean().apply {
            name = "我的消息"
            other = "0"
            icon = R.drawable.svg_mail
            isSpacing = false
            isTip = false
        })
        headerList.add(HeaderBean().apply {
            name = "設置"
            other = "0"
            icon = R.drawable.svg_setting
            isSpacing = true
        })
    }

    /**
     * Handles back on key-down, before onBackPressed runs. With both drawers closed, the first
     * press shows a toast, records the time and consumes the event. A second press within 2000 ms
     * ends the process with System.exit. Example: a first press at time T and a second at T+1500
     * exits; a second press at T+2500 only shows the toast again. With a drawer open, the event
     * goes on to super and reaches onBackPressed.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
                && !id_drawerlayout.isDrawerOpen(Gravity.START) && !id_drawerlayout.isDrawerOpen(menu_right)) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
                return true
            } else {
                System.exit(0)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Closes the left drawer first, then the right one. The default back action runs only when
     * both are closed.
     */
    override fun onBackPressed() {
        if (id_drawerlayout.isDrawerOpen(Gravity.START)) {
            id_drawerlayout.closeDrawer(Gravity.START)
        } else if (id_drawerlayout.isDrawerOpen(menu_right)) {
            id_drawerlayout.closeDrawer(menu_right)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.id_search -> {
                val intent = Intent(this, SearchActivity::class.java)
                intent.putExtra("position", currentIndex)
                startActivity(intent)
            }
            R.id.header_nav_loginout -> {
                StatisticalUtls.logEvent(context, "S_登出点击", "抽屉菜单")
                sendEvent("退出登入")
                logout(true)
            }
            R.id.header_nav_login -> {
                startActivity(Intent(this, LoginSelectActivity::class.java))
            }
            R.id.screening_reset -> {
                refreshMenu()
            }
            // Confirm copies the edited beans into HomeMenuUtils.filterList, posts event 29 and
            // closes the right drawer.
            R.id.screening_sure -> {
                HomeMenuUtils.copyFilterValues(filterList, HomeMenuUtils.filterList)
                RxBus.getInstance().post(29, "")
                id_drawerlayout.closeDrawer(menu_right)
            }
            // Opens the user panel. Logged-in users get the server-checked clause dialog;
            // logged-out users go straight to the PersonalInfo page dialogs.
            R.id.id_user -> {
                id_drawerlayout.openDrawer(Gravity.START)

                if (UserInfo.getInstance().user != null) {
                    showClauseDialog()
                } else {
                    AdDialogUtil().showPageDialogs(context, "PersonalInfo")
                }
            }
        }
    }

    /**
     * The order matters. initViews creates menuAdapter and reads currentIndex. initFragments fills
     * the lists that setupHeaderAndPager hands to its adapters. registerRxBusEvents comes last so
     * that every handler finds its views and adapters ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maintabnew_main)
        initViews()
        initFragments()
        setupHeaderAndPager()
        handlePushIntent() // 推送通道的数据统计
        resetNotificationNumber() // 重置通知数量为0
        AppUpdateUtlis.checkUpdate(this)
        loadUserRole()
        registerRxBusEvents()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Login state is re-read on every resume, so the panel picks up any login or logout made on
     * another screen.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        refreshLoginState()
    }
}

/*
 * Shows a paged list of comments for one item, named by the commentId and comment_type intent
 * extras, and lets the signed-in user like comments, post new ones and reply to an existing one.
 * initView wires the toolbar, retry view, adapter, pull-to-refresh, load-more and the text field,
 * and onCreate then loads the first page. Every request goes through HttpUtils.postWithParams, its
 * body is parsed with Gson, and status 200 counts as success. Successful callbacks edit the shared
 * comments list in place and refresh loadMoreWrapper. The page counter, isReplying and replyTarget
 * are shared by the row click handlers, the send action and the network callbacks, so a reply is
 * sent only after a row's reply icon has armed it.
 */
package com.lanvavio.android.design591.page

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.base.BaseActivity
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.StatisticalUtls
import com.lanvavio.android.design591.comm.UserInfo
import com.lanvavio.android.design591.entry.CommentBean
import com.lanvavio.android.design591.entry.CommentResultBean
import com.lanvavio.android.design591.entry.ResultBean
import com.lanvavio.android.design591.glide.GlideUtils
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity
import com.bradatro.StatusBarUtils.StatusBarCompat
import com.bradatro.utils.KeyBoardUtils
import com.bradatro.utils.NumberUtils
import com.bradatro.utils.T
import com.google.gson.internal.bind.GsonUtils
import com.umeng.analytics.MobclickAgent
import com.view.use.MyStatusView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import okhttp3.Call

class CommentsActivity : BaseActivity() {
    /**
     * Built once in initView, which must run before setupLoadMore receives it.
     */
    private lateinit var commentAdapter: CommonAdapter<CommentBean.DataBean.ListBean>
    /**
     * When true, closeView plays the slide-down transition on exit.
     */
    private var animOpen = false
    /**
     * When true, onResume focuses the field and opens the keyboard for a signed-in user.
     */
    private var keyOpen = false
    /**
     * Chooses postReply over postComment on send. It is set by a row's reply icon and cleared only
     * after a reply succeeds.
     */
    private var isReplying = false
    /**
     * The row being answered: its id is sent as comment_id, and its replies count is raised on
     * success.
     */
    private var replyTarget: CommentBean.DataBean.ListBean? = null
    /**
     * The adapter holds this same list, so adding to it or clearing it is what the RecyclerView
     * shows after the next notifyDataSetChanged.
     */
    private val comments = ArrayList<CommentBean.DataBean.ListBean>()
    /**
     * Next page to request. A successful load of page 1 sets it to 2, and each later success adds
     * one, so loading page 3 leaves 4.
     */
    private var page = 1
    /**
     * Read from intent extras in initView and sent with every request.
     */
    private var commentId = ""
    private var commentType = ""

    /**
     * Toggles the like on one row. The action comes from the local is_like flag, and local state
     * changes only after status 200, so a failed request leaves the row as it was. onError shows
     * nothing.
     */
    private fun likeComment(comment: CommentBean.DataBean.ListBean) {
        val url = Config.commentLikePath
        val params = HashMap<String, String>()
        params["comment_id"] = comment.id.toString()
        params["comment_type"] = commentType
        params["action"] = if (comment.is_like > 0) "cancel" else "confirm"
        HttpUtils.postWithParams(this, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, code: Int) {
            }

            override fun onResponse(body: String, code: Int) {
                val bean = GsonUtils.buildGson().fromJson(body, ResultBean::class.java)
                if (bean.status == 200) {
                    // Example: is_like 1 with likes 5 becomes is_like 0 with likes 4, and the
                    // row's count and icon follow in convert.
                    if (comment.is_like > 0) {
                        comment.is_like = 0
                        comment.likes--
                    } else {
                        comment.is_like = 1
                        comment.likes++
                    }
                    // Like every list update in this class, this refreshes through loadMoreWrapper
                    // rather than through commentAdapter itself.
                    loadMoreWrapper.notifyDataSetChanged()
                } else {
                    T.showShort(this@CommentsActivity, bean.info)
                }
            }

        })
    }

    /**
     * Sends a new top-level comment. On success it clears the field, restores the default hint and
     * appends a row built from the returned data to the end of the list.
     */
    private fun postComment(content: String) {
        val url = Config.commentPath
        val params = HashMap<String, String>()
        params["id_value"] = commentId
        params["comment_type"] = commentType
        params["content"] = content
        HttpUtils.postWithParams(this, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, code: Int) {
                T.showShort(this@CommentsActivity, "請求失敗，再試一次")
            }

            override fun onResponse(body: String, code: Int) {
                val bean = GsonUtils.buildGson().fromJson(body, CommentResultBean::class.java)
                if (bean.status == 200) {
                    findViewById<EditText>(R.id.comments_edit).hint = "發表你的評論吧~"
                    findViewById<EditText>(R.id.comments_edit).setText("")
                    // The returned row is copied field by field, and its replies and likes start
                    // at zero.
                    val comment = CommentBean.DataBean.ListBean()
                    comment.icon = bean.data.row.icon
                    comment.replies = 0
                    comment.id = bean.data.row.id
                    comment.user_id = bean.data.row.user_id
                    comment.to_user_id = bean.data.row.to_user_id
                    comment.likes = 0
                    comment.comment_type = "img"
                    comment.commented_content = bean.data.row.commented_content
                    comment.content = bean.data.row.content
                    comment.user_name = bean.data.row.user_name
                    comment.title = bean.data.row.title
                    comment.add_time = bean.data.row.add_time
                    comments.add(comment)
                    // The status view is switched to content because this comment may be the first
                    // on a list that showed the empty state.
                    showContent()
                    loadMoreWrapper.notifyDataSetChanged()
                    T.showShort(this@CommentsActivity, "已送出")
                } else {
                    T.showShort(this@CommentsActivity, bean.info)
                }
            }

        })
    }

    /**
     * Sends the same parameters as postComment, plus the id of replyTarget as comment_id.
     */
    private fun postReply(content: String) {
        val url = Config.commentReplyPath
        val params = HashMap<String, String>()
        params["comment_type"] = commentType
        params["id_value"] = commentId
        params["content"] = content
        params["comment_id"] = replyTarget?.id.toString()
        HttpUtils.postWithParams(this, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, code: Int) {
                T.showShort(this@CommentsActivity, "請求失敗，再試一次")
            }

            override fun onResponse(body: String, code: Int) {
                val bean = GsonUtils.buildGson().fromJson(body, CommentResultBean::class.java)
                if (bean.status == 200) {
                    // Reply mode ends before anything else, and the target row's reply count goes
                    // up by one.
                    isReplying = false
                    replyTarget?.replies = replyTarget?.replies!! + 1
                    // The new reply is appended as its own row at the end of the same flat list,
                    // not nested under its target.
                    if (replyTarget != null) {
                        val comment = CommentBean.DataBean.ListBean()
                        comment.icon = bean.data.row.icon
                        comment.id = bean.data.row.id
                        comment.user_id = bean.data.row.user_id
                        comment.to_user_id = bean.data.row.to_user_id
                        comment.replies = 0
                        comment.likes = 0
                        comment.comment_type = "img"
                        comment.commented_content = bean.data.row.commented_content
                        comment.content = bean.data.row.content
                        comment.user_name = bean.data.row.user_name
                        comment.title = bean.data.row.title
                        comment.add_time = bean.data.row.add_time
                        comments.add(comment)
                    }
                    loadMoreWrapper.notifyDataSetChanged()
                    // Clearing the target and the hint means the next send without tapping a reply
                    // icon goes to postComment.
                    replyTarget = null
                    findViewById<EditText>(R.id.comments_edit).hint = "發表你的評論吧~"
                    findViewById<EditText>(R.id.comments_edit).setText("")
                    T.showShort(this@CommentsActivity, "已送出")
                } else {
                    T.showShort(this@CommentsActivity, bean.info)
                }
            }

        })
    }

    /**
     * Requests one page with a fixed pagesize of 10. Both callbacks stop the refresh spinner first
     * so it never stays spinning.
     */
    private fun loadComments(pageNum: Int) {
        val url = Config.commentListPath
        val params = HashMap<String, String>()
        params["id_value"] = commentId
        params["comment_type"] = commentType
        params["pagesize"] = "10"
        params["page"] = pageNum.toString()
        HttpUtils.postWithParams(this, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, code: Int) {
                findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout).isRefreshing = false
                onLoadFailed(pageNum)
            }

            override fun onResponse(body: String, code: Int) {
                findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout).isRefreshing = false
                val bean = GsonUtils.buildGson().fromJson(body, CommentBean::class.java)
                if (bean.status == 200) {
                    // Page 1 means a refresh: the old rows are dropped and the next page becomes
                    // 2. Any other page just moves the counter on by one.
                    if (pageNum == 1) {
                        page = 2
                        comments.clear()
                    } else {
                        page++
                    }

                    // The toolbar title changes only when total is above zero. Otherwise it keeps
                    // the plain title set in initView.
                    if (bean.data.total > 0) {
                        findViewById<Toolbar>(R.id.id_toolbar)?.title = NumberUtils.formatCount(bean.data.total) + "評論"
                    }

                    val list = bean.data.list
                    // A null or empty list adds nothing, but the adapter is still notified and
                    // onPageLoaded still receives the page.
                    if (list != null && list.size > 0) {
                        comments.addAll(list)
                    }
                    loadMoreWrapper.notifyDataSetChanged()
                    // The 10 passed here matches the pagesize request parameter.
                    onPageLoaded(list, pageNum, 10)
                } else {
                    // A non-200 status is reported the same way as a network error.
                    onLoadFailed(pageNum)
                }
            }

        })
    }

    /**
     * Reads the extras and wires every view. It must run before loadComments, because requests use
     * commentId and commentType.
     */
    private fun initView() {
        animOpen = intent.getBooleanExtra("anim", false)
        keyOpen = intent.getBooleanExtra("keyOpen", false)
        // Both extras must be present: if getStringExtra returns null, assigning it to these
        // non-null fields fails at runtime.
        commentId = intent.getStringExtra("commentId")
        commentType = intent.getStringExtra("comment_type")

        findViewById<Toolbar>(R.id.id_toolbar)?.title = "評論"
        findViewById<Toolbar>(R.id.id_toolbar).setTitleTextColor(Color.parseColor("#666666"))
        findViewById<Toolbar>(R.id.id_toolbar).setBackgroundColor(Color.parseColor("#FFFFFF"))
        setSupportActionBar(findViewById(R.id.id_toolbar))
        findViewById<Toolbar>(R.id.id_toolbar)?.setNavigationIcon(R.drawable.svg_to_left)
        findViewById<Toolbar>(R.id.id_toolbar).setNavigationOnClickListener {
            closeView()
        }
        // Retry reloads the current page value, which is still 1 if the first load failed.
        setOnRetryClickListener(findViewById<LinearLayout>(R.id.content), object : MyStatusView.onRetryClickLister {
            override fun onRetryClick() {
                showLoadingView()
                loadComments(page)
            }

        })
        statusView.setEmptyText("還沒有評論")

        findViewById<RecyclerView>(R.id.comments_recycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Binds one comment to one row, reading from the shared comments list.
        commentAdapter = object : CommonAdapter<CommentBean.DataBean.ListBean>(this, R.layout.comments_item, comments) {
            override fun convert(holder: ViewHolder, comment: CommentBean.DataBean.ListBean, position: Int) {

                // The row itself does not react to taps; only its like and reply icons do.
                holder.itemView.isClickable = false

                val mImage = holder.getView<ImageView>(R.id.comments_image)
                if (!TextUtils.isEmpty(comment.icon)) {
                    GlideUtils.getInstance().loadImage(this@CommentsActivity, comment.icon, mImage, R.drawable.svg_user)
                } else {
                    mImage.setImageResource(R.drawable.svg_user)
                }

                val mPraise = holder.getView<TextView>(R.id.comments_item_praise)
                // A zero like count hides the number instead of showing 0.
                if (comment.likes > 0) {
                    mPraise.visibility = View.VISIBLE
                    mPraise.text = NumberUtils.formatCount(comment.likes)
                } else {
                    mPraise.visibility = View.GONE
                }

                val mPraiseImage = holder.getView<ImageView>(R.id.comments_item_praise_image)
                // Only exactly 1 is drawn as liked, while likeComment treats any value above zero
                // as liked.
                if (comment.is_like == 1) {
                    mPraise.setTextColor(Color.parseColor("#ff0000"))
                    mPraiseImage.setImageResource(R.drawable.svg_zan_red)
                } else {
                    mPraise.setTextColor(Color.parseColor("#666666"))
                    mPraiseImage.setImageResource(R.drawable.svg_zan_unselect)
                }

                val mComment = holder.getView<TextView>(R.id.comments_item_comment)
                if (comment.replies > 0) {
                    mComment.visibility = View.VISIBLE
                    mComment.text = NumberUtils.formatCount(comment.replies)
                } else {
                    mComment.visibility = View.GONE
                }

                holder.setText(R.id.comments_item_title, comment.title)

                holder.setText(R.id.comments_item_time, comment.add_time)

                val mContent = holder.getView<TextView>(R.id.comments_item_content)
                // The quoted text is hidden when it is empty and shown otherwise.
                if (TextUtils.isEmpty(comment.commented_content)) {
                    mContent.visibility = View.GONE
                } else {
                    mContent.visibility = View.VISIBLE
                    mContent.text = comment.commented_content
                }
                holder.setText(R.id.comments_item_reply_content, comment.content)

                // Listeners are set again on every bind because holders are recycled, so each one
                // captures the comment now in that row.
                mPraiseImage.setOnClickListener {
                    likeComment(comment)
                }

                holder.getView<ImageView>(R.id.comments_item_comment_image).setOnClickListener {
                    // A signed-out user is sent to the login screen. Otherwise reply mode is armed
                    // for this row and the keyboard opens on the field.
                    if (UserInfo.getInstance().user == null) {
                        val intent = Intent()
                        intent.setClass(this@CommentsActivity, LoginSelectActivity::class.java)
                        startActivity(intent)
                    } else {
                        replyTarget = comment
                        isReplying = true
                        findViewById<EditText>(R.id.comments_edit).hint = "回覆 ${comment.user_name}"
                        findViewById<EditText>(R.id.comments_edit).requestFocus()
                        KeyBoardUtils.openKeyboard(findViewById<EditText>(R.id.comments_edit), this@CommentsActivity)
                    }
                }
            }
        }
        // Each load-more request asks for the next page held in page.
        setupLoadMore(findViewById<RecyclerView>(R.id.comments_recycler), commentAdapter, "沒有更多評論", object : BaseActivity.LoadMore {
            override fun onLoadMore() {
                loadComments(page)
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.id_swiperefreshlayout).run {
            // Pull-to-refresh always reloads page 1, which clears the list on success.
            setOnRefreshListener {
                loadComments(1)
            }
        }

        findViewById<EditText>(R.id.comments_edit).run {
            // On the send action, the text is trimmed and rejected if it is empty or longer than
            // 100 characters. Then the keyboard closes, sign-in is checked, and the text goes to a
            // reply or a new comment depending on isReplying, each with its own analytics events.
            setOnEditorActionListener { _, actionId, _ ->

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val content = findViewById<EditText>(R.id.comments_edit).text.toString().trim()
                    when {
                        TextUtils.isEmpty(content) -> T.showShort(this@CommentsActivity, "內容為空")
                        content.length > 100 -> T.showShort(this@CommentsActivity, "字數不能超過100個限制")
                        else -> {
                            KeyBoardUtils.closeKeyboard(findViewById<EditText>(R.id.comments_edit), this@CommentsActivity)
                            if (UserInfo.getInstance().user == null) {
                                val intent = Intent()
                                intent.setClass(this@CommentsActivity, LoginSelectActivity::class.java)
                                startActivity(intent)
                            } else {
                                if (isReplying) {
                                    sendEvent("回覆数")
                                    StatisticalUtls.logEvent(this@CommentsActivity, "C_回复数", "")
                                    postReply(content)
                                } else {
                                    sendEvent("评论数")
                                    StatisticalUtls.logEvent(this@CommentsActivity, "C_发布评论数", "")
                                    postComment(content)
                                }
                            }
                        }
                    }
                }
                // Returning false leaves the send action to the field's default handling.
                false
            }

            // If the field gains focus while no user is signed in, the login screen opens and
            // focus moves to the list, so the field does not keep it.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (UserInfo.getInstance().user == null) {
                        val intent = Intent()
                        intent.setClass(this@CommentsActivity, LoginSelectActivity::class.java)
                        startActivity(intent)
                        this@CommentsActivity.findViewById<RecyclerView>(R.id.comments_recycler).requestFocus()
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard before finishing, and uses the slide-down animation only when the screen
     * was opened with anim.
     */
    private fun closeView() {
        KeyBoardUtils.closeKeyboard(findViewById<EditText>(R.id.comments_edit), this)
        if (animOpen) {
            finish()
            overridePendingTransition(R.anim.anim_down, R.anim.anim_down)
        } else {
            finish()
        }
    }

    /**
     * The base handling runs first, then closeView hides the keyboard and applies the exit
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_main)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        initView()
        // The first load uses page 1, set by its initial value.
        loadComments(page)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * This also runs when returning from the login screen, so a user who has just signed in gets
     * the keyboard if keyOpen is set.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

        // Without a user, focus moves to the list so the field cannot hold focus and trigger the
        // login redirect.
        if (UserInfo.getInstance().user == null) {
            findViewById<RecyclerView>(R.id.comments_recycler).requestFocus()
        } else {
            if (keyOpen) {
                findViewById<EditText>(R.id.comments_edit).requestFocus()
                KeyBoardUtils.openKeyboard(findViewById<EditText>(R.id.comments_edit), this)
            } else {
                KeyBoardUtils.closeKeyboard(findViewById<EditText>(R.id.comments_edit), this)
            }
        }
    }
}

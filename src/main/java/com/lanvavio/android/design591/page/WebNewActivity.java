/*
 * Shows one article page in a WebView, with a bottom bar of collect, like and comment counts and a
 * slide-up share panel, and reports reading statistics to the server. onCreate reads the intent
 * extras, derives the article id from the URL, asks the server for counts, builds the views and
 * loads the page. Each history change to another article URL reports the read time of the page
 * being left, re-parses the id and refreshes the counts. The bar's image views keep the collected
 * and liked state as "1"/"0" tags that onClick reads to choose between doing and undoing an
 * action. Back steps through WebView history before closing the page.
 */
package com.lanvavio.android.design591.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.AntsAppCompatActivity;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.comm.PushStatistical;
import com.lanvavio.android.design591.comm.PushUtils;
import com.lanvavio.android.design591.comm.ShareUtils;
import com.lanvavio.android.design591.comm.StatisticalUtls;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.dialog.LoadingDialog;
import com.lanvavio.android.design591.entry.ArticleIsCollection;
import com.lanvavio.android.design591.entry.PushBean;
import com.lanvavio.android.design591.entry.ResultBean;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity;
import com.bradatro.StatusBarUtils.StatusBarCompat;
import com.bradatro.utils.AnimationUtil;
import com.bradatro.utils.NumberUtils;
import com.bradatro.utils.T;
import com.bradatro.weidgt.ObservableWebView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.internal.bind.GsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

public class WebNewActivity extends AntsAppCompatActivity implements View.OnClickListener,
        ObservableWebView.OnScrollChangeListener {
    /**
     * Kept as a field so the anonymous HTTP callbacks and the inner JsInterface can reach the
     * activity for toasts, intents and requests.
     */
    private Context context = this;
    private Group webGroup;
    private ShareDialog shareDialog = null;
    private CallbackManager callbackManager = null;
    private LinearLayout collectLayout;
    private LinearLayout zanLayout;
    private ImageView collectImage;
    private ImageView zanImage;
    private TextView collectText;
    private TextView zanText;
    private TextView commentButton;
    private LinearLayout commentLayout;
    private TextView commentText;
    private LinearLayout shareLayout;
    private TextView facebookShareText;
    private TextView lineShareText;
    private TextView cancelShareText;
    /**
     * URL of the article currently shown; it is loaded first, replaced when the user moves to
     * another article, and shared to Facebook or LINE.
     */
    private String jumpUrl = "";
    private String fromType = "";
    /**
     * Article id sent with every stats, like, collect, comment and read-duration request;
     * parseArticleId replaces it whenever an article URL is seen.
     */
    private String articleId = "";
    private Toolbar toolbar;
    private ObservableWebView webView;
    private WebChromeClient chromeClient;
    private WebViewClient viewClient;
    /**
     * Set while a collect request is in flight, so repeated taps send only one request; both
     * callbacks clear it.
     */
    private boolean collecting = false;
    private LoadingDialog loadingDialog = null;
    /**
     * Latest URL from doUpdateVisitedHistory, read by the JavaScript bridge; volatile because
     * bridge calls arrive on a WebView thread, not the UI thread.
     */
    private volatile String pageUrl = null;

    /**
     * Accepts only https URLs whose host is 100.com.tw or a subdomain of it. Returns false
     * for null, empty or host-less input.
     */
    private static boolean isSiteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("100.com.tw") || host.endsWith(".100.com.tw");
    }

    /**
     * Toolbar arrow handler; it logs the event and then goes back the same way the hardware back
     * key does in dispatchKeyEvent.
     */
    private void onBackClicked(View view) {
        sendEvent("返回");
        if (webView.canGoBack())
            webView.goBack();
        else
            closeOrGoHome();
    }

    /**
     * The order matters: extras must be read before initViews, which loads jumpUrl, and the
     * article id must be known before reportArticleView sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets articleId and jumpUrl and starts the first counts request.
        readIntentExtras();
        setContentView(R.layout.web_main);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));
        initViews();
        reportPushStatistic();
        initFacebookShare();
        reportArticleView();
    }

    /**
     * Time at which the current article's reading started; reportReadDuration measures from it,
     * and its callbacks reset it for the next article.
     */
    private long startTime;
    /**
     * True once the WebView has been scrolled to the bottom since the last read-duration report;
     * sent as the "complete" flag.
     */
    private boolean reachedBottom;

    /**
     * Takes the text after "article/" up to the first "?" as the id, e.g. a URL ending in
     * article/123?ref=x gives "123". Empty or null input leaves articleId unchanged.
     */
    private void parseArticleId(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Eight is the length of "article/", so the substring starts just after it.
        int indexId = url.indexOf("article/") + 8;
        String[] split = url.substring(indexId).split("\\?");
        articleId = split[0];
    }

    /**
     * Fetches counts and the user's collect and like state for articleId and redraws the bottom
     * bar from them; the bar group is shown only when the server answers with status 200.
     */
    private void refreshArticleStats() {
        String url = Config.isCollectPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("article_id", articleId);
        HttpUtils.postWithParams(context, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the bar is hidden instead of showing stale or empty counts.
                webGroup.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                ArticleIsCollection result = GsonUtils.buildGson().fromJson(response, ArticleIsCollection.class);
                if (result.status == 200) {
                    // Zero or negative counts show the plain label in place of a number; comment
                    // counts above zero go through NumberUtils.formatCount while collect and like
                    // counts are shown as plain numbers.
                    if (result.data.collects <= 0) {
                        collectText.setText("收藏");
                    } else {
                        collectText.setText(String.valueOf(result.data.collects));
                    }
                    if (result.data.comments <= 0) {
                        commentText.setText("評論");
                    } else {
                        commentText.setText(NumberUtils.formatCount(result.data.comments));
                    }
                    // The tag set here is the state onClick reads later: "1" means the user has
                    // already collected the article, so the next tap cancels.
                    if (result.data.is_collect == 1) {
                        collectImage.setImageResource(R.drawable.svg_star_select);
                        collectText.setTextColor(Color.parseColor("#1296DB"));
                        collectImage.setTag("1");
                    } else {
                        collectImage.setImageResource(R.drawable.svg_star_unselect);
                        collectText.setTextColor(Color.parseColor("#6D6D72"));
                        collectImage.setTag("0");
                    }

                    if (result.data.favorites <= 0) {
                        zanText.setText("按讚");
                    } else {
                        zanText.setText(String.valueOf(result.data.favorites));
                    }

                    if (result.data.is_favorite == 1) {
                        zanImage.setImageResource(R.drawable.svg_zan_select);
                        zanImage.setTag("1");
                        zanText.setTextColor(Color.parseColor("#1296DB"));
                    } else {
                        zanImage.setImageResource(R.drawable.svg_zan_unselect);
                        zanImage.setTag("0");
                        zanText.setTextColor(Color.parseColor("#6D6D72"));
                    }
                    // Shown last, so the group becomes visible only after every text, color and
                    // tag has been set.
                    webGroup.setVisibility(android.view.View.VISIBLE);
                } else {
                    webGroup.setVisibility(android.view.View.GONE);
                }
            }
        });
    }

    /**
     * Posts a share event of the given type ("fb" or "line") for the current article; the result
     * is only printed. Nothing is sent when no article id is known.
     */
    private void sendShareStatistic(final String type) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        String url = Config.statisticArticlePath;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("article_id", articleId);
        HttpUtils.postWithParams(context.getApplicationContext(), url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("reponse = " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("reponse=" + response);
            }
        });
    }

    /**
     * Likes or, when isCancel is "1", removes the like; on success it flips the image, tag and
     * color at once, then refreshes counts from the server so the number matches.
     */
    private void sendZan(final String isCancel) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        String url = Config.statisticArticlePath;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "favorite");
        params.put("article_id", articleId);
        params.put("is_cancel", isCancel);
        HttpUtils.postWithParams(context.getApplicationContext(), url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (isCancel.equals("1")) {
                    T.showShort(context, "取消按贊失敗");
                } else {
                    T.showShort(context, "按贊失敗");
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ResultBean result = GsonUtils.buildGson().fromJson(response, ResultBean.class);
                // Any status other than 200 shows the server's info message and leaves the like
                // state unchanged.
                if (result.status == 200) {
                    if (isCancel.equals("1")) {
                        T.showShort(context, "已取消按贊");
                        zanImage.setImageResource(R.drawable.svg_zan_unselect);
                        zanImage.setTag("0");
                        zanText.setTextColor(Color.parseColor("#6D6D72"));
                    } else {
                        T.showShort(context, "按贊成功");
                        zanImage.setImageResource(R.drawable.svg_zan_select);
                        zanImage.setTag("1");
                        zanText.setTextColor(Color.parseColor("#1296DB"));
                    }
                    // Re-read counts after a change, since the local update touches only the icon
                    // and color, not the number.
                    refreshArticleStats();
                } else {
                    T.showShort(context, result.info);
                }
            }
        });
    }

    /**
     * Collects the article, or cancels the collection when isCancel is "1"; the collecting flag
     * drops any call made while a request is still running.
     */
    private void sendCollect(final String isCancel) {
        if (collecting) {
            return;
        }
        collecting = true;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        String url = Config.collectPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("work_id", articleId);
        params.put("type", "2");
        // The is_cancel parameter is sent only for cancelling; a plain collect request omits it.
        if (isCancel.equals("1")) {
            params.put("is_cancel", isCancel);
        }
        HttpUtils.postWithParams(context, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Cleared before anything else so a failed request does not block the next tap.
                collecting = false;
                if (isCancel.equals("1")) {
                    T.showShort(context, "取消收藏失敗");
                } else {
                    T.showShort(context, "收藏失敗");
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                collecting = false;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ResultBean result = GsonUtils.buildGson().fromJson(response, ResultBean.class);
                if (result.status == 200) {
                    if (!isCancel.equals("1")) {
                        collectImage.setImageResource(R.drawable.svg_star_select);
                        collectText.setTextColor(Color.parseColor("#1296DB"));
                        collectImage.setTag("1");
                    } else {
                        collectImage.setImageResource(R.drawable.svg_star_unselect);
                        collectText.setTextColor(Color.parseColor("#6D6D72"));
                        collectImage.setTag("0");
                    }
                    refreshArticleStats();
                }
                // The server's message is shown for both success and failure; only status 200
                // changes the star.
                T.showShort(context, result.info);
            }
        });
    }

    /**
     * Reads the launch extras; when jump_url holds an article path, the id parsed from it replaces
     * the "id" extra.
     */
    private void readIntentExtras() {
        articleId = getIntent().getStringExtra("id");
        jumpUrl = getIntent().getStringExtra("jump_url");
        fromType = getIntent().getStringExtra("fromType");
        parseArticleId(jumpUrl);
        // Starts the counts request at once, before the layout is set, so the response and page
        // load can overlap.
        refreshArticleStats();
    }

    private void initViews() {
        // Read time is counted from view setup, not from when the page finishes loading.
        startTime = System.currentTimeMillis();//记录开始时间
        loadingDialog = new LoadingDialog(context);
        toolbar = (Toolbar) findViewById(R.id.meils_toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#666666"));
        toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.svg_to_left);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        webGroup = findViewById(R.id.web_group);
        collectLayout = findViewById(R.id.web_collect);
        zanLayout = findViewById(R.id.web_zan);
        collectText = findViewById(R.id.web_collect_text);
        collectImage = findViewById(R.id.web_collect_image);
        zanText = findViewById(R.id.web_zan_text);
        zanImage = findViewById(R.id.web_zan_image);
        commentButton = findViewById(R.id.web_send);
        commentLayout = findViewById(R.id.web_comment);
        commentText = findViewById(R.id.web_comment_text);
        webView = findViewById(R.id.web_webView);
        shareLayout = findViewById(R.id.web_share_layout);
        facebookShareText = findViewById(R.id.web_share_facebook);
        lineShareText = findViewById(R.id.web_share_line);
        cancelShareText = findViewById(R.id.web_share_cancel);
        // The toolbar title follows the title of whatever page the WebView shows, and that title
        // is also used as the Facebook share title.
        chromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                toolbar.setTitle(title);
            }

        };
        webView.setWebChromeClient(chromeClient);
        viewClient = new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Recorded before the checks so the JavaScript bridge always tests the page
                // actually shown.
                pageUrl = url;
                // Reloads or repeat entries for the same URL do nothing; only a move to a
                // different URL ends the current reading session.
                if (!url.equals(jumpUrl)) {
                    // Must run before parseArticleId so the duration is sent under the id of the
                    // article being left.
                    reportReadDuration();
                    // Only article URLs switch the bar to the new article; any other page hides
                    // the bar, and articleId keeps its old value.
                    if (url.contains("100.com.tw/article/")) {
                        jumpUrl = url;
                        parseArticleId(url);
                        refreshArticleStats();
                    } else {
                        webGroup.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link is loaded inside this WebView and true is returned, so no navigation
                // leaves for an outside browser.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        };
        webView.setWebViewClient(viewClient);

        HashMap uaMap = HttpUtils.buildHeaders(context);
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Appends the app's request headers to the stock user agent in HashMap.toString form, e.g.
        // "{key=value, ...}", so pages can read them.
        webSettings.setUserAgentString(ua + " " + uaMap.toString());
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);// 启用或禁用WebView内的内容URL访问
        webSettings.setJavaScriptEnabled(true); // 设置可执行JS脚本
        webSettings.setDatabaseEnabled(true); // 是否允许使用WEB DB
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true); // 属性顾名思义,解析页面的宽度
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Exposes the bridge to page scripts as window.AndroidWebView; its one method is gated on
        // the current page URL.
        webView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
        // jumpUrl comes from the intent and must be set before this call by readIntentExtras.
        webView.loadUrl(jumpUrl);
        webView.setOnScrollChangeListener(this);

        facebookShareText.setOnClickListener(this);
        lineShareText.setOnClickListener(this);
        cancelShareText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this); // 评论弹层
        commentLayout.setOnClickListener(this); // 评论列表
    }

    /**
     * Bridge object reachable from page JavaScript; it turns a JSON message into a push-style
     * navigation inside the app.
     */
    private class JsInterface {
        private Context hostContext;

        public JsInterface(Context context) {
            this.hostContext = context;
        }

        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        public void showInfoFromJs(String msg) {
            // Messages from pages that fail isSiteUrl are ignored without any feedback.
            if (!isSiteUrl(pageUrl)) {
                return;
            }
            // Empty input and the literal "undefault" are both treated as missing content and get
            // a toast.
            if (TextUtils.isEmpty(msg) || msg.equals("undefault")) {
                Toast.makeText(hostContext, "內容不正確", Toast.LENGTH_SHORT).show();
            } else {
                Gson gson = new Gson();
                PushBean pushBean = gson.fromJson(msg, PushBean.class);
                if (pushBean != null) {
                    // Builds the target screen from the parsed PushBean through the same helper
                    // used for push notifications.
                    Intent intent = PushUtils.Companion.createPushIntent(context, pushBean,false);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Creates the Facebook share dialog and its callback manager; all three result callbacks are
     * empty, so outcomes are not acted on.
     */
    private void initFacebookShare() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Reports the push notification statistic only when the activity was opened with a "pushBean"
     * extra.
     */
    private void reportPushStatistic() {
        Serializable serializableExtra = getIntent().getSerializableExtra("pushBean");
        if (serializableExtra != null) {
            PushBean pushBean = (PushBean) serializableExtra;
            PushStatistical.reportGroupPush(context, pushBean);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_detail_menu, menu);
        return true;
    }

    /**
     * Whichever menu item is chosen, the share panel is toggled: hidden with a slide-out when
     * visible, shown with a slide-in otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String EventTitle = "C_文章詳情頁分享點擊";
        StatisticalUtls.logEvent(context, EventTitle, "文章详情");
        if (shareLayout.getVisibility() == android.view.View.VISIBLE) {
            shareLayout.setVisibility(android.view.View.GONE);
            shareLayout.setAnimation(com.bradatro.utils.AnimationUtil.slideOutToBottom());
        } else {
            shareLayout.setVisibility(android.view.View.VISIBLE);
            shareLayout.setAnimation(com.bradatro.utils.AnimationUtil.slideInFromBottom());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The share buttons close the panel before sharing; the cancel button toggles it the same
        // way the menu does.
        switch (v.getId()) {
            case R.id.web_collect: // 收藏
                // Tag is "1" or "0", as set by refreshArticleStats, sendCollect and sendZan.
                String collected = (String) collectImage.getTag();
                // Users who are not logged in are sent to login and no collect request is made.
                if (UserInfo.getInstance().user == null) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginSelectActivity.class);
                    startActivity(intent);
                } else {
                    if (collected.equals("1")) {
                        sendEvent("已收藏点击");
                        sendCollect("1");
                    } else {
                        sendCollect("0");
                        sendEvent("收藏点击");
                        String eventTitle = "S_文章收藏点击次数";
                        StatisticalUtls.logEvent(context, eventTitle, "文章收藏点击次数");
                    }
                }
                break;
            case R.id.web_zan: // 贊
                String isZan = (String) zanImage.getTag();
                // Passes "1" to cancel when already liked and "0" otherwise; the like button has
                // no login check.
                sendZan(isZan.equals("1") ? "1" : "0");
                break;
            case R.id.web_send: // 弹层评论
                if (!TextUtils.isEmpty(articleId)) {
                    Intent intent = new Intent(context, CommentsActivity.class);
                    intent.putExtra("anim", true);
                    intent.putExtra("commentId", articleId);
                    intent.putExtra("comment_type", "article");
                    // Differs from the comment-list case only by keyOpen, which asks the comments
                    // screen to open input at once.
                    intent.putExtra("keyOpen", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_up, R.anim.anim_up);
                }
                break;
            case R.id.web_comment: // 评论列表
                if (!TextUtils.isEmpty(articleId)) {
                    Intent intent = new Intent(context, CommentsActivity.class);
                    intent.putExtra("anim", true);
                    intent.putExtra("commentId", articleId);
                    intent.putExtra("comment_type", "article");
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_up, R.anim.anim_up);
                }
                break;
            case R.id.web_share_facebook: // facebook
                // The panel is hidden first, then the share statistic is sent whether or not a URL
                // is present to share.
                if (shareLayout.getVisibility() == android.view.View.VISIBLE) {
                    shareLayout.setAnimation(AnimationUtil.slideOutToBottom());
                    shareLayout.setVisibility(android.view.View.GONE);
                }
                sendShareStatistic("fb");
                if (!TextUtils.isEmpty(jumpUrl)) {
                    String title = toolbar.getTitle().toString();
                    ShareUtils.shareToFacebook(context, title, jumpUrl);
                }
                break;
            case R.id.web_share_line: // line
                if (shareLayout.getVisibility() == android.view.View.VISIBLE) {
                    shareLayout.setAnimation(AnimationUtil.slideOutToBottom());
                    shareLayout.setVisibility(android.view.View.GONE);
                }
                sendShareStatistic("line");
                if (!TextUtils.isEmpty(jumpUrl)) {
                    ShareUtils.shareToLine(context, jumpUrl);
                }
                break;
            case R.id.web_share_cancel:
                if (shareLayout.getVisibility() == android.view.View.VISIBLE) {
                    shareLayout.setVisibility(android.view.View.GONE);
                    shareLayout.setAnimation(AnimationUtil.slideOutToBottom());
                } else {
                    shareLayout.setVisibility(android.view.View.VISIBLE);
                    shareLayout.setAnimation(AnimationUtil.slideInFromBottom());
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key on ACTION_DOWN is acted on, so one press does not step back twice.
        // Back key events are reported as handled; every other key event is passed to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else
                closeOrGoHome();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.dispatchKeyEvent(event);
    }

    /**
     * 若为任务根页面或来源要求回首页，则先打开首页，再关闭本页
     */
    public void closeOrGoHome() {
        // Home is opened when nothing lies below this page in the task, or when the caller asked
        // for it with fromType "goHome"; the page closes in every case.
        if (isTaskRoot() || (!TextUtils.isEmpty(fromType) && fromType.equals("goHome"))) {
            Intent intent = new Intent(context, MainTabNewActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The read duration is sent from here for the last article viewed; it uses the application
     * context, not the activity being destroyed.
     */
    @Override
    protected void onDestroy() {
        // Child views are removed before destroy so the WebView holds no views when it is
        // released.
        webView.removeAllViews();
        webView.destroy();
        shareDialog = null;
        callbackManager = null;
        loadingDialog = null;
        chromeClient = null;
        viewClient = null;
        reportReadDuration();
        super.onDestroy();
    }

    /**
     * Marks the current article as read to the end; the flag is cleared only by
     * reportReadDuration's callbacks.
     */
    @Override
    public void onScrolledToBottom(int l, int t, int oldl, int oldt) {
        System.out.println("test webview 处于底部");
        reachedBottom = true;
    }

    @Override
    public void onScrolledToTop(int l, int t, int oldl, int oldt) {
        System.out.println("test webview 处于顶部");
    }

    @Override
    public void onScrolling(int l, int t, int oldl, int oldt) {
        System.out.println("test webview 滚动");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "WebNewActivity", "文章详情");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Records one browse of the article for the user, with type "2" as in the collect request; the
     * reply is only printed.
     */
    private void reportArticleView() {
        String url = Config.recordUserBrowsePath;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", articleId);
        hashMap.put("type", "2");
        HttpUtils.postWithParams(context.getApplicationContext(), url, hashMap, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                String err = "$e";
                System.out.println("result error= " + err);
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("result ok= $response");
            }
        });
    }

    /**
     * Posts the seconds spent on the current article and whether it was scrolled to the bottom,
     * then starts a new session for the next article.
     */
    public void reportReadDuration() {//离开页面时提交数据
        System.out.println("reponse = readCompleterate");
        long endTime = System.currentTimeMillis(); //获取结束时间
        long duration = (endTime - startTime); // ms
        // Integer division drops the remainder, e.g. 65400 ms gives 65 seconds; under one second
        // gives 0.
        long durationSecond = duration/1000;
        String url = Config.readCompleteRatePath;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("time", ""+durationSecond);
        hashMap.put("article_id", articleId);
        hashMap.put("complete", reachedBottom ? "1" : "0");
        HttpUtils.postWithParams(context.getApplicationContext(), url, hashMap, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("reponse = " + e);
                // Both callbacks restart the session clock and clear the bottom flag, so the next
                // report counts only time after this reply.
                startTime = System.currentTimeMillis();
                reachedBottom = false;
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("reponse = " + response);
                startTime = System.currentTimeMillis();
                reachedBottom = false;
            }
        });
    }
}

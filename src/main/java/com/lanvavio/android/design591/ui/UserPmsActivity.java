/*
 * Shows the signed-in user's private messages as a paged list, loaded from the server with the
 * stored access token. onCreate builds the views and starts a PageTask for the first page. Later
 * pages start from the scroll listener when the list comes to rest with its footer row visible.
 * The header refresh button resets paging and loads from the start. Each PageTask fetches and
 * parses JSON off the UI thread, then on the UI thread appends items, records the server's total,
 * steps the page index back on failure and switches between the list, empty and loading layouts.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.UserPmsAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.UserPms;
import com.lanvavio.android.design591.util.HttpUtils;
import com.lanvavio.android.design591.widget.PageListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPmsActivity extends BaseActivity {
    static final String TAG = "UserPmsActivity";

    private Context mContext;
    private BaseDesignApplication mApp;
    private SharedPreferencesUtils mPrefs = null;

    private ImageButton headLeftBtn;
    private ImageButton headRightBtn;

    //listView loading animation setting
    private LinearLayout listListViewLayout;
    private LinearLayout listEmptyLayout;
    private LinearLayout listLoadingLayout;

    private PageListView mListView;
    private BaseBaseAdapter<UserPms> mAdapter;
    /**
     * Index of the last visible row, footer included, updated by onScroll and compared with the
     * adapter count to detect the bottom of the list.
     */
    private int mVisibleLast = 0;
    private int mVisibleCount = 0;
    /**
     * Page number of the latest scroll-triggered request; it starts at 1 so the first scroll asks
     * for page 2, and refresh sets it back to 1.
     */
    private int mPageIndex = 1;
    /**
     * Total record count from data.records in the last successful response; scroll loading stops
     * once the adapter holds this many items.
     */
    private int mItemTotal = 0;

    public List<UserPms> mListData = new ArrayList<UserPms>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.design_activity_user_pms); //向使用者顯示畫面

        mContext = this;
        mApp = (BaseDesignApplication) getApplication();

        mPrefs = new SharedPreferencesUtils(mContext, "design591");

        // Must run before the task starts, because the task's onPreExecute and onPostExecute use
        // the list and layout fields assigned here.
        initViews();

        //網路取得資料
        new PageTask(0).execute();
    }

    private void initViews() {
        headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        headRightBtn = (ImageButton) findViewById(R.id.head_right_btn);
        headRightBtn.setOnClickListener(new UpdateListViewClickListener());

        //loading animation
        listListViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        listEmptyLayout = (LinearLayout) findViewById(R.id.body_empty_layout);
        listLoadingLayout = (LinearLayout) findViewById(R.id
                .body_loading_layout);

        // Until the first response arrives only the loading layout shows; onPostExecute swaps it
        // for the list or the empty layout.
        listListViewLayout.setVisibility(View.GONE);
        listEmptyLayout.setVisibility(View.GONE);
        listLoadingLayout.setVisibility(View.VISIBLE);

        mListView = (PageListView) findViewById(R.id.listview);
        mAdapter = new UserPmsAdapter
                (BaseDesignApplication.getDesignApplication());
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.title);
                if (tv != null) {
                    // Relies on the row's title view holding its UserPms as tag; a row lacking
                    // either the view or the tag does nothing on click.
                    UserPms entity = (UserPms) tv.getTag();
                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, BrowserActivity.class);

                        Bundle bundle = new Bundle();
                        String url = Urls.URL_USER_PMS_DETAIL + "&access_token="
                                + mApp.getUserInfo().getAccessToken()
                                + "&pmsId=" + entity.getPmsId();
                        // the access token is left out of the log
                        Logger.initialize(mContext).debug(Constants
                                .SYS_IS_DEBUG).i(TAG, Urls.URL_USER_PMS_DETAIL
                                + "&pmsId=" + entity.getPmsId());
                        // Extras handed to BrowserActivity: the detail URL, the title text, an
                        // isHideToolBar flag of "1" and the message's pmsId.
                        bundle.putString("url", url);
                        bundle.putString("title", "詳細簡訊");
                        bundle.putString("isHideToolBar", "1");
                        bundle.putSerializable("pmsId", entity.getPmsId());
                        intent.putExtras(bundle);

                        startActivity(intent);

                        // Records the message-open click as an analytics event.
                        MobclickAgent.onEvent(mContext, "UserPms_Action_Click",
                                "pmsView");
                    }
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                int itemsLastIndex = mAdapter.getCount() - 1;    //数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
                // Fires only when scrolling stops with the footer as the last visible row; e.g.
                // with 10 items the footer sits at index 10, so a view showing rows 3 to 10
                // triggers a load.
                if (scrollState == AbsListView.OnScrollListener
                        .SCROLL_STATE_IDLE && mVisibleLast == lastIndex) {
                    if (mAdapter.getCount() < mItemTotal) {
                        // Raised before the task starts so its onPostExecute can compare its own
                        // page with this value and step back if the load fails.
                        mPageIndex++;
                        int i = mPageIndex;
                        new PageTask(i).execute();
                    } else {
                        //已沒有更多資料
                        mListView.removeFooterGetMoreView();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                mVisibleCount = visibleItemCount;
                // The visible count includes the footer, so at the bottom of the list this equals
                // the footer's position.
                mVisibleLast = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    /**********************
     * Header 按鈕群設定
     **********************/

    /** View 設定 */
    public void showRefreshAnimation() {
        // Clears any running rotation first, so repeated calls leave a single animation on the
        // button.
        hideRefreshAnimation();

        Animation myAnim2 = AnimationUtils.loadAnimation(mContext, R.anim
                .refresh);
        myAnim2.setRepeatMode(Animation.RESTART);
        // Keeps spinning until hideRefreshAnimation runs from onPostExecute.
        myAnim2.setRepeatCount(Animation.INFINITE);
        headRightBtn.startAnimation(myAnim2);
    }

    /** Hide View */
    public void hideRefreshAnimation() {
        headRightBtn.clearAnimation();
    }

    /**********************
     * ListEvent
     **********************/
    public class UpdateListViewClickListener implements View.OnClickListener {
        public UpdateListViewClickListener() {
        }

        public void onClick(View v) {
            showRefreshAnimation();

            listListViewLayout.setVisibility(View.GONE);
            listEmptyLayout.setVisibility(View.GONE);
            listLoadingLayout.setVisibility(View.VISIBLE);

            // Resetting the index and clearing the adapter means the reload does not keep old rows
            // beside new ones, and the next scroll after it asks for page 2; the reload itself
            // sends page 0.
            mPageIndex = 1;
            mListData.clear();
            mAdapter.clearData();

            //網路取得資料
            new PageTask(0).execute();
        }
    }

    /*******************
     * Task
     *******************/
    public class PageTask extends AsyncTask<String, Integer, Map<String,
            Object>> {
        /**
         * Value sent as the p parameter: 0 for initial and refresh loads, 2 and upward for scroll
         * loads.
         */
        int curPageIndex = 0;

        //在doInBackground(Params...)之前被呼叫，在 UI 執行緒中執行。
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request and switches the footer to its loading
            // state.
            mListView.showFooterLoading();
        }

        //建構式
        public PageTask(int pageIndex) {
            curPageIndex = pageIndex;
        }

        //後台運行執行的具體的計算工作，在工作執行緒中執行。
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Offline, no request is made and null is returned, which onPostExecute treats as a
            // page that did not load.
            boolean isNetworkAvailable = NetworkUtils.isNetworkConnected
                    (mContext);

            Map<String, Object> returnValue = null;
            if (!isNetworkAvailable) {
                returnValue = null;
            } else {
                String url = Urls.URL_USER_PMS_LIST + "&access_token=" +
                        mApp.getUserInfo().getAccessToken() + "&p=" +
                        curPageIndex;

                // the access token is left out of the log
                Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i
                        ("", Urls.URL_USER_PMS_LIST + "&p=" + curPageIndex);
                //取得遠端URL字串內容
                String content = HttpUtils.GetContentFromUrl(url);
                //轉換json內容成為Map
                returnValue = JsonUtils.mapperJson(content);
            }
            return returnValue;
        }

        //當doInBackground(Params...)完成後，系統會自動執行這個方法，把doInBackground方法計算的結果傳給這個方法。在 UI 執行緒中執行。
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> content) {
            hideRefreshAnimation();
            listListViewLayout.setVisibility(View.VISIBLE);
            listEmptyLayout.setVisibility(View.GONE);
            listLoadingLayout.setVisibility(View.GONE);

            // The footer is put back in its get-more state first and removed further down once
            // every record is loaded.
            mListView.showFooterToGetMore();

            // Connectivity is checked again here, so the toast reflects the state when the task
            // finishes, not when it started.
            boolean isNetworkAvailable = NetworkUtils.isNetworkConnected
                    (mContext);
            if (!isNetworkAvailable) {
                Toast.makeText(mContext, R.string.sys_network_error, Toast
                        .LENGTH_SHORT).show();
            }

            HashMap<String, Object> data = null;
            List<HashMap<String, String>> items = null;
            boolean loaded = false;
            // Only a map with a status key is read; a null result, as from the offline path, goes
            // straight to the rollback and footer checks.
            if (content != null && !content.equals("null") && !content
                    .equals("") && content.containsKey("status")) {
                String str = (String) content.get("status");//取得狀態
                //取得資料 data轉換成Map
                if (content.containsKey("data")) {
                    data = (HashMap<String, Object>) content.get("data");
                } else {
                    // A missing data object becomes an empty map so the lookups below never meet
                    // null.
                    data = new HashMap<String, Object>();
                }

                // Status "1" is success: the mapped items are appended, and the total comes from
                // data.records, with a missing or empty value giving 0.
                if (str.equals("1")) {
                    loaded = true;
                    items = (List<HashMap<String, String>>) data.get(
                            "items");
                    String item_total_str = (String) data.get("records");
                    mItemTotal = (item_total_str != null && !item_total_str
                            .equals("")) ? Integer.parseInt
                            (item_total_str) : 0;
                    mListView.setItemTotal(mItemTotal);
                    mAdapter.addList(((UserPmsAdapter) mAdapter)
                            .mapperItems(items)); //加入資料
                } else if (str.equals("0")) {
                    // Status "0" is a failure; only an error_code of "nologin" has an effect,
                    // logging the user out and showing a toast.
                    String msg = null;
                    if (data.containsKey("msg")) {
                        msg = (String) data.get("msg");//取得訊息
                    }
                    String error_code = null;
                    if (data.containsKey("error_code")) {
                        error_code = (String) data.get("error_code");
                    }
                    //判斷錯誤為未登入
                    if (error_code != null && error_code.equals("nologin")) {
                        mApp.doUserLogout();
                        Toast.makeText(mContext, R.string.sys_user_nologin,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // A failed scroll-triggered page is requested again on the next scroll.
            if (!loaded && curPageIndex > 0 && curPageIndex == mPageIndex) {
                // E.g. a failed page 3 leaves mPageIndex at 2, so the next scroll asks for 3
                // again; page 0 loads never change the index.
                mPageIndex--;
            }
            // Before any successful load the total is still 0, so a failed first load also removes
            // the footer.
            if (mAdapter.getCount() >= mItemTotal) {
                //已沒有更多資料
                mListView.removeFooterGetMoreView();
            }

            //如果沒有取得資料
            if (mAdapter.getCount() == 0) {
                // An empty adapter, whether from an empty result or a failure, shows the empty
                // layout in place of the list made visible above.
                listListViewLayout.setVisibility(View.GONE);
                listEmptyLayout.setVisibility(View.VISIBLE);
                listLoadingLayout.setVisibility(View.GONE);
            }
        }
    }
}

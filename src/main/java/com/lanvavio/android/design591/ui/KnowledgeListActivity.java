/*
 * Shows a paged list of decoration knowledge articles, with a swipeable strip of recommended
 * images above it and four filter buttons that each open a popup grid of choices. onCreate builds
 * the views and, when a network is connected, starts DoHttpTask. That task fetches a page of JSON
 * in the background, then on the UI thread merges its items into the adapter and rebuilds the
 * image strip. Pull-to-refresh, load-more and a filter choice each start a new task, and they
 * share currentPage, type and queryGen with it. Tapping a row or an image opens BrowserActivity on
 * that article and finishes this screen.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.KnowledgeAdapter;
import com.lanvavio.android.design591.adapter.SearchGridAdapter;
import com.lanvavio.android.design591.adapter.ViewPagerAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.Knowledge;
import com.lanvavio.android.design591.util.HttpUtils;
import com.lanvavio.android.design591.view.PopupWindowView;
import com.bradatro.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 装潢知識列表頁
 */
public class KnowledgeListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Tag used with Logger when the record count is logged against the adapter size.
     */
    static final String TAG = "KnowledgeListActivity";

    private Context mContext;

    private BaseDesignApplication mApp;
    private XListView mListView;
    /**
     * Holds the merged rows. DoHttpTask replaces rows in place, inserts them at the top or appends
     * them, and a filter choice clears the whole list.
     */
    private BaseBaseAdapter<Knowledge> mAdapter;

    /**
     * Next page number sent on load-more. It starts at 1, a filter choice resets it to 1, and each
     * successful non-refresh load adds one, so it is 2 right after the first page arrives.
     */
    int currentPage = 1;
    /**
     * Generation counter for queries. Each DoHttpTask copies it when built and each filter choice
     * increments it, so a task whose copy no longer matches drops its result.
     */
    private int queryGen = 0;

    private ViewPager knowledgeImage;
    /**
     * Caption under the pager, kept in step with the visible recommended image.
     */
    private TextView imageTitle;

    //装潢前、中、后、常识 等条件
    private Button designBefore;
    private Button designProgress;
    private Button designAfter;
    private Button designCommon;

    /**
     * Image views shown in the pager. vpAdapter is built on this same list, so clearing and
     * refilling it changes what the pager shows once the adapter is set again.
     */
    private ArrayList<View> views;
    private ViewPagerAdapter vpAdapter;
    /**
     * Scratch map, replaced for each recommendation entry copied into recomendImage.
     */
    private HashMap<String, Object> map;
    //推荐图片等数据
    private List<HashMap<String, Object>> recomendImage = new ArrayList<HashMap<String, Object>>();
    private LinearLayout mBodyLoadingLayout;   //加载等待框
    private ImageButton headLeftBtn;// 头部左边按钮

    /**
     * Filter value taken from the tag of the chosen grid cell and sent as the type parameter; when
     * it is null or empty, no type is sent.
     */
    private String type;//搜索类型
    //grid選單單選處理
    private int[] lastSelectedPos = new int[4];
    //下拉选单内的grid组件
    private List<GridView> mGridView = new ArrayList<GridView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_knowledge_list);

        mContext = this;
        // The application object is used for the offline toast in onPostExecute.
        mApp = (BaseDesignApplication) getApplication();
        // 初始化视图组件
        initViews();
        // 检测网络
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
        //网络不可用时提示
        if (!isNetworkAvailable) {
            // No task starts here, so the loading layout made visible in initViews stays up and
            // the list stays hidden.
            Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
        } else {
            // 执行异步任务
            new DoHttpTask(false).execute();
        }
    }

    /**
     * 初始化视图组件
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // 上标题栏按钮
        headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        // The left header button only closes this screen.
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 加载等待框
        mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        //列表滚屏组件
        knowledgeImage = (ViewPager) findViewById(R.id.knowledge_image);
        imageTitle = (TextView) findViewById(R.id.image_title);
        //列表组件
        mListView = (XListView) findViewById(R.id.xListView);
        // Until a task finishes, the loading layout stands in for the hidden list.
        mBodyLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mAdapter = new KnowledgeAdapter(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setCanRefresh(true);
        mListView.setAdapter(mAdapter);
        // Registers this activity for the list's onRefresh and onLoadMore callbacks. Refresh tasks
        // ask for page 0 and put new rows on top; load-more tasks ask for currentPage and append
        // rows.
        mListView.setXListViewListener(this);
        //列表条件、弹出框按钮
        designBefore = (Button) findViewById(R.id.design_before);
        designProgress = (Button) findViewById(R.id.design_progress);
        designAfter = (Button) findViewById(R.id.design_after);
        designCommon = (Button) findViewById(R.id.design_common);
        //滚屏效果视图组件
        views = new ArrayList<View>();
        // vpAdapter is attached to the pager only later, in initData, once recommendation images
        // exist.
        vpAdapter = new ViewPagerAdapter(views);

        // 初始化下拉框菜单
        initBeforePopupWindowView();
        // With the call above, the menus are built in pos order 1 to 4, because each one inserts
        // its grid into mGridView at index pos - 1, and that index may not exceed the list size at
        // that moment.
        initProgressPopupWindowView();
        initAfterPopupWindowView();
        initCommonPopupWindowView();

        // 列表点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's title view carries its Knowledge entity as a tag; a row that lacks the
                // view or the tag is ignored.
                TextView tv = (TextView) view.findViewById(R.id.title_tv);
                if (tv != null) {
                    Knowledge entity = (Knowledge) tv.getTag();
                    if (entity != null) {
                        // The article address is built from the knowledge id, and the same id, the
                        // company id and the active value go into the bundle for BrowserActivity.
                        String url = "http://m.design-portal.example/mobile-designArticleDetail.html?knowledge_id=" + entity.getKnowledgeId();
                        Intent intent = new Intent();
                        intent.setClass(KnowledgeListActivity.this, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", "裝潢知識");
                        bundle.putString("isHideToolBar", "1");
                        bundle.putString("isHideBottomLayout", "0");
                        bundle.putString("knowledgeId", entity.getKnowledgeId());
                        bundle.putString("companyId", entity.getCompanyId());
                        bundle.putString("active", entity.getActive());
                        String hasCollect = entity.getHasCollect();
                        // has_collect is passed only when it is non-empty, so for a missing or
                        // empty value the next screen gets no such key at all.
                        if (!TextUtils.isEmpty(hasCollect)) {
                            bundle.putString("has_collect", hasCollect);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // finish() takes this list off the back stack, so leaving the article does
                        // not come back here.
                        finish();
                    }
                }
            }

        });

    }

    /**
     * 初始化滚屏图片看
     */
    private void initData() {
        // Builds one full-size image view for each recommendation entry, then attaches the pager
        // adapter. The caller clears views first, so each call rebuilds the strip from
        // recomendImage alone.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        for (int i = 0; i < recomendImage.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            // The tag holds the recommendation id, which the click handler reads back to build the
            // article address and the knowledgeId extra.
            iv.setTag((String) recomendImage.get(i).get("id"));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            loadImg((String) recomendImage.get(i).get("imgUrl"), iv);
            // Captured so the click handler can look up companyId and has_collect for this entry
            // in recomendImage.
            final int index = i;
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String url = "http://m.design-portal.example/mobile-designArticleDetail.html?knowledge_id=" + view.getTag();
                    Intent intent = new Intent();
                    intent.setClass(KnowledgeListActivity.this, BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "裝潢知識");
                    bundle.putString("isHideToolBar", "1");
                    bundle.putString("isHideBottomLayout", "0");
                    bundle.putString("knowledgeId", (String) view.getTag());
                    bundle.putString("companyId", (String) recomendImage.get(index).get("companyId"));
                    if (recomendImage.get(index).containsKey("has_collect")) {// 收藏
                        String hasCollect = (String) recomendImage.get(index).get("has_collect");
                        if (!TextUtils.isEmpty(hasCollect)) {
                            bundle.putString("has_collect", hasCollect);
                        }
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });
            views.add(iv);
        }
        // Setting the adapter again after the views list changed makes the pager repopulate with
        // the rebuilt images.
        knowledgeImage.setAdapter(vpAdapter);
        knowledgeImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position indexes recomendImage directly, because initData creates exactly one
                // view per entry in the same order.
                imageTitle.setText((String) recomendImage.get(position).get("title"));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    // 初始化下拉框菜单 - 装潢前
    @SuppressLint("InflateParams")
    public void initBeforePopupWindowView() {
        // The last two arguments are pos 1 and 4 columns. pos is 1-based and indexes
        // lastSelectedPos and mGridView after one is subtracted.
        intPopupWindowView(R.id.design_before,R.drawable.search_grid_first, Constants.DESIGN_BEFORE_ARRAY, Constants.DESIGN_BEFORE_ID_ARRAY, 1, 4);
    }

    @SuppressLint("InflateParams")
    public void initProgressPopupWindowView() {
        intPopupWindowView(R.id.design_progress,R.drawable.search_grid_second, Constants.DESIGN_PROGRESS_ARRAY, Constants.DESIGN_PROGRESS_ID_ARRAY, 2, 4);
    }

    @SuppressLint("InflateParams")
    public void initAfterPopupWindowView() {
        intPopupWindowView(R.id.design_after,R.drawable.search_grid_third, Constants.DESIGN_AFTER_ARRAY, Constants.DESIGN_AFTER_ID_ARRAY, 3, 4);
    }

    @SuppressLint("InflateParams")
    public void initCommonPopupWindowView() {
        intPopupWindowView(R.id.design_common,R.drawable.search_grid_fourth, Constants.DESIGN_COMMON_ARRAY, Constants.DESIGN_COMMON_ID_ARRAY, 4, 4);
    }

    /**
     * 下拉单信息的显示界面
     *
     * @param searchButtonId 按钮ID
     * @param resid 背景图片ID
     * @param name 标签值
     * @param tag 参数值
     * @param pos 下标
     * @param numColumns 分列数目
     */
    @SuppressLint("InflateParams")
    public void intPopupWindowView(final int searchButtonId,int resid, String[] name, String[] tag, final int pos, int numColumns) {

        // Inflates a grid menu and wraps it in a PopupWindowView anchored at the filter button. A
        // cell click applies that cell's tag as the filter and reloads from page 1. name gives the
        // cell labels and tag the values the grid adapter receives.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.design_search_grid_area, null);
        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.search_area);
        // 设置弹出框的背景
        mLinearLayout.setBackgroundResource(resid);
        final GridView gridview = (GridView) view.findViewById(R.id.grid_view); //生成菜单内容
        gridview.setNumColumns(numColumns);
        // A transparent selector removes the grid's default highlight; the chosen cell is marked
        // by swapping cell backgrounds instead.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setAdapter(new SearchGridAdapter(mContext, name, tag));
        // Stored at pos - 1, which requires the menus to be built in pos order.
        mGridView.add(pos - 1, gridview);
        final Button searchButton = (Button) findViewById(searchButtonId);
        final PopupWindowView mPopupWindowView = new PopupWindowView(mContext, view, searchButton, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowView.setPopLocation(0, 5);
        mPopupWindowView.show();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.search_area_tv);
                if (tv != null) {
                    // All four buttons go back to their default labels first, so afterwards only
                    // this menu's button shows a chosen value.
                    designBefore.setText("裝潢前");
                    designProgress.setText("裝潢中");
                    designAfter.setText("裝潢后");
                    designCommon.setText("常識");
                    //處理selected 和 unselected
                    ViewGroup lastChildTextView = (ViewGroup) parent.getChildAt(lastSelectedPos[pos - 1]);
                    if (lastChildTextView.getChildAt(0) instanceof TextView) {
                        lastChildTextView.getChildAt(0).setBackgroundResource(R.drawable.drawable_serach_region_bg);
                    }
                    // Each menu keeps its own entry, so a choice in one menu leaves the others'
                    // records untouched.
                    lastSelectedPos[pos - 1] = position;
                    int childCount = gridview.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        ViewGroup childTextView = (ViewGroup) gridview.getChildAt(i);
                        if (lastSelectedPos[pos - 1] == i && lastSelectedPos[pos - 1] != 0) {
                            if (childTextView.getChildAt(0) instanceof TextView) {
                            }
                        }
                    }
                    // The chosen label replaces the button text so the active filter is visible.
                    searchButton.setText(tv.getText());
                    mPopupWindowView.hide();
                    // The cell's tag becomes the type filter for every later request, including
                    // refresh and load-more.
                    type = (String) tv.getTag();
                    // Bumping queryGen before the new task starts makes any task still running for
                    // the old filter drop its result in onPostExecute.
                    queryGen++;
                    mListView.setVisibility(View.GONE);
                    mBodyLoadingLayout.setVisibility(View.VISIBLE);
                    // The page is reset and the adapter cleared so the new filter starts from an
                    // empty list; DoHttpTask(false) then asks for p=1.
                    currentPage = 1;
                    mAdapter.clearData();
                    // 执行异步任务
                    new DoHttpTask(false).execute();
                }
            }
        });
    }

    /**
     * 图片显示
     *
     * @param imageUrl   图片連結
     * @param companyImg view对象,显示图片
     */
    private void loadImg(String imageUrl, final ImageView companyImg) {
        // A null address leaves the view as it is. A drawable returned at once is set immediately,
        // one delivered later through the callback is set when it arrives, and a null from either
        // path is skipped.
        if (imageUrl != null) {
            ImageLoaderUtils mImageLoaderUtils = new ImageLoaderUtils(mContext);
            Drawable cachedImage = mImageLoaderUtils.loadDrawable(imageUrl, new ImageLoaderUtils.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        companyImg.setImageDrawable(imageDrawable);
                    }
                }
            });
            if (cachedImage != null) {
                companyImg.setImageDrawable(cachedImage);
            }
        }
    }

    /* (non-Javadoc)
     * @see me.maxwin.view.XListView.IXListViewListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // 执行异步任务
        new DoHttpTask(true).execute();
    }

    /* (non-Javadoc)
     * @see me.maxwin.view.XListView.IXListViewListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
        // 执行异步任务
        new DoHttpTask(false).execute();
    }


    /**
     * Loads one page in the background and applies it on the UI thread. It is built and executed
     * by onCreate, the list callbacks and the filter menus. isRefresh true means page 0 with new
     * rows inserted on top; false means currentPage with rows appended.
     */
    public class DoHttpTask extends AsyncTask<String, Integer, String> {
        boolean isRefresh = true;
        final int gen;

        public DoHttpTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
            // Captures the query generation at creation, so a later filter choice makes this
            // task's result stale.
            gen = queryGen;
            // Keeps currentPage at least 1; a value of 0 or below becomes 1.
            currentPage = (currentPage > 1) ? currentPage : 1;
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns null when offline; onPostExecute checks connectivity again and shows the
            // network message instead of parsing.
            boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
            if (!isNetworkAvailable) {
                return null;
            } else {
                String url = "";
                // For example, load-more with currentPage 3 and type "t1" appends "&p=3&type=t1",
                // while a refresh sends "&p=0". The base list address must therefore already carry
                // a query string.
                int i = (isRefresh) ? 0 : currentPage;
                url = Urls.URL_DESIGN_KNOWLEDGE_LIST + "&p=" + i;
                if (type != null && !type.equals("")) {
                    url += "&type=" + type;
                }
                return HttpUtils.GetContentFromUrl(url);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A stale result from before a filter change is ignored entirely, leaving the views to
            // the newer task.
            if (gen != queryGen) {
                return;
            }

            boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
            // The loading layout is hidden whatever the outcome. A status other than "1" or "0"
            // only stops the list animations and shows the list.
            mBodyLoadingLayout.setVisibility(View.GONE);
            if (!isNetworkAvailable) {
                Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setVisibility(View.VISIBLE);
            } else {

                // Parses the body into a map. status is read as a string, and data falls back to
                // an empty map when absent, so the lookups below then return null.
                HashMap<String, Object> dataMap = JsonUtils.mapperJson(result);
                if (dataMap != null && !dataMap.equals("null") && !dataMap.equals("")) {
                    if (dataMap.containsKey("status")) {
                        String status = (String) dataMap.get("status");

                        HashMap<String, Object> myMap = new HashMap<String, Object>();
                        if (dataMap.containsKey("data")) {
                            myMap = (HashMap<String, Object>) dataMap.get("data");
                        }

                        if (status.equals("1")) {//成功
                            // Only load-more moves the page forward; a refresh always asks for
                            // page 0 and leaves currentPage alone.
                            if (!isRefresh) {
                                currentPage++;
                            }

                            List<HashMap<String, String>> items = (List<HashMap<String, String>>) myMap.get("items");
                            //推荐图片
                            List<HashMap<String, String>> recomend = (List<HashMap<String, String>>) myMap.get("recomend");
                            // records is the server's total count as a string, used for the result
                            // message and for the footer decision.
                            String records = (String) myMap.get("records");

                            List<Knowledge> listtemp = new ArrayList<Knowledge>();
                            if (items != null && items.size() > 0) {

                                // Each incoming item is matched by knowledge id against rows
                                // already in the adapter. A match on a non-empty id replaces that
                                // row in place through setList and is not added again; only
                                // unmatched items go into listtemp.
                                List<Knowledge> lts = mAdapter.getList();
                                for (int i = 0; i < items.size(); i++) {
                                    HashMap<String, String> itemMap = items.get(i);
                                    Knowledge entity = new Knowledge();
                                    entity.setKnowledgeId(itemMap.get("knowledge_id"));
                                    entity.setTitle(itemMap.get("title"));
                                    entity.setDescription(itemMap.get("description"));
                                    entity.setTags(itemMap.get("tags"));
                                    entity.setBrowseNum(itemMap.get("browse_num"));
                                    entity.setPhotoSrc(itemMap.get("photo_src"));
                                    entity.setCompanyId(itemMap.get("company_id"));
                                    entity.setActive(itemMap.get("active"));
                                    if (itemMap.containsKey("has_collect")) {// 收藏
                                        entity.setHasCollect(itemMap.get("has_collect"));
                                    }

                                    boolean isExist = false;
                                    for (int m = 0; m < lts.size(); m++) {
                                        Knowledge lt = lts.get(m);
                                        if (!entity.getKnowledgeId().equals("") && lt.getKnowledgeId().equals(entity.getKnowledgeId())) {
                                            isExist = true;
                                        } else {
                                            isExist = false;
                                        }
                                        if (isExist) {
                                            mAdapter.setList(m, entity);
                                            break;
                                        }
                                    }

                                    if (!isExist) {
                                        listtemp.add(entity);
                                    }
                                }

                                // A refresh reports how many rows are new; for example, 3
                                // unmatched items show "新增3筆資訊", and none shows the no-news
                                // message.
                                if (isRefresh) {
                                    if (listtemp.size() > 0) {
                                        Toast.makeText(mContext, "新增" + listtemp.size() + "筆資訊", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // 向用户提示已经有多少结果
                                    if (currentPage == 2) {
                                        // currentPage is 2 right after the first page of a session
                                        // or filter loads, since it starts at 1 and was just
                                        // incremented, so the total-records message shows once per
                                        // query.
                                        T.showShort(mContext, getString(R.string.houselist_result_text, records));
                                    }
                                }

                                // New rows go on top after a refresh and at the end after
                                // load-more; if every item matched an existing row, the adapter
                                // only got in-place replacements.
                                if (listtemp.size() > 0) {
                                    if (isRefresh) {
                                        mAdapter.insertList(listtemp);
                                    } else {
                                        mAdapter.addList(listtemp);
                                    }
                                }
                            }

                            //新增推荐图片
                            if (recomend != null && recomend.size() > 0) {
                                // A non-empty recommendation list replaces the old entries and
                                // image views entirely; an empty or missing one leaves the strip
                                // as it was.
                                recomendImage.clear();
                                views.clear();
                                for (int i = 0; i < recomend.size(); i++) {
                                    map = new HashMap<String, Object>();
                                    map.put("id", recomend.get(i).get("id"));
                                    map.put("title", recomend.get(i).get("title"));
                                    map.put("imgUrl", recomend.get(i).get("img_url"));
                                    map.put("companyId", recomend.get(i).get("company_id"));
                                    if (recomend.get(i).containsKey("has_collect")) {// 收藏
                                        map.put("has_collect", recomend.get(i).get("has_collect"));
                                    }
                                    recomendImage.add(map);
                                }
                                // The caption for the first image is set here; the page listener
                                // updates it on later swipes.
                                imageTitle.setText((String) recomendImage.get(0).get("title"));
                                //初始化recomendImage
                                initData();
                            }

                            mListView.stopRefresh();
                            mListView.stopLoadMore();
                            mListView.setRefreshTime("剛剛");
                            // 设置页脚
                            Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, records + "#" + mAdapter.getCount());
                            // records, when present, must be a decimal integer string here. The footer is hidden
                            // when there are no records or when every record is already shown. For
                            // example, records "25" with 25 rows hides it.
                            if (records != null && (Integer.parseInt(records) == 0 || mAdapter.getCount() >= Integer.parseInt(records))) {
                                mListView.setVisibilityFooterView(false);
                            } else {
                                mListView.setVisibilityFooterView(true);
                            }
                            mBodyLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        } else if (status.equals("0")) {//失败
                            // The server's msg inside data replaces the default failure text when
                            // present.
                            String error = "獲取資訊失敗！";
                            if (myMap.containsKey("msg")) {
                                error = (String) myMap.get("msg");
                            }
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

                            mListView.stopRefresh();
                            mListView.stopLoadMore();
                            mListView.setRefreshTime("剛剛");
                            mBodyLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null or unparsable response gets a generic failure message; the list is
                    // still shown and its animations stopped below.
                    Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
                }
                // These run after every online outcome, so the pull header and footer always stop
                // spinning and the list becomes visible.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading layout is shown only when the list view reports no items, so refresh and
            // load-more on a filled list keep the list on screen.
            if (mListView.getCount() == 0) {
                mBodyLoadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            // Nothing extra happens on cancel; the views keep whatever state they had.
            super.onCancelled();
        }

    }
}

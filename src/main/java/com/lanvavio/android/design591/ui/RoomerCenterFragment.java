/*
 * Shows a member-center screen with the logged-in user's name, phone and avatar, a logout button,
 * a two-row list of counts (demand management and favorites) and a one-row message list.
 * onCreateView inflates the layout, builds the list adapters and then calls initUserView. Only
 * when the application reports a login does initUserView reveal the user views and start a
 * user-center sync, whose JSON reply fills the text fields and the item_number entry of the list
 * rows. The row maps in listData1 and listData3 are shared by the adapters and that sync callback,
 * so the lists must be built before initUserView runs. onResume attempts an automatic login from
 * stored credentials and, on success, runs initUserView again. Logout goes through the application
 * and then through the hosting activity's OnLoginOutListener.
 */
package com.lanvavio.android.design591.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.base.BaseFragment;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.entity.User;
import com.lanvavio.android.design591.listeners.listener;
import com.lanvavio.android.design591.tool.UserHelper;
import com.lanvavio.android.design591.widget.CornerListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener only for listView1. listView2 and listView3 use their
 * own anonymous listeners.
 */
public class RoomerCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    static final String TAG = "RoomerCenterFragment";
    /**
     * Holds the hosting activity captured in onCreate. It is the context for adapters, dialogs,
     * toasts and intents.
     */
    private Context mContext;
    private Button headRightBtn;
    private View headRightView;
    private LinearLayout iHouseUserLayout, iHouseMsgLayout;
    private CornerListView listView1 = null, listView2 = null, listView3 = null;
    /**
     * Each list holds one map per row, keyed item_icon, item_text and item_number. The sync
     * callback edits these maps in place and then notifies the matching adapter.
     */
    private List<Map<String, Object>> listData1 = null, listData2 = null, listData3 = null;
    private SimpleAdapter adapter1 = null, adapter2 = null, adapter3 = null;
    private BaseDesignApplication mApp;
    private listener.OnLoginOutListener loginListener;
    private TextView userName, userTel, iHouseMsgText;
    private String demandSettingTitle;
    private ImageView userAvatar;
    /**
     * Created only by the auto-login in onResume. The sync callback and onDestroy dismiss it if it
     * is still showing.
     */
    private ProgressDialog progressDialog;
    private View centerLayoutView;
    protected static final int REQUEST_CODE = 2001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both fields are read here so they exist before onCreateView. A fragment is already
        // attached to its activity when onCreate runs.
        mContext = getActivity();
        mApp = (BaseDesignApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        centerLayoutView = inflater.inflate(R.layout.design_fragment_roomercenter, container, false);
        
        initViews(centerLayoutView);
        // These must run before initUserView, whose sync callback writes into listData1 and
        // listData3 and calls adapter1 and adapter3.
        showListData1();
        showListData3();
        initUserView(centerLayoutView);
        
        return centerLayoutView;
    }
    
    /**
     * Looks up the lists and the views whose visibility initUserView switches.
     */
    private void initViews(View centerLayoutView) {
        headRightBtn = (Button) centerLayoutView.findViewById(R.id.head_right_btn);
        headRightView = centerLayoutView.findViewById(R.id.head_right_view);
        listView1 = (CornerListView) centerLayoutView.findViewById(R.id.list_view1);
        listView3 = (CornerListView) centerLayoutView.findViewById(R.id.list_view3);
        iHouseUserLayout = (LinearLayout) centerLayoutView.findViewById(R.id.i_house_user_layout);
    }
    
    /**
     * When the user is not logged in, this method changes nothing, so the views keep their layout
     * defaults. Each call, including the one from onResume after an auto-login, starts a new sync
     * and sets a new logout click listener.
     */
    private void initUserView(View centerLayoutView) {
        userAvatar = (ImageView) centerLayoutView.findViewById(R.id.user_avatar);
        LinearLayout userInfoLayout = (LinearLayout) centerLayoutView.findViewById(R.id.user_info_layout);
        
        boolean isUserLogin = mApp.isUserLogin();
        if (isUserLogin) {
            User user = mApp.getUserInfo();
            headRightBtn.setVisibility(View.VISIBLE);
            headRightView.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.VISIBLE);
            listView1.setVisibility(View.VISIBLE);
            iHouseUserLayout.setVisibility(View.VISIBLE);
            listView3.setVisibility(View.VISIBLE);
            userName = (TextView) centerLayoutView.findViewById(R.id.user_name);
            userTel = (TextView) centerLayoutView.findViewById(R.id.user_tel);
            
            String imageUrl = user.getUserAvatar();
            if (imageUrl != null) {
                // loadDrawable may return a cached drawable at once. Otherwise the callback
                // supplies the image later, and it is applied only when non-null.
                ImageLoaderUtils mImageLoaderUtils = new ImageLoaderUtils(mContext);
                Drawable cachedImage = mImageLoaderUtils.loadDrawable(imageUrl, new ImageLoaderUtils.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (imageDrawable != null) {
                            userAvatar.setImageDrawable(imageDrawable);
                        }
                    }
                });
                if (cachedImage != null) {
                    userAvatar.setImageDrawable(cachedImage);
                }
            }
            
            // The callback runs when the sync finishes and parses its JSON reply.
            UserHelper.getInstance(mContext).doUserCenterSyncTask(true, new UserHelper.UserHelperCallback() {
                
                @Override
                public void onPostExecute(String result) {
                    // Closes the auto-login dialog if it is still up. In the path through
                    // onResume's login callback, it has already been dismissed.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    
                    // Rejects a missing reply, an empty string and the literal text "null" before
                    // parsing.
                    if (result != null && !result.equals("") && !result.equals("null")) {
                        Map content = null, data = null;
                        // mapperJson turns the reply into a Map. A null result means nothing
                        // usable was parsed.
                        content = JsonUtils.mapperJson(result);
                        if (content != null && !content.equals("null") && !content.equals("")) {
                            if (content.containsKey("status")) {
                                String status = (String) content.get("status");
                                if (content.containsKey("data")) {
                                    // When "data" is absent, an empty map is used, so every field
                                    // lookup below falls back to its default.
                                    data = (HashMap) content.get("data");
                                } else {
                                    data = new HashMap<String, Object>();
                                }
                                
                                // Status "1" fills the screen and "0" shows the server's msg as a
                                // toast. Any other status is ignored.
                                if (status.equals("1")) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    String userNameNew = "";
                                    String userTelNew = "";
                                    String demandCase = "";
                                    String favorites = "";
                                    String userPms = "";
                                    
                                    // Each missing field gets a fallback: nickname and mobile get
                                    // fixed display texts, and the three counters get "0".
                                    if (data.containsKey("nickname")) {
                                        userNameNew = (String) data.get("nickname");
                                    } else {
                                        userNameNew = "裝潢公司";
                                    }
                                    
                                    if (data.containsKey("mobile")) {
                                        userTelNew = (String) data.get("mobile");
                                    } else {
                                        userTelNew = "暫未填寫";
                                    }
                                    
                                    if (data.containsKey("demand_case")) {
                                        demandCase = (String) data.get("demand_case");
                                    } else {
                                        demandCase = "0";
                                    }
                                    
                                    if (data.containsKey("favorites")) {
                                        favorites = (String) data.get("favorites");
                                    } else {
                                        favorites = "0";
                                    }
                                    
                                    if (data.containsKey("pms")) {
                                        userPms = (String) data.get("pms");
                                    } else {
                                        userPms = "0";
                                    }
                                    
                                    userName.setText(userNameNew);
                                    userTel.setText(userTelNew);
                                    
                                    //item1
                                    map = listData1.get(0);
                                    // Row 0 is the demand-management row and row 1 the favorites
                                    // row, in the order getListData1 adds them. The map is changed
                                    // in place, so set() puts back the same object.
                                    // notifyDataSetChanged re-binds the new numbers.
                                    map.put("item_number", demandCase);
                                    listData1.set(0, map);
                                    
                                    map = listData1.get(1);
                                    map.put("item_number", favorites);
                                    listData1.set(1, map);
                                    adapter1.notifyDataSetChanged();
                                    
                                    //item3
                                    map = listData3.get(0);
                                    // listData3 has a single row, the message row, which shows the
                                    // pms count.
                                    map.put("item_number", userPms);
                                    listData3.set(0, map);
                                    adapter3.notifyDataSetChanged();
                                    
                                    //消息通知
                                    Map noticeData = new HashMap();
                                    // When "notice" is absent, an empty map is used so the
                                    // containsKey check below is simply false.
                                    if (data.containsKey("notice")) {
                                         noticeData = (HashMap) data.get("notice");
                                    } else {
                                         noticeData = new HashMap<String, Object>();
                                    }
                                    
                                    if (noticeData.containsKey("is_notice")) {
                                        String isNotice = (String) noticeData.get("is_notice");
                                    }
                                } else if (status.equals("0")) {
                                    // If data has no "msg" key, the toast text is null.
                                    Toast.makeText(mContext, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            });
            
            // In the logged-in state, the header button becomes a logout button that first asks
            // for confirmation.
            headRightBtn.setText(R.string.user_logout_text);
            headRightBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Dialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle("溫馨提示")
                    .setMessage("您確定要登出會員嗎？")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The application clears its login state and toasts first, then the
                            // hosting activity is notified, then an analytics event is sent.
                            userLogout();
                            loginListener.onLoginOut();
                            MobclickAgent.onEvent(mContext, "IHouse_Action_Click", "userlogout");
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        // Cancel does nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog, int whichButton){
                            
                        }
                    })
                    .create();
                    
                    dialog.show();
                }
            });
            
        }
    }
    
    /**
     * The list height is fixed from the row count: Constants.LIST_VIEW_HEIGHT is indexed by size
     * and the dp value is converted to pixels. Two rows use LIST_VIEW_HEIGHT[2], so the array
     * needs at least size+1 entries.
     */
    private void showListData1() {
        listData1 = getListData1();
        adapter1 = new SimpleAdapter(mContext, listData1, R.layout.design_item_i_house, new String[] { "item_icon",
                "item_text", "item_number" }, new int[] { R.id.list_item_icon, R.id.list_item_text, R.id.list_item_number });
        listView1.setAdapter(adapter1);
        // Clicks go to this fragment's onItemClick, which maps positions to activities.
        listView1.setOnItemClickListener(this);
        
        ViewGroup.LayoutParams params = listView1.getLayoutParams();
        params.height = CommonUtils.dip2px(mContext, Constants.LIST_VIEW_HEIGHT[listData1.size()]);
        listView1.setLayoutParams(params);
    }

    /**
     * Same setup as showListData1 but for listView2. Position 0 opens UserPmsActivity and other
     * positions are ignored.
     */
    private void showListData2() {
        listData2 = getListData2();
        adapter2 = new SimpleAdapter(mContext, listData2, R.layout.design_item_i_house, new String[] { "item_icon",
                "item_text", "item_number" }, new int[] { R.id.list_item_icon, R.id.list_item_text, R.id.list_item_number });
        listView2.setAdapter(adapter2);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, UserPmsActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        ViewGroup.LayoutParams params = listView2.getLayoutParams();
        params.height = CommonUtils.dip2px(mContext, Constants.LIST_VIEW_HEIGHT[listData2.size()]);
        listView2.setLayoutParams(params);
    }
    
    /**
     * Same setup for the message list. Its only row, position 0, opens UserPmsActivity.
     */
    private void showListData3() {
        listData3 = getListData3();
        adapter3 = new SimpleAdapter(mContext, listData3, R.layout.design_item_i_house, new String[] { "item_icon",
                "item_text", "item_number" }, new int[] { R.id.list_item_icon, R.id.list_item_text, R.id.list_item_number });
        listView3.setAdapter(adapter3);
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, UserPmsActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        ViewGroup.LayoutParams params = listView3.getLayoutParams();
        params.height = CommonUtils.dip2px(mContext, Constants.LIST_VIEW_HEIGHT[listData3.size()]);
        listView3.setLayoutParams(params);
    }
    
    /**
     * Also assigns the field directly and returns that same list. The row order fixes the
     * positions used by onItemClick and the sync callback.
     */
    private List<Map<String, Object>> getListData1() {
        listData1 = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        
        map = new HashMap<String, Object>();
        map.put("item_icon", R.drawable.ic_mine_manage);
        map.put("item_text", "招標管理");
        map.put("item_number", "0");
        listData1.add(map);
        
        map = new HashMap<String, Object>();
        map.put("item_icon", R.drawable.ic_collect);
        map.put("item_text", "我的收藏");
        map.put("item_number", "0");
        listData1.add(map);
        
        return listData1;
    }
    
    /**
     * Builds the single-row list used by showListData2.
     */
    private List<Map<String, Object>> getListData2() {
        listData2 = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        
        map = new HashMap<String, Object>();
        map.put("item_icon", R.drawable.ic_ihouse_pms);
        map.put("item_text", "競標提醒");
        map.put("item_number", "0");
        listData2.add(map);
        
        return listData2;
    }
    
    /**
     * Builds the single message row that the sync callback fills with the pms count.
     */
    private List<Map<String, Object>> getListData3() {
        listData3 = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        
        map = new HashMap<String, Object>();
        map.put("item_icon", R.drawable.ic_mine_house_pms);
        map.put("item_text", "簡訊通知");
        map.put("item_number", "0");
        listData3.add(map);
        
        return listData3;
    }
    
    /**
     * Position 0 opens demand management. Any other position opens the favorites screen, which
     * with two rows means row 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, MineDemandManageActivity.class);
            startActivity(intent);
            
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, MineCollectActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Clears the login through the application and toasts. The views here are not changed by this
     * method.
     */
    public void userLogout() {
        mApp.doUserLogout();
        Toast.makeText(mContext, "帳號已經登出！", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Auto-login runs only when logged out, the network is connected, and both the stored user
        // name and password are non-empty.
        User user = mApp.getUserInfo();
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
        if (!mApp.isUserLogin() && isNetworkAvailable
                && user.getUserName() != null && !user.getUserName().equals("")
                && user.getPassWord() != null && !user.getPassWord().equals("")) {
            
            // An indeterminate dialog that the back key can cancel. It is kept in the field so
            // other paths can dismiss it.
            progressDialog = ProgressDialog.show(mContext, "", "帳號登入中...", true);
            progressDialog.setCancelable(true);
            UserHelper.getInstance(mContext).doUserLogin(null, new UserHelper.UserHelperCallback() {
                
                @Override
                public void onPostExecute(String result) {
                    // The dialog is dismissed before the reply is checked, whatever the outcome.
                    progressDialog.dismiss();
                    if (result != null && !result.equals("") && !result.equals("null")) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // getString throws JSONException when "status" is missing. That is
                            // caught below, and the reply is still logged afterwards.
                            String status = jsonObject.getString("status");
                            if (status != null) {
                                if (status.equals("1")) {
                                    // Success re-runs initUserView, which reveals the user views
                                    // and starts the user-center sync.
                                    initUserView(centerLayoutView);
                                } else {
                                    // Any status other than "1" clears the login state and tells
                                    // the user the login failed.
                                    mApp.doUserLogout();
                                    Toast.makeText(mContext, "帳號登入失敗", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The raw reply is logged through Logger with the debug switch from
                        // Constants.
                        Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, result);
                    }
                }
            });
        }
    }
    
    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// If the activity does not implement the listener, the cast fails, the failure is only
        	// logged, and loginListener stays null.
        	loginListener = (listener.OnLoginOutListener)activity;
        } catch (ClassCastException e) {
        	Log.e(TAG, activity.getClass().getSimpleName() + "must implements OnLoginOutListener");
        }
    }
    
    /**
     * The body is empty and the super method is not called, so this fragment adds nothing to the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        
    }
    
    /**
     * In the background it waits 2 seconds, then 2 more if listView1 has no child views yet, and
     * returns null. onPostExecute only reads listView3's child count.
     */
    public class CheckNewVersionTask extends AsyncTask<String, Integer, String> {
        
        @Override
        protected String doInBackground(String... params) {
            SystemClock.sleep(2000);
            
            if (listView1.getChildCount() <= 0) {
                SystemClock.sleep(2000);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(String GetStatusReason) {
            
            listView3.getChildCount();
            
        }
        
    }
    
}

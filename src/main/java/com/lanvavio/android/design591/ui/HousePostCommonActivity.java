/*
 * Shows a pick list of options for one post field and returns the chosen option to the caller.
 * onCreate reads postKey and postTvId from the intent and looks up the matching id and name arrays
 * in Constants. getList pairs those arrays by index into rows for a SimpleAdapter. Tapping a row
 * sets a RESULT_OK result carrying postTvId, postKey and the row's id and name, then finishes.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostCommonActivity extends BaseActivity {
    static final String TAG = "HousePostCommonActivity";
    private Context mContext;
    private BaseDesignApplication mApp;
    private ImageButton headLeftBtn;
    private TextView headLayoutTitle;
    private SharedPreferencesUtils mPrefs = null;
    private List<Map<String, String>> mList = null;
    private ListView mListView = null;
    private SimpleAdapter mAdapter = null;
    private String mPostKey = "";
    /**
     * Parallel arrays in which entry i of the names labels entry i of the ids. They start empty,
     * so without extras the list shows no rows.
     */
    private String[] postKeyIdArr = {}, postKeyNameArr = {};
    private int mPostTvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_house_post_type);

        this.mContext = this;
        this.mApp = (BaseDesignApplication) this.getApplication();
        this.mPrefs = new SharedPreferencesUtils(this.mContext, "design591");

        // get incoming bundle info.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // postTvId is not used here except to be copied into the result.
            this.mPostTvId = extras.getInt("postTvId");
            this.mPostKey = extras.getString("postKey");
            this.postKeyIdArr = Constants.POST_KEY_ID_ARRAY.get(mPostKey);
            this.postKeyNameArr = Constants.POST_KEY_NAME_ARRAY.get(mPostKey);
        }

        initViews();
    }

    // ================================================================== init Views
    // ==================================================================
    private void initViews() {
        /* :: head left button */
        this.headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        this.headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /* :: head title */
        this.headLayoutTitle = (TextView) findViewById(R.id.head_laout_title);
        this.headLayoutTitle.setText("請選擇");
        /* :: listview */
        this.mListView = (ListView) findViewById(R.id.list_view);
        this.mList = getList();
        // SimpleAdapter binds each row's filter_name to filter_item_text; filter_val is kept only
        // in the row map.
        this.mAdapter = new SimpleAdapter(getApplicationContext(), this.mList, R.layout.design_item_house_filter_region, new String[]{"filter_name"}, new int[]{R.id.filter_item_text});
        this.mListView.setAdapter(this.mAdapter);

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The result intent names DesignPostActivity, but setResult only hands it to the
                // activity that started this one; nothing is launched here.
                intent.setClass(HousePostCommonActivity.this,DesignPostActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("postTvId", mPostTvId);
                bundle.putString("postKey", mPostKey);
                // position indexes the arrays directly because getList added one row per array
                // entry, in order, without skipping any.
                bundle.putString("postKeyId", postKeyIdArr[position]);
                bundle.putString("postKeyName", postKeyNameArr[position]);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // ================================================================== get list value
    // ==================================================================
    private ArrayList<Map<String, String>> getList() {
        ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        // The id array sets the row count, so the name array must be at least as long.
        int len = postKeyIdArr.length;
        for (int i = 0; i < len; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("filter_val", postKeyIdArr[i]);
            map.put("filter_name", postKeyNameArr[i]);
            listData.add(map);
        }
        return listData;
    }
}

/*
 * Shows the list of regions and, on a tap, moves the user on to HousePostSectionActivity for that
 * region. Region names come from HouseAreaHelper and are ordered by the order map stored under key
 * "0". postKey, postTvId and callBackAction from the incoming intent are not used here. They are
 * forwarded unchanged, together with the chosen region id and name. This screen sets no result and
 * finishes itself once the section screen starts.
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
import com.lanvavio.android.design591.tool.HouseAreaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostRegionActivity extends BaseActivity {
    static final String TAG = "HousePostRegionActivity";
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
     * Forwarded to the section screen unchanged as callBackAction.
     */
    private String mCallBackAction = "";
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
            this.mPostKey = extras.getString("postKey");
            this.mPostTvId = extras.getInt("postTvId");
            this.mCallBackAction = extras.getString("callBackAction");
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
        this.headLayoutTitle.setText("選擇縣市");
        /* :: listview */
        this.mListView = (ListView) findViewById(R.id.list_view);
        this.mList = getList();
        // Only filter_name is displayed; filter_val is read back from mList on tap.
        this.mAdapter = new SimpleAdapter(getApplicationContext(), this.mList, R.layout.design_item_house_filter_region, new String[]{"filter_name"}, new int[]{R.id.filter_item_text});
        this.mListView.setAdapter(this.mAdapter);

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Started with startActivity rather than for a result, so any result for the
                // original caller has to come from the next screen.
                intent.setClass(HousePostRegionActivity.this, HousePostSectionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("postKey", mPostKey);
                bundle.putInt("postTvId", mPostTvId);
                bundle.putString("callBackAction", mCallBackAction);
                bundle.putString("regionId", mList.get(position).get("filter_val"));
                bundle.putString("regionName", mList.get(position).get("filter_name"));
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here keeps this screen out of the back stack, so backing out of the
                // section screen skips the region list.
                finish();

            }
        });
    }

    // ================================================================== get list value
    // ==================================================================
    private ArrayList<Map<String, String>> getList() {
        HouseAreaHelper houseAreaHelper = HouseAreaHelper.getHouseAreaHelper(this);
        Map<String, String> regionData = houseAreaHelper.getRegionData();
        // Key "0" holds the region order, linking 1-based positions to region ids. This is the
        // same scheme the section list uses with a region id as the key.
        Map<String, String> orderData = houseAreaHelper.getOrderData().get("0");
        ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        // The loop runs once per region, so the order map must have a position for every region;
        // position i+1 yields the i-th row.
        int size = regionData.size();
        for (int i = 0; i < size; i++) {
            Map<String, String> map = new HashMap<String, String>();
            String regionKey = orderData.get(String.valueOf(i + 1));
            String regionval = regionData.get(regionKey);
            map.put("filter_val", regionKey);
            map.put("filter_name", regionval);
            listData.add(map);
        }
        return listData;
    }
}

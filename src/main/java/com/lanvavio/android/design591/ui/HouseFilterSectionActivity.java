/*
 * Lets the user tick up to five sections of one region and hands the choice back to the caller.
 * onCreate keeps the region id and name from the launching intent in filterDataMap. initViews
 * wires the header buttons and the clear row, and fillData builds mList from HouseAreaHelper and
 * the saved section filter before binding FilterBaseAdapter. Every handler edits the is_selected
 * flags in mList, calls notifyDataSetChanged so the adapter redraws the check marks, then calls
 * backToFront to refresh the count text. mList must be filled before backToFront or any handler
 * runs, since they read it directly.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.tool.HouseAreaHelper;
import com.lanvavio.android.design591.tool.HouseHelper;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseFilterSectionActivity extends BaseActivity {
    static final String TAG = "HouseFilterSectionActivity";
    private Context mContext;
    private RequestQueue mRequestQueue; // volley queue
    private ImageButton headLeftBtn;
    private Button headRightBtn;
    private ListView mListView = null;
    /**
     * Rows shown in the list: filter_val is the section id, filter_name its label, and is_selected
     * is "1" when the row is ticked; row 0 is the 不限 entry with value "0".
     */
    private List<Map<String, String>> mList = null;
    private FilterBaseAdapter mAdapter = null;
    /**
     * Region id and name taken from the launching intent; getListData uses the id to pick
     * sections, and the confirm button passes both back unchanged.
     */
    private HashMap<String, String> filterDataMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;

        // Instantiate the RequestQueue.
        this.mRequestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.design_activity_house_filter_section);

        // get incoming bundle info
        filterDataMap = new HashMap<String, String>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String regionId = extras.getString("regionId");
            String regionName = extras.getString("regionName");
            filterDataMap.put("regionId", regionId);
            filterDataMap.put("regionName", regionName);
        }

        // initViews must run before fillData, because fillData binds the adapter to the mListView
        // that initViews finds.
        initViews();
        fillData();
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Stops the Volley queue made in onCreate so its dispatcher threads do not outlive the
            // activity.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    // ================================================================== init
    // Views
    // ==================================================================
    private void initViews() {
        /* :: head left button */
        headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /* :: head right button */
        headRightBtn = (Button) findViewById(R.id.head_right_btn);
        headRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids = "";
                String names = "";
                boolean isSelect = false;
                // Joins the filter_val and filter_name of every ticked row with commas; for
                // example, sections 12 and 15 ticked give ids "12,15" once the trailing comma is
                // cut below. The 不限 row counts like any other row, so choosing only it yields "0".
                int len = mList.size();
                for (int i = 0; i < len; i++) {
                    isSelect = (mList.get(i).get("is_selected") != null && mList.get(i).get("is_selected").equals("1")) ? true : false;
                    if (isSelect) {
                        ids += mList.get(i).get("filter_val") + ",";
                        names += mList.get(i).get("filter_name") + ",";
                    }
                }
                // Drops the last comma from both strings; names is cut in step with ids because
                // both got exactly one comma per ticked row.
                if (!ids.equals("") && ids.length() > 1) {
                    ids = ids.substring(0, ids.length() - 1);
                    names = names.substring(0, names.length() - 1);
                }
                // Nothing ticked is reported as section id "0", the same value as the 不限 row,
                // while sectionName stays empty.
                if (ids.equals(""))
                    ids = "0";

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("regionId", filterDataMap.get("regionId"));
                bundle.putString("regionName", filterDataMap.get("regionName"));
                bundle.putString("sectionId", ids);
                bundle.putString("sectionName", names);
                intent.putExtras(bundle);
                // Only this RESULT_OK path sends a selection back; the head left button finishes
                // without setting a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        /* :: listview */
        mListView = (ListView) findViewById(R.id.list_view);

        LinearLayout clearLayout = (LinearLayout) findViewById(R.id.clear_layout);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every row, including 不限, so afterwards nothing is ticked and confirming
                // would return "0".
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    mList.get(i).put("is_selected", "0");
                }
                mAdapter.notifyDataSetChanged();
                backToFront();
            }
        });
    }

    // ================================================================== fill
    // data
    // ==================================================================
    private void fillData() {
        // mList is built before backToFront and the adapter because both read it directly.
        mList = getListData();
        backToFront();
        mAdapter = new FilterBaseAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterBaseAdapter.ViewHolder holder = (FilterBaseAdapter.ViewHolder) view.getTag();
                // Tapping 不限 ticks it and unticks all sections, so it is never left ticked
                // alongside a section.
                if (position == 0) {
                    int size = mList.size();
                    mList.get(0).put("is_selected", "1");
                    for (int i = 1; i < size; i++) {
                        mList.get(i).put("is_selected", "0");
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    String ids = "";
                    String names = "";
                    boolean isSelect = false;
                    int len = mList.size();
                    int lenselected = 0;
                    // Counts the ticked rows. 不限 and sections are never ticked together, so this
                    // is either the number of ticked sections or 1 for 不限 alone.
                    for (int i = 0; i < len; i++) {
                        isSelect = (mList.get(i).get("is_selected") != null && mList.get(i).get("is_selected").equals("1")) ? true : false;
                        if (isSelect) {
                            lenselected++;
                            ids += mList.get(i).get("filter_val") + ",";
                            names += mList.get(i).get("filter_name") + ",";
                        }
                    }
                    isSelect = (mList.get(position).get("is_selected") != null && mList.get(position).get("is_selected").equals("1")) ? true : false;
                    // Caps the selection at five. With five rows ticked, tapping an unticked row
                    // returns before anything changes, including the count text. Tapping a ticked
                    // row still unticks it, so five ticked becomes four.
                    if (!isSelect && lenselected >= 5)
                        return;
                    // Any section tap unticks 不限 and then flips the tapped row between "0" and
                    // "1".
                    mList.get(0).put("is_selected", "0");
                    String isSel = isSelect ? "0" : "1";
                    mList.get(position).put("is_selected", isSel);
                    mAdapter.notifyDataSetChanged();
                }
                backToFront();
            }
        });
    }

    /**
     * Builds the rows: 不限 first, then one row per entry of the region's order map, in that order.
     */
    private ArrayList<Map<String, String>> getListData() {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        HouseAreaHelper houseAreaHelper = HouseAreaHelper.getHouseAreaHelper(this);
        Map<String, String> sectionData = houseAreaHelper.getSectionData(filterDataMap.get("regionId"));
        // The region's order map links 1-based positions ("1", "2", ...) to section ids, and
        // sectionData links those ids to names.
        Map<String, String> orderData = houseAreaHelper.getOrderData().get(filterDataMap.get("regionId"));
        /* :: set first row data to all */
        map.put("filter_val", "0");
        // This row gets no is_selected key, so it starts unticked; the null checks elsewhere treat
        // a missing key as unticked.
        map.put("filter_name", "不限");
        list.add(map);
        /* :: set section data to list */
        int size = orderData.size();
        int i = 0;
        String sectionId = null;
        String sectionName = null;
        map = null;

        // The saved section filter may be a single id or a comma-joined list; a missing or empty
        // value is treated as "0".
        String sectionIdPref = new HouseHelper(this).getFilter("section_id");
        if (sectionIdPref == null || sectionIdPref.length() <= 0)
            sectionIdPref = "0";
        for (i = 0; i < size; i++) {
            map = new HashMap<String, String>();
            // Looking up position i+1 gives the i-th section id, so rows follow the stored order
            // rather than map iteration order.
            sectionId = orderData.get(String.valueOf(i + 1));
            sectionName = sectionData.get(sectionId);
            map.put("filter_val", sectionId);
            map.put("filter_name", sectionName);
            String isSelected = "0";
            // A section is ticked only on an exact id match. Saved "3,12" ticks sections 3 and 12
            // but not 1 or 2, and a single saved "1" does not tick section 12.
            if (sectionIdPref.contains(",")) {
                String[] ids = sectionIdPref.split(",");
                if (ids != null && ids.length > 0) {
                    for (int k = 0; k < ids.length; k++) {
                        if (ids[k].equals(sectionId)) {
                            isSelected = "1";
                            break;
                        }
                    }
                }
            } else if (sectionIdPref.equals(sectionId)) {
                isSelected = "1";
            }
            map.put("is_selected", isSelected);
            list.add(map);
        }
        return list;
    }

    /**
     * Recounts the ticked rows and shows the total against the five-row limit in filter_tv; it
     * runs after every change to mList.
     */
    private void backToFront() {
        String ids = "";
        String names = "";
        boolean isSelect = false;
        int len = mList.size();
        int lenselected = 0;
        for (int i = 0; i < len; i++) {
            isSelect = (mList.get(i).get("is_selected") != null && mList.get(i).get("is_selected").equals("1")) ? true : false;
            if (isSelect) {
                lenselected++;
                ids += mList.get(i).get("filter_val") + ",";
                names += mList.get(i).get("filter_name") + ",";
            }
        }
        if (!ids.equals("") && ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
            names = names.substring(0, names.length() - 1);
        }

        TextView filterTv = (TextView) findViewById(R.id.filter_tv);
        String txt = "可以選擇5個地區，目前已經選擇" + lenselected + "個";
        filterTv.setText(txt);
    }

    // ================================================================== BaseAdapter
    // ==================================================================
    public class FilterBaseAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;

        /**
         * The adapter reads the activity's mList directly, so edits to the rows appear after
         * notifyDataSetChanged without passing new data in.
         */
        public FilterBaseAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, caching its children in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.design_item_house_filter_section, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.ischeck_iv);
                viewHolder.lt = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name = mList.get(position).get("filter_name");
            boolean isSelect = (mList.get(position).get("is_selected") != null && mList.get(position).get("is_selected").equals("1")) ? true : false;

            viewHolder.tv.setText(name);
            if (isSelect) {
                viewHolder.iv.setImageResource(R.drawable.ic_filter_select);
            } else {
                // A recycled row may still show an earlier check mark, so unticked rows clear the
                // image explicitly.
                viewHolder.iv.setImageDrawable(null);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView tv = null;
            public ImageView iv = null;
            public RelativeLayout lt = null;
        }
    }
}

/*
 * Binds DemandCase entries into rows of the demand-case layout, caching five text views in a
 * ViewHolder kept as the view tag so recycled rows skip lookups. Each row shows the HTML-parsed
 * title, cost, time, id and a follower count.
 */
package com.lanvavio.android.design591.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entity.DemandCase;

public class DemandCaseAdapter extends BaseBaseAdapter<DemandCase> {

	protected LayoutInflater mInflater;

	public DemandCaseAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list yields null instead of a row.
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.design_item_design_demandcase, null);
			holder = new ViewHolder();
			holder.demandTitle = (TextView) convertView.findViewById(R.id.demand_title);
			holder.demandCost = (TextView) convertView.findViewById(R.id.demand_cost);
			holder.demandTime = (TextView) convertView.findViewById(R.id.demand_time);
			holder.browseNum = (TextView) convertView.findViewById(R.id.browse_num);
			holder.demandId = (TextView) convertView.findViewById(R.id.demand_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DemandCase entity = mList.get(position);
		holder.demandTitle.setText(Html.fromHtml(entity.getDemandTitle()));
        // The entity is tagged on the title so code holding that view can read the row's
        // DemandCase back.
        holder.demandTitle.setTag(entity);
		// Cost is shown with a 萬 suffix, so a cost of 50 reads 50萬.
		holder.demandCost.setText(String.valueOf(entity.getDemandCost()) + "萬");
		holder.demandTime.setText(entity.getDemandTime());
		holder.demandId.setText(entity.getDemandId());
		// The browse count is framed by a label and unit, so 12 shows as 關注數：12人.
		holder.browseNum.setText("關注數：" + entity.getBrowseNum() + "人");
        return convertView;
	}

	private static class ViewHolder {
        public TextView demandTitle;
        public TextView demandCost;
        public TextView demandTime;
        public TextView browseNum;
        public TextView demandId;
    }
	
}

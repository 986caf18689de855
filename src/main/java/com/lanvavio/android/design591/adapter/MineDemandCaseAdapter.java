/*
 * Binds DemandCase entries into the user's own demand rows, showing the HTML-parsed title,
 * address, labelled post time and id. Views are looked up once per inflated row and cached in a
 * ViewHolder held as the view tag.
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

public class MineDemandCaseAdapter extends BaseBaseAdapter<DemandCase> {

	protected LayoutInflater mInflater;

	public MineDemandCaseAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With nothing in the list, null is returned and no row is inflated.
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent leaves the layout root's own layout params unapplied.
			convertView = mInflater.inflate(R.layout.design_item_design_minedemandcase, null);
			holder = new ViewHolder();
			holder.demandTitle = (TextView) convertView.findViewById(R.id.demand_title);
			holder.demandTime = (TextView) convertView.findViewById(R.id.demand_time);
			holder.demandAddress = (TextView) convertView.findViewById(R.id.demand_address);
			holder.browseNum = (TextView) convertView.findViewById(R.id.browse_num);
			holder.demandId = (TextView) convertView.findViewById(R.id.demand_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DemandCase entity = mList.get(position);
		holder.demandTitle.setText(Html.fromHtml(entity.getDemandTitle()));
        // The row's entity rides on the title view's tag for code that later reads it from that
        // view.
        holder.demandTitle.setTag(entity);
        holder.demandAddress.setText(entity.getDemandAddress());
        // Post time is prefixed with a label, so a time value t shows as 發布時間：t.
        holder.demandTime.setText("發布時間：" + entity.getDemandTime());
        holder.demandId.setText(entity.getDemandId());
        return convertView;
	}

	private static class ViewHolder {
        public TextView demandTitle;
        public TextView demandAddress;
        public TextView demandTime;
        public TextView browseNum;
        public TextView demandId;
    }

}

/*
 * Binds BidCase entries from the base adapter's list into rows of the bid-case item layout. Each
 * row's three text views are found once, kept in a ViewHolder stored as the view tag, and reused
 * when a recycled view comes back.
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
import com.lanvavio.android.design591.entity.BidCase;

public class BidCaseAdapter extends BaseBaseAdapter<BidCase> {

	protected LayoutInflater mInflater;

	public BidCaseAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the base adapter reports no items, no row is built and null is returned.
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.design_item_design_bidcase, null);
			holder = new ViewHolder();
			holder.caseNeed = (TextView) convertView.findViewById(R.id.case_need);
			holder.caseCost = (TextView) convertView.findViewById(R.id.case_cost);
			holder.caseTime = (TextView) convertView.findViewById(R.id.case_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BidCase entity = mList.get(position);
		// The need text is parsed as HTML, so any markup in it is rendered as styling rather than
		// shown literally.
		holder.caseNeed.setText(Html.fromHtml(entity.getCaseNeed()));
        holder.caseNeed.setTag(entity);
		// Cost gets a 點 suffix, so a cost of 30 shows as 30點.
		holder.caseCost.setText(String.valueOf(entity.getCaseCost()) + "點");
		holder.caseTime.setText(entity.getCaseTime());
        return convertView;
	}

	private static class ViewHolder {
        private TextView caseNeed;
        private TextView caseCost;
        private TextView caseTime;
    }

}

/*
 * Binds Company entries into rows of the company item layout, reusing a ViewHolder kept in the
 * view tag to avoid repeated lookups. Each row shows the title with an optional licence badge, the
 * address, and three counts coloured through HTML. The photo path goes to ImageLoaderUtils
 * together with the row's image view. The badge drawable is held in a shared field and fetched
 * again for every licensed row.
 */
package com.lanvavio.android.design591.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entity.Company;

import java.util.HashMap;
import java.util.List;

public class CompanyAdapter extends BaseBaseAdapter<Company> {

	protected LayoutInflater mInflater;
	protected Drawable company_auth;
	protected ImageLoaderUtils mImageLoaderUtils;
	
	public CompanyAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoaderUtils = new ImageLoaderUtils(mContext);
	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.design_item_design_company, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.address = (TextView) convertView.findViewById(R.id.address_tv);
			holder.worksnum = (TextView) convertView.findViewById(R.id.works_num_tv);
			holder.gebotsum = (TextView) convertView.findViewById(R.id.gebot_sum_tv);
			holder.browsenum = (TextView) convertView.findViewById(R.id.browse_num_tv);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Company entity = mList.get(position);
		holder.title.setText(entity.getTitle() + " ");;
        // Tagging the title with its entity lets code holding that view get the row's Company
        // back.
        holder.title.setTag(entity);
        // Only licence status "1" earns the badge; the else branch clears it, because a recycled
        // row may still carry the badge from an earlier licensed company.
        if(entity.getLicenceStatus().equals("1")){
        	company_auth = convertView.getResources().getDrawable(R.drawable.company_auth);
        	// Bounds span 0 to the width across and -5 to height-5 down, so the icon keeps its
        	// natural size but is drawn 5 pixels higher; a 20-pixel-tall icon occupies -5 to 15.
        	company_auth.setBounds(0, -5, company_auth.getMinimumWidth(), company_auth.getMinimumHeight() - 5);
        	holder.title.setCompoundDrawables(null, null, company_auth , null);
        } else {
        	holder.title.setCompoundDrawables(null, null, null, null);
        }
        holder.address.setText(" " + entity.getAddress());
        // Each count is wrapped in a font tag so only the number turns orange-red; 12 works
        // renders as 作品: followed by a coloured 12.
        String worksnum = "作品:<font color=\"#FF4400\">" + entity.getWorksNum() + "</font>";
        holder.worksnum.setText(Html.fromHtml(worksnum));
        String browsenum = "人氣:<font color=\"#FF4400\">" + entity.getBrowseNum() + "</font>";
        holder.browsenum.setText(Html.fromHtml(browsenum));
        String gebotsum = "接案:<font color=\"#FF4400\">" + entity.getGebotSum() + "</font>";
        holder.gebotsum.setText(Html.fromHtml(gebotsum));
        
		/******** 加载远程图片 start *********/
        final String imagePath = entity.getPhotoSrc();
        mImageLoaderUtils.loadImage(imagePath, holder.photo);
        /******** 加载远程图片 end *********/
        
        return convertView;
	}

	private static class ViewHolder {
        private TextView title;
        private TextView address;
        private TextView worksnum;
        private TextView gebotsum;
        private TextView browsenum;
        private ImageView photo;
    }
	
	public List<Company> mapperItems(List<HashMap<String, String>> items) {
		return null;
	}
}

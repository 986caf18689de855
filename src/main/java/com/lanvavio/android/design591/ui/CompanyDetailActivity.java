/*
 * Loads one design company's record by id from a web API and fills the header image, name,
 * address, works thumbnails, service fields and contact numbers. The rest of the record is kept in
 * fields for four sub-screens. onCreate reads the id, builds views in initViews, then starts
 * CompanyDetailTask only if a network is connected; its onPostExecute parses the reply on the UI
 * thread. The four tab buttons share onClick, which passes those stored fields as extras, so the
 * sub-screens get data only after the task has finished. The favourite button and the
 * favourite-state query both run through AddFavTask, which sets the star icon from the reply.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.baselib.util.ImageLoaderUtils.ImageCallback;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyDetailActivity extends BaseActivity implements OnClickListener{
	private Context mContext;
	private BaseDesignApplication mApp;
	static final String TAG = "CompanyDetailActivity";
	private Button companyIntro;
	private Button serviceCost;
	private Button serviceProgress;
	private Button companyQuality;
	private LinearLayout mBodyLoadingLayout;
	
	private ImageView companyImg;
	/**
	 * Replaced by the works list from the response; each of its first nine entries becomes one
	 * thumbnail.
	 */
	private List<String> imageUrl = new ArrayList<String>();
	private TextView companyName;
	private TextView companyAddress;
	private TextView companyWorksNums;
	private TextView companyServiceAddress;
	private TextView companyServiceContent;
	private TextView companyCost;
	private TextView companyMobile;
	private TextView companyPhone;
	private TextView companyWorkList;
	private LinearLayout mImageContent;
	private LinearLayout worksPhoto;
	
	private String companyId;
	/**
	 * Filled from the response and read by the dial click handlers at click time; while still
	 * null, doMobileAction does nothing.
	 */
	private String mobile;
	private String phone;
	private ImageButton headLeftBtn;
	
	/**
	 * Kept only to be passed to CompanyIntroActivity from onClick.
	 */
	private String conceptRemark;
	private String teamSize;
	private String foundTime;
	private String regMoney;
	
	/**
	 * Kept only to be passed to CompanyCostActivity from onClick.
	 */
	private String homeFee;
	private String tradeFee;
	private String officeFee;
	/**
	 * Kept only to be passed to CompanyProgressActivity from onClick.
	 */
	private String serviceProcess;
	
	/**
	 * These four and honor are kept only to be passed to CompanyQualityActivity from onClick.
	 */
	private String bigLicence;
	private String licence;
	private String identityCheck;
	private String identity;
	private ArrayList<String> honor;
	private ImageButton headRightFav;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_company_detail);
        
        mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		Bundle bunde = getIntent().getExtras();
    	// Without extras the id falls back to 0. With extras but no company_id key the id is null
    	// and appears as the text null in the detail URL.
    	companyId = (getIntent().getExtras() != null)  ? bunde.getString("company_id") : "0";
        
        initViews();
		// Without a connection only a toast is shown and the loading overlay stays visible, since
		// only CompanyDetailTask's onPostExecute hides it.
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if (!isNetworkAvailable) {
			Toast.makeText(mContext, R.string.sys_network_error,Toast.LENGTH_SHORT).show();
		} else {
			new CompanyDetailTask().execute();
		}
	}


	@SuppressLint("InflateParams") 
	private void initViews() {
		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		// Stays visible until CompanyDetailTask's onPostExecute hides it.
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		companyImg = (ImageView)findViewById(R.id.company_img);
		companyName = (TextView)findViewById(R.id.company_name);
		companyAddress = (TextView)findViewById(R.id.company_address);
		companyWorksNums = (TextView)findViewById(R.id.company_works_nums);
		companyServiceAddress = (TextView)findViewById(R.id.company_service_address);
		companyServiceContent = (TextView)findViewById(R.id.company_service_content);
		companyCost = (TextView)findViewById(R.id.company_cost);
		companyMobile = (TextView)findViewById(R.id.company_mobile);
		companyPhone = (TextView)findViewById(R.id.company_phone);
		companyWorkList = (TextView)findViewById(R.id.company_work_list);
		mImageContent = (LinearLayout)findViewById(R.id.image_content);
		worksPhoto = (LinearLayout)findViewById(R.id.works_photo);
		
		
		companyIntro = (Button)findViewById(R.id.company_intro);
		serviceCost = (Button)findViewById(R.id.service_cost);
		serviceProgress = (Button)findViewById(R.id.service_progress);
		companyQuality = (Button)findViewById(R.id.company_quality);
		// All four tab buttons route to this activity's onClick, which tells them apart by the tag
		// each button carries.
		companyIntro.setOnClickListener(this);
		serviceCost.setOnClickListener(this);
		serviceProgress.setOnClickListener(this);
		companyQuality.setOnClickListener(this);
		
		headLeftBtn = (ImageButton)findViewById(R.id.head_left_btn);
    	headLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CompanyDetailActivity.this.finish();
			}
		});
    	
    	headRightFav = (ImageButton)findViewById(R.id.head_right_fav);
    	headRightFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//收藏action
				Map<String, String> map = CommonUtils.getPostParams("http://www.company-api.example/api.php", Urls.DO_USER_FAVOR);
				// Each click posts a favourite request for this company with the fixed type value
				// 5. AddFavTask's onPostExecute then sets the icon from the reply message.
				map.put("access_token", mApp.getUserInfo().getAccessToken());
				map.put("fav_id", companyId);
				map.put("type", "5");
				new AddFavTask().execute(map);
			}
		});
    	//判断收藏状态
    	Map<String, String> map = CommonUtils.getPostParams("http://www.company-api.example/api.php", Urls.DO_USER_FAVOR_STATE);
		// The state query reuses AddFavTask for its network call but overrides onPostExecute to
		// read has_collect from the top-level JSON. A value of 0 shows company_fav, any other
		// non-empty value shows company_fav2, and a missing value leaves the icon unchanged. A
		// null or unparsable response is caught and only printed.
		map.put("access_token", mApp.getUserInfo().getAccessToken());
		map.put("fav_id", companyId);
		map.put("type", "5");
		new AddFavTask() {
			@Override
			protected void onPostExecute(String response) {
				try {
					String collect_state = new JSONObject(response).optString("has_collect");
					if(collect_state.equals("0"))
						headRightFav.setImageResource(R.drawable.company_fav);
					else if(!collect_state.equals(""))
						headRightFav.setImageResource(R.drawable.company_fav2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(map);
		
		companyWorkList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the works list for this company, passing the id under the key companyId.
				Intent intent = new Intent();
				intent.setClass(CompanyDetailActivity.this, CompanyWorksListActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("companyId", companyId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		companyMobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the mobile field at click time, so it dials the number from the latest
				// loaded response.
				doMobileAction(mobile);
			}
		});
		
		companyPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doMobileAction(phone);
			}
		});
	}
	
	
	
	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @param companyImg
	 */
	private void loadImg(String imageUrl, final ImageView companyImg) {
		// Handles both a drawable handed back at once and one delivered later to the callback;
		// each path ignores a null drawable. A null URL leaves the view unchanged.
		Drawable cachedImage = null;
		if (imageUrl != null) {
			ImageLoaderUtils mImageLoaderUtils = new ImageLoaderUtils(mContext);
			cachedImage = mImageLoaderUtils.loadDrawable(imageUrl,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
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
	
	
	@Override
	public void onClick(View v) {
		// The button's tag picks the target screen: intro, cost, progress or quality.
		String tag = null;
		if (v instanceof Button) {
			Button button = (Button) v;
			tag = (String) button.getTag();
		}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(!tag.equals(null)){
			
			// Each branch copies fields that CompanyDetailTask fills, so before the task finishes
			// they are null and go out as null extras.
			if(tag.equals("intro")){
				intent.setClass(CompanyDetailActivity.this, CompanyIntroActivity.class);
				bundle.putString("foundTime", foundTime);
				bundle.putString("teamSize", teamSize);
				bundle.putString("regMoney", regMoney);
				bundle.putString("conceptRemark", conceptRemark);
			}else if(tag.equals("cost")){
				intent.setClass(CompanyDetailActivity.this, CompanyCostActivity.class);
				bundle.putString("homeFee", homeFee);
				bundle.putString("tradeFee", tradeFee);
				bundle.putString("officeFee", officeFee);
			}else if(tag.equals("progress")){
				intent.setClass(CompanyDetailActivity.this, CompanyProgressActivity.class);
				bundle.putString("serviceProcess", serviceProcess);
			}else if(tag.equals("quality")){
				intent.setClass(CompanyDetailActivity.this, CompanyQualityActivity.class);
				bundle.putString("bigLicence", bigLicence);
				bundle.putString("licence", licence);
				bundle.putString("identityCheck", identityCheck);
				bundle.putString("identity", identity);
				bundle.putStringArrayList("honor", honor);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	
	/***
	 * 加载公司详情数据
	 */
	public class CompanyDetailTask extends AsyncTask<String, Integer, String> {

		/**
		 * Checks connectivity again in the background so no request is sent if the connection has
		 * gone; in that case it returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				return null;
			} else {
				// The id is appended with an ampersand, so URL_DESIGN_COMPANY_DETAIL must already
				// carry a query string.
				String url = Urls.URL_DESIGN_COMPANY_DETAIL+"&company_id="+companyId;
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, url);

				return HttpUtils.GetContentFromUrl(url);
			}
		}

		@Override
		protected void onPostExecute(String response) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			// The overlay is hidden on every outcome, before the result is examined.
			mBodyLoadingLayout.setVisibility(View.GONE);
			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error,Toast.LENGTH_SHORT).show();
			} else {
				// JsonUtils.mapperJson turns the top-level fields into a map. A null map shows the
				// load-error toast, while a map without status leaves the screen untouched.
				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				if (null != content && !(content.equals("null")) && !(content.equals(""))) {
					
					if(content.containsKey("status")){
						String status = (String) content.get("status");
						HashMap<String, Object> data;
						// A missing data object becomes an empty map, so every key check below is
						// simply skipped.
						if(content.containsKey("data")){
							data = (HashMap<String, Object>) content.get("data");
						}else{
							data = new HashMap<String, Object>();
						}
						
						// Only status 1 fills the screen; any other status leaves the views as
						// laid out.
						if(status.equals("1")){
							try {
								// has_collect is read from the top-level JSON, not from data. Here
								// any value other than 0 selects company_fav2, including a missing
								// key, since optString then returns an empty string.
								JSONObject json = new JSONObject(response);
								String collect_state = json.optString("has_collect");
								if(collect_state.equals("0"))
									headRightFav.setImageResource(R.drawable.company_fav);
								else
									headRightFav.setImageResource(R.drawable.company_fav2);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							mBodyLoadingLayout.setVisibility(View.GONE);
							if(data.containsKey("photo_src")){
								String imageUrl = (String) data.get("photo_src");
								loadImg(imageUrl,companyImg);
							}
							
							if(data.containsKey("worksList")){
								// The works list replaces the imageUrl field. An empty list hides
								// the works section; otherwise only the first nine entries get a
								// thumbnail, e.g. 12 photos yield 9 views.
								imageUrl = (List<String>) data.get("worksList");
								if(imageUrl.size() < 1)
									worksPhoto.setVisibility(View.GONE);
								else{
									for (int i = 0; i < imageUrl.size(); i++) {
										if(i < 9){
											ImageLinearView iv = new ImageLinearView(mContext, imageUrl.get(i));
											mImageContent.addView(iv);
										}
									}
								}
							}else{
								worksPhoto.setVisibility(View.GONE);
							}
							
							if(data.containsKey("company_name")){
								String cName = (String)data.get("company_name");
								companyName.setText(cName);
							}
							
							if(data.containsKey("address")){
								String address = (String)data.get("address");
								companyAddress.setText(address);
							}
							
							if(data.containsKey("works_num")){
								String worksNum = (String)data.get("works_num");
								// The count is wrapped in a coloured bracket after the label, e.g.
								// works_num 8 ends in (8個).
								companyWorksNums.setText(Html.fromHtml("作品案例<font color=#9F9F9F>("+worksNum+"個)</font>"));
							}
							
							if(data.containsKey("service_area")){
								String serviceAddress = (String)data.get("service_area");
								companyServiceAddress.setText(serviceAddress);
							}
							
							if(data.containsKey("service_item")){
								String serviceItem = (String)data.get("service_item");
								companyServiceContent.setText(serviceItem);
							}
							
							if(data.containsKey("cost")){
								String cost = (String)data.get("cost");
								// A fixed suffix is appended, e.g. cost 30 is shown as 30萬元以上.
								companyCost.setText(cost+"萬元以上");
							}
							
							if(data.containsKey("mobile")){
								// Stored as well as shown, because the mobile click handler reads
								// this field later.
								mobile = (String) data.get("mobile");
								companyMobile.setText(Html.fromHtml("行動電話："+"<font color=#FF4A09>"+mobile+"</font>"));
							}
							
							if(data.containsKey("tel")){
								phone = (String) data.get("tel");
								companyPhone.setText(Html.fromHtml("固定電話："+"<font color=#FF4A09>"+phone+"</font>"));
							}
							
							// The keys from here on are only stored for the sub-screens opened
							// from onClick. A missing key keeps the previous value, which is null
							// on the first load.
							if(data.containsKey("concept_remark")){
								conceptRemark = (String) data.get("concept_remark");
							}
							
							if(data.containsKey("team_size")){
								teamSize = (String) data.get("team_size");
							}
							
							if(data.containsKey("found_time")){
								foundTime = (String) data.get("found_time");
							}
							
							if(data.containsKey("reg_money")){
								regMoney = (String) data.get("reg_money");
							}
							
							if(data.containsKey("home_avg_fee")){
								homeFee = (String) data.get("home_avg_fee");
							}
							
							if(data.containsKey("trade_avg_fee")){
								tradeFee = (String) data.get("trade_avg_fee");
							}
							
							if(data.containsKey("office_avg_fee")){
								officeFee = (String) data.get("office_avg_fee");
							}
							
							if(data.containsKey("process")){
								serviceProcess = (String) data.get("process");
							}
							
							if(data.containsKey("licence")){
								licence = (String) data.get("licence");
							}
							
							if(data.containsKey("big_licence")){
								bigLicence = (String) data.get("big_licence");
							}
							
							if(data.containsKey("is_identity_check")){
								identityCheck = (String) data.get("is_identity_check");
							}
							
							if(data.containsKey("identity")){
								identity = (String) data.get("identity");
							}
							
							if(data.containsKey("honor")){
								// The cast expects the parsed JSON array to be an ArrayList, which
								// putStringArrayList in onClick needs.
								honor = (ArrayList<String>) data.get("honor");
							}
						}
					}
				}else{
					Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	
	
	
	/***
	 * 收藏Action
	 */
	public class AddFavTask extends AsyncTask<Map<?, ?>, Integer, String> {

		/**
		 * Posts the parameter map given as the first argument to the API endpoint, or returns null
		 * without a connection.
		 */
		@Override
		protected String doInBackground(Map<?, ?>... params) {
			
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				return null;
			} else {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) params[0];
				return HttpUtils.GetContentFromPostParams("http://www.company-api.example/api.php", map);
			}
		}

		@Override
		protected void onPostExecute(String response) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error,Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				if (null != content && !(content.equals("null")) && !(content.equals(""))) {
					if(content.containsKey("status")){
						HashMap<String, Object> data;
						if(content.containsKey("data")){
							data = (HashMap<String, Object>) content.get("data");
						}else{
							data = new HashMap<String, Object>();
						}
						String msg;
						// A missing data object or msg key gives an empty message, which still
						// selects company_fav and is shown as an empty toast.
						if(data.containsKey("msg"))
							msg = (String)data.get("msg");
						else
							msg = "";
						
						// The icon is chosen by matching the server message exactly against the
						// success text. Any other reply, an error included, shows company_fav.
						if(msg.equals("收藏成功"))
							headRightFav.setImageResource(R.drawable.company_fav2);
						else
							headRightFav.setImageResource(R.drawable.company_fav);
						
						Toast.makeText(mApp, msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	
	/**
	 * Wraps one works thumbnail in a horizontal row. The image fills a 100 by 80 dp box with a 15
	 * dp left margin and is stretched with FIT_XY; loadImg sets its drawable.
	 */
	class ImageLinearView extends LinearLayout{  
        private ImageView mImageView;
        public ImageLinearView(Context context, String image){  
            super(context);  
            setOrientation(HORIZONTAL);
            LayoutParams lp = new LayoutParams(CommonUtils.dip2px(mContext, 100),CommonUtils.dip2px(mContext, 80));
            lp.leftMargin = CommonUtils.dip2px(mContext, 15);

            mImageView = new ImageView(context);
            loadImg(image,mImageView);
            LinearLayout.LayoutParams ip = new LayoutParams(  
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,  
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);   
            mImageView.setLayoutParams(ip); 
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(mImageView,lp);
        }
	}
	
	
	/**
	 * Opens the dialer after normalising the number: null or empty input does nothing, and hyphens
	 * are removed. If 轉 was present it is removed as well and the digits are cut to ten, e.g.
	 * 02-1234-5678轉123 becomes 0212345678123, then 0212345678.
	 */
	private void doMobileAction(String tel){
		if (tel != null && !tel.equals("")) {
			tel = tel.replace("-", "");
			int old_length = tel.length();
			tel = tel.replace("轉", "");
			int new_length = tel.length();
			// Truncation applies only when 轉 was removed, so a plain 11-digit number such as
			// 09123456789 keeps all its digits.
			if (old_length != new_length) {
				if(new_length>10){
					tel = tel.substring(0, 10);
				}
			}
			tel = "tel:" + tel;

			// ACTION_DIAL fills in the dialer without placing the call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
			startActivity(intent);
		}
	}
	
	
}

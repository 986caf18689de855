/*
 * Shows a full-screen swipeable photo gallery. Its images come either from a comma-separated list
 * of paths passed in the launch extras or from a JSON response fetched from a URL. onCreate copies
 * the extras into fields, then initViews wires the header and bottom buttons and picks the source:
 * a non-empty url starts DoHttpTask, whose onPostExecute parses the items into mList and calls
 * initUrlPage; otherwise initPathsPage builds the pager directly. mCurrentPosition is shared
 * state, updated by the adapter's item-change listener and read by the share, favorite and company
 * buttons to find the entry on screen. AddFavTask posts a favorite request and swaps the button
 * icon according to the reply.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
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
import java.util.Map;

import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GalleryActivity extends BaseActivity {
	final static String TAG = "GalleryActivity";
	private BaseDesignApplication mApp;
	private Context mContext;
	private GalleryViewPager mViewPager;
	/**
	 * Pager that stays hidden while loadingLayout shows; mViewPager is looked up from the same
	 * view id in the init methods.
	 */
	private GalleryViewPager viewer;
	private LinearLayout loadingLayout;
	private TextView shareTv;
	private TextView favorTv;
	private ImageButton headLeftBtn;
	private String mUrl;
	private TextView headTitleText;
	/**
	 * Index of the page on screen, into photos and mList alike; it starts at the "index" extra and
	 * the adapter's item-change listener updates it.
	 */
	private int mCurrentPosition;
	/**
	 * Page the pager jumps to after each adapter build; it comes from the extras at first, then
	 * from index_id or the last item after each fetch.
	 */
	private int mIndex;
	/**
	 * One map per photo with keys title, photoId, photoSrc, worksId and companyId; it stays null
	 * until a fetch succeeds, so the button handlers check it before use.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private String mPaths;
	/**
	 * "1" lets an edge drag in URL mode load the neighbouring work.
	 */
	private String isCanSlide;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_gallery);
		mContext = GalleryActivity.this;
		mApp = (BaseDesignApplication) getApplication();
		
		// Each missing key falls back to its default: an empty url and paths, index 0,
		// isHideCompany "0", isCanSlide "1" and type "0".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.containsKey("url") ? extras.getString("url") : "";
			mIndex = extras.containsKey("index") ? extras.getInt("index") : 0;
			mCurrentPosition = mIndex;
			mPaths = extras.containsKey("paths") ? extras.getString("paths") : "";
			isHideCompany = extras.containsKey("isHideCompany") ? extras.getString("isHideCompany") : "0";
			isCanSlide = extras.containsKey("isCanSlide") ? extras.getString("isCanSlide") : "1";
			type = extras.containsKey("type") ? extras.getString("type") : "0";
		}
		
		initViews();
	}
	
	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareTv = (TextView) findViewById(R.id.bottom_left_btn);
		shareTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWorks();
			}
		});
		favorTv = (TextView) findViewById(R.id.bottom_center_btn);
		favorTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mList is only filled by a successful fetch, so in paths mode or before the
				// response arrives the toast shows instead.
				if (mList != null && mList.get(mCurrentPosition).get("worksId") != null) {
					// add to favorites
					Map<String, String> params = CommonUtils.getPostParams("http://www.design-portal.example/api.php", Urls.DO_USER_FAVOR);
					// The request carries the logged-in user's access token and the worksId of the
					// current page.
					params.put("access_token", mApp.getUserInfo().getAccessToken());
					params.put("fav_id", mList.get(mCurrentPosition).get("worksId"));
					params.put("type", "9");// works
					new AddFavTask().execute(params);
				} else {
					Toast.makeText(mContext, "圖片未加載完，請稍後！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The favorite button is only shown when the type extra is "1".
		if (type.equals("1")) {
			favorTv.setVisibility(View.VISIBLE);
		} else {
			favorTv.setVisibility(View.GONE);
		}
		
		// Hidden until content is ready; DoHttpTask.onPostExecute or the paths branch below swaps
		// the two views.
		viewer = (GalleryViewPager) findViewById(R.id.viewer);
		viewer.setVisibility(View.GONE);
		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		
		headTitleText = (TextView) findViewById(R.id.head_laout_title);
		TextView companyState = (TextView) findViewById(R.id.bottom_right_btn);
		// With isHideCompany "0" the company button is hidden; otherwise it opens
		// CompanyDetailActivity for the current item's companyId.
		if (isHideCompany.equals("0")) {
			companyState.setVisibility(View.GONE);
		} else {
			companyState.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mList != null && mList.get(mCurrentPosition).get("companyId") != null) {
						Intent intent = new Intent();
						intent.setClass(GalleryActivity.this, CompanyDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("company_id", mList.get(mCurrentPosition).get("companyId"));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, "圖片未加載完，請稍後！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		// A URL takes precedence over paths; if both are empty, the loading layout stays up and
		// the pager stays hidden.
		if (mUrl != null && !mUrl.equals("")) {
			loadingLayout.setBackgroundColor(Color.BLACK);
			new DoHttpTask().execute();
		} else {
			if (mPaths != null && !mPaths.equals("")) {
				ArrayList<String> photos = new ArrayList<String>();
				// String.split drops trailing empty strings, so "a.jpg,,b.jpg" yields three
				// entries and the empty one is skipped below, while "," yields none and the len
				// check leaves the loading layout up.
				String[] photoSrcArr = mPaths.split(",");
				int len = photoSrcArr.length;
				if (len > 0) {
					String path;
					for (int i = 0; i < len; i++) {
						path = photoSrcArr[i];
						if (path != null && !path.equals("")) {
							photos.add(String.valueOf(path));
						}
					}
					viewer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					initPathsPage(photos);
				}
			}
		}
	}
	
	/**
	 * The header shows a 1-based counter, so index 2 of 5 photos reads "3/5", and it is refreshed
	 * on every item change.
	 */
	private void initPathsPage(final ArrayList<String> photos) {
		String s = (mCurrentPosition + 1) + "/" + photos.size();
		headTitleText.setText(s);
		FilePagerAdapter pagerAdapter = new FilePagerAdapter(GalleryActivity.this, photos);
		
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				mCurrentPosition = currentPosition;
				String s = (mCurrentPosition + 1) + "/" + photos.size();
				headTitleText.setText(s);
			}
		});
		
		mViewPager = (GalleryViewPager) this.findViewById(R.id.viewer);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		// The adapter must be set before setCurrentItem, or the requested page cannot be selected.
		mViewPager.setCurrentItem(mIndex);
	}
	
	/**
	 * Chooses where the next fetch lands: 1, set after an edge drag on the first page, opens the
	 * new work at its last photo; 0 uses the server's index_id.
	 */
	private int lastIndex;// 0: 第一頁 1: 最後一頁
	ArrayList<HashMap<String, String>> itemsPhotos;// 瀏覽圖片(左右滑動)
	/**
	 * Holds another_work_id from the last response, which is substituted into mUrl when the user
	 * drags past either end.
	 */
	private String worksId;// 瀏覽作品id
	/**
	 * Unlike paths mode, the header shows the current item's title instead of a counter.
	 */
	private void initUrlPage(final ArrayList<HashMap<String, String>> urlItems) {
		final ArrayList<String> photos = new ArrayList<String>();
		String photoSrc = "";
		HashMap<String, String> item;
		int size = urlItems.size();
		for (int i = 0; i < size; i++) {
			if (urlItems.get(i).containsKey("photoSrc")) {
				photoSrc = urlItems.get(i).get("photoSrc");
			} else {
				photoSrc = "";
			}
			if (photoSrc != null && photoSrc != "") {
				photos.add(String.valueOf(photoSrc));
			}
		}
		// The bounds check keeps a stale mIndex from a previous work from reading past the new
		// list.
		if (mList != null && mList.size() > 0 && mCurrentPosition >= 0 && mCurrentPosition < mList.size()) {
			item = mList.get(mCurrentPosition);
			if (item != null && item.containsKey("title")) {
				String title = item.get("title");
				headTitleText.setText(title);
			}
		}
		FilePagerAdapter pagerAdapter = new FilePagerAdapter(GalleryActivity.this, photos);
		
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				mCurrentPosition = currentPosition;
				// The position maps directly onto mList because onPostExecute keeps only items
				// with a non-empty photo_src, the same items that become pages here.
				String title = mList.get(mCurrentPosition).get("title");
				headTitleText.setText(title);
			}
		});
		
		mViewPager = (GalleryViewPager) this.findViewById(R.id.viewer);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(mIndex);
		
		// 监听滑动
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Becomes true once a drag turns into settling, meaning the page actually changed; it
			// stays false when the user drags against an end and releases.
			boolean isScrolled = false;
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					// States 0, 1 and 2 are ViewPager's idle, dragging and settling.
					case 0:// 停止滑动
						if (isCanSlide.equals("1")) {
							// Example: on the last of 6 pages, a leftward drag that never settles
							// reaches idle with isScrolled false, so the next work is fetched.
							if (((mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) && !isScrolled)) {
								lastIndex = 0;
								// The regex rewrites the number after works_id, so "works_id=12"
								// becomes "works_id=34" when worksId is "34".
								mUrl = mUrl.replaceAll("works_id=\\d+", "works_id="+worksId+"");
								new DoHttpTask().execute();
							} else if (((mViewPager.getCurrentItem() == 0) && !isScrolled)) {
								lastIndex = 1;
								mUrl = mUrl.replaceAll("works_id=\\d+", "works_id="+worksId+"");
								new DoHttpTask().execute();
							}
						}
						break;
					case 1:// 滑动时
						isScrolled = false;
						break;
					case 2:// 滑动后，自然沉降
						isScrolled = true;
						break;
				}
			}
		});
	}
	
	/**
	 * Builds a plain-text message with the current work's page link and the app version name, then
	 * sends it through a share chooser.
	 */
	public void shareWorks() {
		if (mList != null && mList.get(mCurrentPosition).get("worksId") != null) {
			String linkUrl = "http://design.design-portal.example/works/" + mList.get(mCurrentPosition).get("worksId") + ".html?v=" + InfoUtils.getInstance().getVersionName();
			String shareTitle = "分享給好友";
			String shareContent = "分享很讚的設計作品！鏈接：" + linkUrl + " （分享自DesignPortalAndroid版）";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享資訊");
			intent.putExtra(Intent.EXTRA_TEXT, shareContent);
			mContext.startActivity(Intent.createChooser(intent, shareTitle));
		} else {
			Toast.makeText(mContext, "圖片未加載完，請稍後！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches mUrl off the main thread and returns null when no network is connected.
	 */
	public class DoHttpTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 判斷網路是否可用
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable == false) {
				return null;
			} else {
				return HttpUtils.GetContentFromUrl(mUrl);
			}
		}
		
		@Override
		protected void onPostExecute(String response) {
			// The response is parsed before the network check; only a "1" or "0" status leads to
			// further action.
			HashMap<String, Object> content = JsonUtils.mapperJson(response);
			
			// The pager is revealed and the spinner removed whatever the outcome, so a failed
			// fetch leaves an empty viewer.
			viewer.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			
			// 判斷網路是否可用
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable == false) {
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			} else {
				if (content == null || content.equals("null") || content.equals("")) {
				} else {
					if (content.containsKey("status")) {
						String status = (String) content.get("status");
						HashMap<String, Object> data;
						if (content.containsKey("data")) {
							data = (HashMap<String, Object>) content.get("data");
						} else {
							data = new HashMap<String, Object>();// 空map容器
						}
						if (status.equals("1")) {
							try {
								// has_collect is read from the top level of the raw response, not
								// from data; when it is absent or null it counts as "0" and the
								// unfilled icon is shown.
								JSONObject jsonObject = new JSONObject(response);
								String hasCollect = "0";
								if (jsonObject.isNull("has_collect") == false) {
									hasCollect = jsonObject.getString("has_collect");
								}
								if (hasCollect.equals("0")) {
									Drawable drawable = getResources().getDrawable(R.drawable.company_fav);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									favorTv.setCompoundDrawables(drawable, null, null, null); // 设置左图标
								} else {
									Drawable drawable = getResources().getDrawable(R.drawable.company_fav2);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									favorTv.setCompoundDrawables(drawable, null, null, null); // 设置左图标
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							ArrayList<HashMap<String, String>> items;
							if (data.containsKey("items")) {
								items = (ArrayList<HashMap<String, String>>) data.get("items");
							} else {
								items = new ArrayList<HashMap<String, String>>();// 空map容器
							}
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map;
							String title;// 標題
							String photoId;// 照片ID
							String photoSrc;// 照片地址
							String indexId;// 首次加载下标位置
							String worksId;// 作品ID
							String companyId;// 作品所属设计公司ID
							indexId = (data.containsKey("index_id") ? (String) data.get("index_id") : "0");
							int size = items.size();
							itemsPhotos = items;
							// Qualified with GalleryActivity.this because the local worksId
							// declared above shadows the field.
							GalleryActivity.this.worksId = (data.containsKey("another_work_id") ? (String) data.get("another_work_id") : "0");
							if (lastIndex == 1) {
								// Example: with 6 items after a drag on the first page, the new
								// work opens on index 5.
								mIndex = size - 1;
							} else {
								mIndex = Integer.parseInt(indexId);
							}
							for (int i = 0; i < size; i++) {
								map = new HashMap<String, String>();
								title = (items.get(i).containsKey("title") ? items.get(i).get("title") : "");
								photoId = (items.get(i).containsKey("photo_id") ? items.get(i).get("photo_id") : "");
								photoSrc = (items.get(i).containsKey("photo_src") ? items.get(i).get("photo_src") : "");
								worksId = (items.get(i).containsKey("works_id") ? items.get(i).get("works_id") : "0000");
								companyId = (items.get(i).containsKey("company_id") ? items.get(i).get("company_id") : "0");
								// Items without a photo_src are dropped so that mList positions
								// line up with pager pages.
								if (photoSrc != null && !photoSrc.equals("")) {
									map.put("title", title);
									map.put("photoId", photoId);
									map.put("photoSrc", photoSrc);
									map.put("worksId", worksId);
									map.put("companyId", companyId);
									list.add(map);
								}
							}
							mList = list;
							// An empty list leaves the pager from the previous load in place.
							if (mList != null && mList.size() > 0) {
								initUrlPage(mList);
							}
						} else if (status.equals("0")) {
							String msg = "獲取資訊失敗！";
							if (data.containsKey("msg")) {
								msg = (String) data.get("msg");
							}
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Set only from the extras; it decides whether the favorite button is shown.
	 */
	private String type;
	/**
	 * "0" hides the company button; any other value shows it.
	 */
	public String isHideCompany = "0";
	
	/**
	 * Posts the favorite request with the map built in the button handler and returns the raw
	 * reply, or null without a network.
	 */
	public class AddFavTask extends AsyncTask<Map<?, ?>, Integer, String> {
		@Override
		protected String doInBackground(Map<?, ?>... params) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable == false) {
				return null;
			} else {
				@SuppressWarnings("unchecked")
				Map<String, String> params2 = (Map<String, String>) params[0];
				// 參數含access_token，不寫入日誌
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "http://www.design-portal.example/api.php");
				String html = HttpUtils.GetContentFromPostParams("http://www.design-portal.example/api.php", params2);
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, html + "");
				return html;
			}
		}
		
		@Override
		protected void onPostExecute(String response) {
			// 判斷網絡是否可用
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable == false) {
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				if (content == null || content.equals("null") || content.equals("")) {
					Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();// 数据加载异常！
				} else {
					if (content.containsKey("status")) {
						HashMap<String, Object> data;
						if (content.containsKey("data")) {
							data = (HashMap<String, Object>) content.get("data");
						} else {
							data = new HashMap<String, Object>();// 空map容器
						}
						String msg = "";// 反饋消息
						if (data.containsKey("msg")) {
							msg = (String) data.get("msg");
						}
						
						// The icon depends on an exact match of the server's message text, so any
						// other reply, including an error, shows the unfilled icon.
						if (msg.equals("收藏成功")) {
							// 已收藏
							Drawable drawable = getResources().getDrawable(R.drawable.company_fav2);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							favorTv.setCompoundDrawables(drawable, null, null, null); // 设置左图标
						} else {
							// 未收藏
							Drawable drawable = getResources().getDrawable(R.drawable.company_fav);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							favorTv.setCompoundDrawables(drawable, null, null, null); // 设置左图标
						}
						
						// The server message is shown as is, which is an empty toast when data has
						// no msg.
						Toast.makeText(mApp, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}

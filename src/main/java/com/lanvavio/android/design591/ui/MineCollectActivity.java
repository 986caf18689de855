/*
 * Shows a paged list of collected favourites in three tabs: work photos, companies and knowledge
 * articles. Each tab has its own adapter, and all three share one XListView. initViews wires the
 * tab buttons and row clicks and starts the first load. Each tab switch, pull-to-refresh and
 * load-more creates a DoHttpTask, which fetches one page of the matching fav_type in the
 * background and merges the parsed items into the adapter of the tab it was created for. The
 * activity and its tasks share currentPage and collect_type: currentPage is the next page to
 * request, and collect_type picks the adapter, the request parameter and the screen a row click
 * opens.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.CompanyAdapter;
import com.lanvavio.android.design591.adapter.DemandCaseAdapter;
import com.lanvavio.android.design591.adapter.KnowledgeAdapter;
import com.lanvavio.android.design591.adapter.WorksAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.Company;
import com.lanvavio.android.design591.entity.DemandCase;
import com.lanvavio.android.design591.entity.Knowledge;
import com.lanvavio.android.design591.entity.Works;
import com.lanvavio.android.design591.util.HttpUtils;
import com.bradatro.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class MineCollectActivity extends BaseActivity implements
		XListView.IXListViewListener {
	final static String TAG = "MineCollectActivity";
	private BaseDesignApplication mApp;
	private Context mContext;
	/**
	 * Next page for load-more. It is reset to 1 on every tab switch and advanced by DoHttpTask
	 * only after a successful non-refresh response, e.g. 1, then a request with p=1, then 2.
	 */
	int currentPage = 1;
	private ImageButton headLeftBtn; // 指定義
									 // Title列的LeftBtn(左按鈕)
	private XListView mListView;
	private BaseBaseAdapter<DemandCase> mAdapter;
	private BaseBaseAdapter<Knowledge> mAdapter_knowledge;
	private BaseBaseAdapter<Company> mAdapter_company;
	private BaseBaseAdapter<Works> mAdapter_works;
	private LinearLayout mBodyLoadingLayout;//加载中
	private Button bCollectPhoto,bCollectCompany,bCollectKnowledge;
	/**
	 * Selected tab: "2" is work photos, "3" companies, "4" knowledge. Every check compares with
	 * ==, so branches match only while each assignment uses one of these same literals.
	 */
	private String collect_type="2";//作品-圖片
	private int screenWidth;

	@SuppressWarnings("unused")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_mine_collect);
		
		
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		initViews();
		
		// This check only shows a toast. The task started in initViews still runs and reports the
		// lost connection again in its onPostExecute.
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
	    if (!isNetworkAvailable) {
	      Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
	    }
	    else{
	    	// initViews has already started the first-page load.
	    }
	}

	private void initViews() {
//		获取手机屏幕的分辨率
		DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    int width = metric.widthPixels;     // 屏幕宽度（像素）
	    screenWidth=width;

		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and starts MainActivity with selectedid "2" in its extras,
				// instead of just returning to whatever was below.
				finish();
				Intent intent = new Intent();
				intent.setClass(MineCollectActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("selectedid","2");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

		mListView = (XListView) findViewById(R.id.xListView);
		
		// The spinner stays up and the list hidden until a task's onPostExecute swaps them back.
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);


		mAdapter = new DemandCaseAdapter(this);
		mAdapter_company = new CompanyAdapter(this);
		mAdapter_knowledge = new KnowledgeAdapter(this);
		mAdapter_works = new WorksAdapter(this);

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setCanRefresh(true);
		// The company adapter is attached only briefly. Because collect_type starts as "2", the
		// block below immediately replaces it with the works adapter.
		mListView.setAdapter(mAdapter_company);
		mListView.setXListViewListener(this);
		
		
		
		bCollectPhoto=(Button) findViewById(R.id.collect_photo);
		bCollectCompany=(Button) findViewById(R.id.collect_company);
		bCollectKnowledge=(Button) findViewById(R.id.collect_knowledge);
		if(collect_type=="2"){//初始状态为作品-图片
			mListView.setAdapter(mAdapter_works);
			mListView.setVisibility(View.GONE);
			mBodyLoadingLayout.setVisibility(View.VISIBLE);
			currentPage=1;
			mAdapter_works.clearData();
			// false means a load-more style request for currentPage (1), so the first page is
			// fetched and currentPage then becomes 2.
			new DoHttpTask(false).execute();
		}
		
		// Each tab button follows the same order: attach its adapter, set collect_type, show the
		// spinner, reset to page 1, clear old rows, then start a task. Tasks still running for the
		// previous tab are dropped in onPostExecute because their captured type no longer matches.
		bCollectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//作品-图片
				mListView.setAdapter(mAdapter_works);
				collect_type="2";
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter_works.clearData();
				new DoHttpTask(false).execute();
			}
		});
		bCollectCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 装潢商家
				mListView.setAdapter(mAdapter_company);
				collect_type="3";
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter_company.clearData();
				new DoHttpTask(false).execute();
			}
		});
		bCollectKnowledge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//装潢知识
				mListView.setAdapter(mAdapter_knowledge);
				collect_type="4";
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter_knowledge.clearData();
				new DoHttpTask(false).execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every branch reads the row's entity from the tag of its title_tv view. A row
				// without that view or tag does nothing on click.
				if(collect_type=="4"){//装潢知识
					TextView tv = (TextView) view.findViewById(R.id.title_tv);
			        if (tv != null) {
			        	Knowledge entity = (Knowledge) tv.getTag();
			            if (entity != null) {
			            	//跳转到装潢知识文章详情页
			            	Bundle bundle = new Bundle();
			            	// The knowledge id goes both into the article URL query and into the
			            	// extras, so BrowserActivity receives it in two forms.
			            	String url="http://m.design.example/mobile-designArticleDetail.html?knowledge_id=" + entity.getKnowledgeId(); //装潢知识详情
							Intent intent = new Intent();
							intent.setClass(MineCollectActivity.this, BrowserActivity.class);
							bundle.putString("url", url);
							bundle.putString("title", "裝潢知識");
							bundle.putString("isHideToolBar", "1");//隐藏toolBar
							bundle.putString("isHideBottomLayout", "0");//隐藏BottomLayout
							bundle.putString("knowledgeId",entity.getKnowledgeId());
							intent.putExtras(bundle);
							startActivity(intent);
			            }
			        }
				}
				else if(collect_type=="3"){//装潢商家
					TextView tv = (TextView) view.findViewById(R.id.title_tv);
			        if (tv != null) {
			        	Company entity = (Company) tv.getTag();
			            if (entity != null) {
			            	//跳转到公司详情页，参数[company_id=公司ID]
							Intent intent = new Intent();
							// Opens the company detail screen, identified only by company_id in
							// the extras.
							intent.setClass(MineCollectActivity.this, CompanyDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("company_id", entity.getCompanyId());
							intent.putExtras(bundle);
							startActivity(intent);
			            }
			        }
				}
				else if(collect_type=="2"){//作品-图片
					TextView tv = (TextView) view.findViewById(R.id.title_tv);
			        if (tv != null) {
			        	Works entity = (Works) tv.getTag();
			            if (entity != null) {
			            	// The album URL carries both works_id and photo_id, so the gallery can
			            	// open at the tapped photo. type "1" is passed to GalleryActivity in
			            	// the extras.
			            	String url=Urls.URL_DESIGN_ALL_WORKS_ALBUM+
							"&works_id="+entity.getWorksId()+
							"&photo_id="+entity.getPhotoId();
							Intent intent = new Intent();
							intent.setClass(MineCollectActivity.this, GalleryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("isHideActionBar", "0");//0顯示actionBar
							bundle.putString("isHideCompany", "1");//隐藏公司信息块
							bundle.putString("url", url);
							bundle.putString("type", "1");//1與工作室相册进入的图片浏览进行区分
							intent.putExtras(bundle);
							startActivity(intent);
			            }
			        }
				}
			}
			
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onRefresh() {
		// A refresh requests page 0 and inserts only unseen items at the top. currentPage is left
		// unchanged, so the next load-more continues where it was.
		new DoHttpTask(true).execute();
	}

	@Override
	public void onLoadMore() {
		// Requests the page held in currentPage. A success appends its items and advances the page
		// by one.
		new DoHttpTask(false).execute();
	}

	/**
	 * Loads one page of favourites for the current collect_type into that type's adapter. The task
	 * reads currentPage from the activity when it runs and keeps the collect_type it was created
	 * with; a response that arrives after a tab switch is discarded.
	 */
	public class DoHttpTask extends AsyncTask<String, Integer, String> {
		boolean	isRefresh = true;
		/**
		 * Snapshot of the tab at creation time. It picks the request and the adapter, and it is
		 * what onPostExecute compares against to discard stale results.
		 */
		final String collect_type = MineCollectActivity.this.collect_type;
		public DoHttpTask(boolean refresh) {
			isRefresh = refresh;
			// Clamps currentPage to at least 1, so a zero or negative value becomes page 1 before
			// any request is built.
			currentPage = currentPage > 1 ? currentPage : 1;
		}
		@Override
		protected String doInBackground(String... params) {
			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				return null;
			}
			else {
				// Refresh always asks for p=0; load-more asks for currentPage.
				int p = isRefresh ? 0 : currentPage;
				// fav_type 9 is the default and matches tab "2". Tab "3" maps to 5 and tab "4" to
				// 10.
				String url = Urls.URL_MIME_COLLECT_LIST+"&fav_type=9"+"&p="+p;
				if(collect_type=="2"){//图片
					url=Urls.URL_MIME_COLLECT_LIST+"&fav_type=9"+"&p="+p;
				}
				else if(collect_type=="3"){//装潢商家
					url=Urls.URL_MIME_COLLECT_LIST+"&fav_type=5"+"&p="+p;
				}
				else if(collect_type=="4"){//装潢知识
					url=Urls.URL_MIME_COLLECT_LIST+"&fav_type=10"+"&p="+p;
				}

				Log.v("url", ""+url);
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, url);
				// Runs on the background thread. A null or unparsable response is handled on the
				// UI thread in onPostExecute.
				String response = HttpUtils.GetContentFromUrl(url);
				Log.v("RESPONSE", ""+response);
				
				return response;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String response) {
			// Identity comparison of the two literals. If the user has switched tabs since this
			// task was created, the result is ignored and the newer task handles the spinner and
			// list.
			if (collect_type != MineCollectActivity.this.collect_type) return;
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		    mBodyLoadingLayout.setVisibility(View.GONE);
			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setVisibility(View.VISIBLE);
			}
			else {

				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				if (content == null || content.equals("null") || content.equals("")) {
					Toast.makeText(mContext, "沒有更多資訊！", Toast.LENGTH_SHORT).show();
				}
				else {
					if (content.containsKey("status")) {
						String status = (String) content.get("status");
						HashMap<String, Object> data;
						if (content.containsKey("data")) {
							// When data is missing an empty map is used, so items and records
							// below become null instead of throwing.
							data = (HashMap<String,Object>) content.get("data");
						}
						else {
							data = new HashMap<String, Object>();
						}

						if (status.equals("1")) {
							Log.v("ceshi", content+"");
							if (!isRefresh) {
								// The page advances only for load-more. For example, after the
								// first page arrives currentPage is 2, which is why currentPage ==
								// 2 below means this was the first page.
								currentPage += 1;
							}

							List<HashMap<String, String>> items = (List<HashMap<String,String>>)data.get("items");
							String records = (String) data.get("records");

							// Knowledge rows are matched by knowledge_id. An empty id never
							// matches, so such an entity is always treated as new.
							if(collect_type=="4" || collect_type=="0"){
								List<Knowledge> listtemp = new ArrayList<Knowledge>();
								if (items != null && items.size() > 0) {
									List<Knowledge> lts = (List<Knowledge>)mAdapter_knowledge.getList();
									for (int i = 0; i < items.size(); i++) {
										HashMap<String, String> item = items.get(i);
										Knowledge entity = new Knowledge();
										entity.setKnowledgeId(item.get("knowledge_id"));
										entity.setTitle(item.get("title"));
										entity.setDescription(item.get("description"));
										entity.setTags(item.get("tags"));
										entity.setBrowseNum(item.get("browse_num"));
										entity.setPhotoSrc(item.get("photo_src"));

										// Deduplication: an existing row with the same id is
										// replaced in place and keeps its position. Otherwise the
										// entity is queued in listtemp. For example, rows A,B plus
										// response A,C: A is updated in place and only C is added.
										boolean isExist = false;
										for (int m = 0; m < lts.size(); m++) {
											Knowledge lt = lts.get(m);
											isExist = (!entity.getKnowledgeId().equals("") && lt.getKnowledgeId().equals(entity.getKnowledgeId())) ? true : false;
											if (isExist) {
												mAdapter_knowledge.setList(m, entity);
												break;
											}
										}
										if (!isExist) {
											listtemp.add(entity);
										}
									}
									//						由于刷新是从后台新加的数据从前面插入所以有可能会有重复，加了个判断 当单独刷新的时候 不然前面几个出现重复
									if (isRefresh) {
										if (listtemp.size() > 0) {
											Toast.makeText(mContext, "新增" + listtemp.size() + "筆資訊", Toast.LENGTH_SHORT).show();
										}
										else Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
									}
									else if (currentPage == 2) {
										// On the first page the total from records is shown
										// through the houselist_result_text string.
										T.showShort(mContext, getString(R.string.houselist_result_text, records));
									}

									// Only unseen items are added: at the front for a refresh and
									// at the end for load-more. Replaced rows were already updated
									// in the loop above.
									if (listtemp.size() > 0) {
										if (isRefresh) {
											mAdapter_knowledge.insertList(listtemp);
										}
										else {
											mAdapter_knowledge.addList(listtemp);
										}
									}
								}
								else {
									// The "no records" toast is shown only when an empty result
									// arrives for the first page. Empty later pages end silently.
									if (currentPage == 2) {
										Toast.makeText(mContext, "暫無搜尋記錄！", Toast.LENGTH_SHORT).show();
									}
								}
							}
							else if(collect_type=="3"){
								// Same merge steps for the company tab, keyed on company_id.
								// company_name is stored as the entity title.
								List<Company> listtemp = new ArrayList<Company>();
								if (items != null && items.size() > 0) {
									List<Company> lts = (List<Company>)mAdapter_company.getList();
									for (int i = 0; i < items.size(); i++) {
										HashMap<String, String> item = items.get(i);
										Company entity = new Company();
										entity.setCompanyId(item.get("company_id"));
										entity.setTitle(item.get("company_name"));
										entity.setAddress(item.get("address"));
										entity.setPhotoSrc(item.get("photo_src"));
										entity.setWorksNum(item.get("works_num"));
										entity.setGebotSum(item.get("gebot_sum"));
										entity.setBrowseNum(item.get("browse_num"));

										boolean isExist = false;
										for (int m = 0; m < lts.size(); m++) {
											Company lt = lts.get(m);
											isExist = (!entity.getCompanyId().equals("") && lt.getCompanyId().equals(entity.getCompanyId())) ? true : false;
											if (isExist) {
												mAdapter_company.setList(m, entity);
												break;
											}
										}
										if (!isExist) {
											listtemp.add(entity);
										}
									}
									//						由于刷新是从后台新加的数据从前面插入所以有可能会有重复，加了个判断 当单独刷新的时候 不然前面几个出现重复
									if (isRefresh) {
										if (listtemp.size() > 0) {
											Toast.makeText(mContext, "新增" + listtemp.size() + "筆資訊", Toast.LENGTH_SHORT).show();
										}
										else Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
									}
									else if (currentPage == 2) {
										T.showShort(mContext, getString(R.string.houselist_result_text, records));
									}

									if (listtemp.size() > 0) {
										if (isRefresh) {
											mAdapter_company.insertList(listtemp);
										}
										else {
											mAdapter_company.addList(listtemp);
										}
									}
								}
								else {
									if (currentPage == 2) {
										Toast.makeText(mContext, "暫無搜尋記錄！", Toast.LENGTH_SHORT).show();
									}
								}
							}
							else if(collect_type=="2"){
								// Same merge steps for the works tab, keyed on works_id only.
								// width and height are kept as the strings the server sent.
								List<Works> listtemp = new ArrayList<Works>();
								if (items != null && items.size() > 0) {
									List<Works> lts = (List<Works>)mAdapter_works.getList();
									for (int i = 0; i < items.size(); i++) {
										HashMap<String, String> item = items.get(i);
										Works entity = new Works();
										entity.setWorksId(item.get("works_id"));
										entity.setPhotoId(item.get("photo_id"));
										entity.setTitle(item.get("title"));
										entity.setPhotoSrc(item.get("photo_src"));
										entity.setWidth(item.get("width"));
										entity.setHeight(item.get("height"));

										boolean isExist = false;
										for (int m = 0; m < lts.size(); m++) {
											Works lt = lts.get(m);
											isExist = (!entity.getWorksId().equals("") && lt.getWorksId().equals(entity.getWorksId())) ? true : false;
											if (isExist) {
												mAdapter_works.setList(m, entity);
												break;
											}
										}
										if (!isExist) {
											listtemp.add(entity);
										}
									}
									//						由于刷新是从后台新加的数据从前面插入所以有可能会有重复，加了个判断 当单独刷新的时候 不然前面几个出现重复
									if (isRefresh) {
										if (listtemp.size() > 0) {
											Toast.makeText(mContext, "新增" + listtemp.size() + "筆資訊", Toast.LENGTH_SHORT).show();
										}
										else Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
									}
									else if (currentPage == 2) {
										T.showShort(mContext, getString(R.string.houselist_result_text, records));
									}

									if (listtemp.size() > 0) {
										if (isRefresh) {
											mAdapter_works.insertList(listtemp);
										}
										else {
											mAdapter_works.addList(listtemp);
										}
									}
								}
								else {
									if (currentPage == 2) {
										Toast.makeText(mContext, "暫無搜尋記錄！", Toast.LENGTH_SHORT).show();
									}
								}
							}
							







							// Both pull states are stopped whatever the request was, so the header
							// and footer never stay spinning after a success.
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							// Row count of the adapter for this task's tab, compared with records
							// to decide the footer. For example, records "25" with 20 rows shows
							// the load-more footer, and 25 rows hides it.
							int count = (collect_type=="4" || collect_type=="0") ? mAdapter_knowledge.getCount() : collect_type=="3" ? mAdapter_company.getCount() : mAdapter_works.getCount();
							Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, records + "#" + count);
							// The load-more footer is hidden when the server reports 0 records or
							// the count already reaches records, and shown otherwise. records, when present, must
							// be a decimal integer string for parseInt.
							if (records != null && (Integer.parseInt(records)==0 || count >= Integer.parseInt(records))) {
								mListView.setVisibilityFooterView(false);
							}
							else {
								mListView.setVisibilityFooterView(true);
							}
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}

						else if (status.equals("0")) {
							// For status "0" the server's data.msg is shown when present. The list
							// is made visible again without changing the adapter or currentPage.
							String s = data.containsKey("msg") ? (String) data.get("msg") : "沒有更多資訊！";
							Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);

						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (mListView.getCount() == 0) {
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter.clearData();
				new DoHttpTask(false).execute();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}

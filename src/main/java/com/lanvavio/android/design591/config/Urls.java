/*
 * Holds the server addresses the app calls, as string constants built once when the class is
 * loaded. Most endpoints are URL_BASE_ADDR plus a module and action pair, so each carries the
 * android_design device tag and the app version read from InfoUtils at load time. The H5 pages
 * hang off MOBILE_HOST, and a few addresses stand alone. Static fields initialize top to bottom,
 * so the infoUtils declaration must stay above every field that calls getVersion().
 */
package com.lanvavio.android.design591.config;

import com.lanvavio.android.baselib.util.InfoUtils;

public class Urls {
	/**
	 * These endpoints carry no device or version query, unlike the URL_BASE_ADDR family below.
	 */
	public static final String URL_M_API = "http://m.decor-site.example/api.php";
	public static final String URL_DEBUG_API = "http://m.debug.decor-site.example/api.php";
	public static final String GOOGLE_HOST = "https://maps.googleapis.com";

	/**
	 * Static initializers run in textual order, so this must come before URL_BASE_ADDR and
	 * URL_USER_REG_ACTION. Moved below them, it would still be null when getVersion() is called,
	 * and class loading would fail with a NullPointerException.
	 */
	private static InfoUtils infoUtils = InfoUtils.getInstance();

	/**
	 * HOST and MOBILE_HOST are compile-time constants, so URL_API_BASE is folded at compile time.
	 * Addresses that call getVersion() are built only when Urls is first initialized.
	 */
	public static final String HOST = "http://www.decor-site.example";
	public static final String MOBILE_HOST = "http://m.decor-site.example";
	public static final String URL_API_BASE = HOST + "/api.php";
	public static final String URL_BASE_ADDR = HOST + "/api.php?device=android_design" + "&version=" + infoUtils.getVersion();
	/**
	 * Registration goes to index.php with device=android rather than android_design, so it does
	 * not share the api.php prefix.
	 */
	public static final String URL_USER_REG_ACTION = HOST + "/index.php?device=android" + "&version=" + infoUtils.getVersion() + "&module=user&action=index";

	/**
	 * Each endpoint appends module and action to the base query. With version 1.2 this one becomes
	 * ...api.php?device=android_design&version=1.2&module=android&action=appCrashLog.
	 */
	public static final String DO_APP_CRASH_LOG = URL_BASE_ADDR + "&module=android&action=appCrashLog";
	public static final String URL_GOOGLE_NEARBYSEARCH = URL_BASE_ADDR + "&module=map&action=mapNearBySearch";
	public static final String DO_APP_INIT_ACTION = URL_BASE_ADDR + "&module=android&action=appInit";
	public static final String DO_APP_GCM_ACTION = URL_BASE_ADDR + "&module=index&action=gcm";
	public static final String DO_APP_FEED_BACK = URL_BASE_ADDR + "&module=iphone&action=androidFeedback";
	public static final String DO_USER_LOGIN_ACTION = URL_BASE_ADDR + "&module=design&action=androidLogin";
	public static final String DO_USER_I_HOUSE = URL_BASE_ADDR + "&module=design&action=userCenter";
	public static final String URL_APP_LATEST_VERSION = URL_BASE_ADDR + "&module=iphone&action=latestAndroid";
	public static final String URL_APP_PUSH_SET = URL_BASE_ADDR + "&module=design&action=setPushTime";
	public static final String URL_APP_HOME_INIT = URL_BASE_ADDR + "&module=android&action=homeInit";
	public static final String URL_APP_CHANGE_LOG = URL_BASE_ADDR + "&module=index&action=changelog";
	public static final String URL_ADDRESS_STREET_ACTION = URL_BASE_ADDR + "&module=iphone&action=getStreetList";
	public static final String URL_USER_PMS_LIST = URL_BASE_ADDR + "&module=iphone&action=shortmeslist";
	public static final String URL_USER_PMS_DETAIL = URL_BASE_ADDR + "&module=iphone&action=viewmes";
	public static final String URL_PAY_NEWEB_ORDERID = URL_BASE_ADDR + "&module=index&action=payOrderId";
	public static final String URL_PAY_NEWEB_SUBMIT = URL_BASE_ADDR + "&module=index&action=paySubmit";

	// -------------------------------装修设计-------------------
	// 发布装修需求
	public static final String DO_DESIGN_ADD_ACTION = URL_BASE_ADDR + "&module=iphone&action=postDesignDemand";
	// 优秀作品列表
	public static final String URL_DESIGN_WORKS_LIST = URL_BASE_ADDR + "&module=iphone&action=worksSearch1";
	// 优秀作品相册列表
	public static final String URL_DESIGN_ALL_WORKS_ALBUM = URL_BASE_ADDR + "&module=iphone&action=workPhotoNew";
	// 优秀作品相册列表
	public static final String URL_DESIGN_PART_WORKS_ALBUM = URL_BASE_ADDR + "&module=iphone&action=worksImg";
	// 设计公司-列表
	public static final String URL_DESIGN_COMPANY_LIST = URL_BASE_ADDR + "&module=iphone&action=companySearch";
	public static final String URL_DESIGN_COMPANY_DETAIL = URL_BASE_ADDR + "&module=iphone&action=companyDetail";

	// -------------------------------设计知识-----------------------------
	// 根据装修阶段获取阶段细节小标题
	public static final String URL_DESIGN_KNOWLEDGE_LIST = URL_BASE_ADDR + "&module=iphone&action=articleSearchNew";
	// 根据装修阶段获取阶段文章列表
	public static final String URL_DESIGN_KNOWLEDGE_DETAIL_API = URL_BASE_ADDR + "&module=iphone&action=ArticleDetailNew";
	// 竞标列表
	public static final String URL_DESIGN_BIDCASE_LIST = URL_BASE_ADDR + "&module=design&action=bidCase";
	// 需求列表
	public static final String URL_DESIGN_DEMANDCASE_LIST = URL_BASE_ADDR + "&module=design&action=demandCase";
	/**
	 * This differs from URL_DESIGN_DEMANDDETAIL below only in module=mobile versus module=design;
	 * the action name is the same.
	 */
	public static final String URL_DESIGN_DEMANDDETAIL_LIST = URL_BASE_ADDR + "&module=mobile&action=demandDetail";
	public static final String URL_DESIGN_DEMANDDETAIL = URL_BASE_ADDR + "&module=design&action=demandDetail";

	// -------------------------------参与竞标-------------------------------
	public static final String DO_BUY_JAT = URL_BASE_ADDR + "&module=design&action=buyJatCoin";

	public static final String DO_BID_CASE = URL_BASE_ADDR + "&module=design&action=checkGebot";
	/**
	 * DO_DEMAND_CONDITION and URL_DEMAND_CONDITION hold identical strings, but they are separate
	 * fields, so editing one leaves the other unchanged.
	 */
	public static final String DO_DEMAND_CONDITION = URL_BASE_ADDR + "&module=design&action=gebotCondition";
	public static final String URL_DEMAND_CONDITION = URL_BASE_ADDR + "&module=design&action=gebotCondition";
	public static final String URL_DESIGN_BIDCASEDETAIL = URL_BASE_ADDR + "&module=design&action=gebotRecord";

	// -------------------------------我的功能-------------------------------
	// 我的收藏
	public static final String URL_MIME_COLLECT_LIST = URL_BASE_ADDR + "&module=design&action=favoriteList";
	// 我的需求
	public static final String URL_DESIGN_MINE_DEMANDCASE_LIST = URL_BASE_ADDR + "&module=design&action=demandManage";
	// 收藏、取消收藏
	public static final String DO_USER_FAVOR = URL_BASE_ADDR + "&module=design&action=favorite";

	public static final String DO_USER_FAVOR_STATE = URL_BASE_ADDR + "&module=design&action=favoriteFlag";

	/**
	 * This is a direct file path under HOST, not an api.php query, so it carries no version
	 * parameter.
	 */
	public static final String APK_LATEST_VERSION = HOST + "/data/app/android/design591.latest.apk";

	/**
	 * The index.php root carries no query, so callers must append every parameter they need.
	 */
	public static final String URL_INDEX_BASE = HOST + "/index.php";

	// ----------------------------------H5链接--------------------
	// 装修进度
	public static final String URL_DECORATE_PROGRESS = MOBILE_HOST + "/mobile-decorateProcess.html";
	// 达人必备
	public static final String URL_DESIGN_NEWER = MOBILE_HOST + "/mobile-userTips.html";
	// 设计知识详细
	public static final String URL_DESIGN_KNOWLEDGE_DETAIL = MOBILE_HOST + "/mobile-designArticleDetail.html";
	// 服务介绍
	public static final String URL_SERVICE_INTRO = MOBILE_HOST + "/mobile-appGuide.html";
}

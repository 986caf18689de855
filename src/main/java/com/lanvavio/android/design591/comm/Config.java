package com.lanvavio.android.design591.comm;

public class Config {
    /**
     * Article endpoints use /articles (plural) here but /article for the statistics, read-rate and
     * collect paths below; the two prefixes are distinct strings on the server side.
     */
    public static String articleCategoriesPath = "/articles/categories";
    public static String articlesPath = "/articles";
    public static String statisticArticlePath = "/article/statisticArticle";
    public static String readCompleteRatePath = "/article/readCompleteRate";
    public static String isCollectPath = "/article/isCollect";

    public static String sendVerifyCodePath = "/user/sendVerifyCode";
    public static String registerPath = "/user/register";
    public static String findPwdStepOnePath = "/user/findPwdByAccountStepOne";
    public static String findPwdStepTwoPath = "/user/findPwdByAccountStepTwo";
    public static String loginPath = "/user/login";
    public static String logoutPath = "/user/logout";
    public static String userCenterIndexPath = "/usercenter/index";
    public static String pushHistoryV2Path = "/usercenter/pushHistoryV2";
    public static String recordUserSuggestionPath = "/usercenter/recordUserSuggestion";
    /**
     * Sits under /article even though it is listed among the usercenter paths.
     */
    public static String recordUserBrowsePath = "/article/recordUserBrowse";
    //自動更新user
    public static String refreshTokenPath = "/user/refreshToken";
    /**
     * Push settings: one path reads whether push is on, the other switches it.
     */
    public static String isOpenPushPath = "/push/isOpenPush";
    public static String switchPushPath = "/push/switchPush";

    //相簿
    public static String getAlbumPath = "/usercenter/getAlbum";
    public static String saveToAlbumPath = "/usercenter/saveToAlbum";
    public static String getSimpleAlbumPath = "/usercenter/getSimpleAlbum";
    public static String addAlbumPath = "/usercenter/addAlbum";
    public static String getAlbumImgPath = "/usercenter/getAlbumImg";
    public static String delAlbumPath = "/usercenter/delAlbum";
    public static String operateAlbumImgPath = "/usercenter/operateAlbumImg";
    /**
     * Grouped with the album paths but addresses browse history, still under /usercenter.
     */
    public static String delBrowseHistoryPath = "/usercenter/delBrowseHistory";
    /**
     * This base ends in /app/v1 with no trailing slash; apiDebugBaseUrl and apiDevBaseUrl below
     * differ from it only in host.
     */
    public static String apiBaseUrl = "https://api.interior.example/api/app/v1";
    public static String customizePopboxsPath = "/popboxs/customize";
    public static String permissionRecordPath = "/user/permissionRecord";
    /**
     * Unlike the API paths these are complete page URLs on the www host, each with the query
     * computer=1; only the numeric segment in the path differs between them.
     */
    public static String noticeUrl250 = "https://www.interior.example/notice/250?computer=1";
    public static String noticeUrl249 = "https://www.interior.example/notice/249?computer=1";
    public static String noticeUrl253 = "https://www.interior.example/notice/253?computer=1";
    public static String noticeUrl254 = "https://www.interior.example/notice/254?computer=1";
    public static String noticeUrl340 = "https://www.interior.example/notice/340?computer=1";
    public static String delPushHistoryPath = "/usercenter/delPushHistory";
    public static String recordUserLabelPath = "/user/recordUserLabel";
    public static String behaviorStatisticsPath = "/user/behaviorStatistics";
    public static String scanHistoryPath = "/usercenter/scanHistory";
    public static String movingImgPath = "/img/moving";
    /**
     * Same string as indexSearchPath further down; the two fields are separate, so reassigning one
     * leaves the other unchanged.
     */
    public static String searchPath = "/index/search";
    public static String hotKeywordPath = "/index/hotKeyword";
    public static String keywordTipsPath = "/index/keywordTips";
    /**
     * Comment list, post, like and reply share /comment, while a user's own comment messages sit
     * under /usercenter.
     */
    public static String commentListPath = "/comment/list";
    public static String commentPath = "/comment/comment";
    public static String commentLikePath = "/comment/like";
    public static String commentReplyPath = "/comment/reply";
    public static String commentMessagePath = "/usercenter/commentMessage";
    public static String sendMessageV2Path = "/company/sendMessageV2";
    public static String userInfoPath = "/user/info";
    public static String latestMsgPath = "/company/getLatestMsg";
    public static String authorizationMessagePath = "/company/authorizationMessage";
    //文章
    public static String topicListPath = "/article/topicList";
    public static String topicDetailPath = "/article/topicDetail";

    public static String menuV2Path = "/index/menuV2";
    public static String companyArticlesPath = "/company/articles";
    //短網址
    public static String shortUrlPath = "/index/shortUrl";

    public static String operateAlbumPath = "/usercenter/operateAlbum";


    //區域分析
    public static String companyAreaPath = "/company/area";
    //區域分析 v2
    public static String companyAreaV2Path = "/company/areaV2";

    public static String userPopboxsPath = "/user/popboxs";

    public static String apiDebugBaseUrl = "https://api.debug.interior.example/api/app/v1";
    public static String apiDevBaseUrl = "https://api.dev.interior.example/api/app/v1";



    /**
     * Root URLs stop at /api, one level above the base URLs, so apiRootUrl + "/app/v1" equals
     * apiBaseUrl, and the same holds for the debug and dev pairs.
     */
    public static String apiRootUrl = "https://api.interior.example/api";
    public static String apiDebugRootUrl = "https://api.debug.interior.example/api";
    public static String apiDevRootUrl = "https://api.dev.interior.example/api";

    //首页API
    public static String worksStartPagePath = "/works/startPage";
    public static String worksIndexPath = "/works/index";
    //图库
    public static String imgListPath = "/img/list";
    //作品详情
    public static String worksDetailPath = "/works/detail";
    public static String worksPicViewStatPath = "/works/picViewStat";
    //统计工作分享接口
    public static String statisticWorkSharePath = "/works/statisticWorkShare";
    //收藏
    public static String userCollectPath = "/collect/userCollect";
    /**
     * These share /collect; isCollectPath above is a separate endpoint under /article.
     */
    public static String collectPath = "/collect/collect";
    public static String evaluatePath = "/collect/evaluate";
    //判断装修提醒是否开启
    public static String isRemindUpdatePath = "/works/isRemindUpdate";
    /**
     * PushStatistical.uploadRegId posts the push token to recordAppInfoPath; the next path,
     * openGroupPushMsgPath, is used by both group-push reports there, told apart by their type
     * parameter.
     */
    public static String recordAppInfoPath = "/push/recordAppInfo";
    //上报已收到群推消息
    public static String openGroupPushMsgPath = "/push/openGroupPushMsg";
    //意向装修 已下意向浏览记录
    public static String recordDecisionBrowsePath = "/works/recordDecisionBrowse";
    public static String recordErrorInfoPath = "/push/recordErrorInfo";

    public static String companyListPath = "/company/list";
    public static String companyIndexPath = "/company/index";
    public static String companyWorksPath = "/company/works";


    /**
     * Push topic subscriptions: a general topic path and a per-person one, both under /push.
     */
    public static String pushTopicPath = "/push/topic";
    public static String personTopicPath = "/push/personTopic";

    public static String indexSearchPath = "/index/search";

}

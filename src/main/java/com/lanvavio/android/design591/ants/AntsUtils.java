/*
 * Maps the current screen to analytics category labels and posts single behaviour events to the
 * statistics path from Config. getPageEntry chooses labels from the runtime simple class name of
 * the Context, and for the main tab activity it also uses the selected tab. upSingleLoad turns an
 * UpEntry into form parameters, sends them with HttpUtils, and prints the outcome to standard
 * output.
 */
package com.lanvavio.android.design591.ants;

import android.content.Context;

import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.lanvavio.android.design591.page.MainTabNewActivity;

import java.util.HashMap;

import okhttp3.Call;

public class AntsUtils {
    private static final String ANTS = "ants";

    /**
     * page entry ：
     * 最基本页面信息收集
     * o_name :所属一级板块
     * o_sub_name ：所属二级板块
     * a_name :所属活动
     */
    public static PageEntry getPageEntry(Context context) {
        PageEntry entry = new PageEntry();

        // Matching on the simple class name means a renamed activity or a subclass reports its own
        // name, matches no branch, and gets the empty result.
        String simpleName = context.getClass().getSimpleName();

        // Stays null unless a branch sets it, and it is copied into oSubName only at the end, so
        // each early return leaves oSubName null.
        String subName = null;

        if (simpleName.equals("StartActivity")) {
            entry.oName = "启动页";
            subName = "启动广告";
        } else if (simpleName.equals("MainTabNewActivity")) {
            // The cast relies on the name check alone, so another class named MainTabNewActivity
            // in a different package would throw ClassCastException.
            int currentIndex = ((MainTabNewActivity) context).getCurrentIndex();
            // Tabs 0 to 3 map to gallery, articles, discover and company; any other index returns
            // with both oName and oSubName still null.
            switch (currentIndex) {
                case 0:
                    entry.oName = "图库";
                    subName = "图库列表";
                    break;
                case 1:
                    entry.oName = "文章";
                    subName = "文章列表";
                    break;
                case 2:
                    entry.oName = "发现";
                    subName = "发现页";
                    break;
                case 3:
                    entry.oName = "公司";
                    subName = "公司列表";
                    break;
                default:
                    return entry;
            }
        } else if (simpleName.equals("ConsultingActivity")) {
            entry.oName = "咨询";
            subName = "咨询页面";
        } else if (simpleName.equals("ChooseActivity")) {
            entry.oName = "需求";
            subName = "需求页面";
        } else if (simpleName.equals("MenuMoreActiivty")) {
            // Uses the same labels as tab 0 of the main tab activity, so events from the two
            // screens share one category.
            entry.oName = "图库";
            subName = "图库列表";
        } else if (simpleName.equals("SearchActivity")) {
            entry.oName = "搜索";
            subName = "搜索页面";
        } else if (simpleName.equals("SearchPicDetailActivity")) {
            entry.oName = "搜索";
            subName = "搜索详情";
        }else if (simpleName.equals("ImageSpecialDetailActivity")) {
            entry.oName = "图库";
            subName = "专题页";
        }else if (simpleName.equals("ImageDetailActivity")) {
            entry.oName = "图库";
            subName = "图库详情";
        }else if (simpleName.equals("PhotoEditActivity") ) {
            entry.oName = "图库";
            subName = "标注页面";
        }else if (simpleName.equals("CompanyDetailActivity")) {
            entry.oName = "公司";
            subName = "公司详情";
        }else if (simpleName.equals("WorkDetailActivity")) {
            // Same labels as ImageDetailActivity, so these two screens cannot be told apart by
            // this entry.
            entry.oName = "图库";
            subName = "图库详情";
        }else if (simpleName.equals("PushDetailActivity")) {
            entry.oName = "会员中心";
            subName = "推送专题";
        }else if (simpleName.equals("CommWebViewActivity")) {
            entry.oName = "公司";
            subName = "粉絲頁";
        }else if (simpleName.equals("WebNewActivity")) {
            entry.oName = "文章";
            subName = "文章详情";
        }else if (simpleName.equals("LoginSelectActivity")
                ||simpleName.equals("LoginActivity") ) {
            // Both login screens yield identical labels.
            entry.oName = "登入";
            subName = "登入页面";
        }else if (simpleName.equals("RegisteActivity")  ) {
            entry.oName = "注册";
            subName = "注册页";
        }else if (simpleName.equals("ForgetPwdActivity") ) {
            entry.oName = "密码";
            subName = "找回密码";
        }else if (simpleName.equals("MessageActivity")  ) {
            entry.oName = "会员中心";
            subName = "消息页";
        }else if (simpleName.equals("HistoryActivity")  ) {
            entry.oName = "会员中心";
            subName = "历史记录";
        }else if (simpleName.equals("HistoryPicDetailActivity")  ) {
            entry.oName = "会员中心";
            subName = "历史记录详情";
        }else if (simpleName.equals("FeedBackActivity") ) {
            entry.oName = "会员中心";
            subName = "反馈";
        }else if (simpleName.equals("SettingActivity") ) {
            entry.oName = "会员中心";
            subName = "设置页";
        }else if (simpleName.equals("ArticleCollectActivity") ) {
            entry.oName = "会员中心";
            subName = "文章收藏";
        }else if (simpleName.equals("MeAlbumActivity") ) {
            entry.oName = "会员中心";
            subName = "我的创意集";
        }else if (simpleName.equals("CommentsActivity")) {
            entry.oName = "会员中心";
            subName = "评论列表";
        }else {
            // An unrecognised screen gets an entry whose fields are all null; aName is not set on
            // any path through this method.
            return entry;
        }
        entry.oSubName = subName;
        return entry;
    }

    /**
     * 上传行为统计
     */
    public static void upSingleLoad(Context context, UpEntry entrys) {
        String url = Config.behaviorStatisticsPath;
        HashMap<String, String> map = new HashMap<>();
        // Prefixing with an empty string turns a null field into the text "null" instead of
        // putting a null value in the map.
        map.put("screen_class", "" + entrys.screen_class);//哪的类
        map.put("screen_id", "" + entrys.screen_id);
        map.put("event", "" + entrys.event);//事件的命名
        // Only screen_class, screen_id and event are sent; the entry's id and time are not part of
        // the request.
        HttpUtils.postWithParams(context, url, map, new HttpCallback() {
            // Errors and responses are only printed; the event is neither retried nor stored, so a
            // failed upload loses it.
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("test eeor");
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("test " + response);
            }
        });
    }
}

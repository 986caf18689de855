/*
 * Holds one image's detail record: ids, category codes, full and thumbnail URLs, counters, review
 * states, and nested extra images, article link and company info. The class and each nested type
 * implement Serializable, so a whole instance, including its imgs list, can go through Java
 * serialization. A new field of a non-Serializable type would make that throw
 * NotSerializableException.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageDetailBean implements Serializable {

    //图片id
    public int img_id;
    //作品类别(1效果图，2实景图)
    public int kind;

    //是否已收藏
    public boolean isCheck;

    //画面分类--风格id
    public int style;
    public String filename;
    //筛选需要--是否展示调整后的条件
    public boolean isDisplay;
    //空間/房型
    public int space;
    //对应图库模块id
    public int is_album;
    //自定义图片id 自定义相册模块id
    public int work_id;
    //图片地址--大图URL
    public String img_url;
    //图片地址--缩略图URL
    public String thumb_img_url;
    //图片描述
    public String prop_cover;
    //作品等级(1网友作品，2专业作品，3特A级作品)
    public int level;
    //投注量
    public int collection;
    //询问量
    public String comments;
    //空间数量、tip条数
    public String views;
    //互动量
    public int downs;
    //最新
    public int is_new;
    //创建时间
    public String create_time;
    //40名设计师
    public int design_id;
    //平台标识，1-效果图，2-实景图
    public int is_show;
    public int is_hide;
    public int is_space_cover;
    //状态(0未审核，1已审核)
    public int display;
    //审核状态(0未审核，1审核拒绝，2审核通过)
    public int check_status;
    /**
     * These share counts and the overall interaction count are ints, unlike the string-typed
     * comments and views fields above, which need parsing before any numeric use.
     */
    public int pin_shares;
    public int line_shares;
    public int fb_shares;
    public int interactions;

    //---data--------
    //搜索关键词
    public String keyword;
    //自定义相册  设计点 、尺寸信息
    public int  size_interval;
    public int  budget_interval;
    public String path;

    /**
     * Extra images for this record; the list defaults to null until assigned, so check it before
     * iterating.
     */
    public ArrayList<ImgsBean> imgs;
    public ArticleInfoBean article_info;

    //---new data
    public CompanyInfoBean company_info;
    public String prop;//"prop": "B区1型-卧室-实景-BYE牌 史黛西法国古典白-地板, 长虹天猫 85D6-电视机, 万和EH10F3-热水器, 实木-床, 顺水-床褥, 源恒-家具, 源恒-单人床",
    public String color;

    /**
     * Company attached to the image; this and the other two nested types implement Serializable
     * because they are serialized along with the outer bean.
     */
    public static class CompanyInfoBean implements Serializable{
        public int id;
        public String company_simple_name;
        public int is_open;
        public String tel;
    }

    public static class ImgsBean implements Serializable {

        public int id;
        public int is_album;
        public String color;
        public String comments;
        public String img_url;

    }

    public static class ArticleInfoBean implements Serializable{
        public int is_relate_article;
        public String article_url;
    }

}

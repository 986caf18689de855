/*
 * Models a filter menu response: under data sit lists of styles, spaces, filter groups and sort
 * options, beside status and info. Each style, space, filter group, filter option and sort entry
 * has a boolean select that appears in none of the sample responses and defaults to false. Filter
 * groups nest their own option lists in child_cate.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class MenuNewBean {
    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        public ArrayList<StyleBean> style;
        public ArrayList<SpaceBean> space;
        public ArrayList<FilterBean> filter;
        public ArrayList<SortsBean> sorts;

        public static class StyleBean {
            /**
             * id : 1
             * name : 现代简约
             * total : 18836
             */

            public int id;
            public String name;
            public int total;
            public boolean select;
        }

        public static class SpaceBean {
            /**
             * id : 1
             * name : 客厅
             * total : 107162
             */

            public int id;
            public String name;
            public int total;
            public boolean select;
        }

        public static class FilterBean {
            /**
             * type : color
             * cate_en : Color
             * cate_cn : 画面颜色
             * total : 4
             * child_cate : [{"value":1,"cate_cn":"冷色调","total":377}]
             */

            public String type;
            public String cate_en;
            public String cate_cn;
            public int total;
            public boolean select;
            public String key_name;
            public ArrayList<ChildCateBean> child_cate;

            public static class ChildCateBean {
                /**
                 * value : 1
                 * cate_cn : 冷色调
                 * total : 377
                 */

                public String value;
                public String cate_cn;
                public int total;
                public boolean select;
            }
        }

        public static class SortsBean {
            /**
             * value : img_issue
             * name : 发布时间
             */

            public String value;
            public String name;
            public boolean select;
        }
    }
}

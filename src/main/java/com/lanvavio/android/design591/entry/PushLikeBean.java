/*
 * Holds a status, info text and a titled list of images, each with a work id, an image URL and a
 * label string.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class PushLikeBean {
    public int status;
    public String info;
    public DataBean data;
    public static class DataBean {
        public String title;
        public ArrayList<ImgsBean> imgs;

        public static class ImgsBean {
            /**
             * label : 百香绿5浅木色地板,COTTO台灯开关,浅木色2大门_3项目,百香绿2玻璃推拉门,浅木色3床,浅木色4桌子,浅木色3电视柜_1项目,灰色地毯,灰色5沙发_1项目,蓝灰布艺单人沙发,蓝灰布艺三人沙发_2项目,浅木色地板,海尔6对开冰箱_1项目,浅木色2餐椅,预制混凝土展示餐桌,钢筋混凝土圆柱_1项目,亚格齐青花祥云2挂画,黑色金属包边镜子_1项目,黑色四抽斗柜_1项目,黑色层板柜_1项目,黑色金属包边镜子_1项目,白色木质门窗_1项目,SUYARA布鞋柜_华尔波霞半透光棱格玻璃_1项目,申豪线条柜_1项目,原木色地板_5项目,暖白22年底艺漆墙漆_9项目,现场水泥原色天花板_4项目,圆珠笔灯筒_1项目,圆珠笔灯筒_1项目,圆珠笔灯筒_1项目,圆珠笔灯筒_1项目,圆珠笔灯筒_1项目,圆珠笔灯筒_1项目,中旬寻觅北欧风格沎新街
             */

            public int work_id;
            public String img_url;
            /**
             * label packs many items into one comma-separated string, as the sample above shows,
             * so getting single items means splitting it on commas.
             */
            public String label;
        }
    }
}

/*
 * Holds one company card: work and company ids, names, an index, a browse count, a cover, a region
 * and a logo, plus an isSelect flag that starts false.
 */
package com.lanvavio.android.design591.entry;

public class HomeCompanyBean {

    public int work_id;
    public String company_name;
    public String company_simple_name;
    public int index;

    public int browsenum;
    public int sid;
    public String cover_img;
    public String region_cn;
    public String logo;

    public boolean isSelect;
}

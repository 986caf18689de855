/*
 * Holds a company's id, names, contact, address, logo and int flags such as state, active, ispay
 * and is_open. It is Serializable, so DetailBean can carry it in its serialized graph.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;

public class CompanyInfoBean implements Serializable {

    public int id;
    public String company_simple_name;
    public int state;
    public String company_name;
    public String tel;
    public String address;
    public String logo;
    public int active;
    public String logo_url;
    public int ispay;
    public int is_open;
    public int is_591;
}

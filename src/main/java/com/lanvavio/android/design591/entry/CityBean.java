/*
 * Envelope whose data is directly a list of ChooseBean entries rather than a nested object.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class CityBean {

    public int status;
    public String info;
    public ArrayList<ChooseBean> data ;

}

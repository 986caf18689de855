/*
 * Holds just a status and info text; the sample shows status 1 with a success message.
 */
package com.lanvavio.android.design591.entry;

public class ResultBean {


    /**
     * status : 1
     * info : 操作成功
     */

    public int status;
    public String info;
}

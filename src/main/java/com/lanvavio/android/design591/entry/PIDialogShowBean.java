package com.lanvavio.android.design591.entry;

public class PIDialogShowBean {

    /**
     * message：String 响应文本
     * code：Int 响应编码  code=0 执行成功  -1 参数缺失或错误  -2 用户未上传  -3 验证码错误  -4 服务器错误
     * status_code：Int 状态码 status_code=1 成功，401错误，422资料审核未通过  404该页不存在
     * data : {"is_show":1}  is_show：Int 状态  1可弹窗  0不弹窗
     */

    public String message;
    public int code;
    public int status_code;
    /**
     * data may be null; is_show then stays 0, which the doc above treats as no dialog.
     */
    public DataBean data;

    public static class DataBean {
        /**
         * is_show : 1
         */

        public int is_show;
    }
}

package com.lanvavio.android.design591.entry;

/**
 * code and status_code are separate fields; neither is derived from the other here.
 */
public class PIDialogConfirmBean {

    /**
     * message：String 响应文本
     * code：Int 响应编码  code=0 执行成功  -1 参数缺失或错误  -2 用户未上传  -3 验证码错误  -4 服务器错误
     * status_code：Int 状态码 status_code=1 成功，401错误，422资料审核未通过  404该页不存在
     */

    public String message;
    public int code;
    public int status_code;
}

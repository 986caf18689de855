/*
 * Holds one popup dialog row as AdDialogUtil stores and reads it: display texts and image,
 * buttons, close options, jump target, page location, show rule with its mark, and the validity
 * window. It has no logic beyond a full constructor, getters, setters and toString; the DAO reads
 * and writes rows through these.
 */
package com.lanvavio.android.design591.entity;

public class AdDialogEntity {
    /**
     * Local row key, held as a nullable Long. It is separate from dialogId, the server popup id
     * that AdDialogUtil looks rows up by.
     */
    private Long rowId;

    private int dialogId = 0;

    private String title = "";

    private String content = "";

    private String imgUrl = "";

    /**
     * 1 means the close icon is shown, since AdDialogUtil tests getIsClose() == 1.
     */
    private int isClose = 0;

    /**
     * Number of buttons the server sent, including buttons whose type is neither confirm nor
     * cancel.
     */
    private int buttonNum = 0;

    private String cancelText = "";

    private String confirmText = "";

    /**
     * Close ways, each followed by a comma, e.g. "blank,". Containing blank lets outside taps
     * close the dialog.
     */
    private String closeWay = "";

    /**
     * 0 means the confirm button only dismisses. From tab locations, 100 to 400 switch tabs in
     * place; other values open an activity.
     */
    private int jumpType = 0;

    private String jumpParams = "";

    private String jumpUrl = "";

    /**
     * Page code the dialog belongs to, compared with the code chosen in showPageDialogs, such as
     * 100, 200 or 502.
     */
    private int location = 0;

    /**
     * Values 1, 2 and 3 allow a show under their own rules; 0 or any other value causes the row to
     * be skipped.
     */
    private int showRule = 0;

    private String component = "";

    /**
     * Apart from the times, the only field with no initializer, so it stays null until set.
     * AdDialogUtil sets it empty on insert, then to a yyyyMMdd day under rule 2 or to rule3 under
     * rule 3.
     */
    private String mark;

    /**
     * Epoch seconds; the dialog shows only when the current time lies strictly between start and
     * end.
     */
    private Long startTime;

    private Long endTime;

    private int isShow = 1;


    public AdDialogEntity() {
    }

    /**
     * The parameter id fills dialogId, not rowId. Values are stored as given, so passing null
     * strings replaces the empty defaults.
     */
    public AdDialogEntity(Long rowId, int id, String title, String content, String imgUrl,
                          int isClose, int buttonNum, String cancelText, String confirmText,
                          String closeWay, int jumpType, String jumpParams, String jumpUrl,
                          int location, int showRule, String component, String mark,
                          Long startTime, Long endTime, int isShow) {
        this.rowId = rowId;
        this.dialogId = id;
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.isClose = isClose;
        this.buttonNum = buttonNum;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.closeWay = closeWay;
        this.jumpType = jumpType;
        this.jumpParams = jumpParams;
        this.jumpUrl = jumpUrl;
        this.location = location;
        this.showRule = showRule;
        this.component = component;
        this.mark = mark;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isShow = isShow;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setButtonNum(int buttonNum) {
        this.buttonNum = buttonNum;
    }

    public String getTitle() {
        return this.title;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * The position argument is stored as location.
     */
    public void setLocation(int position) {
        this.location = position;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setShowRule(int showRule) {
        this.showRule = showRule;
    }

    public void setCloseWay(String closeWay) {
        this.closeWay = closeWay;
    }

    public int getIsClose() {
        return this.isClose;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setJumpParams(String jumpParams) {
        this.jumpParams = jumpParams;
    }

    public int getButtonNum() {
        return this.buttonNum;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getCancelText() {
        return this.cancelText;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getConfirmText() {
        return this.confirmText;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getCloseWay() {
        return this.closeWay;
    }

    public int getJumpType() {
        return this.jumpType;
    }

    public String getJumpParams() {
        return this.jumpParams;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public int getLocation() {
        return this.location;
    }

    public int getShowRule() {
        return this.showRule;
    }

    public String getComponent() {
        return this.component;
    }

    public String getMark() {
        return this.mark;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public int getIsShow() {
        return this.isShow;
    }

    @Override
    public String toString() {
        // Prints rowId under the label id, with dialogId listed separately.
        return "AdDialogEntity{" +
                "id=" + rowId +
                ", dialogId=" + dialogId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isClose=" + isClose +
                ", buttonNum=" + buttonNum +
                ", cancelText='" + cancelText + '\'' +
                ", confirmText='" + confirmText + '\'' +
                ", closeWay='" + closeWay + '\'' +
                ", jumpType=" + jumpType +
                ", jumpParams='" + jumpParams + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", location=" + location +
                ", showRule=" + showRule +
                ", component='" + component + '\'' +
                ", mark='" + mark + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", isShow=" + isShow +
                '}';
    }
}

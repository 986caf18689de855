/*
 * Holds one user message as serializable strings: ID, title, type, read state and post time. Every
 * getter turns null into "". toString shows every field except the post time.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 用户的消息对象
 * 
 * @属性 消息ID：pmsId
 * @属性 标题：title
 * @属性 消息类型：pmsType
 * @属性 消息是否已读：isRead
 * @属性 消息发布的日期：posttime
 * 
 */
public class UserPms implements Serializable {

	/**
	 * Serialization version ID; keep it stable so earlier serialized messages still deserialize.
	 */
	private static final long serialVersionUID = -6355939480646448953L;

	private String             pmsId;
	private String             title;
	private String             pmsType;
	private String             isRead;
	private String             posttime;

	public void setPmsId( String pmsId ) {
		this.pmsId = pmsId;
	}

	public String getPmsId() {
		return pmsId != null ? pmsId : "";
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public void setPmsType( String pmsType ) {
		this.pmsType = pmsType;
	}

	public String getPmsType() {
		return pmsType != null ? pmsType : "";
	}

	public void setIsRead( String isRead ) {
		this.isRead = isRead;
	}

	public String getIsRead() {
		// The read state is text, and an unset value comes back as "", so callers comparing it
		// need a case for empty.
		return isRead != null ? isRead : "";
	}

	public void setPosttime( String posttime ) {
		this.posttime = posttime;
	}

	public String getPosttime() {
		return posttime != null ? posttime : "";
	}

	@Override
	public String toString() {
		return "UserPms [pmsId=" + pmsId + ", title=" + title + ", pmsType=" + pmsType + ", isRead=" + isRead + "]";
	}

}

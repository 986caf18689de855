/*
 * Records one saved search for a user as serializable strings: ID, user and channel IDs, filter,
 * custom and keyword text, a name, and post and last-used times. Each getter returns "" when its
 * field is null, so callers always get a string. Setters store values unchecked.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 
 * @属性 search_id:searchId
 * @属性 user_id:userId
 * @属性 channel_id：channelId
 * @属性 filter：filter
 * @属性 custom：custom
 * @属性 keyword：keyword
 * @属性 name：name
 * @属性 posttime：posttime
 * @属性 lasttime：lasttime
 * 
 */

public class Search implements Serializable {
	/**
	 * Version ID fixing serialization compatibility; changing it breaks loading of older
	 * instances.
	 */
	private static final long serialVersionUID = -6355939480646448953L;

	private String            searchId;
	private String            userId;
	private String            channelId;
	private String            filter;
	private String            custom;
	private String            keyword;
	private String            name;
	private String            posttime;
	private String            lastttime;

	public void setSearchId( String searchId ) {
		this.searchId = searchId;
	}

	public String getSearchId() {
		return searchId != null ? searchId : "";
	}

	/**
	 * The parameter is named user_id but is stored in userId.
	 */
	public void setUserId( String user_id ) {
		this.userId = user_id;
	}

	public String getUserId() {
		return userId != null ? userId : "";
	}

	public void setChannelId( String channelId ) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId != null ? channelId : "";
	}

	public void setFilter( String filter ) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter != null ? filter : "";
	}

	public void setCustom( String custom ) {
		this.custom = custom;
	}

	public String getCustom() {
		return custom != null ? custom : "";
	}

	public void setKeyword( String keyword ) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword != null ? keyword : "";
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getName() {
		return name != null ? name : "";
	}

	public void setPosttime( String posttime ) {
		this.posttime = posttime;
	}

	public String getPosttime() {
		return posttime != null ? posttime : "";
	}

	/**
	 * Backs the lasttime property with the field lastttime. Both the setter and the getter use
	 * that field, so renaming it means updating both together.
	 */
	public void setLasttime( String lastttime ) {
		this.lastttime = lastttime;
	}

	public String getLasttime() {
		return lastttime != null ? lastttime : "";
	}
}

/*
 * Holds a user's profile and session as serializable strings: ID, name, password, coin balance,
 * access token with expiry, real name, avatar, mobile, role, contact person, and remember-password
 * and demand-setting flags. Getters differ in their defaults: the ID yields "-1" when null or
 * empty; name, role and password yield ""; the demand-setting flag yields "0"; the rest return
 * null as stored. toString joins most fields into one line but leaves out the contact person.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * User
 * 
 * @属性 用户ID：userId
 * @属性 用户名称：userName
 * @属性 用户密码：passWord
 * @属性 用户云币:userCoin
 * @属性 用户accessToken:accessToken
 * @属性 用户失效时间:expireTime
 * 
 */

public class User implements Serializable {

	/**
	 * Serialization version ID; changing it makes instances stored or passed before the change
	 * unreadable.
	 */
	private static final long serialVersionUID = 8593004250362897288L;

	public User() {
	}

	private String             userId;
	private String             userName;
	private String             passWord;
	private String             userCoin;
	private String             accessToken;
	private String             expireTime;

	private String             realName;
	private String             userAvatar;
	private String             userMobile;

	private String             userRole;
	private String             linkMan;

	private String             isPassWordRemeber;
	private String             isDemandSetting;

	public void setUserId( String userId ) {
		this.userId = userId;
	}

	public String getUserId() {
		// A null ID and an empty ID both read as "-1". For example, setUserId("") followed by
		// getUserId() gives "-1", so callers can test for "-1" to detect that no user is set.
		return userId != null && !userId.equals( "" ) ? userId : "-1";
	}

	public void setUserRole( String userRole ) {
		this.userRole = userRole;
	}

	public String getUserRole() {
		return userRole != null ? userRole : "";
	}

	public void setUserName( String userName ) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName != null ? userName : "";
	}

	public void setLinkMan( String linkMan ) {
		this.linkMan = linkMan;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setPassWord( String passWord ) {
		this.passWord = passWord;
	}

	public String getPassWord() {
		return passWord != null ? passWord : "";
	}

	public void setUserCoin( String userCoin ) {
		this.userCoin = userCoin;
	}

	public String getUserCoin() {
		return userCoin;
	}

	public void setAccessToken( String accessToken ) {
		this.accessToken = accessToken;
	}

	/**
	 * The token and its expiry are returned as stored and may be null; this class does not check
	 * the expiry.
	 */
	public String getAccessToken() {
		return accessToken;

	}

	public void setExpireTime( String expireTime ) {
		this.expireTime = expireTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setRealName( String realName ) {
		this.realName = realName;
	}

	public String getRealName() {
		return realName;
	}

	public void setUserAvatar( String userAvatar ) {
		this.userAvatar = userAvatar;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserMobile( String userMobile ) {
		this.userMobile = userMobile;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setIsPassWordRemeber( String isPassWordRemeber ) {
		this.isPassWordRemeber = isPassWordRemeber;
	}

	public String getIsPassWordRemeber() {
		return isPassWordRemeber;
	}

	public void setIsDemandSetting( String isDemandSetting ) {
		// Null is normalised to "0" on the way in, and the getter repeats the check, so the flag
		// reads as "0" whether unset or set to null.
		this.isDemandSetting = isDemandSetting == null ? "0" : isDemandSetting;
	}

	public String getIsDemandSetting() {
		return isDemandSetting == null ? "0" : isDemandSetting;
	}

	@Override
	public String toString() {
		return "User [userId=" + userId + ", userName=" + userName + ", passWord=" + passWord + ", userCoin="
				+ userCoin + ", accessToken=" + accessToken + ", expireTime=" + expireTime + ", realName=" + realName
				+ ", userAvatar=" + userAvatar + ", userMobile=" + userMobile + ", userRole=" + userRole
				+ ", isPassWordRemeber=" + isPassWordRemeber + ", isDemandSetting=" + isDemandSetting + "]";
	}
}

/*
 * Describes one design company as serializable text fields: ID, name, photo source, address, bid,
 * works and browse counts, and licence status. Getters turn null into "", except the licence
 * status, which turns null into "0". Under the class's own 0/1 convention, an unset company
 * therefore reads as unlicensed.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 设计公司
 * 
 * @属性 设计公司ID:companyId
 * @属性 名称:title
 * @属性 设计公司的照片:photoSrc
 * @属性 地址:address
 * @属性 该公司参与的投标数目:gebotSum
 * @属性 作品数目:worksNum
 * @属性 浏览次数:browseNum
 * @属性 是否有营业执照的标志（是否认证），0为无营业执照，1为有营业执照 :licenceStatus
 * 
 */

public class Company implements Serializable {

	/**
	 * Serialization version ID; keep it unchanged while serialized instances must still load.
	 */
	private static final long serialVersionUID = -6355939480646448953L;

	private String             companyId;
	private String             title;
	private String             photoSrc;
	private String             address;
	/**
	 * Counts such as this one are strings, not numbers. The getter returns "" when unset, so
	 * callers that parse it must handle empty text.
	 */
	private String             gebotSum;
	private String             worksNum;
	private String             browseNum;
	private String             licenceStatus;

	public void setCompanyId( String companyId ) {
		this.companyId = companyId;
	}

	public String getCompanyId() {
		return companyId != null ? companyId : "";
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public void setAddress( String address ) {
		this.address = address;
	}

	public String getAddress() {
		return address != null ? address : "";
	}

	public void setGebotSum( String gebotSum ) {
		this.gebotSum = gebotSum;
	}

	public String getGebotSum() {
		return gebotSum != null ? gebotSum : "";
	}

	public void setWorksNum( String worksNum ) {
		this.worksNum = worksNum;
	}

	public String getWorksNum() {
		return worksNum != null ? worksNum : "";
	}

	public void setBrowseNum( String browseNum ) {
		this.browseNum = browseNum;
	}

	public String getBrowseNum() {
		return browseNum != null ? browseNum : "";
	}

	public void setPhotoSrc( String photoSrc ) {
		this.photoSrc = photoSrc;
	}

	public String getPhotoSrc() {
		return photoSrc != null ? photoSrc : "";
	}

	public void setLicenceStatus( String licenceStatus ) {
		this.licenceStatus = licenceStatus;
	}

	/**
	 * Defaults to "0" rather than "", so a missing status compares equal to the unlicensed value.
	 */
	public String getLicenceStatus() {
		return licenceStatus != null ? licenceStatus : "0";
	}
}

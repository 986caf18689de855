/*
 * Holds one tender listing as serializable strings: ID, title, address, amount, posting date and
 * browse count, plus a flag for whether a bid was placed. Every getter maps null to "", except the
 * bid flag, whose getter maps null to "0", the not-yet-bid value.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * DemandCase招标案例
 * 
 * @属性 招标案例ID:demandId
 * @属性 标题:demandTitle
 * @属性 房屋地址:demandAddress
 * @属性 招标金额:demandCost
 * @属性 发布招标的日期:demandTime
 * @属性 浏览次数：browseNum
 * @属性 标志该案例是否投过标的参数，0为未投标，1为投标 :isGebotRecord
 * 
 */

public class DemandCase implements Serializable {

	/**
	 * Version ID for Java serialization; changing it invalidates earlier serialized data.
	 */
	private static final long serialVersionUID = -6355939480646448953L;

	private String             demandId;
	private String             demandTitle;
	private String             demandAddress;
	/**
	 * The amount is kept as text, so any arithmetic needs parsing and must handle "" for an unset
	 * value.
	 */
	private String             demandCost;
	private String             demandTime;
	private String             browseNum;
	private String             isGebotRecord;

	public void setDemandAddress( String demandAddress ) {
		this.demandAddress = demandAddress;
	}

	public String getDemandAddress() {
		return demandAddress != null ? demandAddress : "";
	}

	public void setDemandId( String demandId ) {
		this.demandId = demandId;
	}

	public String getDemandId() {
		return demandId != null ? demandId : "";
	}

	public void setDemandTitle( String demandTitle ) {
		this.demandTitle = demandTitle;
	}

	public String getDemandTitle() {
		return demandTitle != null ? demandTitle : "";
	}

	public void setDemandCost( String demandCost ) {
		this.demandCost = demandCost;
	}

	public String getDemandCost() {
		return demandCost != null ? demandCost : "";
	}

	public void setDemandTime( String demandTime ) {
		this.demandTime = demandTime;
	}

	public String getDemandTime() {
		return demandTime != null ? demandTime : "";
	}

	public void setBrowseNum( String browseNum ) {
		this.browseNum = browseNum;
	}

	public String getBrowseNum() {
		return browseNum != null ? browseNum : "";
	}

	public void setIsGebotRecord( String isGebotRecord ) {
		this.isGebotRecord = isGebotRecord;
	}

	/**
	 * Null becomes "0", so a listing with no flag set is treated as not yet bid on.
	 */
	public String getIsGebotRecord() {
		return isGebotRecord != null ? isGebotRecord : "0";
	}
}

/*
 * Holds the five text fields of one bid case as a serializable value object. Each getter returns
 * the empty string in place of a null field, so reads never yield null, while setters store null
 * as given.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 招标案例对象
 * 
 * @属性 案例ID：caseId
 * @属性 面积：caseNeed
 * @属性 成本：caseCost
 * @属性 投标时间：caseTime
 * @属性 招标需求ID：demandId
 * 
 */

public class BidCase implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6355939480646448953L;

	private String             caseId;
	private String             caseNeed;
	private String             caseCost;
	private String             caseTime;
	/**
	 * Links the case to a demand by its ID; the getter yields "" when none was set.
	 */
	private String             demandId;

	public void setCaseId( String caseId ) {
		this.caseId = caseId;
	}

	public String getCaseId() {
		return caseId != null ? caseId : "";
	}

	public void setDemandId( String demandId ) {
		this.demandId = demandId;
	}

	public String getDemandId() {
		return demandId != null ? demandId : "";
	}

	public void setCaseNeed( String caseNeed ) {
		this.caseNeed = caseNeed;
	}

	public String getCaseNeed() {
		return caseNeed != null ? caseNeed : "";
	}

	public void setCaseCost( String caseCost ) {
		this.caseCost = caseCost;
	}

	public String getCaseCost() {
		return caseCost != null ? caseCost : "";
	}

	public void setCaseTime( String caseTime ) {
		this.caseTime = caseTime;
	}

	public String getCaseTime() {
		return caseTime != null ? caseTime : "";
	}

}

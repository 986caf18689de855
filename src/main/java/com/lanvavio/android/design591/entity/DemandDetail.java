/*
 * Pairs a project name with its content in a serializable holder. Both getters return "" for null,
 * so display code receives text even when a field was never set.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 
 * 招标案例详情
 *
 *@属性  项目名称:detailTitle
 *@属性   项目内容:detailContent   
 */
public class DemandDetail implements Serializable{


	private static final long serialVersionUID = -6355939480646448953L;
	/**
	 * Explicit no-argument constructor; both fields start null.
	 */
	public DemandDetail(){}
	
	private String    detailTitle;
	private String    detailContent;
	
	public void setDetailTitle(String detailTitle){
		this.detailTitle = detailTitle;
	}
	public String getDetailTitle(){
		return detailTitle != null?detailTitle:"";
	}
	public void setDetailContent(String detailContent){
		this.detailContent = detailContent;
	}
	public String getDetailContent()
	{
		return detailContent != null?detailContent:"";
	}
}

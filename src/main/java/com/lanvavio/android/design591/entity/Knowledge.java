/*
 * Represents one knowledge-base article as serializable strings: ID, title, description, tags,
 * browse count, image source and owning company ID, plus active and collected markers. Getters for
 * the documented fields map null to "". The active and collected markers are returned as stored
 * and may be null.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 知识库
 * @属性  知识id:knowledgeId
 * @属性  标题:title
 * @属性  描述:description
 * @属性 浏览次数:browseNum
 * @属性 标签:tags
 * @属性 图片地址:photoSrc
 * @属性 公司ID:companyId
 * 
 */

public class Knowledge implements Serializable {

	/**
	 * Serialization version ID; it must stay the same for earlier serialized instances to load.
	 */
	private static final long serialVersionUID = -6355939480646448953L;
	
	private String            knowledgeId;
	private String            title;
	private String            description;
	/**
	 * Tags arrive as a single string; this class does no splitting, so any separator handling lies
	 * with callers.
	 */
	private String            tags;
	private String            browseNum;
	private String            photoSrc;
	private String            companyId;
	private String            active;

	private String            hasCollect;

	/**
	 * Unlike the other getters, this one does no null substitution, so callers comparing the
	 * result should check for null first.
	 */
	public String getHasCollect() {
		return hasCollect;
	}

	public void setHasCollect( String hasCollect ) {
		this.hasCollect = hasCollect;
	}

	public void setKnowledgeId( String knowledgeId ) {
		this.knowledgeId = knowledgeId;
	}

	public String getKnowledgeId() {
		return knowledgeId != null ? knowledgeId : "";
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public String getDescription() {
		return description != null ? description : "";
	}

	public void setTags( String tags ) {
		this.tags = tags;
	}

	public String getTags() {
		return tags != null ? tags : "";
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

	public void setCompanyId( String companyId ) {
		this.companyId = companyId;
	}

	public String getCompanyId() {
		return companyId != null ? companyId : "";
	}

	public void setActive( String active ) {
		this.active = active;
	}

	public String getActive() {
		return active;
	}

}

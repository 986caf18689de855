/*
 * Describes one work's photo as serializable strings: work and photo IDs, title, width, height,
 * original and thumbnail sources, and a company state. Getters return "" for null, except the
 * company state, which returns "0", the no-licence value.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * Works
 * 
 * @属性 作品ID：worksId
 * @属性 照片ID:photoId
 * @属性 照片标题:title
 * @属性 照片宽:width
 * @属性 照片高:height
 * @属性 照片原图路径:photoSrc
 * @属性 照片缩圖:thumbSrc
 * @属性 是否有营业执照的标志（是否认证），0为无营业执照，1为有营业执照。 :companyState
 * 
 */

public class Works implements Serializable {

	/**
	 * Serialization version ID; changing it stops previously serialized works from loading.
	 */
	private static final long serialVersionUID = -6355939480646448953L;

	private String            worksId;

	private String            photoId;
	private String            title;
	/**
	 * Width and height are text; code that needs numbers must parse them and handle the ""
	 * returned when unset.
	 */
	private String            width;
	private String            height;
	private String            photoSrc;
	private String            thumbSrc;
	private String            companyState;

	public void setWorksId( String worksId ) {
		this.worksId = worksId;
	}

	public String getWorksId() {
		return worksId != null ? worksId : "";
	}

	public void setPhotoId( String photoId ) {
		this.photoId = photoId;
	}

	public String getPhotoId() {
		return photoId != null ? photoId : "";
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public void setWidth( String width ) {
		this.width = width;
	}

	public String getWidth() {
		return width != null ? width : "";
	}

	public void setHeight( String height ) {
		this.height = height;
	}

	public String getHeight() {
		return height != null ? height : "";
	}

	public void setPhotoSrc( String photoSrc ) {
		this.photoSrc = photoSrc;
	}

	public String getPhotoSrc() {
		return photoSrc != null ? photoSrc : "";
	}

	public void setThumbSrc( String thumbSrc ) {
		this.thumbSrc = thumbSrc;
	}

	public String getThumbSrc() {
		return thumbSrc != null ? thumbSrc : "";
	}

	public void setCompanyState( String companyState ) {
		this.companyState = companyState;
	}

	/**
	 * Null maps to "0", so a work without a state reads as uncertified.
	 */
	public String getCompanyState() {
		return companyState != null ? companyState : "0";
	}
}

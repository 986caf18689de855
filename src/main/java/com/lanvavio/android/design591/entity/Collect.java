/*
 * Stores one saved favourite: a channel, a map view given as latitude and longitude ranges plus a
 * zoom level, and an ID, title and count kept as text. Unlike most getters in this package, none
 * of these substitutes a default. Unset string fields read back as null, and unset doubles read
 * back as 0.0. Instances are serializable, so they can be passed or stored whole.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * 用户收藏对象
 * 
 * @属性 频道ID：channelId
 * @属性 地图纬度来源：slatFrom
 * @属性 地图纬度去向：slatTo
 * @属性 地图经度来源：slngFrom
 * @属性 地图经度去向：slngTo
 * @属性 地图缩放级别：zoom
 * @属性 收藏ID：collectId
 * @属性 收藏标题：collectTitle
 * @属性 收藏数目：collectNumber
 */

public class Collect implements Serializable {
	/**
	 * Explicit version ID keeps serialized forms compatible; altering it breaks reading previously
	 * written instances.
	 */
	private static final long serialVersionUID = -2960000826426592030L;
	private String            channelId;                              // 频道ID
	/**
	 * The four coordinate doubles default to 0.0, so by value alone an unset view cannot be told
	 * apart from one set to 0.0.
	 */
	private double            slatFrom;                               // 地图纬度来源
	private double            slatTo;                                 // 地图纬度去向
	private double            slngFrom;                               // 地图经度来源
	private double            slngTo;                                 // 地图经度去向
	private double            zoom;                                   // 地图缩放级别
	private String            collectId;                              // 收藏ID
	private String            collectTitle;                           // 收藏标题
	/**
	 * The count is held as text; callers needing a number must parse it and handle null
	 * themselves.
	 */
	private String            collectNumber;                          // 收藏数目

	public void setChannelId( String channelId ) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setSlatFrom( double slatFrom ) {
		this.slatFrom = slatFrom;
	}

	public double getSlatFrom() {
		return slatFrom;
	}

	public void setSlatTo( double slatTo ) {
		this.slatTo = slatTo;
	}

	public double getSlatTo() {
		return slatTo;
	}

	public void setSlngFrom( double slngFrom ) {
		this.slngFrom = slngFrom;
	}

	public double getSlngFrom() {
		return slngFrom;
	}

	public void setSlngTo( double slngTo ) {
		this.slngTo = slngTo;
	}

	public double getSlngTo() {
		return slngTo;
	}

	public void setZoom( double zoom ) {
		this.zoom = zoom;
	}

	public double getZoom() {
		return zoom;
	}

	public void setCollectId( String collectId ) {
		this.collectId = collectId;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectTitle( String collectTitle ) {
		this.collectTitle = collectTitle;
	}

	public String getCollectTitle() {
		return collectTitle;
	}

	public void setCollectNumber( String collectNumber ) {
		this.collectNumber = collectNumber;
	}

	public String getCollectNumber() {
		return collectNumber;
	}

}

/*
 * Parses the raw location XML once per process into static maps of regions, sections, display
 * order and coordinates. getHouseAreaHelper creates the singleton and parses only on the first
 * call, so later calls ignore their context. Each region builds its own section maps, which are
 * published when that region's end tag is reached. The region order table is published when data
 * closes. The getters return the static maps themselves, so all callers share the same instances.
 */
package com.lanvavio.android.design591.tool;

import android.content.Context;
import android.util.Xml;

import com.lanvavio.android.design591.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HouseAreaHelper {

	private Context mContext;
	private static HouseAreaHelper houseAreaHelper;
	private int CFG_FILE_RES_ID = R.raw.location;
	
	/**
	 * Region id to region name.
	 */
	private static Map<String, String> regionData;
	/**
	 * Section id to section text across all regions; getSectionData returns this for an empty
	 * region id.
	 */
	private static Map<String, String> sectionData;
	/**
	 * Region id to that region's map of section id to text.
	 */
	private static Map<String, Map<String, String>> locationData;
	/**
	 * Region id to that region's map of section order to section id, plus key "0" mapping region
	 * order to region id.
	 */
	private static Map<String, Map<String, String>> orderData;
	/**
	 * Holds mixed value types: the bare region id and rid_ plus the region id both map to that
	 * region's lat/lng, while sid_ plus the region id maps each section id to its lat/lng.
	 */
	private static Map<String, Object> latlngData;
	
	/**
	 * The parse runs on the first caller's thread with the first caller's context; later calls
	 * return the same instance whatever context they pass.
	 */
	public static HouseAreaHelper getHouseAreaHelper(Context context) {
		if(houseAreaHelper == null) {
			houseAreaHelper = new HouseAreaHelper();
			houseAreaHelper.mContext = context;
			houseAreaHelper.initDataFromXml();
		}

		return houseAreaHelper;
	}

	public Map<String, Map<String, String>> getLocationData() {
		return locationData;
	}

	public Map<String, String> getRegionData() {
		return regionData;		
	}

	public Map<String, Map<String, String>> getOrderData() {
		return orderData;
	}

	public Map<String, Object> getLatlngData() {
		return latlngData;
	}

	public Map<String, String> getSectionData(String regionId) {
		// regionId must not be null. A non-empty id returns that region's sections, or null if the
		// id is unknown; an empty id returns every section from every region.
		return regionId.length() > 0 ? locationData.get(regionId) : sectionData;
	}

	@SuppressWarnings("unchecked")
	private boolean initDataFromXml(){
        
		XmlPullParser parser = null;
		InputStream inputStream = null;
		String currentRegionId = null;
		Map<String, String> sectionTmp = null;
		Map<String, String> orderSectionTmp = null;
		// Created up front because region order entries build up across all regions and are
		// published under key "0" when data closes.
		Map<String, String> orderRegionTmp = new HashMap();
		Map<String, Map<String, String>> latlngTmp = null;

		int i = 0;
		
		inputStream = mContext.getResources().openRawResource(CFG_FILE_RES_ID);
		parser = Xml.newPullParser();
		
		try {
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// A data start tag resets every static map, so data must enclose all
						// regions.
						if("data".equals(name)) {
							regionData = new HashMap();
							sectionData = new HashMap();
							orderData = new HashMap();
							latlngData = new HashMap();
							locationData = new HashMap();
						} else if("region".equals(name)) {
							String id = parser.getAttributeValue(null, "id");
							currentRegionId = id;
							String order = parser.getAttributeValue(null, "order");
							String text = parser.getAttributeValue(null, "name");
							String lat = parser.getAttributeValue(null, "lat");
							String lng = parser.getAttributeValue(null, "lng");

							regionData.put(id, text);
							
							Map<String, Object> latlng = new HashMap<String, Object>();
							latlng.put("lat", lat);
							latlng.put("lng", lng);

							latlngData.put(id, latlng);
							// The same lat/lng map is stored under both the bare id and the rid_
							// key.
							latlngData.put("rid_"+id, latlng);
							
							// Keyed by the order attribute, so two regions with the same order
							// keep only the later id.
							orderRegionTmp.put(order, id);

							// Sections must be nested inside a region, because these maps are null
							// until the first region starts.
							orderSectionTmp = new HashMap();
							sectionTmp = new HashMap();
							latlngTmp = new HashMap<String, Map<String, String>>();

							// Restarts the fallback order counter for each region.
							i = 0;
						} 
						else if("section".equals(name)) {
							String id = parser.getAttributeValue(null, "id");
							String order = parser.getAttributeValue(null, "order");
							String lat = parser.getAttributeValue(null, "lat");
							String lng = parser.getAttributeValue(null, "lng");
							// nextText leaves the parser on the section's end tag, and the loop's
							// next() steps past it, so section end tags never reach the END_TAG
							// case.
							String text = parser.nextText();
							
							// Sections without an order attribute are numbered by position among
							// such sections in the region; the third one gets order "3".
							if(order == null) {
								i++;
								order = String.valueOf(i);
							}

							sectionData.put(id, text);
							orderSectionTmp.put(order, id);
							sectionTmp.put(id, text);

							Map<String, String> latlng = new HashMap<String, String>();
							latlng.put("lat", lat);
							latlng.put("lng", lng);
							
							latlngTmp.put(id, latlng);
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						// A region with an empty id keeps its name and lat/lng entries, but its
						// section, order and sid_ maps are not published.
						if("region".equals(parser.getName()) && currentRegionId.length() > 0) {
							locationData.put(currentRegionId, sectionTmp);
							orderData.put(currentRegionId, orderSectionTmp);
							latlngData.put("sid_"+currentRegionId, latlngTmp);
						} else if("data".equals(parser.getName())){
							// Publishes region order under key "0" next to the per-region section
							// orders.
							orderData.put("0", orderRegionTmp);
						}
						break;
				}
				eventType = parser.next();
			}
			
			return true;
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				// The raw stream is closed whether or not parsing finished.
				inputStream.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		
		return true;
	}
}

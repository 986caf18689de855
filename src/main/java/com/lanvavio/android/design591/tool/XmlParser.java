/*
 * Parses an XML document of data, filter and title elements into a map with two entries, "data"
 * and "order", each keyed by filter key. Both public parser overloads lead to
 * xmlParserByInputStream, and the String overload first encodes the text as UTF-8 bytes. The pull
 * loop shares per-filter maps across events: a filter start tag resets them, each title adds one
 * entry, a filter end tag stores them, and the data end tag publishes both maps. If an
 * XmlPullParserException or IOException is thrown, the map is returned as built so far, which is
 * empty unless the data end tag was already reached.
 */
package com.lanvavio.android.design591.tool;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	
	public static HashMap<String,HashMap<String,HashMap<String,String>>> parser(InputStream in){
		return xmlParserByInputStream(in);
	}
	/**
	 * xml解析方法
	 * @param xml
	 * @return
	 */
	public static HashMap<String,HashMap<String,HashMap<String,String>>> parser(String xml){
		InputStream in = string2inputStream(xml);
		return xmlParserByInputStream(in);
	}

	/**
	 * String转换InputStream
	 * @param str
	 * @return in
	 */

	private static InputStream string2inputStream(String str){
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return in;
	}


	private static HashMap<String,HashMap<String,HashMap<String,String>>> xmlParserByInputStream(InputStream in){
		HashMap<String,HashMap<String,HashMap<String,String>>> datas = new HashMap<String, HashMap<String,HashMap<String,String>>>();
		HashMap<String,String> ordertmp = null;
		HashMap<String,String> filtertmp = null;
		String key = null;
		HashMap<String,HashMap<String,String>> data = null;
		HashMap<String,HashMap<String,String>> order = null;
		try {
			ordertmp = new HashMap<String, String>();
			filtertmp = new HashMap<String, String>();
			data = new HashMap<String, HashMap<String,String>>();
			order = new HashMap<String,HashMap<String,String>>();
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(in, "utf-8");
			int eventType = pullParser.getEventType(); // 产生第一个事件
			
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName(); // 获取当前节点的名字
					if("data".equals(name)){
						ordertmp = new HashMap<String, String>();
						filtertmp = new HashMap<String, String>();
					}else if("filter".equals(name)){
						// The key is the filter's first attribute, whatever its name.
						key = pullParser.getAttributeValue(0);
						filtertmp = new HashMap<String, String>();
						ordertmp = new HashMap<String, String>();
					}else if("title".equals(name)){
						// For example, a title element with value "5", order "2" and text North
						// inside filter "area" gives data {area: {5: North}} and order {area: {2:
						// 5}}. Without an order attribute, the value is used as the order key.
						String orderId = pullParser.getAttributeValue(null, "order");
						String filterId = pullParser.getAttributeValue(null, "value");
						if(orderId==null){
							orderId = filterId;
						}
						// nextText reads the element text and leaves the parser on the title end
						// tag, which the next() at the loop's end then moves past.
						String filterValue = pullParser.nextText();
						filtertmp.put(filterId, filterValue);
						ordertmp.put(orderId, filterId);
					}
					break;
				case XmlPullParser.END_TAG:
					// A filter whose key is empty is not stored. A later filter with the same key
					// replaces the earlier one.
					if("filter".equals(pullParser.getName())&&key.length()>0){
						data.put(key, filtertmp);
						order.put(key, ordertmp);
					}
					else if("data".equals(pullParser.getName())){
						// The result stays empty until the data element closes.
						datas.put("data", data);
						datas.put("order", order);
					}
					break;
				default: break;
				}
				eventType = pullParser.next();
			}
			return datas;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datas;
	}

}

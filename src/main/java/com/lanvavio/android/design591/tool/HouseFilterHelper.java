/*
 * Parses per-channel filter XML from raw resources on demand and caches the results in two
 * instance maps keyed by channel id. getFilterData and getOrderData each start a parse when their
 * cache has no entry for the channel, and one parse fills both caches. Each filter element becomes
 * a map from value to display text and a map from order to value, stored under the filter's first
 * attribute. The process-wide instance takes its context from the first getHouseFilterHelper call.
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

public class HouseFilterHelper {

    private Context mContext;
    private static HouseFilterHelper houseFilterHelper;
    /**
     * Indexed by numeric channel id; only slots 1, 2, 6 and 8 name a resource, and the other slots
     * hold 0.
     */
    int[] CFG_FILE_RES_ID_ARR = new int[9];
    {
        CFG_FILE_RES_ID_ARR[1] = R.raw.rent_filter;
        CFG_FILE_RES_ID_ARR[2] = R.raw.sale_filter;
        CFG_FILE_RES_ID_ARR[6] = R.raw.ding_filter;
        CFG_FILE_RES_ID_ARR[8] = R.raw.housing_filter;
    }

    private Map<String, Map<String, Map<String, String>>> houseFilterData;
    private Map<String, Map<String, Map<String, String>>> filterOrderData;

    public HouseFilterHelper (){
        houseFilterData = new HashMap<String, Map<String, Map<String, String>>>();
        filterOrderData = new HashMap<String, Map<String, Map<String, String>>>();
    }

    /**
     * No parsing happens here; it waits for the first getter call for each channel.
     */
    public static HouseFilterHelper getHouseFilterHelper(Context context) {
        if(houseFilterHelper == null) {
            houseFilterHelper = new HouseFilterHelper();
            houseFilterHelper.mContext = context;
        }

        return houseFilterHelper;
    }

    public Map<String, Map<String, String>> getFilterData(String channelId) {
        // A parse that stops before the data end tag caches nothing, so the next call parses
        // again.
        if(houseFilterData.get(channelId) == null){
            initDataFromXml(channelId);
        }
        return houseFilterData.get(channelId);
    }

    public Map<String, Map<String, String>> getOrderData(String channelId) {
        if(filterOrderData.get(channelId) == null){
            initDataFromXml(channelId);
        }
        return filterOrderData.get(channelId);
    }
    
	@SuppressWarnings("unchecked")
	private boolean initDataFromXml(String channelId) {

        // channelId must be a decimal integer; "2", for example, selects R.raw.sale_filter. A
        // non-numeric id throws NumberFormatException, and one outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        int CFG_FILE_RES_ID = CFG_FILE_RES_ID_ARR[ Integer.parseInt(channelId)];
		XmlPullParser parser = null;
		InputStream inputStream = null;
		String filterKey = null;
		Map<String, String> filterTmp = null;
        Map<String, Map<String, String>> houseFilterDataTmp = null;
        Map<String, Map<String, String>> filterOrderDataTmp = null;
		Map<String, String> orderTmp = new HashMap();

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
						if("data".equals(name)) {
                            houseFilterDataTmp = new HashMap<String, Map<String, String>>();
                            filterOrderDataTmp = new HashMap<String, Map<String, String>>();

						} else if("filter".equals(name)) {
							// The element's first attribute, whatever its name, becomes the filter
							// key.
							filterKey = parser.getAttributeValue(0);
                            filterTmp = new HashMap<String, String>();
                            orderTmp = new HashMap<String, String>();
						} 
						else if("title".equals(name)) {
							String order = parser.getAttributeValue(null, "order");
							String value = parser.getAttributeValue(null, "value");
							String text = parser.nextText();
							
							// A title without an order attribute is ordered by its value; value
							// "3" gets order "3".
							if(order == null)
								order = value;
                            // Within one filter, a repeated value or a repeated order keeps only
                            // the last title.
                            filterTmp.put(value, text);
                            orderTmp.put(order, value);
						}

						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						// Filters with an empty key are parsed but not stored.
						if("filter".equals(parser.getName()) && filterKey.length() > 0) {
                            houseFilterDataTmp.put(filterKey, filterTmp);
                            filterOrderDataTmp.put(filterKey, orderTmp);
						} else if("data".equals(parser.getName())){
                            // The channel's maps enter both caches only when data closes, so an
                            // interrupted parse leaves no partial entry.
                            houseFilterData.put(channelId,houseFilterDataTmp);
                            filterOrderData.put(channelId,filterOrderDataTmp);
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

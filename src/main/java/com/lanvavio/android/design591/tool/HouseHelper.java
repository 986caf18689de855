package com.lanvavio.android.design591.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.database.SearchDbHelper;
import com.lanvavio.android.design591.entity.Search;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The house search form's state: the current channel, the chosen filters (id and name, by filter key)
 * and each channel's keyword, kept in the preferences; plus the channels' filter lists and the saved
 * searches (SearchDbHelper).
 * A saved search stores its filters as "key=id&..." (filter) and their names as "key=name&..." (custom).
 */
public class HouseHelper {

	private static final String PREFS = "house_filter";
	private static final String CUSTOM_VAL = "99";

	/** Filter keys and names of each channel, in list order; row 0 is the region picker. */
	private static final Map<String, String[][]> FILTERS = new HashMap<String, String[][]>();
	static {
		FILTERS.put("1", new String[][]{{"region_id", "kind", "rentprice", "area", "shape"}, {"地區", "類型", "租金", "坪數", "型態"}});
		FILTERS.put("2", new String[][]{{"region_id", "kind", "saleprice", "area", "shape"}, {"地區", "類型", "售價", "坪數", "型態"}});
		FILTERS.put("6", new String[][]{{"region_id", "kind", "saleprice", "area"}, {"地區", "類型", "總價", "坪數"}});
		FILTERS.put("8", new String[][]{{"region_id", "saleprice"}, {"地區", "總價"}});
	}

	private Context mContext;
	private SharedPreferences mPrefs;

	public HouseHelper(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The channel named in the extras under key, else the current one, else rent. */
	public String getCurrentChannelId(Bundle extras, String key) {
		String channelId = extras == null ? null : extras.getString(key);
		if (channelId == null || !FILTERS.containsKey(channelId)) {
			channelId = getChannelId();
		}
		return channelId;
	}

	public void setChannelId(String channelId) {
		mPrefs.edit().putString("channel_id", channelId).apply();
	}

	public String getChannelId() {
		return mPrefs.getString("channel_id", Constants.CHANNEL_KEY_MAP.get("rent"));
	}

	public String getFilterKeyword(String channelId) {
		return mPrefs.getString("keyword_" + channelId, "");
	}

	public void setFilterKeyword(String channelId, String keyword) {
		mPrefs.edit().putString("keyword_" + channelId, keyword).apply();
	}

	/** Chooses a filter of the current channel: its id and the name shown for it. */
	public void setFilter(String key, String id, String name) {
		String channelId = getChannelId();
		mPrefs.edit().putString("filter_" + channelId + "_" + key, id)
				.putString("name_" + channelId + "_" + key, name).apply();
	}

	/** Id chosen for a filter of the current channel, "" when none. */
	public String getFilter(String key) {
		return mPrefs.getString("filter_" + getChannelId() + "_" + key, "");
	}

	/** Drops the channel's chosen filters. */
	public void cleanSelectFilter(String channelId) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (String key : filterKeys(channelId)) {
			editor.remove("filter_" + channelId + "_" + key).remove("name_" + channelId + "_" + key);
		}
		editor.remove("filter_" + channelId + "_section_id").remove("name_" + channelId + "_section_id");
		editor.apply();
	}

	/** "filterKeyArray" and "filterNameArray" (String[]) of the channel's filter list. */
	public Map<String, Object> getFilterListData(String channelId) {
		String[][] filters = FILTERS.get(channelId);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("filterKeyArray", filters[0]);
		data.put("filterNameArray", filters[1]);
		return data;
	}

	/** Text shown for each filter of the channel: the chosen name, or 不限. */
	public Map<String, String> getFilterTextMap(String channelId) {
		Map<String, String> texts = new HashMap<String, String>();
		for (String key : filterKeys(channelId)) {
			String id = mPrefs.getString("filter_" + channelId + "_" + key, "");
			String name = mPrefs.getString("name_" + channelId + "_" + key, "");
			if (id.length() == 0 || id.equals("0") || name.length() == 0) {
				name = "不限";
			} else if (isCustomFilterKey(channelId, key) && id.equals(CUSTOM_VAL)) {
				name = getCustomData(channelId, key, name).get("filterText");
			}
			texts.put(key, name);
		}
		return texts;
	}

	/** The channel's options: filter key → (value → name). */
	public Map<String, Map<String, String>> buildHouseFilterData(String channelId) {
		return HouseFilterHelper.getHouseFilterHelper(mContext).getFilterData(channelId);
	}

	/** The channel's option order: filter key → (position "1".."n" → value). */
	public Map<String, Map<String, String>> getHouseOrderData(String channelId) {
		return HouseFilterHelper.getHouseFilterHelper(mContext).getOrderData(channelId);
	}

	/** Whether the filter offers a range of one's own (the option with value 99). */
	public boolean isCustomFilterKey(String channelId, String filterKey) {
		Map<String, String> options = buildHouseFilterData(channelId).get(filterKey);
		return options != null && options.containsKey(CUSTOM_VAL);
	}

	/**
	 * The range dialog of a filter (alertDialogTitle, alertDialogUnit, alertDialogMaxLength) and, for a
	 * range "from,to" given as filterName, its text "from-to unit" (filterText).
	 */
	public Map<String, String> getCustomData(String channelId, String filterKey, String filterName) {
		String unit = filterKey.equals("rentprice") ? "元" : filterKey.equals("area") ? "坪" : "萬";
		String[][] filters = FILTERS.get(channelId);
		String title = "自訂區間";
		for (int i = 0; i < filters[0].length; i++) {
			if (filters[0][i].equals(filterKey)) {
				title = "自訂" + filters[1][i];
			}
		}
		Map<String, String> custom = new HashMap<String, String>();
		custom.put("alertDialogTitle", title);
		custom.put("alertDialogUnit", unit);
		custom.put("alertDialogMaxLength", "6");
		if (filterName != null) {
			custom.put("filterText", filterName.replace(",", "-") + unit);
		}
		return custom;
	}

	/** Saves the channel's chosen filters and keyword as a search. */
	public void search2db(String channelId) {
		StringBuilder filter = new StringBuilder();
		StringBuilder custom = new StringBuilder();
		for (String key : allKeys(channelId)) {
			String id = mPrefs.getString("filter_" + channelId + "_" + key, "");
			if (id.length() == 0 || id.equals("0")) {
				continue;
			}
			if (filter.length() > 0) {
				filter.append('&');
				custom.append('&');
			}
			filter.append(key).append('=').append(id);
			custom.append(key).append('=').append(mPrefs.getString("name_" + channelId + "_" + key, ""));
		}
		Search entity = new Search();
		entity.setChannelId(channelId);
		entity.setFilter(filter.toString());
		entity.setCustom(custom.toString());
		entity.setKeyword(getFilterKeyword(channelId));
		SearchDbHelper.getInstance(mContext).addSearch(entity);
	}

	/** Makes a saved search the current channel's chosen filters and keyword. */
	public void search2prefs(Search entity) {
		String channelId = entity.getChannelId();
		setChannelId(channelId);
		cleanSelectFilter(channelId);
		Map<String, String> ids = split(entity.getFilter());
		Map<String, String> names = split(entity.getCustom());
		for (Map.Entry<String, String> e : ids.entrySet()) {
			String name = names.get(e.getKey());
			setFilter(e.getKey(), e.getValue(), name == null ? "" : name);
		}
		setFilterKeyword(channelId, entity.getKeyword() == null ? "" : entity.getKeyword());
	}

	/** The names of a saved search's filters, comma-joined. */
	public String buildFilterName(Search entity) {
		StringBuilder name = new StringBuilder();
		Map<String, String> ids = split(entity.getFilter());
		for (Map.Entry<String, String> e : split(entity.getCustom()).entrySet()) {
			String text = e.getValue();
			if (CUSTOM_VAL.equals(ids.get(e.getKey()))) {
				text = getCustomData(entity.getChannelId(), e.getKey(), text).get("filterText");
			}
			if (text.length() > 0) {
				if (name.length() > 0) {
					name.append(',');
				}
				name.append(text);
			}
		}
		return name.toString();
	}

	private String[] filterKeys(String channelId) {
		String[][] filters = FILTERS.get(channelId);
		return filters == null ? new String[0] : filters[0];
	}

	private String[] allKeys(String channelId) {
		String[] keys = filterKeys(channelId);
		String[] all = new String[keys.length + 1];
		System.arraycopy(keys, 0, all, 0, keys.length);
		all[keys.length] = "section_id";
		return all;
	}

	private static Map<String, String> split(String pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (pairs == null || pairs.length() == 0) {
			return map;
		}
		for (String pair : pairs.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}
}

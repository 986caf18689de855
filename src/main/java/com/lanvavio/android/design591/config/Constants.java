package com.lanvavio.android.design591.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings and the option lists (names with their ids, in parallel) of the design screens' pickers.
 */
public class Constants {

	/** Debug logging; BaseApplication sets it for the devices named in SYS_DEBUG_DEVICE. */
	public static boolean SYS_IS_DEBUG = false;
	/** App ids of the debug devices, comma-separated. */
	public static String SYS_DEBUG_DEVICE = "";

	/** House channels: rent 1, sale 2, ding 6, housing 8 (the filter files of HouseFilterHelper). */
	public static final Map<String, String> CHANNEL_KEY_MAP = new HashMap<String, String>();
	static {
		CHANNEL_KEY_MAP.put("rent", "1");
		CHANNEL_KEY_MAP.put("sale", "2");
		CHANNEL_KEY_MAP.put("ding", "6");
		CHANNEL_KEY_MAP.put("housing", "8");
	}

	/** Height (dp) of a list of n rows, by n. */
	public static final int[] LIST_VIEW_HEIGHT = {0, 51, 102, 153, 204, 255, 306, 357, 408, 459, 510, 561, 612};

	// Budget of a demand (index 0 is 不限)
	public static final String[] COST_NAME_ARRAY = {"不限", "30萬以下", "30-50萬", "50-100萬", "100-200萬", "200萬以上"};
	public static final String[] COST_ID_ARRAY = {"0", "1", "2", "3", "4", "5"};

	// Address of a demand (index 0 is 不限)
	public static final String[] DEMAND_ADDRESS_ARRAY = {"不限", "台北市", "新北市", "桃園市", "新竹市", "台中市", "台南市", "高雄市", "基隆市", "宜蘭縣", "其他"};
	public static final String[] DEMAND_ADDRESS_ID_ARRAY = {"0", "1", "3", "6", "4", "8", "15", "17", "2", "21", "99"};

	// Floor area of a demand
	public static final String[] DEMAND_AREA_ARRAY = {"20坪以下", "20-40坪", "40-60坪", "60坪以上"};
	public static final String[] DEMAND_AREA_ID_ARRAY = {"1", "2", "3", "4"};

	// Nature of a demand (index 0 is 不限)
	public static final String[] NATRURE_NAME_ARRAY = {"不限", "住宅", "商業空間", "辦公室"};
	public static final String[] NATRURE_ID_ARRAY = {"0", "1", "2", "3"};

	// Works filters
	public static final String[] DESIGN_ROOM_ARRAY = {"不限", "套房", "2房", "3房", "4房以上"};
	public static final String[] DESIGN_ROOM_ID_ARRAY = {"0", "1", "2", "3", "4"};
	public static final String[] DESIGN_SPACE_ARRAY = {"不限", "客廳", "餐廳", "臥室", "廚房", "浴室", "書房", "兒童房"};
	public static final String[] DESIGN_SPACE_ID_ARRAY = {"0", "1", "2", "3", "4", "5", "6", "7"};
	public static final String[] DESIGN_STYLE_ARRAY = {"不限", "現代風", "北歐風", "鄉村風", "古典風", "工業風", "日式", "混搭"};
	public static final String[] DESIGN_STYLE_ID_ARRAY = {"0", "1", "2", "3", "4", "5", "6", "7"};
	public static final String[] DESIGN_COST_ARRAY = {"不限", "50萬以下", "50-100萬", "100-200萬", "200萬以上"};
	public static final String[] DESIGN_COST_ID_ARRAY = {"0", "1", "2", "3", "4"};

	// Company filters
	public static final String[] DESIGN_SERVICE_ARRAY = {"不限", "設計", "施工", "設計+施工"};
	public static final String[] DESIGN_SERVICE_ID_ARRAY = {"0", "1", "2", "3"};

	// Knowledge: stages of a renovation
	public static final String[] DESIGN_BEFORE_ARRAY = {"不限", "預算規劃", "找設計師", "簽約須知"};
	public static final String[] DESIGN_BEFORE_ID_ARRAY = {"0", "11", "12", "13"};
	public static final String[] DESIGN_PROGRESS_ARRAY = {"不限", "拆除", "水電", "泥作", "木作", "油漆"};
	public static final String[] DESIGN_PROGRESS_ID_ARRAY = {"0", "21", "22", "23", "24", "25"};
	public static final String[] DESIGN_AFTER_ARRAY = {"不限", "驗收", "清潔", "保固"};
	public static final String[] DESIGN_AFTER_ID_ARRAY = {"0", "31", "32", "33"};
	public static final String[] DESIGN_COMMON_ARRAY = {"不限", "風水", "收納", "綠建材"};
	public static final String[] DESIGN_COMMON_ID_ARRAY = {"0", "41", "42", "43"};

	/** The picker lists of a demand form, by its postKey (nature, housetype, houseshape, expectstart, address). */
	public static final Map<String, String[]> POST_KEY_ID_ARRAY = new HashMap<String, String[]>();
	public static final Map<String, String[]> POST_KEY_NAME_ARRAY = new HashMap<String, String[]>();
	static {
		POST_KEY_NAME_ARRAY.put("nature", new String[]{"住宅", "商業空間", "辦公室"});
		POST_KEY_ID_ARRAY.put("nature", new String[]{"1", "2", "3"});
		POST_KEY_NAME_ARRAY.put("housetype", new String[]{"新成屋", "中古屋", "預售屋"});
		POST_KEY_ID_ARRAY.put("housetype", new String[]{"1", "2", "3"});
		POST_KEY_NAME_ARRAY.put("houseshape", new String[]{"公寓", "電梯大樓", "透天厝", "套房"});
		POST_KEY_ID_ARRAY.put("houseshape", new String[]{"1", "2", "3", "4"});
		POST_KEY_NAME_ARRAY.put("expectstart", new String[]{"一個月內", "三個月內", "半年內", "半年以上"});
		POST_KEY_ID_ARRAY.put("expectstart", new String[]{"1", "2", "3", "4"});
		POST_KEY_NAME_ARRAY.put("address", new String[]{"台北市", "新北市", "桃園市", "新竹市", "台中市", "台南市", "高雄市", "基隆市", "宜蘭縣", "其他"});
		POST_KEY_ID_ARRAY.put("address", new String[]{"1", "3", "6", "4", "8", "15", "17", "2", "21", "99"});
	}
}

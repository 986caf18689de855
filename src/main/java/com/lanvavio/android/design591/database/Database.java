/*
 * Names the local tables and their columns as string constants, with one nested holder class per
 * table, so storage code can refer to them without repeating literals. The holders carry only
 * names; no column types, schema statements or queries are defined here. Several tables repeat the
 * same column names, such as posttime, user_id and is_del, and the ones that record sync state
 * also share is_sync and source.
 */
package com.lanvavio.android.design591.database;

public class Database {

	/**
	 * A message stores both an app id and a user id for its sender and its receiver, so each side
	 * of a conversation is identified by two columns. The is_read, is_sync and is_del flags sit
	 * alongside them.
	 */
	public final static class ChatMsgTable {
		public static final String TABLE_NAME = "chat_msg";
		public static final String PACKET_ID = "packet_id";
		public static final String MSG_ID = "msg_id";
		public static final String CONTENT = "content";
		public static final String MSG_TIME = "msg_time";
		public static final String MSG_TYPE = "msg_type";
		public static final String FROM_APP_ID = "from_app_id";
		public static final String FROM_USER_ID = "from_user_id";
		public static final String TO_APP_ID = "to_app_id";
		public static final String TO_USER_ID = "to_user_id";
		public static final String IS_READ = "is_read";
		public static final String IS_SYNC = "is_sync";
		public static final String IS_DEL = "is_del";
		public static final String SOURCE = "source";
	}

	/**
	 * This is a key-value table with an extra status column, and its column names are the plain
	 * words key and value.
	 */
	public final static class ConfigTable {
		public static final String TABLE_NAME = "config";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String STATUS = "status";
	}

	/**
	 * ADD_TIME maps to posttime here and in every other table that has it, so the constant name
	 * and the stored column name differ.
	 */
	public final static class HouseListTable {
		public static final String TABLE_NAME = "house_list";
		public static final String LIST_ID = "list_id";
		public static final String POST_ID = "post_id";
		public static final String TITLE = "title";
		public static final String AREA = "area";
		public static final String ADDRESS = "address";
		public static final String PRICE = "price";
		public static final String TYPE = "type";
		public static final String BUILD_TYPE = "build_type";
		public static final String ADD_TIME = "posttime";
		/**
		 * The column is camelCase photoSrc here, while HouseNoteTable uses photo_src, so each
		 * table's own PHOTO_SRC constant must be used.
		 */
		public static final String PHOTO_SRC = "photoSrc";
	}

	/**
	 * Saved searches keep filter and custom columns beside keyword and channel_id, plus lasttime
	 * as a second timestamp next to posttime.
	 */
	public final static class HouseSearchTable {
		public static final String TABLE_NAME = "house_search";
		public static final String SEARCH_ID = "search_id";
		public static final String NAME = "name";
		public static final String KEYWORD = "keyword";
		public static final String USER_ID = "user_id";
		public static final String ADD_TIME = "posttime";
		public static final String LAST_TIME = "lasttime";
		public static final String CHANNEL_ID = "channel_id";
		public static final String IS_SYNC = "is_sync";
		public static final String IS_DEL = "is_del";
		public static final String SOURCE = "source";
		public static final String FILTER = "filter";
		public static final String CUSTOM = "custom";
	}

	public final static class HouseNoteTable {
		public static final String TABLE_NAME = "house_note";
		public static final String NOTE_ID = "note_id";
		public static final String TITLE = "title";
		public static final String USER_ID = "user_id";
		public static final String ADD_TIME = "posttime";
		public static final String LAST_TIME = "lasttime";
		public static final String IS_SYNC = "is_sync";
		public static final String IS_DEL = "is_del";
		public static final String SOURCE = "source";
		public static final String PRICE = "price";
		public static final String AREA = "area";
		/**
		 * The constant is spelled LINKNAM, but the column it names is linkman.
		 */
		public static final String LINKNAM = "linkman";
		public static final String MOBILE = "mobile";
		/**
		 * The location is held as three separate ids, for street, section and region.
		 */
		public static final String STREET_ID = "streetid";
		public static final String SECTION_ID = "sectionid";
		public static final String REGION_ID = "regionid";
		public static final String ROOM = "room";
		public static final String HALL = "hall";
		public static final String TOILET = "toilet";
		public static final String FLOOR = "floor";
		public static final String ALL_FLOOR = "allfloor";
		public static final String REMARK = "remark";
		public static final String PHOTO_SRC = "photo_src";
	}

	/**
	 * History and call records have is_del but no is_sync or source column, unlike the favourite
	 * and note tables.
	 */
	public final static class HouseHistoryTable {
		public static final String TABLE_NAME = "house_history";
		public static final String HISTORY_ID = "history_id";
		public static final String POST_ID = "post_id";
		public static final String USER_ID = "user_id";
		public static final String ADD_TIME = "posttime";
		public static final String TYPE = "type";
		public static final String IS_DEL = "is_del";
	}

	/**
	 * Favourites carry the same is_sync, is_del and source trio as saved searches and notes.
	 */
	public final static class HouseFavTable {

		public static final String TABLE_NAME = "house_fav";
		public static final String FAV_ID = "fav_id";
		public static final String POST_ID = "post_id";
		public static final String USER_ID = "user_id";
		public static final String ADD_TIME = "posttime";
		public static final String TYPE = "type";
		public static final String IS_SYNC = "is_sync";
		public static final String IS_DEL = "is_del";
		public static final String SOURCE = "source";
	}

	public final static class HouseCallTable {

		public static final String TABLE_NAME = "house_call";
		public static final String CALL_ID = "call_id";
		public static final String POST_ID = "post_id";
		public static final String USER_ID = "user_id";
		public static final String ADD_TIME = "posttime";
		public static final String TYPE = "type";
		public static final String IS_DEL = "is_del";
	}

	/**
	 * Detail rows have no user_id or is_del column and are tied to a listing only through post_id.
	 */
	public final static class HouseDetailTable {
		public static final String TABLE_NAME = "house_detail";
		public static final String DETAIL_ID = "detail_id";
		public static final String POST_ID = "post_id";
		public static final String ADD_TIME = "posttime";
		public static final String TYPE = "type";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
	}

}

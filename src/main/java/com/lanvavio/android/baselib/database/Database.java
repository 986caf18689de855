/*
 * Holds the table and column name constants for the config table, a key, value and status store.
 */
package com.lanvavio.android.baselib.database;

/**
 * @Description： 資料庫常量類：表要建立再此，不要再業務實體中寫死
 */
public class Database {

	/**
	 * 配置表
	 */
	public static final class ConfigTable {
		
		public static final String TABLE_NAME = "config";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String STATUS = "status";
	}


}

/*
 * Keeps a per-channel search history in the house_search table built by DatabaseHelper.
 * Constructing the helper registers a DatabaseHelper with DatabaseManager, and each public method
 * opens the database through DatabaseManager and closes it again before returning. addSearch
 * inserts a new search or refreshes the lasttime of an identical one. When a channel already holds
 * five rows, it evicts the oldest first. loadHouseSearch returns one channel's rows newest first,
 * with a count from getSearchCount, in a status/data map.
 */
package com.lanvavio.android.design591.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvavio.android.baselib.database.DatabaseManager;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.entity.Search;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stores and loads search history in the house_search table.
 *
 */
public class SearchDbHelper {

    static final String TAG = "SearchDbHelper";

    private static SearchDbHelper mInstance;

    /**
     * Comma-separated channel list used by delAllSearch when no channel is given. It is split into
     * one bound parameter per id.
     */
    public static final String mChannelAllId = "1,2,6,8";
    public static final byte[] _writeLock = new byte[0];

    // context setting
    public Context mContext = null;

    /**
     * Returns a new object on every call and keeps only the latest in mInstance.
     */
    public static SearchDbHelper getInstance(Context context) {
        mInstance = new SearchDbHelper(context);
        mInstance.mContext = context;
        return mInstance;
    }

    public SearchDbHelper(Context context) {
        mContext = context;
        /** startup database engine. */
        DatabaseHelper helper = DatabaseHelper.getInstance(mContext.getApplicationContext());
        // Runs on every construction, so each new SearchDbHelper also creates a fresh
        // DatabaseHelper and hands it to DatabaseManager.
        DatabaseManager.initializeInstance(helper);
    }

    /**
     * Adds a search, or refreshes its lasttime if the same one already exists.
     */
    public String addSearch(Search entity) {
        // Returns one of three codes: "isFail" when the channel or filter is missing, "isSucc"
        // after an insert, and "isExist" after refreshing a duplicate.
        String channelId = entity.getChannelId();
        String filter = entity.getFilter();
        String custom = entity.getCustom();
        String keyword = entity.getKeyword();

        if (channelId == null || channelId.equals("") || filter == null || filter.equals("")) {
            // Returns before the database is opened, so no closeDatabase is needed on this path.
            return "isFail";
        }
        // custom and keyword are NOT NULL columns whose default is '', so a missing value is
        // stored and matched as ''.
        if (custom == null) {
            custom = "";
        }
        if (keyword == null) {
            keyword = "";
        }

        // main operate.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        // The UTC time in yyyy-MM-dd HH:mm:ss has the same form as SQLite's CURRENT_TIMESTAMP
        // default. This lets refreshed and newly inserted lasttime values sort together as text.
        sdformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = new Date();
        String posttime = sdformat.format(d);
        // find same one first.
        Cursor cursor = db.query("house_search", new String[]{"search_id"}, "channel_id=? AND filter=? "
                + " AND custom=? "
                + " AND keyword=?", new String[] { channelId, filter, custom, keyword },
            null, null, null);
        // A duplicate means the same channel, filter, custom and keyword; the first matching row's
        // search_id is reused below.
        boolean isExist = (cursor != null && cursor.moveToNext());
        if (!isExist) {
            // Delete oldest Search if upper bound reached.
            String sql = "SELECT COUNT(*) AS total FROM " + "house_search"
                + " WHERE 1"
                + " AND channel_id=?";

            int total = 0;
            if (cursor != null) {
                cursor.close();
            }
            cursor = db.rawQuery(sql, new String[] { channelId });
            while (cursor.moveToNext()){
                // COUNT(*) returns exactly one row, so the loop assigns once.
                total = Integer.valueOf(cursor.getString(cursor.getColumnIndex("total")));
            }
            cursor.close();

            // Example: channel "2" already holds 5 rows. The oldest row by lasttime is deleted and
            // the insert brings the count back to 5.
            if ( total >= 5 ){
                String[] channelIds = splitChannelIds(channelId);
                sql = "SELECT search_id FROM " + "house_search"
                    + " WHERE channel_id IN(" + placeholders(channelIds.length) + ")"
                    + " ORDER BY lasttime ASC" + " LIMIT 1";
                Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, sql);
                cursor = db.rawQuery(sql, channelIds);
                while (cursor.moveToNext()){
                    String del_search_id = cursor.getString(cursor.getColumnIndex("search_id"));
                    sql = "DELETE FROM house_search" + " WHERE search_id =?";
                    Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, sql);
                    db.execSQL(sql, new Object[] { del_search_id });
                }
                cursor.close();
            }

            sql = "INSERT INTO house_search ";
            sql += "("
                + "channel_id,"
                + "filter,"
                + "custom,"
                + "keyword"
                + ") VALUES ("
                + "?,"
                + "?,"
                + "?,"
                + "?"
                + ")";

            Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, sql);
            // user_id, name, source, is_sync and posttime are left to their column defaults.
            // lasttime defaults to CURRENT_TIMESTAMP, so the new row sorts newest.
            db.execSQL(sql, new Object[] { channelId, filter, custom, keyword });
            DatabaseManager.getInstance().closeDatabase();
            return "isSucc";
        }
        else {
            // The cursor is still on the row that moveToNext found above, so search_id can be read
            // without moving it again.
            String searchId = cursor.getString(cursor.getColumnIndex("search_id"));
            cursor.close();
            String sql = "UPDATE house_search SET lasttime=? WHERE search_id=?";
            Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, sql);
            // Updating only lasttime moves the entry to the top of loadHouseSearch and makes it
            // the last candidate for eviction.
            db.execSQL(sql, new Object[] { posttime, searchId });
            DatabaseManager.getInstance().closeDatabase();
            return "isExist";
        }
    }

    public void delAllSearch(String channelId){
        // A null or empty channel widens the delete to every id in mChannelAllId.
        if(channelId == null || channelId.equals(""))
            channelId = mChannelAllId;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] channelIds = splitChannelIds(channelId);
        String sql;
        // Example: "1,2,6,8" splits into four ids, giving IN(?,?,?,?) with each id bound
        // separately.
        sql = "DELETE FROM " + "house_search"
            + " WHERE channel_id IN(" + placeholders(channelIds.length) + ")";
        db.execSQL(sql, channelIds);
        DatabaseManager.getInstance().closeDatabase();
    }

    public int getSearchCount(String channelId){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Accepts a comma-separated list, so the count can cover several channels in one query.
        String[] channelIds = splitChannelIds(channelId);
        String sql;
        sql = "SELECT COUNT(*) AS total FROM " + "house_search"
            + " WHERE channel_id IN(" + placeholders(channelIds.length) + ")";
        Cursor cursor = db.rawQuery(sql, channelIds);
        int total = 0;
        while (cursor.moveToNext()){
            total = cursor.getInt(cursor.getColumnIndex("total"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return total;
    }

    public Map<String, Object> loadHouseSearch(String channelId) {
        Map<String, Object> content = new HashMap<String, Object>();
        List<Search> listNew = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String table = "house_search";
        String columns = "search_id,user_id,channel_id,filter,custom,keyword,name,lasttime";
        String sql = "SELECT " + columns + " FROM " + table
            + " WHERE " + "channel_id" + "=?"
            + " ORDER BY " + "lasttime" + " DESC";
        Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, sql);
        // A null channel is bound as '' and matched with plain equality against channel_id.
        Cursor cursor = db.rawQuery(sql, new String[] { channelId == null ? "" : channelId });
        while (cursor.moveToNext()) {
            String searchId = cursor.getString(cursor.getColumnIndex("search_id"));
            String userId   = cursor.getString(cursor.getColumnIndex("user_id"));
            String channel  = cursor.getString(cursor.getColumnIndex("channel_id"));
            String filter   = cursor.getString(cursor.getColumnIndex("filter"));
            String custom   = cursor.getString(cursor.getColumnIndex("custom"));
            String keyword  = cursor.getString(cursor.getColumnIndex("keyword"));
            String lasttime = cursor.getString(cursor.getColumnIndex("lasttime"));
            Search entity = new Search();
            entity.setSearchId(searchId);
            entity.setUserId(userId);
            entity.setChannelId(channel);
            entity.setFilter(filter);
            entity.setCustom(custom);
            entity.setKeyword(keyword);
            entity.setLasttime(lasttime);
            listNew.add(entity);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        Map<String, Object> data = new HashMap<String, Object>();
        // getSearchCount opens and closes the database again, after this method has already closed
        // its own use.
        data.put("records", getSearchCount(channelId));
        data.put("items", listNew);

        // Callers receive status "1" and a data map holding "records" (the count) and "items" (the
        // Search list).
        content.put("status", "1");
        content.put("data", data);

        return content;
    }

    /**
     * Trims each part, so "1, 2" becomes ["1","2"]. A null input gives an empty array, while ""
     * gives one empty element.
     */
    private static String[] splitChannelIds(String channelIds) {
        if (channelIds == null) {
            return new String[0];
        }
        String[] ids = channelIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /**
     * Builds one "?" per value for an IN list, e.g. 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

}

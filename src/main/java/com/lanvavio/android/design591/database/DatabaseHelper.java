/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. On a
 * fresh install onCreate builds all eight tables at version 5. An older file is brought up to
 * version 5 by onUpgrade, which runs the single-step migrations in order inside one transaction.
 * Each _upgradeXTo5 method chains the steps, so a database at version N runs every step from N to
 * 5. Callers get a helper from getInstance, and destoryInstance closes the most recently created
 * one.
 */
package com.lanvavio.android.design591.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 *
 * SQLiteOpenHelper Database
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Stored in the database file and compared by SQLiteOpenHelper when the database is opened.
     * Raising it needs a matching new step method, a new branch in onUpgrade, and the same schema
     * change in onCreate.
     */
    private static final int DB_VERSION = 5; // Database version
    private static final String DB_NAME = "design591.db"; // Database name

    /**
     * Holds only the helper from the latest getInstance call; earlier helpers are no longer
     * reachable through this field.
     */
    private static DatabaseHelper mInstance; // Latest created Database instance

    /**
     * Database架構
     */
    protected DatabaseHelper(Context context) {
        // Passing null as the cursor factory gives the default cursors. Whether onCreate or
        // onUpgrade runs is decided by SQLiteOpenHelper when a database is first requested, not
        // here.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 公開獲取Database instance（每次調用都會新建）
     */
    public static DatabaseHelper getInstance(Context ctx) {
        // Builds a new helper on every call and overwrites mInstance, so two calls return two
        // distinct objects over the same file.
        mInstance = new DatabaseHelper(ctx);
        return mInstance;
    }

    /**
     * 關閉Instance
     */
    public static void destoryInstance() {
        // Closes only the helper stored by the most recent getInstance call.
        mInstance.close();
    }

    /**
     * Database打開
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * DatabaseCreate（可以理解為創建表結構）
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the complete version-5 schema in one pass. Each table created here must match
        // what the upgrade chain produces from older versions, or fresh installs and upgraded
        // installs will hold different schemas.
        String sql = "";
        sql += "CREATE TABLE house_fav (";
        sql += "fav_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "source VARCHAR(255) NOT NULL DEFAULT 'android',";
        sql += "is_sync INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_history (";
        sql += "history_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_call (";
        sql += "call_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_list (";
        sql += "list_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "title TEXT NOT NULL DEFAULT '',";
        sql += "price TEXT NOT NULL DEFAULT '',";
        sql += "area TEXT NOT NULL DEFAULT '',";
        sql += "address TEXT NOT NULL DEFAULT '',";
        sql += "build_type TEXT NOT NULL DEFAULT '',";
        sql += "photoSrc TEXT NOT NULL DEFAULT '',";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_detail (";
        sql += "detail_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "title TEXT NOT NULL DEFAULT '',";
        sql += "content TEXT NOT NULL DEFAULT '',";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_note (";
        sql += "note_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "title TEXT NOT NULL DEFAULT '',";
        sql += "regionid INTEGER NOT NULL DEFAULT (0),";
        sql += "sectionid INTEGER NOT NULL DEFAULT (0),";
        sql += "streetid INTEGER NOT NULL DEFAULT (0),";
        sql += "price VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "area VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "floor VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "allfloor VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "room VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "hall VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "toilet VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "linkman VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "mobile VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "remark TEXT NOT NULL DEFAULT '',";
        sql += "photo_src TEXT NOT NULL DEFAULT '',";
        sql += "source VARCHAR(255) NOT NULL DEFAULT 'android',";
        sql += "is_sync INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, ";
        sql += "lasttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_search (";
        sql += "search_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "channel_id INTEGER NOT NULL DEFAULT (0),";
        sql += "filter TEXT NOT NULL DEFAULT '',";
        sql += "custom TEXT NOT NULL DEFAULT '',";
        sql += "keyword TEXT NOT NULL DEFAULT '',";
        sql += "name TEXT NOT NULL DEFAULT '',";
        sql += "source VARCHAR(255) NOT NULL DEFAULT 'android',";
        sql += "is_sync INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, ";
        sql += "lasttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        // config has no primary key or unique constraint, so the schema does not stop two rows
        // with the same key.
        sql += "CREATE TABLE config (";
        sql += "key VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "value VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "status INTEGER NOT NULL DEFAULT (0));";
        db.execSQL(sql);
    }

    /**
     * 從版本1升級到版本2
     */
    private boolean _upgrade1To2(SQLiteDatabase db) {
        // Rebuilds house_fav by rename, create, copy and drop. It then renames list_cache and
        // detail_cache to house_list and house_detail, and adds house_call and config. A version-1
        // file must therefore already hold house_fav, list_cache and detail_cache, or the first
        // failing statement throws.
        String sql = "";
        sql += "ALTER TABLE house_fav RENAME TO house_fav_backup;";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_fav (";
        sql += "fav_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "source VARCHAR(255) NOT NULL DEFAULT 'android',";
        sql += "is_sync INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        // Only type, post_id and posttime are copied from the backup. In each copied row, user_id,
        // is_sync and is_del become 0, and source becomes 'android', from the new column defaults.
        sql += "INSERT INTO house_fav(type,post_id,posttime) ";
        sql += "SELECT type,post_id,posttime FROM house_fav_backup WHERE 1;";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        sql  = "";
        sql += "DROP TABLE house_fav_backup;";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        // The renamed tables keep their old columns; only _upgrade4To5 later rebuilds house_list
        // into the version-5 layout.
        sql = "";
        sql += "ALTER TABLE list_cache RENAME TO house_list;";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        sql = "";
        sql += "ALTER TABLE detail_cache RENAME TO house_detail;";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_call (";
        sql += "call_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE config (";
        sql += "key VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "value VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "status INTEGER NOT NULL DEFAULT (0));";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        return true;
    }

    /**
     * 從版本2升級到版本3
     */
    private boolean _upgrade2To3(SQLiteDatabase db) {
        // Adds house_note with the same definition onCreate uses.
        String sql = "";
        sql += "CREATE TABLE house_note (";
        sql += "note_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "title TEXT NOT NULL DEFAULT '',";
        sql += "regionid INTEGER NOT NULL DEFAULT (0),";
        sql += "sectionid INTEGER NOT NULL DEFAULT (0),";
        sql += "streetid INTEGER NOT NULL DEFAULT (0),";
        sql += "price VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "area VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "floor VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "allfloor VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "room VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "hall VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "toilet VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "linkman VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "mobile VARCHAR(255) NOT NULL DEFAULT '',";
        sql += "remark TEXT NOT NULL DEFAULT '',";
        sql += "photo_src TEXT NOT NULL DEFAULT '',";
        sql += "source VARCHAR(255) NOT NULL DEFAULT 'android',";
        sql += "is_sync INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, ";
        sql += "lasttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        return true;
    }

    /**
     * 從版本3升級到版本4
     */
    private boolean _upgrade3To4(SQLiteDatabase db) {
        // Adds house_search, the table SearchDbHelper reads and writes, with the same definition
        // onCreate uses.
        String sql = "";
        sql += "CREATE TABLE house_search (";
        sql += "search_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "user_id INTEGER NOT NULL DEFAULT (0),";
        sql += "channel_id INTEGER NOT NULL DEFAULT (0),";
        sql += "filter TEXT NOT NULL DEFAULT '',";
        sql += "custom TEXT NOT NULL DEFAULT '',";
        sql += "keyword TEXT NOT NULL DEFAULT '',";
        sql += "name TEXT NOT NULL DEFAULT '',";
        sql += "source VARCHAR(255) NOT NULL DEFAULT 'android',";
        sql += "is_sync INTEGER NOT NULL DEFAULT (0),";
        sql += "is_del INTEGER NOT NULL DEFAULT (0),";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, ";
        sql += "lasttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        return true;
    }

    /**
     * 從版本4升級到版本5
     */
    private boolean _upgrade4To5(SQLiteDatabase db) {
        // Rebuilds house_list in the version-5 layout by renaming the old table to house_list_tmp,
        // creating the new one, copying rows and dropping the temporary table.
        String sql = "";
        sql += "ALTER TABLE house_list RENAME TO house_list_tmp;";
        Log.e("SQLiteHelper", sql + "");
        db.execSQL(sql);

        sql  = "";
        sql += "CREATE TABLE house_list (";
        sql += "list_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "type INTEGER NOT NULL DEFAULT (0),";
        sql += "post_id INTEGER NOT NULL DEFAULT (0),";
        sql += "title TEXT NOT NULL DEFAULT '',";
        sql += "price TEXT NOT NULL DEFAULT '',";
        sql += "area TEXT NOT NULL DEFAULT '',";
        sql += "address TEXT NOT NULL DEFAULT '',";
        sql += "build_type TEXT NOT NULL DEFAULT '',";
        sql += "photoSrc TEXT NOT NULL DEFAULT '',";
        sql += "posttime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(sql);

        sql  = "";
        // build_type is not in the copy list, so every migrated row gets ''. list_id is copied
        // explicitly, which keeps existing ids.
        sql += "INSERT INTO house_list(list_id,type,post_id,title,price,area,address,photoSrc,posttime) ";
        sql += "SELECT list_id,type,post_id,title,price,area,address,photoSrc,posttime FROM house_list_tmp WHERE 1;";
        db.execSQL(sql);
        Log.e("SQLiteHelper", sql + "");

        sql  = "";
        sql += "DROP TABLE house_list_tmp;";
        db.execSQL(sql);
        Log.e("SQLiteHelper", sql + "");

        //刪除type為8的舊數據
        db.delete("house_list", "type=?", new String[]{"8"});
        db.delete("house_fav", "type=?", new String[]{"8"});
        // No upgrade step creates house_history, so this delete relies on the table already
        // existing from the version-1 schema.
        db.delete("house_history", "type=?", new String[]{"8"});

        return true;
    }

    /**
     * Each step's result goes into its own variable, so every step runs whatever an earlier one
     * returned. The combined result is true only when all of them return true.
     */
    private boolean _upgrade1To5(SQLiteDatabase db) {
        boolean r1 = _upgrade1To2(db);
        boolean r2 = _upgrade2To3(db);
        boolean r3 = _upgrade3To4(db);
        boolean r4 = _upgrade4To5(db);
        return (r1 && r2 && r3 && r4);
    }
    private boolean _upgrade2To5(SQLiteDatabase db) {
        boolean r2 = _upgrade2To3(db);
        boolean r3 = _upgrade3To4(db);
        boolean r4 = _upgrade4To5(db);
        return (r2 && r3 && r4);
    }
    private boolean _upgrade3To5(SQLiteDatabase db) {
        boolean r3 = _upgrade3To4(db);
        boolean r4 = _upgrade4To5(db);
        return (r3 && r4);
    }

    /**
     * Database遞進式升級
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stays false unless a branch below runs. A version outside 1 to 4 therefore ends the
        // transaction without marking it successful.
        boolean result = false;
        // The whole chain runs in one transaction, so a partly applied upgrade can be rolled back
        // together.
        if (newVersion > oldVersion) {
            // 開始事務
            db.beginTransaction();

            // Example: a file at version 2 takes the _upgrade2To5 branch. It creates house_note
            // and then house_search, then rebuilds house_list and deletes the type-8 rows.
            if (oldVersion == 1) {
                result = this._upgrade1To5(db);
            } else if (oldVersion == 2) {
                result = this._upgrade2To5(db);
            } else if (oldVersion == 3) {
                result = this._upgrade3To5(db);
            } else if (oldVersion == 4) {
                result = this._upgrade4To5(db);
            }

            // endTransaction commits only if setTransactionSuccessful was called first; otherwise
            // it rolls back every statement in the chain.
            if (result) {
                // 更新成功，提交
                db.setTransactionSuccessful();
            }
            // 結束事務
            db.endTransaction();
        } else {
            // When newVersion is not greater than oldVersion, the full schema is created on the
            // existing database without dropping anything first.
            onCreate(db);
        }
    }

}

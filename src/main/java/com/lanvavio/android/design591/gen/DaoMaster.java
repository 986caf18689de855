/*
 * Sets up the whole greenDAO schema at version 1, which has one table, for AdDialogEntity.
 * OpenHelper creates the table when the database file is new. DevOpenHelper handles any version
 * change by dropping every table and recreating it, so stored rows are lost. The constructor
 * registers the DAO config, and newSession uses those configs to build DaoSession objects.
 */
package com.lanvavio.android.design591.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it triggers onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AdDialogEntityDao.createTable(db, ifNotExists);
    }
    public static void dropAllTables(Database db, boolean ifExists) {
        AdDialogEntityDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false omits IF NOT EXISTS, so the table must not exist yet.
            createAllTables(db, false);
        }
    }
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so an upgrade still works when the table is missing, then
            // onCreate rebuilds it empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    public DaoMaster(Database db) {   //映射當前schemaVersion中包含的所有DAO類
        super(db, SCHEMA_VERSION);   // /註冊所有的實體的DAO物件。
        // Adds the DAO's config to daoConfigMap, which every newSession call reads.
        registerDaoClass(AdDialogEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope means entities loaded through the returned session are cached per key, so
        // one row yields one object within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }



}

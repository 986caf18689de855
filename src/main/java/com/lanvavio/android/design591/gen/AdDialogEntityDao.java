/*
 * Maps AdDialogEntity objects to the SQLite table AD_DIALOG_ENTITY and back for greenDAO. There
 * are 20 columns, and column i always sits at cursor position offset + i and at statement bind
 * index i + 1. Columns backed by int are NOT NULL and always bound. String and Long columns are
 * bound only when non-null, so skipping one leaves SQL NULL. The primary key is the nullable Long
 * rowId stored in "_id". DaoMaster creates and drops the table, and DaoSession builds this DAO
 * with its config.
 */
package com.lanvavio.android.design591.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvavio.android.design591.entity.AdDialogEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdDialogEntityDao extends AbstractDao<AdDialogEntity, Long> {

    public static final String TABLENAME = "AD_DIALOG_ENTITY";

    public AdDialogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table.   建相應表格  */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the cursor offsets in readEntity and the bind indexes in
        // bindValues, so adding or reordering a column means updating all of them and the
        // Properties ordinals together.
        db.execSQL("CREATE TABLE " + constraint + "\"AD_DIALOG_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"DIALOG_ID\" INTEGER NOT NULL ," + // 1: dialogId
                "\"TITLE\" TEXT," + // 2: title
                "\"CONTENT\" TEXT," + // 3: content
                "\"IMG_URL\" TEXT," + // 4: imgUrl
                "\"IS_CLOSE\" INTEGER NOT NULL ," + // 5: isClose
                "\"BUTTON_NUM\" INTEGER NOT NULL ," + // 6: buttonNum
                "\"CANCEL_TEXT\" TEXT," + // 7: cancelText
                "\"CONFIRM_TEXT\" TEXT," + // 8: confirmText
                "\"CLOSE_WAY\" TEXT," + // 9: closeWay
                "\"JUMP_TYPE\" INTEGER NOT NULL ," + // 10: jumpType
                "\"JUMP_PARAMS\" TEXT," + // 11: jumpParams
                "\"JUMP_URL\" TEXT," + // 12: jumpUrl
                "\"LOCATION\" INTEGER NOT NULL ," + // 13: location
                "\"SHOW_RULE\" INTEGER NOT NULL ," + // 14: showRule
                "\"COMPONENT\" TEXT," + // 15: component
                "\"MARK\" TEXT," + // 16: mark
                "\"START_TIME\" INTEGER," + // 17: startTime
                "\"END_TIME\" INTEGER," + // 18: endTime
                "\"IS_SHOW\" INTEGER NOT NULL );"); // 19: isShow
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_DIALOG_ENTITY\"";
        db.execSQL(sql);
    }

    //從指定遊標讀取主鍵，可能為空
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the "_id" column; a SQL NULL maps to a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    //從實體對像中獲取Key
    @Override
    public Long getKey(AdDialogEntity entity) {
        if(entity != null) {
            // May still be null for an entity that was never inserted.
            return entity.getRowId();
        } else {
            return null;
        }
    }

    //為實體設置原始ID
    @Override
    protected final Long updateKeyAfterInsert(AdDialogEntity entity, long rowId) {
        // greenDAO calls this with the id SQLite assigned, so the entity carries its key after
        // insert.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdDialogEntity entity) {
        // The statement may be reused for several entities, so clearing first keeps a value from
        // the previous entity in any slot this entity leaves unbound.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        // A null rowId leaves parameter 1 unbound, which inserts NULL into "_id" and lets SQLite
        // assign the key.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // Bind index is column index plus one: dialogId is column 1, so it goes to parameter 2.
        stmt.bindLong(2, entity.getDialogId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }
        stmt.bindLong(6, entity.getIsClose());
        stmt.bindLong(7, entity.getButtonNum());
 
        String cancelText = entity.getCancelText();
        if (cancelText != null) {
            stmt.bindString(8, cancelText);
        }
 
        String confirmText = entity.getConfirmText();
        if (confirmText != null) {
            stmt.bindString(9, confirmText);
        }
 
        String closeWay = entity.getCloseWay();
        if (closeWay != null) {
            stmt.bindString(10, closeWay);
        }
        stmt.bindLong(11, entity.getJumpType());
 
        String jumpParams = entity.getJumpParams();
        if (jumpParams != null) {
            stmt.bindString(12, jumpParams);
        }
 
        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(13, jumpUrl);
        }
        stmt.bindLong(14, entity.getLocation());
        stmt.bindLong(15, entity.getShowRule());
 
        String component = entity.getComponent();
        if (component != null) {
            stmt.bindString(16, component);
        }
 
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(17, mark);
        }
 
        // Long fields, like the Strings, are bound only when non-null; a null startTime is stored
        // as SQL NULL.
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(18, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(19, endTime);
        }
        // isShow is column 19, the last one, so it binds to parameter 20.
        stmt.bindLong(20, entity.getIsShow());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdDialogEntity entity) {
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.getDialogId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }
        stmt.bindLong(6, entity.getIsClose());
        stmt.bindLong(7, entity.getButtonNum());
 
        String cancelText = entity.getCancelText();
        if (cancelText != null) {
            stmt.bindString(8, cancelText);
        }
 
        String confirmText = entity.getConfirmText();
        if (confirmText != null) {
            stmt.bindString(9, confirmText);
        }
 
        String closeWay = entity.getCloseWay();
        if (closeWay != null) {
            stmt.bindString(10, closeWay);
        }
        stmt.bindLong(11, entity.getJumpType());
 
        String jumpParams = entity.getJumpParams();
        if (jumpParams != null) {
            stmt.bindString(12, jumpParams);
        }
 
        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(13, jumpUrl);
        }
        stmt.bindLong(14, entity.getLocation());
        stmt.bindLong(15, entity.getShowRule());
 
        String component = entity.getComponent();
        if (component != null) {
            stmt.bindString(16, component);
        }
 
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(17, mark);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(18, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(19, endTime);
        }
        stmt.bindLong(20, entity.getIsShow());
    }

    //從指定遊標讀取實體，每列開始中指定的資料實體指定偏移
    @Override
    public AdDialogEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-arguments constructor, whose parameter order must
        // match the column order. Nullable columns are checked with isNull first so a SQL NULL
        // becomes null rather than 0 or an empty value.
        AdDialogEntity entity = new AdDialogEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.getInt(offset + 1), // dialogId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imgUrl
            cursor.getInt(offset + 5), // isClose
            cursor.getInt(offset + 6), // buttonNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cancelText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // confirmText
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // closeWay
            cursor.getInt(offset + 10), // jumpType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // jumpParams
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // jumpUrl
            cursor.getInt(offset + 13), // location
            cursor.getInt(offset + 14), // showRule
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // component
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mark
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // startTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // endTime
            cursor.getInt(offset + 19) // isShow
        );
        return entity;
    }
    

    @Override
    public void readEntity(Cursor cursor, AdDialogEntity entity, int offset) {
        // Refills an existing entity in place with the same column layout as the constructor path,
        // so the object keeps its identity.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsClose(cursor.getInt(offset + 5));
        entity.setButtonNum(cursor.getInt(offset + 6));
        entity.setCancelText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConfirmText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCloseWay(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJumpType(cursor.getInt(offset + 10));
        entity.setJumpParams(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setJumpUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocation(cursor.getInt(offset + 13));
        entity.setShowRule(cursor.getInt(offset + 14));
        entity.setComponent(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStartTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setEndTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setIsShow(cursor.getInt(offset + 19));
    }

    @Override
    public boolean hasKey(AdDialogEntity entity) {
        // Decides whether greenDAO treats the entity as already stored: only a non-null rowId
        // counts.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update and refresh calls for this entity type.
        return true;
    }

    /** Properties of entity AdDialogEntity.屬性實體AdDialogEntity  */
    public static class Properties {
        /**
         * Ordinal, Java type, property name, primary-key flag and column name, used by greenDAO
         * query builders. Ordinals must equal the column positions in createTable, and only this
         * entry is marked as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property dialogId = new Property(1, int.class, "dialogId", false, "DIALOG_ID");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "IMG_URL");
        public final static Property isClose = new Property(5, int.class, "isClose", false, "IS_CLOSE");
        public final static Property buttonNum = new Property(6, int.class, "buttonNum", false, "BUTTON_NUM");
        public final static Property cancelText = new Property(7, String.class, "cancelText", false, "CANCEL_TEXT");
        public final static Property confirmText = new Property(8, String.class, "confirmText", false, "CONFIRM_TEXT");
        public final static Property closeWay = new Property(9, String.class, "closeWay", false, "CLOSE_WAY");
        public final static Property jumpType = new Property(10, int.class, "jumpType", false, "JUMP_TYPE");
        public final static Property jumpParams = new Property(11, String.class, "jumpParams", false, "JUMP_PARAMS");
        public final static Property jumpUrl = new Property(12, String.class, "jumpUrl", false, "JUMP_URL");
        public final static Property location = new Property(13, int.class, "location", false, "LOCATION");
        public final static Property showRule = new Property(14, int.class, "showRule", false, "SHOW_RULE");
        public final static Property component = new Property(15, String.class, "component", false, "COMPONENT");
        public final static Property mark = new Property(16, String.class, "mark", false, "MARK");
        /**
         * Long.class rather than long.class, matching the nullable START_TIME column.
         */
        public final static Property startTime = new Property(17, Long.class, "startTime", false, "START_TIME");
        public final static Property endTime = new Property(18, Long.class, "endTime", false, "END_TIME");
        public final static Property isShow = new Property(19, int.class, "isShow", false, "IS_SHOW");
    }


}

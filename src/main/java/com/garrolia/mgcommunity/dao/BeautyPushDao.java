/*
 * Maps BeautyPush objects to rows of the BEAUTY_PUSH SQLite table for greenDAO's AbstractDao.
 * AbstractDao calls bindValues to write a row, readEntity to build an object from a cursor, and
 * updateKeyAfterInsert to copy the new row id back. The static createTable and dropTable issue the
 * schema SQL. Columns keep one order throughout (_id, TITLE, ALERT, EXTRA, TIME), so Property
 * ordinals, bind indexes and cursor offsets must all change together if a column is added.
 */
package com.garrolia.mgcommunity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garrolia.mgcommunity.model.BeautyPush;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BEAUTY_PUSH".
 */
public class BeautyPushDao extends AbstractDao<BeautyPush, Long> {

    /**
     * The same name is spelled out in the SQL of createTable and dropTable, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "BEAUTY_PUSH";

    /**
     * Columns of the table; greenDAO's DaoConfig reads these by reflection.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true primary-key flag mark _id as the key. Each ordinal equals the
         * cursor offset used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Alert = new Property(2, String.class, "alert", false, "ALERT");
        public final static Property Extra = new Property(3, String.class, "extra", false, "EXTRA");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
    }

    public BeautyPushDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"BEAUTY_PUSH\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT," +
                "\"ALERT\" TEXT," +
                "\"EXTRA\" TEXT," +
                "\"TIME\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEAUTY_PUSH\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BeautyPush entity) {
        // Clearing first makes every skipped null field bind as SQL NULL, instead of keeping the
        // value from the last entity written with this statement.
        stmt.clearBindings();
        // Bind indexes are 1-based, so title (ordinal 1) goes to index 2. A null id leaves the key
        // unbound, and SQLite assigns the next row id.
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.title != null) stmt.bindString(2, entity.title);
        if (entity.alert != null) stmt.bindString(3, entity.alert);
        if (entity.extra != null) stmt.bindString(4, entity.extra);
        if (entity.time != null) stmt.bindLong(5, entity.time);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BeautyPush readEntity(Cursor cursor, int offset) {
        BeautyPush entity = new BeautyPush();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BeautyPush entity, int offset) {
        // offset is the cursor column of _id, and the other fields follow it. For example, offset
        // 0 reads TITLE from column 1 and TIME from column 4.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.alert = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.extra = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.time = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    @Override
    protected Long updateKeyAfterInsert(BeautyPush entity, long rowId) {
        // The id SQLite assigned is written back into the entity, so later updates and deletes can
        // find the row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(BeautyPush entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

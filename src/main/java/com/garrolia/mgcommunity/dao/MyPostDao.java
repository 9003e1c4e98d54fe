/*
 * Maps MyPost drafts to rows of the MY_POST SQLite table for greenDAO's AbstractDao. AbstractDao
 * uses bindValues for inserts and updates, the two readEntity methods for loading, and
 * updateKeyAfterInsert to store the assigned id in the draft. The static createTable and dropTable
 * build and remove the schema. All three views of a column keep one order (_id, CIRCLE_ID,
 * CONTENT, PICTURES, TIME): the Property ordinal, the statement index minus one, and the cursor
 * offset.
 */
package com.garrolia.mgcommunity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garrolia.mgcommunity.model.MyPost;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MY_POST".
 */
public class MyPostDao extends AbstractDao<MyPost, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name literally, so all three must agree.
     */
    public static final String TABLENAME = "MY_POST";

    /**
     * Columns of the table; greenDAO's DaoConfig reads these by reflection.
     */
    public static class Properties {
        /**
         * This is the only Property flagged as primary key. Its ordinal 0 is also where readKey
         * looks in the cursor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CircleId = new Property(1, String.class, "circleId", false, "CIRCLE_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Pictures = new Property(3, String.class, "pictures", false, "PICTURES");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
    }

    public MyPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement tolerates a table that already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps the ids of deleted drafts from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_POST\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CIRCLE_ID\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"PICTURES\" TEXT," +
                "\"TIME\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_POST\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MyPost entity) {
        // Without this step, a draft with null content written after one with text would still
        // carry the earlier text at index 3.
        stmt.clearBindings();
        // Statement indexes start at 1, so pictures (ordinal 3) binds at 4. A draft with a null id
        // gets its key from SQLite.
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.circleId != null) stmt.bindString(2, entity.circleId);
        if (entity.content != null) stmt.bindString(3, entity.content);
        if (entity.pictures != null) stmt.bindString(4, entity.pictures);
        if (entity.time != null) stmt.bindLong(5, entity.time);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MyPost readEntity(Cursor cursor, int offset) {
        MyPost entity = new MyPost();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, MyPost entity, int offset) {
        // Each field reads offset plus its ordinal. With offset 0, CIRCLE_ID is column 1 and
        // PICTURES is column 3, and any NULL column becomes a null field.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.circleId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.content = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.pictures = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.time = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    @Override
    protected Long updateKeyAfterInsert(MyPost entity, long rowId) {
        // The new row id is copied into the draft, so a later update or delete of the same object
        // targets that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(MyPost entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps SearchRecord objects to the SEARCH_RECORD table for greenDAO's AbstractDao. Unlike
 * GroupEntityDao the key is _id, an INTEGER PRIMARY KEY that SQLite uses as the row id, so a
 * record inserted with a null id gets one from the database and updateKeyAfterInsert writes it
 * back. Every column is nullable: a null field is left unbound on write and read back as null, and
 * the date travels as a long of epoch milliseconds. Column order in createTable, the Property
 * ordinals and the cursor offsets must stay in step.
 */
package com.brinedex.appdroid.third.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "SEARCH_RECORD".
 */
public class SearchRecordDao extends AbstractDao<SearchRecord, Long> {

    public static final String TABLENAME = "SEARCH_RECORD";

    /**
     * Properties of entity SearchRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These Property names are lower case, so queries refer to them as Properties.content and
         * so on.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property extra = new Property(3, String.class, "extra", false, "EXTRA");
        public final static Property date = new Property(4, java.util.Date.class, "date", false, "DATE");
    };


    public SearchRecordDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public SearchRecordDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the row id; DATE is INTEGER because dates are stored as
        // milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"TYPE\" TEXT," + // 2: type
                "\"EXTRA\" TEXT," + // 3: extra
                "\"DATE\" INTEGER);"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchRecord entity) {
        // Clearing makes each parameter left unbound below act as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Written as getTime(): a Date 1500 ms after the epoch is stored as 1500.
            stmt.bindLong(5, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so a NULL column gives a null key and not a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SearchRecord readEntity(Cursor cursor, int offset) {
        // The date is rebuilt from the stored milliseconds, so a stored 1500 reads back as new
        // Date(1500).
        SearchRecord entity = new SearchRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extra
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SearchRecord entity, long rowId) {
        // rowId is the row id SQLite gave the insert; storing it on the entity lets later updates
        // and deletes find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SearchRecord entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

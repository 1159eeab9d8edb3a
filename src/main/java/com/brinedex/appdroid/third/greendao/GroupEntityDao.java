/*
 * Maps GroupEntity objects to rows of the GROUP_ENTITY table for greenDAO's AbstractDao, which
 * calls these hooks to write and read rows. The column order in createTable, the Property ordinals
 * and the cursor offsets in both read methods must agree: id at 0, name at 1, logo at 2. The key
 * is the entity's own text id, not a SQLite row id, so it must be set before an insert and the
 * database never fills it in.
 */
package com.brinedex.appdroid.third.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "GROUP_ENTITY".
 */
public class GroupEntityDao extends AbstractDao<GroupEntity, String> {

    public static final String TABLENAME = "GROUP_ENTITY";

    /**
     * Properties of entity GroupEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id is the TEXT primary key; name and logo are plain nullable columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Logo = new Property(2, String.class, "logo", false, "LOGO");
    };


    public GroupEntityDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public GroupEntityDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
        // a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LOGO\" TEXT);"); // 2: logo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupEntity entity) {
        // Clearing first leaves every unbound parameter as SQL NULL, so a null name or logo is
        // stored as NULL and not as a value left bound from an earlier use of the statement.
        stmt.clearBindings();
        // Bound without a null check: the column is NOT NULL, and Android's bindString rejects a
        // null value, so the id must be set before writing.
        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(3, logo);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset lets those columns start partway
        // through a wider cursor row.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GroupEntity readEntity(Cursor cursor, int offset) {
        GroupEntity entity = new GroupEntity( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // logo
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupEntity entity, int offset) {
        // Refills an existing object in place, with the same null handling as the constructing
        // readEntity.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLogo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GroupEntity entity, long rowId) {
        // The row id from the insert is ignored, because the text id the entity already carries is
        // the key.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(GroupEntity entity) {
        // A null entity gives a null key instead of an exception.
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

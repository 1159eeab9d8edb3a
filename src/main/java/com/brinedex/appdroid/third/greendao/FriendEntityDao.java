/*
 * Maps FriendEntity to a three-column table whose text primary key is the entity's id: createTable
 * and dropTable run the DDL, bindValues fills an insert or update statement from an entity, and
 * the readers build or refill entities from cursor columns. The index in Properties, the bind
 * position minus one and the cursor offset all follow the same order: id, nickname, avatar.
 */
package com.brinedex.appdroid.third.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "FRIEND_ENTITY".
 */
public class FriendEntityDao extends AbstractDao<FriendEntity, String> {

    public static final String TABLENAME = "FRIEND_ENTITY";

    /**
     * Properties of entity FriendEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
    };


    public FriendEntityDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public FriendEntityDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"AVATAR\" TEXT);"); // 2: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendEntity entity) {
        // Clearing first matters because the statement is reused: a null nickname or avatar leaves
        // its slot unbound, and that slot must then be NULL rather than the previous entity's
        // value.
        stmt.clearBindings();
        // Bind positions are 1-based here while Properties ordinals are 0-based; a null id makes
        // bindString throw IllegalArgumentException.
        stmt.bindString(1, entity.getId());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FriendEntity readEntity(Cursor cursor, int offset) {
        // id is read without an isNull check because the column is NOT NULL; the other two columns
        // map SQL NULL to Java null.
        FriendEntity entity = new FriendEntity( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // avatar
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendEntity entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FriendEntity entity, long rowId) {
        // The key is the text id, not the SQLite rowId, so the entity's own id is returned and
        // rowId is ignored.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(FriendEntity entity) {
        // A null entity gives a null key instead of throwing.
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

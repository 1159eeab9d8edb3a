/*
 * Maps AppUserInfo objects to the USER_INFO table for greenDAO's AbstractDao, with the entity's
 * Long id as key. _id is an INTEGER PRIMARY KEY, so an entity inserted with a null id gets
 * SQLite's row id, which updateKeyAfterInsert copies back onto it. The token and profile fields
 * are nullable TEXT columns, and isCurrentUser is stored as the integer 1 or 0. The column order
 * in createTable, the Property ordinals and the cursor offsets in both readEntity methods must
 * match, so a new column needs all three changed together.
 */
package com.brinedex.appdroid.third.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "USER_INFO" (entity AppUserInfo).
 */
public class UserInfoDao extends AbstractDao<AppUserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity AppUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * userId is a text column separate from the numeric _id key, and nothing here makes it
         * unique.
         */
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property City = new Property(5, String.class, "city", false, "CITY");
        /**
         * A Boolean and not a boolean, so the column can also hold NULL, which reads back as a
         * null flag and not as false.
         */
        public final static Property IsCurrentUser = new Property(6, Boolean.class, "isCurrentUser", false, "IS_CURRENT_USER");
    };


    public UserInfoDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public UserInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_CURRENT_USER is INTEGER because SQLite has no boolean column type.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"TOKEN\" TEXT," + // 2: token
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"CITY\" TEXT," + // 5: city
                "\"IS_CURRENT_USER\" INTEGER);"); // 6: isCurrentUser
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppUserInfo entity) {
        // Clearing first makes every field skipped below go in as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so the insert takes a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }

        Boolean isCurrentUser = entity.getIsCurrentUser();
        if (isCurrentUser != null) {
            // true is stored as 1 and false as 0; a null flag is not bound and so is stored as
            // NULL.
            stmt.bindLong(7, isCurrentUser ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AppUserInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's order, which must match column offsets 0 to 6.
        AppUserInfo entity = new AppUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // city
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isCurrentUser
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppUserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false, NULL gives null.
        entity.setIsCurrentUser(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppUserInfo entity, long rowId) {
        // Writes the new row id onto the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AppUserInfo entity) {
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

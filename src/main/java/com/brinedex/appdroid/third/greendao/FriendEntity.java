/*
 * Plain entity with three String fields and their getters and setters; the three-argument
 * constructor takes id, nickname and avatar in column order, which is how
 * FriendEntityDao.readEntity builds instances from a row.
 */
package com.brinedex.appdroid.third.greendao;

/**
 * Entity mapped to table "FRIEND_ENTITY": a chat friend's name and avatar, keyed by its chat target id.
 */
public class FriendEntity {

    /** Not-null value. */
    private String id;
    private String nickname;
    private String avatar;

    public FriendEntity() {
    }

    public FriendEntity(String id) {
        this.id = id;
    }

    /**
     * Only id must be set before saving; nickname and avatar may stay null and are stored as NULL.
     */
    public FriendEntity(String id, String nickname, String avatar) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /** Not-null value. */
    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}

/*
 * Plain entity with a no-argument constructor, an id-only constructor and a full constructor
 * taking id, userId, token, nickname, avatar, city and isCurrentUser in that order; every field
 * has a plain getter and setter, and nothing is validated.
 */
package com.brinedex.appdroid.third.greendao;

/**
 * Entity mapped to table "USER_INFO": the signed-in user. The row flagged isCurrentUser is the
 * current one.
 */
public class AppUserInfo {

    /**
     * Long rather than long, so an entity can exist without an id.
     */
    private Long id;
    private String userId;
    private String token;
    private String nickname;
    private String avatar;
    /** "<city id>_<city name>" */
    private String city;
    /**
     * Boolean rather than boolean, so it can be null; unboxing a null getIsCurrentUser() in a
     * condition throws NullPointerException.
     */
    private Boolean isCurrentUser;

    public AppUserInfo() {
    }

    public AppUserInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments must follow the field order; userId, token, nickname, avatar and city are all
     * Strings, so a swap compiles without warning.
     */
    public AppUserInfo(Long id, String userId, String token, String nickname, String avatar, String city, Boolean isCurrentUser) {
        this.id = id;
        this.userId = userId;
        this.token = token;
        this.nickname = nickname;
        this.avatar = avatar;
        this.city = city;
        this.isCurrentUser = isCurrentUser;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Boolean getIsCurrentUser() {
        return isCurrentUser;
    }

    public void setIsCurrentUser(Boolean isCurrentUser) {
        this.isCurrentUser = isCurrentUser;
    }

}

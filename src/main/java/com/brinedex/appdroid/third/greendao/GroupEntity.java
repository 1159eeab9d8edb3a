/*
 * Plain entity with three String fields, getters and setters, and no validation; the full
 * constructor takes id, name and logo in that order.
 */
package com.brinedex.appdroid.third.greendao;

/**
 * Entity mapped to table "GROUP_ENTITY": a chat group's name and logo, keyed by its chat target id.
 */
public class GroupEntity {

    /** Not-null value. */
    private String id;
    private String name;
    private String logo;

    public GroupEntity() {
    }

    public GroupEntity(String id) {
        this.id = id;
    }

    /**
     * Only id is required before saving; name and logo may be null, and the shorter constructors
     * leave the remaining fields null.
     */
    public GroupEntity(String id, String name, String logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    /** Not-null value. */
    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}

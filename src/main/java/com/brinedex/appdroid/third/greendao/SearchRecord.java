/*
 * Holds one search-history row: the searched text, a type and an extra string, and a timestamp,
 * each nullable and set through plain getters and setters.
 */
package com.brinedex.appdroid.third.greendao;

/**
 * Entity mapped to table "SEARCH_RECORD": one searched keyword and when it was last searched.
 */
public class SearchRecord {

    /**
     * Null until the row is inserted; SearchRecordDao then sets it to the SQLite row id.
     */
    private Long id;
    private String content;
    private String type;
    private String extra;
    /**
     * Stored as epoch milliseconds in the DATE column and rebuilt as a new Date when read.
     */
    private java.util.Date date;

    public SearchRecord() {
    }

    public SearchRecord(Long id) {
        this.id = id;
    }

    public SearchRecord(Long id, String content, String type, String extra, java.util.Date date) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.extra = extra;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

}

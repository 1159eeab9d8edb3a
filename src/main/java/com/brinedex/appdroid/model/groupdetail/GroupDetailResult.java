/*
 * Wraps one GroupDetailData with an error string; data stays null until setData runs, so readers
 * check it before use.
 */
package com.brinedex.appdroid.model.groupdetail;

public class GroupDetailResult {
    private GroupDetailData data;
    private String error;

    public GroupDetailData getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public void setData(GroupDetailData data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }
}

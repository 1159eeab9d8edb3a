/*
 * Holds where the current user stands in a group: group_status, is_in_group, is_leader, my_userid
 * and your_status, all Strings.
 */
package com.brinedex.appdroid.model.groupdetail;

public class Status {
    private String group_status;
    private String is_in_group;
    private String is_leader;
    private String my_userid;
    private String your_status;

    public String getGroup_status() {
        return group_status;
    }

    /**
     * is_in_group and is_leader are Strings, not booleans, so callers compare text to decide
     * membership or leadership.
     */
    public String getIs_in_group() {
        return is_in_group;
    }

    public String getIs_leader() {
        return is_leader;
    }

    public String getMy_userid() {
        return my_userid;
    }

    /**
     * your_status sits beside group_status, but each is set on its own, so one can change while
     * the other stays the same.
     */
    public String getYour_status() {
        return your_status;
    }

    public void setGroup_status(String group_status) {
        this.group_status = group_status;
    }

    public void setIs_in_group(String is_in_group) {
        this.is_in_group = is_in_group;
    }

    public void setIs_leader(String is_leader) {
        this.is_leader = is_leader;
    }

    public void setMy_userid(String my_userid) {
        this.my_userid = my_userid;
    }

    public void setYour_status(String your_status) {
        this.your_status = your_status;
    }
}

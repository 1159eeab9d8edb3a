/*
 * Read-only holder of one group seat: five private Strings with getters and no setters, so this
 * class neither parses nor checks values such as type or status and keeps whatever text it was
 * given.
 */
package com.brinedex.appdroid.model.groupdetail;

/**
 * One seat of the group. type is "join", "nothing" (empty seat), "invite" or "leader"; status
 * "paid" marks a paid member.
 */
public class Member {
    private String img_dl;
    private String refund_status;
    private String status;
    private String type;
    private String username;

    public String getImg_dl() {
        return img_dl;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }
}

/*
 * Read-only holder that pairs an error text with the payload; both have getters and no setters.
 */
package com.brinedex.appdroid.model.payinfo;

/**
 * Answer of group/payinfo. data is null until assigned.
 */
public class PayInfoResult {
    private String error;
    private PayData data;

    public String getError() {
        return error;
    }

    public PayData getData() {
        return data;
    }
}

/*
 * Holds nine string fields for one WXPayOrder, each with a plain getter and setter; nothing is
 * validated, defaulted or derived, so every unset field reads back as null.
 */
package com.brinedex.appdroid.model.wxpay;

public class WXPayOrder {

    /**
     * The fields are independent, and setting one never touches another, so a partly filled order
     * is possible.
     */
    private String app_id;
    private String mch_id;
    private String mchpartner_key;
    private String notify_url;
    private String body;
    private String detail;
    private String out_id;
    /**
     * Price and exp_time are Strings with no parsing, unit or format applied here, so the caller
     * must convert them, and a malformed value passes through unchanged.
     */
    private String price;
    private String exp_time;

    public String getApp_id() {
        return app_id;
    }

    public String getBody() {
        return body;
    }

    public String getDetail() {
        return detail;
    }

    public String getExp_time() {
        return exp_time;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getMchpartner_key() {
        return mchpartner_key;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_id() {
        return out_id;
    }

    public String getPrice() {
        return price;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExp_time(String exp_time) {
        this.exp_time = exp_time;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public void setMchpartner_key(String mchpartner_key) {
        this.mchpartner_key = mchpartner_key;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOut_id(String out_id) {
        this.out_id = out_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}

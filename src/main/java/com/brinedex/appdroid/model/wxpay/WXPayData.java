/*
 * Wraps code, order_sn and one WXPayOrder behind getters and setters.
 */
package com.brinedex.appdroid.model.wxpay;

public class WXPayData {


    /**
     * Both strings start empty, so their getters return "" rather than null unless a setter stores
     * null; wxorder has no such default and starts null.
     */
    private String code = "";
    private String order_sn = "";

    private WXPayOrder wxorder;

    public String getCode() {
        return code;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public WXPayOrder getWxorder() {
        return wxorder;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setWxorder(WXPayOrder wxorder) {
        this.wxorder = wxorder;
    }

}

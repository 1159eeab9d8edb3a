/*
 * Plain holder for an order number, a code and an AliOrder, exposed through getters and setters
 * that do no checks and derive no values.
 */
package com.brinedex.appdroid.model.alipay;

public class AliOrderInfo {
    private String order_sn;
    private String code;
    private AliOrder aliorder;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getCode() {
        return code;
    }

    public AliOrder getAliorder() {
        return aliorder;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAliorder(AliOrder aliorder) {
        this.aliorder = aliorder;
    }
}

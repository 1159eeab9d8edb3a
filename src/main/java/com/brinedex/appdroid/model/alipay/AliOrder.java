/*
 * Read-only holder of the order fields: private Strings with getters and no setters, so this class
 * never changes them, and price stays text that is never parsed here.
 */
package com.brinedex.appdroid.model.alipay;

/**
 * The Alipay order fields that the payment request is built from.
 */
public class AliOrder {
    private String out_id;
    private String subject;
    private String body;
    private String price;
    private String full_notify_url;

    public String getOut_id() {
        return out_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getPrice() {
        return price;
    }

    public String getFull_notify_url() {
        return full_notify_url;
    }
}

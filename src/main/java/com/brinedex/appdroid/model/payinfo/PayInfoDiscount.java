/*
 * One discount block with a title, texts, an id and two flags kept as Strings, plus a local
 * isCheck selection flag.
 */
package com.brinedex.appdroid.model.payinfo;

public class PayInfoDiscount {
    private String title;
    private String text;
    private String coupons_text;
    /**
     * enable and clickable are Strings, not booleans, so callers compare text rather than test a
     * flag.
     */
    private String enable;
    private String clickable;
    private String coupons_id;
    /**
     * Starts false and changes only through setIsCheck; unlike the String fields it never reads
     * null. This class is not Parcelable, so the flag lives only in memory.
     */
    private boolean isCheck=false;


    public String getClickable() {
        return clickable;
    }

    public String getCoupons_id() {
        return coupons_id;
    }

    public String getCoupons_text() {
        return coupons_text;
    }

    public String getEnable() {
        return enable;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }


    public boolean isCheck(){return isCheck;}

    public void setClickable(String clickable) {
        this.clickable = clickable;
    }

    public void setCoupons_id(String coupons_id) {
        this.coupons_id = coupons_id;
    }

    public void setCoupons_text(String coupons_text) {
        this.coupons_text = coupons_text;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setIsCheck(boolean check){this.isCheck=check;}

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

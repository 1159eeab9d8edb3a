/*
 * Holds one answer listing discounts: a list of PayInfoDiscountList entries alongside error and
 * msg strings, each set and read through plain accessors.
 */
package com.brinedex.appdroid.model.discount_avalible;

import com.brinedex.appdroid.model.payinfo.PayInfoDiscountList;

import java.util.ArrayList;

public class DiscountAvaliableResult {
    private ArrayList<PayInfoDiscountList> data;
    private String error;
    private String msg;

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this result; it
     * is null until setData runs.
     */
    public ArrayList<PayInfoDiscountList> getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(ArrayList<PayInfoDiscountList> data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

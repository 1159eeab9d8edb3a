/*
 * Holds an error string and the list of OrderData records through plain getters and setters.
 */
package com.brinedex.appdroid.model.myorder;

import java.util.ArrayList;

public class OrderResult {
    private String error;
    private ArrayList<OrderData> data;

    /**
     * Returns the stored list itself, so caller edits show here.
     */
    public ArrayList<OrderData> getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public void setData(ArrayList<OrderData> data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }
}

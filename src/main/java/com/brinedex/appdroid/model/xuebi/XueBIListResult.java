/*
 * Pairs a list of XueBiListData with an error string behind getters and setters.
 */
package com.brinedex.appdroid.model.xuebi;

import java.util.ArrayList;

public class XueBIListResult {

    private ArrayList<XueBiListData> data;

    private String error;

    /**
     * Returns the stored list itself, which is null until setData runs.
     */
    public ArrayList<XueBiListData> getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public void setData(ArrayList<XueBiListData> data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }
}

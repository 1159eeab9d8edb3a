/*
 * Pairs a list of FootPrintData with one FootPrintListExtension, and both start as null.
 */
package com.brinedex.appdroid.model.teacherdetail;

import java.util.ArrayList;

public class FootPrintList {

    private ArrayList<FootPrintData> data;
    private FootPrintListExtension extension;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up here.
     */
    public ArrayList<FootPrintData> getData() {
        return data;
    }

    public FootPrintListExtension getExtension() {
        return extension;
    }

    public void setData(ArrayList<FootPrintData> data) {
        this.data = data;
    }

    public void setExtension(FootPrintListExtension extension) {
        this.extension = extension;
    }
}

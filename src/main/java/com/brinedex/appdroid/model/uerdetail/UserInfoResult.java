/*
 * Holds an error string, one UserInfoExtra, and a list of footprint.FootPrintData entries.
 */
package com.brinedex.appdroid.model.uerdetail;

import com.brinedex.appdroid.model.footprint.FootPrintData;

import java.util.ArrayList;

public class UserInfoResult {

    public String error;
    public UserInfoExtra extra;
    public ArrayList<FootPrintData> data;

}

/*
 * Holds an error value, a message and a list of CouponsData.
 */
package com.brinedex.appdroid.model.coupons;

import java.util.ArrayList;

public class CouponsResult {
    public String error;
    public String msg;
    public ArrayList<CouponsData> data;
}

/*
 * One coupon's value, id, title, scope and dates as strings; useable defaults to true.
 */
package com.brinedex.appdroid.model.coupons;

public class CouponsData {
    public String  faceval;
    public String id;
    public String title;
    public String deadline;
    public String setime;
    public String scope;
    public boolean useable = true;
}

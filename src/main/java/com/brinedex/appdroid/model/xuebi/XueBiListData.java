/*
 * Plain holder of three public String fields with no behaviour; amount is text and is never parsed
 * here.
 */
package com.brinedex.appdroid.model.xuebi;

/**
 * One row of the xuebi ledger (user/getxuebiblotter): what it was for, the signed amount and when.
 */
public class XueBiListData {
    public String title;
    public String amount;
    public String time;
}

/*
 * Read-only holder of the balance option's four strings, with getters only; readers must compare
 * enable and checked as text, because nothing here converts them.
 */
package com.brinedex.appdroid.model.payinfo;

/**
 * Xuebi (balance) option of the payment page. enable and checked are strings, not booleans.
 */
public class PayInfoXbNew {
    private String enable;
    private String title;
    private String text;
    private String checked;

    public String getEnable() {
        return enable;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getChecked() {
        return checked;
    }
}

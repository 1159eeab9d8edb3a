/*
 * Countdown settings: an enable flag kept as a String, an int remaining count and tip text.
 */
package com.brinedex.appdroid.model.payinfo;

public class PayInfoCountDown {
    private String enable;
    private int remaining;
    private String tips;

    public String getEnable() {
        return enable;
    }

    /**
     * Reads 0 when never set, the same as a real zero.
     */
    public int getRemaining() {
        return remaining;
    }

    public String getTips() {
        return tips;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}

/*
 * Holds a countdown with an int enable flag, an int remaining amount and tips text. Both ints
 * start at 0, so an unfilled countdown reads 0 for each rather than null.
 */
package com.brinedex.appdroid.model.groupdetail;

public class Countdown {
    private int enable;
    private int remaining;
    private String tips;

    public int getEnable() {
        return enable;
    }

    public int getRemaining() {
        return remaining;
    }

    public String getTips() {
        return tips;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}

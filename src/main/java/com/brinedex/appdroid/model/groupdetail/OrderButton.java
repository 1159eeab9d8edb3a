/*
 * Holds the order button's enable flag and text, both public Strings that are null until set.
 */
package com.brinedex.appdroid.model.groupdetail;

public class OrderButton {
    public String enable;
    public String text;
}

/*
 * Pairs one text piece with its color String; no color format is checked here.
 */
package com.brinedex.appdroid.model.groupdetail;

public class GiftText {
    public String color;
    public String text;
}

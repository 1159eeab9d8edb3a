/*
 * Holds an int enable flag and a list of GiftText pieces, each pairing text with a color.
 */
package com.brinedex.appdroid.model.groupdetail;

import java.util.ArrayList;

public class Gift {
    public int enable;
    public ArrayList<GiftText> text;
}

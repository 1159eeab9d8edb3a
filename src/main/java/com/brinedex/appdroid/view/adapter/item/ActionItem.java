/*
 * Data for one like button: the footprint's id, whether it's liked, and whether it is the user's
 * own.
 */
package com.brinedex.appdroid.view.adapter.item;

public class ActionItem {
    public boolean isSelf;
    public String footId;
    public boolean liked;
}

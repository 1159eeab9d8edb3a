/*
 * State of a load-more row: whether loading is under way, and its label.
 */
package com.brinedex.appdroid.view.adapter.item;

public class LoadMoreItem {
    public boolean loading;
    public String text;
}

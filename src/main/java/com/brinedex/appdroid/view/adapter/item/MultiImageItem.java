/*
 * Pictures of one footprint: two arrays of links, one to show and one to download.
 */
package com.brinedex.appdroid.view.adapter.item;

public class MultiImageItem {
    public String[] downloadUrls;
    public String[] imageUrls;
}

/*
 * One footprint picture: a link to show and a link to download, with its width and height.
 */
package com.brinedex.appdroid.view.adapter.item;

public class ImageItem {
    public String downloadUrl;
    public String imageUrl;
    public int width;
    public int height;
}

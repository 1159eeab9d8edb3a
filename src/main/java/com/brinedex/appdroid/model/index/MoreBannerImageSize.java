/*
 * Banner image width and height as ints, 0 when unset.
 */
package com.brinedex.appdroid.model.index;

public class MoreBannerImageSize {
    public int width; //宽
    public int height; //高
}

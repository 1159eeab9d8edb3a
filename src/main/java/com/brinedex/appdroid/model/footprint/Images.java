/*
 * Holds one picture's img_dl, img_md5 and img_url; width and height start at 0, so an unset size
 * reads as 0, never null.
 */
package com.brinedex.appdroid.model.footprint;

public class Images {
    public String img_dl;
    public String img_md5;
    public String img_url;
    public int width = 0;
    public int height = 0;
}

/*
 * Icon image reference: a download address plus an MD5 string.
 */
package com.brinedex.appdroid.model.index;

public class IndexIcon {
    public String img_md5; //md5
    public String img_dl; //图标地址
}

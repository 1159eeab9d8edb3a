// Stand-in for the Sina video SDK (not served by any registry): what to play.
package com.sina.sinavideo.sdk.data;

public class VDVideoInfo {
    public String mTitle;
    public String mPlayUrl;
}

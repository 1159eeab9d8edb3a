// Stand-in for the Umeng social share SDK (not served by any registry): an image to share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Both arguments are ignored in this stub, whereas the Umeng class keeps the image to share.
     */
    public UMImage(Context context, String url) {
    }
}

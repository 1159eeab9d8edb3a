// Stand-in for the Umeng social share SDK (not served by any registry): the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The Umeng enum lists many more share targets; this stub has only these five.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}

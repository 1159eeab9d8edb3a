// Stand-in for the JPush SDK (not served by any registry): a push service. There is no push
// server here, so nothing is registered and no notification ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }
}

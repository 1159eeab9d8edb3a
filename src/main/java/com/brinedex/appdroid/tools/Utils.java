package com.brinedex.appdroid.tools;

import android.content.Context;

/**
 * Device and size helpers under the names some screens call; ScreenUtils does the work.
 */
public class Utils {

    public static String getDeviceId(Context context) {
        return ScreenUtils.getDeviceId(context);
    }

    public static int dpToPx(Context context, int dp) {
        return ScreenUtils.dp2px(context, dp);
    }
}

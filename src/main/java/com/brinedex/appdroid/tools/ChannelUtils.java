/*
 * Looks up the install channel string in the application's manifest meta-data and falls back to
 * the default the caller passes.
 */
package com.brinedex.appdroid.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The distribution channel, read from the manifest's meta-data UMENG_CHANNEL.
 */
public class ChannelUtils {

    /** The channel, or defaultChannel when the manifest names none. */
    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data has a null bundle, and a missing or empty entry also falls
            // through to the default.
            if (info.metaData != null) {
                String channel = info.metaData.getString("UMENG_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only logged, and the default is returned.
            e.printStackTrace();
        }
        return defaultChannel;
    }
}

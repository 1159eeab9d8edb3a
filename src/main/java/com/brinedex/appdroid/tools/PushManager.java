/*
 * Starts the JPush SDK and always hands it the application context, even when called with an
 * Activity.
 */
package com.brinedex.appdroid.tools;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Push notifications: starts the push service for the signed-in app.
 */
public class PushManager {

    public static void init(Context context) {
        JPushInterface.init(context.getApplicationContext());
    }
}

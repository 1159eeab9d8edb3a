/*
 * Keeps one eagerly created holder of the application context. init stores getApplicationContext()
 * rather than the passed context, so handing it an Activity does not keep that Activity alive.
 */
package com.brinedex.appdroid.tools;

import android.content.Context;

/**
 * Holds the application context, handed in once by KApplication.onCreate.
 */
public class ContextManager {
    private static final ContextManager instance = new ContextManager();
    private Context context;

    public static ContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

/*
 * Stores the keyword under the single preference key "keyword", so each save replaces the last;
 * apply() writes asynchronously without blocking the caller.
 */
package com.brinedex.appdroid.third.keyword;

import android.content.Context;

/**
 * Remembers the last keyword searched for, in the app's "xueban" preferences.
 */
public class KeywordStore {

    public static void saveKeyword(Context context, String keyword) {
        context.getSharedPreferences("xueban", Context.MODE_PRIVATE).edit().putString("keyword", keyword).apply();
    }
}

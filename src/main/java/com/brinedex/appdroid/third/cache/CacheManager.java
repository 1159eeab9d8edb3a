/*
 * A synchronized getInstance hands out one shared instance per application context, and every put
 * and get goes to the same "cache" preferences file; putJson and getJson are thin layers over
 * putString and getString.
 */
package com.brinedex.appdroid.third.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key-value store for cached answers, kept in the app's SharedPreferences so it survives a
 * restart. JSON objects are stored as their text, so every put and get form reads the same store.
 */
public class CacheManager {
    private static CacheManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private CacheManager(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt whenever a different application context is passed, so it never
        // keeps a stale one; taking getApplicationContext also keeps the instance from holding an
        // Activity.
        if (instance == null || instance.appContext != appContext) {
            instance = new CacheManager(appContext);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putJson(String key, JSONObject value) {
        putString(key, value.toString());
    }

    /**
     * Returns null when nothing, or no JSON object, is stored under key.
     */
    public JSONObject getJson(String key) {
        String text = getString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}

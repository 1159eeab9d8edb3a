/*
 * The callback that HttpClient's call delivers to; every other callback style is wrapped into one
 * of these.
 */
package com.brinedex.appdroid.third.okhttp;

/**
 * Gets the raw body of a 2xx answer. A transport failure gives onError(-1) and any other HTTP
 * status gives onError(status). Both are called on the main thread.
 */
public abstract class HttpStringCallback {
    public abstract void onResponse(String response);

    /**
     * Empty by default, so a subclass that overrides only onResponse ignores failures.
     */
    public void onError(int errorCode) {
    }
}

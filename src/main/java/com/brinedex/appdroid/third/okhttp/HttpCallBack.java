/*
 * Target of HttpClient's get and post overloads, which parse the body before calling onSuccess.
 */
package com.brinedex.appdroid.third.okhttp;

import org.json.JSONObject;

/**
 * Gets the whole body of a 2xx answer as a JSONObject, on the main thread. A failure, or a body
 * that is not a JSON object, calls nothing.
 */
public abstract class HttpCallBack {
    public abstract void onSuccess(JSONObject json);
}

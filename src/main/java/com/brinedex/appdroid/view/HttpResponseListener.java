/*
 * Turns a raw string body into a typed object for a subclass. onResponse(String) finds T by
 * reflection, reads the numeric error code and deserialises the whole object with Gson. The result
 * then goes to onResponse(T), or the code goes to onError.
 */
package com.brinedex.appdroid.view;

import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses an answer into T, the type argument its subclass names, and hands it to
 * onResponse(T) when its "error" is 0. Another error code goes to onError with that code, and a
 * body that does not parse to onError(-1).
 */
public abstract class HttpResponseListener<T> extends HttpStringCallback {

    public abstract void onResponse(T response);

    @Override
    public void onResponse(String body) {
        // T is read from this class's direct generic superclass, so the listener must directly
        // extend HttpResponseListener with a concrete type argument, such as an anonymous new
        // HttpResponseListener<Foo>() {}.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T response;
        int error;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A missing "error" field makes get return null and throws NullPointerException, which
            // the catch below treats as a parse failure.
            error = json.get("error").getAsInt();
            response = new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            onError(-1);
            return;
        }
        // Checked only after the whole body has parsed, so an answer that fails to parse reports
        // -1 even if it carried an error code.
        if (error != 0) {
            onError(error);
            return;
        }
        onResponse(response);
    }
}

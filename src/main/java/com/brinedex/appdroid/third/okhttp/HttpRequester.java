/*
 * Base class of the envelope callbacks that HttpClient adapts through toStringCallback.
 */
package com.brinedex.appdroid.third.okhttp;

import java.lang.reflect.Type;

/**
 * Gets the envelope {"error":..,"data":..} of an answer: retCode is the error code and data is
 * "data" parsed by Gson into the given type (Map/List/String when none is given). A transport
 * failure, a non-2xx status or a body that does not parse gives retCode -1 and null data.
 */
public abstract class HttpRequester {
    /**
     * Package-private so HttpClient can read it when handing "data" to Gson.
     */
    final Type dataType;

    public HttpRequester() {
        this(Object.class);
    }

    public HttpRequester(Type dataType) {
        this.dataType = dataType;
    }

    public abstract void onResponse(int retCode, Object data);
}

/*
 * Sends one blocking POST on a shared OkHttpClient and returns the body bytes, with every error
 * folded into an empty array.
 */
package com.brinedex.appdroid.third.wechat;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a string body (WeChat Pay's XML, already in ISO-8859-1 form) and returns the answer's
 * bytes; a failed call gives an empty answer. Blocking: call it off the main thread.
 */
public class HttpPoster {

    private static final OkHttpClient client = new OkHttpClient();

    public static byte[] post(String url, String entity) {
        // The text is encoded as ISO-8859-1, one byte per character, and sent as text/xml.
        RequestBody body = RequestBody.create(MediaType.parse("text/xml"), entity.getBytes(Charset.forName("ISO-8859-1")));
        try {
            Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
            try {
                // A non-2xx status gives an empty array, as an IOException does below, so an empty
                // array is the only sign of failure.
                return response.isSuccessful() ? response.body().bytes() : new byte[0];
            } finally {
                // Closing frees the connection whether or not reading the bytes succeeded.
                response.close();
            }
        } catch (IOException e) {
            return new byte[0];
        }
    }
}

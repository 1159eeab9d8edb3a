/*
 * Sends every request through one OkHttpClient held by a lazily created singleton. Each public
 * get, post, request and upload overload wraps its callback into an HttpStringCallback and ends in
 * call, which builds the request, copies the shared headers, enqueues it and posts the outcome to
 * the main looper as a body or an error code. The other callback styles are adapters over that one
 * path: HttpCallBack parses the body as a JSONObject, TextHttpResponseHandler gets a success or
 * failure followed by onFinish, and HttpRequester and OkCallback unpack an error/data envelope.
 */
package com.brinedex.appdroid.third.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client on okhttp. GET without params, POST with a form-encoded HashMap, upload
 * as a multipart POST of one file. The headers added to the instance go with every request, and
 * every answer reaches its callback on the main thread.
 */
public class HttpClient {

    /**
     * Gets "data" of an envelope whose "error" is 0; any other error or a failure gives onFail.
     */
    public interface OkCallback {
        void onSuccess(Object data);

        void onFail();
    }

    /**
     * The content type of every uploaded file part, whatever the file holds.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Shared by all requests and writable from any thread; LinkedHashMap keeps headers in the
     * order they were added, and adding an existing name replaces its value.
     */
    private final Map<String, String> headers = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /**
     * synchronized so two threads calling at once cannot each create an instance with its own
     * client and headers.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static void get(String url, HttpStringCallback callback) {
        call(url, null, null, null, callback);
    }

    public static void get(String url, HttpCallBack callback) {
        get(url, toStringCallback(callback));
    }

    public static void get(String url, TextHttpResponseHandler handler) {
        get(url, toStringCallback(handler));
    }

    public static void post(String url, HttpStringCallback callback) {
        // An empty map still sends a POST with an empty form, because only a null map makes call
        // use GET.
        post(url, callback, new HashMap<String, String>());
    }

    public static void post(String url, HttpStringCallback callback, HashMap<String, String> params) {
        call(url, params, null, null, callback);
    }

    public static void post(String url, HttpCallBack callback, HashMap<String, String> params) {
        post(url, toStringCallback(callback), params);
    }

    public static void post(String url, TextHttpResponseHandler handler, HashMap<String, String> params) {
        post(url, toStringCallback(handler), params);
    }

    /**
     * Without params the envelope request is a GET; the overload with params sends a form POST.
     */
    public static void request(String url, OkCallback callback) {
        request(url, toRequester(callback));
    }

    public static void request(String url, OkCallback callback, HashMap<String, String> params) {
        requestWithParams(url, toRequester(callback), params);
    }

    public static void request(String url, HttpRequester requester) {
        get(url, toStringCallback(requester));
    }

    public static void requestWithParams(String url, HttpRequester requester, HashMap<String, String> params) {
        post(url, toStringCallback(requester), params);
    }

    /**
     * The file goes as one multipart part named fieldName, carrying the file's own name.
     */
    public static void upload(String url, HttpStringCallback callback, File file, String fieldName) throws IOException {
        call(url, null, file, fieldName, callback);
    }

    /**
     * Sends the request: a multipart POST when a file is given, a form POST when params are
     * given, else a GET.
     */
    private static void call(String url, HashMap<String, String> params, File file, String fieldName,
                             final HttpStringCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        // A file takes precedence over params; with neither, the builder stays a GET.
        if (file != null) {
            builder.post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(fieldName, file.getName(), RequestBody.create(FILE_TYPE, file)).build());
        } else if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            // Each map entry becomes one form field, in HashMap iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.post(form.build());
        }
        HttpClient self = getInstance();
        // Iterating a synchronizedMap needs its lock held, or a concurrent addHeader could throw
        // ConcurrentModificationException.
        synchronized (self.headers) {
            for (Map.Entry<String, String> entry : self.headers.entrySet()) {
                // header() replaces any earlier value with the same name on this builder.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // enqueue returns at once and runs the call on okhttp's threads, so both callbacks below
        // run off the main thread and hand over through deliver.
        self.client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as a refused connection or a timeout becomes error -1.
                deliver(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read as a string here, off the main thread, before the
                    // response is closed.
                    String body = response.body().string();
                    // Only a 2xx status maps to 0; a 404, for example, arrives as onError(404)
                    // with its body dropped, and since no HTTP status is 0 or -1 the codes stay
                    // distinct.
                    deliver(response.isSuccessful() ? 0 : response.code(), body);
                } catch (IOException e) {
                    // A body that fails partway through reading is reported like a transport
                    // failure.
                    deliver(-1, null);
                } finally {
                    // Closing releases the connection even when reading threw.
                    response.close();
                }
            }

            private void deliver(final int errorCode, final String body) {
                // Posting to the main looper lets every callback touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            callback.onResponse(body);
                        } else {
                            callback.onError(errorCode);
                        }
                    }
                });
            }
        });
    }

    private static HttpStringCallback toStringCallback(final HttpCallBack callback) {
        return new HttpStringCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    // A body that is not a JSON object, an array included, makes this return
                    // without calling the callback; HTTP errors reach only HttpStringCallback's
                    // empty default onError.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    return;
                }
                callback.onSuccess(json);
            }
        };
    }

    private static HttpStringCallback toStringCallback(final TextHttpResponseHandler handler) {
        return new HttpStringCallback() {
            @Override
            public void onResponse(String response) {
                // The handler always sees status 200 and no headers, whatever 2xx code the server
                // sent, and onFinish follows every success and every failure.
                handler.onSuccess(200, new Header[0], response);
                handler.onFinish();
            }

            @Override
            public void onError(int errorCode) {
                // The failure carries the code from call (-1 or the HTTP status), no body, and an
                // IOException naming that code.
                handler.onFailure(errorCode, new Header[0], (String) null, new IOException("HTTP " + errorCode));
                handler.onFinish();
            }
        };
    }

    private static HttpStringCallback toStringCallback(final HttpRequester requester) {
        return new HttpStringCallback() {
            @Override
            public void onResponse(String response) {
                int retCode = -1;
                Object data = null;
                try {
                    // A body that is not a JSON object makes getAsJsonObject throw, which the
                    // catch below turns into retCode -1.
                    JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                    // data is converted to the requester's type before error is read; a missing
                    // "error" makes get return null and getAsInt throw, so the result stays -1
                    // with null data.
                    Object parsed = new Gson().fromJson(json.get("data"), requester.dataType);
                    retCode = json.get("error").getAsInt();
                    data = parsed;
                } catch (RuntimeException e) {
                    // not an envelope: reported as a failure
                }
                // For example {"error":0,"data":[1,2]} with the default type gives retCode 0 and a
                // List, and {"error":5} gives retCode 5 with null data.
                requester.onResponse(retCode, data);
            }

            @Override
            public void onError(int errorCode) {
                // Transport failures and HTTP error statuses all become -1, without the status
                // code.
                requester.onResponse(-1, null);
            }
        };
    }

    private static HttpRequester toRequester(final OkCallback callback) {
        return new HttpRequester() {
            @Override
            public void onResponse(int retCode, Object data) {
                // Only retCode 0 counts as success; any other server code and every failure go to
                // onFail with no detail.
                if (retCode == 0) {
                    callback.onSuccess(data);
                } else {
                    callback.onFail();
                }
            }
        };
    }
}

// Stand-in for the APICloud hybrid container SDK (not served by any registry): one call a page made
// with api.accessNative(params, callback). It reads the params and answers the page's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.openapi.WebViewProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
    private final JSONObject params;
    private final int callbackId;
    private final WebViewProvider webView;

    public UZModuleContext(String params, int callbackId, WebViewProvider webView) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        this.params = json;
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public Object optObject(String name) {
        return params.opt(name);
    }

    /** Calls the page's callback with ret; delete drops the callback afterwards. */
    public void success(JSONObject ret, boolean delete) {
        answer(ret, null, delete);
    }

    /** Calls the page's callback with ret and err; delete drops the callback afterwards. */
    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(ret, err, delete);
    }

    private void answer(JSONObject ret, JSONObject err, boolean delete) {
        webView.evaluateJavascript("api.ret(" + callbackId + "," + ret + "," + err + "," + delete + ");");
    }
}

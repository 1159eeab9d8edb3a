// Stand-in for the APICloud hybrid container SDK (not served by any registry): the page's web view
// as handed to ExternalActivity's hooks.
package com.uzmap.pkg.openapi;

import android.webkit.WebView;

public class WebViewProvider {
    private final WebView webView;

    public WebViewProvider(WebView webView) {
        this.webView = webView;
    }

    /** Runs the script in the page, on the UI thread. */
    public void evaluateJavascript(final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public String getUrl() {
        return webView.getUrl();
    }
}

// Stand-in for the APICloud hybrid container SDK (not served by any registry): the host screen of a
// hybrid page. It holds a WebView that loads the intent's "startUrl", gives the page
// api.accessNative(params, callback) (answered through onHtml5AccessRequest), and calls the page
// hooks below, which subclasses override. The stand-in has no native modules, so nothing asks
// shouldForbiddenAccess.
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ExternalActivity extends Activity {
    private static final String API_SCRIPT = "window.api=window.api||{};api.cbs={};api.n=0;"
            + "api.accessNative=function(o,cb){var id=++api.n;if(cb)api.cbs[id]=cb;uzBridge.accessNative(id,JSON.stringify(o));};"
            + "api.ret=function(id,ret,err,del){var cb=api.cbs[id];if(del)delete api.cbs[id];if(cb)cb(ret,err);};";

    private WebView webView;
    private WebViewProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        provider = new WebViewProvider(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "uzBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ExternalActivity.this.onPageStarted(provider, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The api object is added only after the page has finished loading, and no
                // apiready callback is ever called, unlike APICloud, whose engine calls the page's
                // apiready once api is ready.
                view.evaluateJavascript(API_SCRIPT, null);
                ExternalActivity.this.onPageFinished(provider, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return ExternalActivity.this.shouldOverrideUrlLoading(provider, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ExternalActivity.this.onProgressChanged(provider, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                ExternalActivity.this.onReceivedTitle(provider, title);
            }
        });
        setContentView(webView);
        String startUrl = getIntent().getStringExtra("startUrl");
        if (startUrl != null) {
            webView.loadUrl(startUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /** A page called api.accessNative; returns true when handled. */
    protected boolean onHtml5AccessRequest(WebViewProvider webView, UZModuleContext moduleContext) {
        return false;
    }

    protected void onPageStarted(WebViewProvider webView, String url, Bitmap favicon) {
    }

    protected void onPageFinished(WebViewProvider webView, String url) {
    }

    protected void onProgressChanged(WebViewProvider webView, int newProgress) {
    }

    protected void onReceivedTitle(WebViewProvider webView, String title) {
    }

    /** Returns true to keep the web view from loading the url. */
    protected boolean shouldOverrideUrlLoading(WebViewProvider webView, String url) {
        return false;
    }

    protected boolean shouldForbiddenAccess(String host, String module, String api) {
        return false;
    }

    private class Bridge {
        @JavascriptInterface
        public void accessNative(final int callbackId, final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onHtml5AccessRequest(provider, new UZModuleContext(params, callbackId, provider));
                }
            });
        }
    }
}

/*
 * Shows a web page named by the "linkUrl" extra in a WebView with its own title bar and back
 * button. initViews finds the views, turns on JavaScript and DOM storage, and keeps pages from
 * file URLs from reaching other files. It then attaches the two clients and loads the URL only
 * when its scheme is http or https. ChromeClient sends console lines to the log, shows alerts as
 * toasts and copies each page title into the title bar. WebViewClientImpl hides the progress wheel
 * when a page finishes.
 */
package com.brinedex.appdroid.view;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.umeng.analytics.MobclickAgent;

public class KWebViewActivity extends TranslucentActivity {

    private TextView titleView;
    /**
     * Package-visible so BackClickListener can check and walk the page history.
     */
    WebView webView;
    private ProgressWheel progressWheel;


    final void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Each console message is logged under the tag "TAG" with its text, line and source;
            // returning true marks it as handled.
            Log.d("TAG", cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            // The alert text is shown as a short toast instead of a dialog, and the alert is
            // confirmed at once so the page's script goes on.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // titleView is found in initViews before this client is attached, so it is already set
            // when titles arrive.
            titleView.setText(title);
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // The views are looked up before the clients are attached because both clients write to
        // them.
        progressWheel = (ProgressWheel) findViewById(R.id.webview_progress_wheel);
        titleView = (TextView) findViewById(R.id.webview_title);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.webview_nav_back).setOnClickListener(new BackClickListener(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs cannot read other files or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new ChromeClient());
        String loadUrl = getIntent().getStringExtra("linkUrl");
        // A missing extra or a non-web scheme loads nothing, and the progress wheel then stays
        // shown.
        if (loadUrl != null && isWebUrl(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kweb_view);
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kweb_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H5活动页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("H5活动页");
        MobclickAgent.onResume(this);
    }

    /**
     * The title bar's back button: steps back in the page history, and leaves the screen when
     * there is none.
     */
    static class BackClickListener implements View.OnClickListener {
        private final KWebViewActivity activity;

        BackClickListener(KWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // History is checked on each tap, so the button steps back one page at a time until
            // the history is empty.
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Keeps links inside the WebView and hides the progress wheel once a page has loaded.
     */
    static class WebViewClientImpl extends WebViewClient {
        private final KWebViewActivity activity;

        WebViewClientImpl(KWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page; hiding a wheel that is already hidden has no effect.
            activity.hideProgress();
        }
    }
}

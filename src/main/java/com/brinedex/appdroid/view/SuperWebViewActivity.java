/*
 * Hosts a web page in the ExternalActivity base, lays a native title bar with progress, back and
 * share buttons over it, and answers the page's native bridge requests. Before the base class
 * starts, the intent is rewritten to open a fixed redirect page that carries the requested URL and
 * the user's token. Bridge requests for payment, login, location, WeChat sharing and opening app
 * links are honoured only for pages on the app's own hosts, while share info is accepted from any
 * page. Payment, login and WeChat-share requests park their context in pendingCallback, which is
 * answered later from onActivityResult or from the EventBus share events.
 */
package com.brinedex.appdroid.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.index.Link;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.WeChatUtils;
import com.brinedex.appdroid.view.event.ShareErrorEvent;
import com.brinedex.appdroid.view.event.ShareResultEvent;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperWebViewActivity extends ExternalActivity {

    /**
     * Starts with the fallback label and is replaced by each page title from onReceivedTitle;
     * handleShareInfo uses its text as the share title.
     */
    private TextView titleView;
    ProgressBarDeterminate progressBar;
    /**
     * The bridge request still waiting for an answer. A later payment, login or share replaces an
     * earlier one, and whichever is stored receives the next login result or share event.
     */
    private UZModuleContext pendingCallback;
    /**
     * Set only in onPageStarted, so it stays null until the first page starts loading;
     * collectShareInfo and isAppPage treat null as no page.
     */
    WebViewProvider webView;
    private String startUrl;
    /**
     * Set when a WeChat share is launched. onKeyUp then swallows exactly one key-up and clears the
     * flag.
     */
    boolean shareInProgress = false;

    /**
     * Reads the arguments as key, value pairs and needs an even count; for example,
     * buildJson("result", "error") gives {"result":"error"}. A pair that JSONObject rejects is
     * skipped with a printed trace.
     */
    private JSONObject buildJson(String... params) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            try {
                json.put(params[i], params[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 初始化程序内部链接的自定义标题和右侧导航
     */
    private void setupTitleBar() {
        final View titleBar = LayoutInflater.from(this).inflate(R.layout.view_superwebview_title, null);
        progressBar = (ProgressBarDeterminate) titleBar.findViewById(R.id.progress_wheel);
        // Added over the existing content with MATCH_PARENT in both directions, so the bar shares
        // the content frame with the page's views.
        addContentView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = (TextView) titleBar.findViewById(R.id.superwebview_title);
        titleView.setText("雪瓣");
        // The content frame the title bar was just added to; its other children are the page
        // views.
        final ViewGroup contentView = (ViewGroup) titleBar.getParent();
        final int titleBarHeight = ScreenUtils.dp2px(this, 48.0F);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 让网页内容让出标题栏的高度
                for (int index = 0; index < contentView.getChildCount(); index++) {
                    View child = contentView.getChildAt(index);
                    // Every child except the bar gets a top padding of 48 dp, so page content
                    // starts below the bar. Padding is set only when it differs, because
                    // setPadding requests a new layout that calls this listener again; the check
                    // ends that loop after one pass.
                    if (child != titleBar && child.getPaddingTop() != titleBarHeight) {
                        child.setPadding(child.getPaddingLeft(), titleBarHeight,
                                child.getPaddingRight(), child.getPaddingBottom());
                    }
                }
            }
        });
        titleBar.findViewById(R.id.superwebview_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, like the system back key.
                onBackPressed();
            }
        });
        titleBar.findViewById(R.id.superwebview_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing starts by asking the page for its info; the answer comes back as a
                // shareInfo bridge request.
                collectShareInfo();
            }
        });
    }

    private void openLink(UZModuleContext context) {
        // Every field is read with optString, so missing keys become empty strings before
        // ScreenUtils.openLink opens the link.
        JSONObject jsonObject = context.optJSONObject("extra");
        Link link = new Link();
        link.url = jsonObject.optString("url");
        link.key = jsonObject.optString("key");
        link.cate = jsonObject.optString("cate");
        link.type = jsonObject.optString("type");
        link.cat_id = jsonObject.optString("cat_id");
        link.item_id = jsonObject.optString("item_id");
        ScreenUtils.openLink(this, link);
    }

    private void showShareSheet(final String title, final String image, final String desc, final String url) {
        // The sheet's items come from menu_teacher_share, and the picked item is handled by
        // ShareSheetListener with these four values.
        new com.cocosw.bottomsheet.BottomSheet.Builder(this).title("分享至").sheet(R.menu.menu_teacher_share).listener(new ShareSheetListener(this, title, image, desc, url)).show();
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void readStartIntent() {
        Intent intent = getIntent();
        // startUrl keeps the requested URL; onKeyUp compares the decoded current URL with it to
        // decide when back closes the screen.
        startUrl = intent.getStringExtra("startUrl");
        Log.e("TAG", "~~~~~" + startUrl);
        // Runs before super.onCreate, so by the time the base class starts, the intent points at
        // the redirect page, the requested URL is in "redirect" and the token is present (empty
        // when nobody is signed in).
        intent.putExtra("startUrl", "https://app.example/redirect/native");
        intent.putExtra("redirect", startUrl);
        AppUserInfo info = KApplication.getInstance().getCurrentUserInfo();
        intent.putExtra("token", info == null ? "" : info.getToken());
    }

    private void handleShareInfo(final UZModuleContext context) {
        if (webView != null) {
            // Posted to the UI thread because it opens the share sheet. A request without an extra
            // object shows nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject extra = context.optJSONObject("extra");
                    if (extra == null) {
                        return;
                    }
                    // The native title, not a value sent by the page, is used as the share title.
                    String title = titleView != null ? titleView.getText().toString() : "";
                    showShareSheet(title, extra.optString("img"), extra.optString("content"), extra.optString("url"));
                }
            });
        }
    }

    final void collectShareInfo() {
        if (webView != null) {
            // The script collects the share picture's d-src attribute, the share URL's d-url
            // attribute (or else location.href) and the description meta tag. It sends them back
            // as a shareInfo request, which handleShareInfo turns into the share sheet.
            webView.evaluateJavascript("api.accessNative({name:'shareInfo',extra: { img: (document.getElementById('sharePic'))?(document.getElementById('sharePic')).getAttribute('d-src'):'',url:(document.getElementById('shareUrl'))?document.getElementById('shareUrl').getAttribute('d-url'):location.href,content:(document.getElementsByName('description')[0])?document.getElementsByName('description')[0].content:''}});");
        } else {
            Toast.makeText(getApplicationContext(), "无法获取分享信息", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToWeChat(UZModuleContext context) {
        JSONObject obj = context.optJSONObject("extra");
        String url = obj.optString("contentUrl");
        String title = obj.optString("title");
        String description = obj.optString("description");
        // The thumbnail path sent by the page is turned into a file URI.
        String thumb = "file://" + obj.optString("thumbUrl");
        int scene = obj.optInt("scene");
        // Marked so that onKeyUp swallows the next key-up. The context is kept so the share result
        // event can answer it.
        shareInProgress = true;
        pendingCallback = context;
        WeChatUtils.shareWebPage(this, url, title, description, thumb, scene);
    }

    private void startPayment(UZModuleContext context) {
        JSONObject obj = context.optJSONObject("extra");
        String salewayId = obj.optString("group_id");
        // An empty group id is answered at once with result error. Otherwise the context waits for
        // a later event and the payment screen opens with a forward transition.
        if (TextUtils.isEmpty(salewayId)) {
            context.success(buildJson("result", "error"), false);
            Toast.makeText(getApplicationContext(), "参数不正确", Toast.LENGTH_SHORT).show();
        } else {
            pendingCallback = context;
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("groupID", salewayId);
            startActivity(intent);
            new ActivityAnimator().playOpenAnimation(this);
        }
    }

    private void startLogin(UZModuleContext context) {
        pendingCallback = context;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("LoginType", 2);
        // Request code 1 is the one onActivityResult checks for this login.
        startActivityForResult(intent, 1);
    }

    @Override
    public void finish() {
        // Removed from the application's activity list before finishing, then the back transition
        // plays.
        KApplication.getInstance().removeActivity(this);
        super.finish();
        new ActivityAnimator().playBackAnimation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page gets its token only when the result is OK and the current page is on an app
        // host. Any other outcome sends the same failure message as both error arguments.
        if (requestCode == 1) {
            if (pendingCallback == null)
                return;
            if (resultCode == Activity.RESULT_OK && isAppPage(webView)) {
                AppUserInfo info = KApplication.getInstance().getCurrentUserInfo();
                String token = info == null ? "" : info.getToken();
                pendingCallback.success(buildJson("token", token), false);
            } else {
                pendingCallback.error(buildJson("msg", "登录失败"), buildJson("msg", "登录失败"), false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Added to the application's activity list before anything else; finish and onDestroy both
        // remove it.
        KApplication.getInstance().addActivity(this);
        readStartIntent();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title bar is added after whatever content the base
        // class sets.
        setupTitleBar();
        // Registering enables the two onEventMainThread handlers below; onDestroy unregisters
        // first.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Also when destroyed without finish (a configuration change, the system).
        KApplication.getInstance().removeActivity(this);
        // References are dropped so late callbacks find null; onProgressChanged and
        // onReceivedTitle check for it.
        webView = null;
        pendingCallback = null;
        if (progressBar != null) {
            progressBar = null;
        }
        titleView = null;
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread when a share ends, and the pending context gets
     * result success or error.
     */
    public void onEventMainThread(ShareResultEvent event) {
        if (pendingCallback != null) {
            pendingCallback.success(buildJson("result", event.success ? "success" : "error"), false);
        }
    }

    public void onEventMainThread(ShareErrorEvent event) {
        if (pendingCallback != null) {
            // Also answered through success, with the error code as the result and the message
            // alongside.
            pendingCallback.success(buildJson("result", String.valueOf(event.code), "msg", event.message), false);
        }
    }

    /**
     * Only a page on one of the app's own hosts reaches the native bridge: the API server's, the
     * redirect page's or that of the page the app opened.
     */
    private boolean isAppPage(WebViewProvider webView) {
        // A null page, or a URL with no host, never matches.
        String url = webView == null ? null : webView.getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        // After readStartIntent, the intent's startUrl extra is the redirect page, while the field
        // keeps the requested URL, so both hosts count as the app's own.
        for (String own : new String[]{ApiUrls.baseUrl, getIntent().getStringExtra("startUrl"), startUrl}) {
            if (host != null && own != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onHtml5AccessRequest(WebViewProvider webView,
                                           UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        // The share button's own script asks any page for its share info; the rest answers only
        // the app's own pages.
        if (!"shareInfo".equals(name) && !isAppPage(webView)) {
            // Rejected requests return false. Accepted ones return true even when the name matches
            // none of the handlers below and nothing is answered.
            return false;
        }
        if (moduleContext.optObject("extra") != null) {
            Log.e("TAG", moduleContext.optObject("extra").toString());
        }
        if ("nativePay".equals(name)) {
            startPayment(moduleContext);
        } else if ("shareInfo".equals(name)) {
            handleShareInfo(moduleContext);
        } else if ("nativeLogin".equals(name)) {
            startLogin(moduleContext);
        } else if ("nativeLocation".equals(name)) {
            // ApiUrls.cityData stays null until something sets it, such as
            // SplashActivity.ensureCityData. Without it, the page gets an error with empty
            // coordinates and status false.
            if (ApiUrls.cityData != null) {
                moduleContext.success(buildJson("latitude", ApiUrls.cityData.current_lat,
                        "longitude", ApiUrls.cityData.current_lon, "status", "true"), false);
            } else {
                moduleContext.error(buildJson("latitude", "", "longitude", "", "status", "false"),
                        buildJson("latitude", "", "longitude", "", "status", "false"), false);
            }
        } else if ("nativeWXShare".equals(name)) {
            shareToWeChat(moduleContext);
        } else if ("nativeHanger".equals(name)) {
            openLink(moduleContext);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The first key-up after a share launch is consumed and does nothing else.
        if (shareInProgress) {
            shareInProgress = false;
            return true;
        }
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK) {
            String url = webView.getUrl();
            if (url != null) {
                try {
                    // Decoded so it can match startUrl as written; if decoding fails, the raw URL
                    // is compared instead.
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Back on the first requested page closes the screen; on any other page the key
                // goes to the base class.
                if (url.equals(startUrl)) {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPageFinished(WebViewProvider webView, String url) {
        // The http prefix also covers https; other schemes leave the progress bar alone.
        if (url.startsWith("http")) {
            setProgressVisible(false);
        }
    }

    @Override
    protected void onPageStarted(WebViewProvider webView, String url,
                                 Bitmap favicon) {
        // This is the only place webView is captured.
        this.webView = webView;
        if (url.startsWith("http")) {
            setProgressVisible(true);
        }
    }

    @Override
    protected void onProgressChanged(WebViewProvider webView, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // Reaching 100 hides the bar even if onPageFinished hasn't arrived yet.
            if (100 == newProgress) {
                setProgressVisible(false);
            }
        }
    }

    @Override
    protected void onReceivedTitle(WebViewProvider webView, String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected boolean shouldForbiddenAccess(String src, String url,
                                            String tag) {
        return true;
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebViewProvider webView,
                                               String url) {
        Log.e("TAG", "shouldOverrideUrlLoading: ");
        boolean blocked = false;
        // Any URL whose text contains the blocked word is refused with a toast and reported as
        // handled here; all other URLs return false.
        if (url.contains("taobao")) {
            Toast.makeText(getApplicationContext(), "不能加载淘宝网址", Toast.LENGTH_SHORT).show();
            blocked = true;
        }

        return blocked;
    }

    /**
     * The share target picked in the sheet: a WeChat chat or the WeChat timeline.
     */
    static class ShareSheetListener implements DialogInterface.OnClickListener {
        private final SuperWebViewActivity activity;
        private final String title;
        private final String image;
        private final String desc;
        private final String url;

        ShareSheetListener(SuperWebViewActivity activity, String title, String image, String desc, String url) {
            this.activity = activity;
            this.title = title;
            this.image = image;
            this.desc = desc;
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int scene;
            // The sheet's item id picks the scene number passed to WeChatUtils.shareWebPage: 0 for
            // the chat item, 1 for the moments item. Any other item shows a toast and shares
            // nothing.
            if (which == R.id.action_share_wx) {
                scene = 0;
            } else if (which == R.id.action_share_moments) {
                scene = 1;
            } else {
                Toast.makeText(activity, "不支持该分享类型", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sets shareInProgress as shareToWeChat does, but leaves pendingCallback untouched, so
            // a later share event answers whatever request is pending.
            activity.shareInProgress = true;
            WeChatUtils.shareWebPage(activity, url, title, desc, image, scene);
        }
    }
}

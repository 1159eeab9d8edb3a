/*
 * Runs the app's main screen: four pre-built fragments in a ViewPager, kept in step with a bottom
 * RadioGroup of four tabs in the same order. onCreate registers with EventBus, starts an update
 * check and sets up the user session before building the pages. When a user is present it also
 * connects chat, starts push and fetches the address list. Later work arrives as EventBus events
 * or posted Runnables. The update check stores a newer version in ApiUrls.startupInfo and posts
 * AppStartEvent, which schedules a one-time update dialog a second later. Registered
 * LifecycleListeners hear of each resume and stop.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.model.addressinfo.AddressResult;
import com.brinedex.appdroid.model.appversion.VersionResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.DownloadHelper;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.PushManager;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.LifecycleListener;
import com.brinedex.appdroid.view.events.AppStartEvent;
import com.brinedex.appdroid.view.events.DelayedRedrawEvent;
import com.brinedex.appdroid.view.event.FootPrintRefreshEvent;
import com.brinedex.appdroid.view.event.LoadEvent;
import com.brinedex.appdroid.view.events.MessagePointEvent;
import com.brinedex.appdroid.view.events.UserLoginEvent;
import com.brinedex.appdroid.view.fragments.FootPrintFragment;
import com.brinedex.appdroid.view.fragments.IndexFragmentCached;
import com.brinedex.appdroid.view.fragments.MessageFragment;
import com.brinedex.appdroid.view.fragments.MineFragment;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主功能界面
 */

public class MainActivity extends TranslucentActivity {

    public static boolean isLoggedOutFlag = false;
    /**
     * Set to true on every UserLoginEvent. It is static, so the value outlives this activity
     * instance.
     */
    public static boolean hasPendingUpdate = false;

    /**
     * Holds the activity only through a WeakReference. Used here to delay the page redraw.
     */
    private MainHandler uiHandler;

    ViewPager viewPager;
    RadioGroup bottomBar;

    /**
     * List position is the page index, in the same order as TAB_IDS, and getCount() assumes four
     * entries.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    ImageView messagePoint;
    private android.support.v4.app.FragmentStatePagerAdapter pagerAdapter;
    /**
     * Written by MainPageChangeListener each time a page is selected.
     */
    int selectedIndex = 0;

    /**
     * Called in registration order: on resume before super.onResume(), and on stop before
     * super.onStop().
     */
    private List<LifecycleListener> lifecycleListeners = new ArrayList();

    /**
     * Acts only on a change of state. Going from INVISIBLE to shown fades the dot in, and going
     * from VISIBLE to hidden hides it at once. A dot that is already in the asked state is left
     * alone. A dot in any other state, such as GONE, matches neither branch and is never changed
     * here.
     */
    private void showMessagePoint(boolean isVis) {
        if (messagePoint == null)
            return;
        int vis = messagePoint.getVisibility();
        if (vis == View.INVISIBLE) {
            if (isVis) {
                messagePoint.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                anim.setStartOffset(0);
                messagePoint.startAnimation(anim);
            }
        } else if (vis == View.VISIBLE) {
            if (!isVis)
                messagePoint.setVisibility(View.INVISIBLE);
        }
    }

    private void dispatchStop() {
        if (lifecycleListeners.size() == 0)
            return;
        for (LifecycleListener ll : lifecycleListeners) {
            ll.onActivityStop();
        }
    }

    private void dispatchResume() {
        if (lifecycleListeners.size() == 0)
            return;
        for (LifecycleListener ll : lifecycleListeners) {
            ll.onActivityResume();
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // Turns 8dp into pixels for the current screen; for example, a density of 2.0 gives 16 px
        // between pages.
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        viewPager.setPageMargin(marginPixels);
        // The order of these adds fixes the page index: 0 home, 1 footprint, 2 message, 3 mine.
        fragments.add(IndexFragmentCached.newInstance("index"));
        fragments.add(FootPrintFragment.newInstance("footprint"));
        fragments.add(MessageFragment.newInstance("message"));
        fragments.add(MineFragment.newInstance("mine"));
        // The adapter reads the fragments list, so the list is filled before the adapter is
        // attached.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The bottom bar is wired after the adapter exists, because its listener moves the pager.
        initBottomBar();
        initPageListener();
    }

    private void initPageListener() {
        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
    }

    /**
     * Hands out the fragments made in initViewPager instead of creating new ones. With the empty
     * destroyItem, those same four instances serve the whole life of the activity.
     */
    public class MainPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        // Pages are kept alive and never torn down.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            // Must equal fragments.size() and TAB_IDS.length. A larger value would make getItem
            // read past the list.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager stores no saved state for these pages.
            return null;
        }
    }

    private void initBottomBar() {
        bottomBar = (RadioGroup) findViewById(R.id.main_bottom_bar_layout);
        // The first tab is checked before the listener is set, so this initial check does not move
        // the pager.
        bottomBar.check(R.id.main_bottombar_trainer_rb);
        bottomBar.setOnCheckedChangeListener(new BottomBarCheckListener(this));
    }

    public void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always shows the toast. For example, a
        // press at 10,000 ms records the time. A second press at 11,500 ms (interval 1,500) closes
        // every activity. A second press at 12,500 ms (interval 2,500) only records the new time
        // and toasts again.
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastBackPressTime;
        if (interval < 2000) {
            KApplication.getInstance().finishAllActivities();
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(this, "再点一次，退出应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the update check is started, so its AppStartEvent can reach
        // this activity. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        uiHandler = new MainHandler(new WeakReference<MainActivity>(this));

        setContentView(R.layout.activity_main);
        checkUpdate();

        refreshUserSession();

        initViewPager();
        // startupInfo is static and may already hold a version found earlier; in that case the
        // offer is scheduled here straight away.
        if (ApiUrls.startupInfo != null) {
            scheduleDelayedTask();
        }
        initMessagePoint();
    }

    /**
     * With a signed-in user, the session gets the user's token, and chat, the address list and
     * push are started. Without one, only the session is set, with an empty token. Runs on create
     * and again on every UserLoginEvent.
     */
    private void refreshUserSession() {
        AppUserInfo info = KApplication.getInstance().getCurrentUserInfo();
        String version = ScreenUtils.getAppVersion(this);
        if (info != null) {
            ApiUrls.initSession(version, info.getToken());
            ChatHelper.getInstance().connect();
            fetchAddressList();
            initServices();
        } else {
            ApiUrls.initSession(version, "");
        }
    }

    private void scheduleDelayedTask() {
        // The Handler is created on the main thread and so runs the Runnable there, 1000 ms later.
        new Handler().postDelayed(new DelayedStartRunnable(this), 1000L);
    }

    private void fetchAddressList() {
        // A successful answer replaces ApiUrls.addressList (see AddressListCallback).
        HttpClient.get(ApiUrls.buildUrl("user/addresslist"), new AddressListCallback(this));
    }

    private void initServices() {
        PushManager.init(this);
    }

    private void checkUpdate() {
        // Sends the app's version and os=android as query parameters.
        String url = ApiUrls.buildUrl("version/checkupdatev2", "version", ScreenUtils.getAppVersion(this), "os", "android");
        HttpClient.get(url, new UpdateCheckCallback(this));
    }

    private void initMessagePoint() {
        messagePoint = (ImageView) findViewById(R.id.main_message_point);
        // Posting delays the conversation check until after onCreate has returned. Later changes
        // to the dot come through MessagePointEvent.
        new Handler().post(new MessagePointRunnable(this));
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so pending messages do not keep a finished activity
     * alive. handleMessage does nothing beyond checking that the activity still exists.
     */
    public static class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MainHandler(WeakReference<MainActivity> ref) {
            activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity ma = activityRef.get();
            if (ma == null)
                return;
        }
    }

    public void onEventMainThread(UserLoginEvent event) {
        // Re-runs the session setup with the newly signed-in user's token.
        refreshUserSession();
        hasPendingUpdate = true;
    }

    public void onEventMainThread(MessagePointEvent event) {
        showMessagePoint(event.visible);
    }

    public void onEventMainThread(DelayedRedrawEvent event) {
        // Waits 800 ms before asking the pager to lay out and draw again.
        uiHandler.postDelayed(new DelayedRedrawRunnable(this), 800);
    }

    public void onEventMainThread(AppStartEvent event) {
        scheduleDelayedTask();
    }

    public void onEventMainThread(FootPrintRefreshEvent event) {
        // Marks the footprint fragment's arguments with refreshNear before switching. Switching to
        // page 1 then fires onPageSelected, which checks the tab and posts LoadEvent(1).
        fragments.get(1).getArguments().putBoolean("refreshNear", true);
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Listeners are told before super.onResume() runs.
        dispatchResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        // Listeners are told before super.onStop() runs.
        dispatchStop();
        super.onStop();
    }

    public void toNext(View view) {
        startActivity(new Intent(this, SearchListActivity.class));
        // The opening animation is played right after the search screen is started.
        new ActivityAnimator().playOpenAnimation(this);
    }

    /**
     * Keeps the bottom bar on the shown page and asks that page to load (LoadEvent with the page's
     * index).
     */
    static class MainPageChangeListener implements ViewPager.OnPageChangeListener {
        private MainActivity activity;

        MainPageChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            activity.selectedIndex = position;
            // Checking the tab fires BottomBarCheckListener, which sets the pager back to this
            // same index without animation.
            activity.bottomBar.check(BottomBarCheckListener.TAB_IDS[position]);
            // Every selection posts a LoadEvent, including a return to a page already loaded.
            EventBus.getDefault().post(new LoadEvent(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Shows the page of the checked tab: home, footprint, message, mine, in the order of the
     * pages.
     */
    static class BottomBarCheckListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Index i is the pager page shown for TAB_IDS[i]. MainPageChangeListener also uses this
         * array to go from a page to its tab.
         */
        static final int[] TAB_IDS = {R.id.main_bottombar_trainer_rb, R.id.main_bottombar_footprint_rb,
                R.id.main_bottombar_message_rb, R.id.main_bottombar_mine_rb};
        private MainActivity activity;

        BottomBarCheckListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // There is no break, but the IDs are distinct, so at most one index matches. For
            // example, the footprint button selects page 1, and an ID not in the array leaves the
            // pager where it is.
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) {
                    activity.viewPager.setCurrentItem(i, false);
                }
            }
        }
    }

    /**
     * Offers the update the version check found, once.
     */
    static class DelayedStartRunnable implements Runnable {
        private MainActivity activity;

        DelayedStartRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            DownloadHelper.showUpdateDialog(activity, ApiUrls.startupInfo);
            // Cleared after the dialog, so a later onCreate finds no start-up info and schedules
            // no second offer.
            ApiUrls.startupInfo = null;
        }
    }

    /**
     * A newer version is kept as the start-up info and announced, which schedules the offer.
     */
    static class UpdateCheckCallback extends HttpStringCallback {
        private MainActivity activity;

        UpdateCheckCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            VersionResult result = new Gson().fromJson(response, VersionResult.class);
            // Only an error code of "0" with data present counts as an update. Any other answer
            // leaves startupInfo as it was and posts nothing.
            if (result != null && "0".equals(result.error) && result.data != null) {
                ApiUrls.startupInfo = result.data;
                EventBus.getDefault().post(new AppStartEvent());
            }
        }
    }

    /**
     * Shows the dot when a conversation's latest message came from someone else.
     */
    static class MessagePointRunnable implements Runnable {
        private MainActivity activity;

        MessagePointRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            boolean waiting = false;
            // Without an RongIM instance or client, waiting stays false and the dot is hidden.
            RongIMClient client = RongIM.getInstance() != null ? RongIM.getInstance().getRongIMClient() : null;
            if (client != null) {
                for (Conversation conversation : client.getConversationList()) {
                    // One conversation whose latest sender is not the current user is enough. For
                    // example, if two of three conversations end with the user's own message and
                    // one ends with a reply, the dot is shown.
                    if (!client.getCurrentUserId().equals(conversation.getLatestMessage().getSenderUserId())) {
                        waiting = true;
                    }
                }
            }
            activity.showMessagePoint(waiting);
        }
    }

    /**
     * Lays the pages out and draws them again.
     */
    static class DelayedRedrawRunnable implements Runnable {
        private MainActivity activity;

        DelayedRedrawRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // requestLayout re-measures the pages and invalidate redraws them.
            activity.viewPager.requestLayout();
            activity.viewPager.invalidate();
        }
    }

    /**
     * Keeps the signed-in user's addresses for every screen that shows one.
     */
    static class AddressListCallback extends HttpStringCallback {
        private MainActivity activity;

        AddressListCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            AddressResult result = new Gson().fromJson(response, AddressResult.class);
            // A failed or error answer leaves the earlier address list in place.
            if (result != null && "0".equals(result.error) && result.data != null) {
                ApiUrls.addressList = result.data;
            }
        }
    }
}

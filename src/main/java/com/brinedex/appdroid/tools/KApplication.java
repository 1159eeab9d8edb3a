/*
 * Application object that starts the app's shared services and keeps a list of open activities.
 * onCreate stores the singleton, then sets up the context manager, Fresco, the greenDAO session
 * and the Rong IM client, and in the main process starts JPush on a separate thread. Activities
 * register through addActivity and removeActivity, and the finish methods walk that list from its
 * end. startLocation requests one AMap fix; onLocationChanged records it and calls checkAdCode,
 * whose callback stores the server's city in ApiUrls, caches it and posts a LocationEvent.
 */
package com.brinedex.appdroid.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.brinedex.appdroid.model.cityinfo.CityResult;
import com.brinedex.appdroid.third.cache.CacheManager;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.greendao.DaoSession;
import com.brinedex.appdroid.third.greendao.DaoMaster;
import com.brinedex.appdroid.third.greendao.GroupEntity;
import com.brinedex.appdroid.third.greendao.UserInfoDao;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.third.rong.LocalSysMessage;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.SuperWebViewActivity;
import com.brinedex.appdroid.view.UserFootPrintActivity;
import com.brinedex.appdroid.view.event.LocationEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KApplication
        extends MultiDexApplication
        implements AMapLocationListener {
    /**
     * Activities in the order addActivity received them, so the last entry is treated as the top;
     * finishing an activity here does not take it out of the list, only removeActivity does.
     */
    ArrayList<Activity> activityStack = new ArrayList();
    private DaoSession daoSession;
    /**
     * Set at the start of onCreate and null until then, so getInstance called before the
     * application is created returns null.
     */
    static KApplication instance;
    private AMapLocationClient locationClient;

    public static KApplication getInstance() {
        return instance;
    }

    /**
     * Starts the background work only in the main process, whose name equals the package name, and
     * only once instance has been set.
     */
    private void startAsyncInit() {
        if (this.getApplicationInfo().packageName.equals(ScreenUtils.getCurrentProcessName(this.getApplicationContext())) && instance != null) {
            new Thread(new BackgroundInitRunnable(this)).start();
        }
    }

    /**
     * Package-private so BackgroundInitRunnable can call it from its own thread.
     */
    final void initJPush() {
        JPushInterface.init(this);
    }

    private void initGreenDao() {
        // Opens or creates the "personaltrainer_db" database on the calling thread; daoSession
        // stays null until this returns.
        SQLiteDatabase database = new DaoMaster.DbOpenHelper(this, "personaltrainer_db", null).getWritableDatabase();
        this.daoSession = new DaoMaster(database).newSession();
    }

    /**
     * Class.forName initialises AsyncTask's static state now, on the main thread during onCreate,
     * before any other thread can load it first; a missing class is only printed.
     */
    private void preloadAsyncTask() {
        try {
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException classNotFoundException) {
            classNotFoundException.printStackTrace();
        }
    }

    private void initRongIM() {
        // only the main process and the Rong push process initialise the IM client
        if (this.getApplicationInfo().packageName.equals(ScreenUtils.getCurrentProcessName(this.getApplicationContext())) || "io.rong.push".equals(ScreenUtils.getCurrentProcessName(this.getApplicationContext()))) {
            Log.e("TAG", "in new thread ");
            RongIM.init(this);
            RongIM.registerMessageType(LocalSysMessage.class);
            RongIM.setUserInfoProvider(new RongUserInfoProvider(this), true);
            RongIM.setGroupInfoProvider(new RongGroupInfoProvider(this), true);
            RongIM.setConversationBehaviorListener(new RongConversationBehaviorListener(this));
            RongIM.setConversationListBehaviorListener(new RongConversationListBehaviorListener(this));
        }
    }

    /**
     * Releases the client once and clears the field, so a second call, or one made before
     * startLocation, does nothing.
     */
    private void stopLocation() {
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
            this.locationClient = null;
        }
    }

    /**
     * Reads ApiUrls.cityData, which must already be set with amap_info.regeocode and its
     * addressComponent present; CheckAdCodeCallback sets it just before calling. The JSON is
     * stored under "cityData" in CacheManager.
     */
    final void saveCityData() {
        CacheManager cacheManager = CacheManager.getInstance(this);
        JSONObject cityObject = new JSONObject();
        try {
            cityObject.put("adcode", ApiUrls.cityData.adcode);
            cityObject.put("name", ApiUrls.cityData.name);
            cityObject.put("citycode", ApiUrls.cityData.citycode);
            cityObject.put("formatted_address", ApiUrls.cityData.amap_info.regeocode.formatted_address);
            cityObject.put("city", ApiUrls.cityData.amap_info.regeocode.addressComponent.city);
            cityObject.put("current_lat", ApiUrls.cityData.current_lat);
            cityObject.put("current_lon", ApiUrls.cityData.current_lon);
            cacheManager.putJson("cityData", cityObject);
        }
        catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void addActivity(Activity activity) {
        this.activityStack.add(activity);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix is used only when getErrorCode() returns 0; the client then stops, so each startLocation call
        // yields at most one accepted fix.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Latitude and longitude are kept as strings, and the city name is set at once, before
            // the server's answer about the adcode arrives.
            ApiUrls.setLocation(String.valueOf(aMapLocation.getLatitude()), String.valueOf(aMapLocation.getLongitude()));
            ApiUrls.currentCity = aMapLocation.getCity();
            this.checkAdCode(aMapLocation);
            this.stopLocation();
        }
    }

    public DaoSession getDaoSession() {
        return this.daoSession;
    }

    public void removeActivity(Activity activity) {
        this.activityStack.remove(activity);
    }

    /**
     * Sends the fix's adcode, with system_type "android", to the baseinfo/checkadcode endpoint;
     * CheckAdCodeCallback keeps the fix so its coordinates can be attached to the answer.
     */
    public void checkAdCode(AMapLocation aMapLocation) {
        String string = ApiUrls.buildUrl("baseinfo/checkadcode", "system_type", "android", "adcode", aMapLocation.getAdCode());
        HttpClient.get(string, new CheckAdCodeCallback(this, aMapLocation));
    }

    public AppUserInfo getCurrentUserInfo() {
        // Returns the first stored user flagged as current, or null when none is; if several carry
        // the flag, the query's first row is used.
        List<AppUserInfo> list = this.getDaoSession().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.IsCurrentUser.eq(true)).list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public String getCurrentUserId() {
        AppUserInfo appUserInfo = this.getCurrentUserInfo();
        if (appUserInfo != null) {
            return appUserInfo.getUserId();
        }
        return null;
    }

    /**
     * Finishes every activity except the last one in the list, walking downward and skipping null
     * entries; with four entries, indices 2, 1 and 0 are finished and 3 stays.
     */
    public void finishActivitiesBelowTop() {
        int n = this.activityStack.size() - 2;
        while (n >= 0) {
            Activity activity = this.activityStack.get(n);
            if (activity != null) {
                activity.finish();
            }
            --n;
        }
    }

    /**
     * Finishes only the entry just below the top, unless it is a MainActivity. With three entries
     * index 1 is the candidate; with two, n is 0, which fails n > 0, so index 0 is never finished
     * here.
     */
    public void finishPreviousActivity() {
        int n = this.activityStack.size() - 2;
        if (n > 0) {
            Activity activity = this.activityStack.get(n);
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes from the top down; an exception stops the loop and is printed, and the finally
     * block stops the location client in every case.
     */
    public void finishAllActivities() {
        try {
            for (int i = this.activityStack.size() - 1; i >= 0; --i) {
                Activity activity = this.activityStack.get(i);
                activity.finish();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            this.stopLocation();
        }
    }

    /**
     * Finishes activities from the top down until it meets a MainActivity, which stays open; for
     * [Main, A, B], B then A are finished. If the list holds no MainActivity, all of them are
     * finished.
     */
    public void finishToMain() {
        int n = this.activityStack.size() - 1;
        while (n >= 0) {
            Activity activity = this.activityStack.get(n);
            if (activity instanceof MainActivity) {
                return;
            }
            activity.finish();
            --n;
        }
    }

    /**
     * Either a MainActivity or a SuperWebViewActivity stops the walk, so for [Main, Web, A] only A
     * is finished.
     */
    public void finishToMainOrWeb() {
        int n = this.activityStack.size() - 1;
        while (n >= 0) {
            Activity activity = this.activityStack.get(n);
            if (activity instanceof MainActivity || activity instanceof SuperWebViewActivity) {
                return;
            }
            activity.finish();
            --n;
        }
    }

    /**
     * Makes a new client on each call and asks for a single fix with address data, which supplies
     * the city and adcode used in onLocationChanged; stopLocation releases the client after an
     * accepted fix.
     */
    public void startLocation() {
        this.locationClient = new AMapLocationClient(this.getApplicationContext());
        this.locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(2000L);
        this.locationClient.setLocationOption(option);
        this.locationClient.startLocation();
    }

    public Activity getTopActivity() {
        // Throws IndexOutOfBoundsException when no activity is registered.
        return this.activityStack.get(this.activityStack.size() - 1);
    }

    @Override
    public void onCreate() {
        // instance is set first because startAsyncInit requires it, and initGreenDao runs before
        // initRongIM, so the session exists when the chat client starts.
        super.onCreate();
        instance = this;
        ContextManager.getInstance().init(this.getApplicationContext());
        Fresco.initialize(this);
        this.initGreenDao();
        this.preloadAsyncTask();
        MobclickAgent.openActivityDurationTrack(false);
        this.initRongIM();
        this.startAsyncInit();
    }

    /**
     * The slow part of the start, off the main thread: the push service.
     */
    static class BackgroundInitRunnable implements Runnable {
        private final KApplication app;

        BackgroundInitRunnable(KApplication app) {
            this.app = app;
        }

        @Override
        public void run() {
            app.initJPush();
        }
    }

    /**
     * The server's city for the located adcode: it becomes the current location and the app's
     * city, with the fix's coordinates, and is saved for the next start.
     */
    static class CheckAdCodeCallback extends HttpStringCallback {
        private final KApplication app;
        private final AMapLocation location;

        CheckAdCodeCallback(KApplication app, AMapLocation location) {
            this.app = app;
            this.location = location;
        }

        @Override
        public void onResponse(String response) {
            // A response counts only when it parses, its error field is "0" and data is present;
            // otherwise nothing is changed.
            CityResult result = new Gson().fromJson(response, CityResult.class);
            if (result == null || !"0".equals(result.error) || result.data == null) {
                return;
            }
            // The city data is flagged real and given the fix's own coordinates before it replaces
            // both currentLocation and cityData.
            result.data.isReal = true;
            result.data.current_lat = String.valueOf(location.getLatitude());
            result.data.current_lon = String.valueOf(location.getLongitude());
            ApiUrls.currentLocation = result.data;
            ApiUrls.cityData = result.data;
            // saveCityData reads ApiUrls.cityData, so it must come after the assignment above; the
            // LocationEvent is posted last, once the cache is written.
            app.saveCityData();
            EventBus.getDefault().post(new LocationEvent());
        }
    }

    /**
     * Chat users come from the stored contacts.
     */
    static class RongUserInfoProvider implements RongIM.UserInfoProvider {
        private final KApplication app;

        RongUserInfoProvider(KApplication app) {
            this.app = app;
        }

        @Override
        public UserInfo getUserInfo(String userId) {
            return ChatHelper.getUserInfo(userId);
        }
    }

    /**
     * Chat groups come from the stored groups.
     */
    static class RongGroupInfoProvider implements RongIM.GroupInfoProvider {
        private final KApplication app;

        RongGroupInfoProvider(KApplication app) {
            this.app = app;
        }

        @Override
        public Group getGroupInfo(String groupId) {
            GroupEntity group = ChatHelper.getGroup(groupId);
            if (group == null) {
                return null;
            }
            // A group with no logo gets an empty Uri; an unknown group id gives null.
            return new Group(groupId, group.getName(), Uri.parse(group.getLogo() == null ? "" : group.getLogo()));
        }
    }

    /**
     * A tap on a sender's portrait opens that user's footprints.
     */
    static class RongConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
        private final KApplication app;

        RongConversationBehaviorListener(KApplication app) {
            this.app = app;
        }

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
            Intent intent = new Intent(context, UserFootPrintActivity.class);
            intent.putExtra("userID", user.getUserId());
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Returning true tells the chat kit the tap has been handled.
            return true;
        }
    }

    /**
     * Conversation taps are left to the chat kit, which opens the conversation.
     */
    static class RongConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener {
        private final KApplication app;

        RongConversationListBehaviorListener(KApplication app) {
            this.app = app;
        }

        @Override
        public boolean onConversationClick(Context context, View view, Conversation conversation) {
            return false;
        }
    }
}

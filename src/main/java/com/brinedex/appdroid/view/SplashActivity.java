/*
 * Shows a rotating logo while doing start-up work, then opens the guide screen when no user info
 * is stored, or the main screen otherwise. onCreate starts analytics, adds device headers to the
 * shared HTTP client, switches to the development server when the stored flag is set, asks the
 * server for a newer version and starts location. When the bundled home-page JSON isn't cached
 * yet, it also copies it into the cache on a separate thread. The next screen opens only when the
 * logo animation ends. If ApiUrls.cityData is still unset by then, a cached or default city is
 * installed there first.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.appversion.VersionResult;
import com.brinedex.appdroid.model.cityinfo.AddressComponent;
import com.brinedex.appdroid.model.cityinfo.AmapInfo;
import com.brinedex.appdroid.model.cityinfo.CityData;
import com.brinedex.appdroid.model.cityinfo.RegeoCode;
import com.brinedex.appdroid.third.cache.CacheManager;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.DownloadHelper;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChannelUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends TranslucentActivity {

    /********************* Init Page *********************/
    final void cacheAsset(String mapIdentifier, String assetName) {
        // Runs on the PreloadRunnable thread. readLine drops line breaks, so the cached value is
        // the asset's lines joined with nothing between them. On an IOException the stack trace is
        // printed and nothing is cached.
        try {
            InputStream is = getApplicationContext().getAssets()
                    .open(assetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                buffer.append(tempLine);
            }
            is.close();
            reader.close();
            // Stored under the caller's key, which is the same key preloadHomeCache checks.
            CacheManager.getInstance(this).putString(mapIdentifier, buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void preloadHomeCache() {
        CacheManager cache = CacheManager.getInstance(this);
        // Both keys end in the same code that ensureCityData uses as its fallback adcode, so the
        // bundled data matches the default city.
        String bannerKey = "ptlist/bannerandcategory" + "330100";
        String morekey = "ptlist/morebanner" + "330100";
        String bannerCache = cache.getString(bannerKey);
        String moreCache = cache.getString(morekey);
        // If either entry is missing, both assets are copied again, overwriting the one that was
        // present.
        if (bannerCache == null || moreCache == null) {
            new Thread(new PreloadRunnable(SplashActivity.this, bannerKey, morekey)).start();
        }
    }

    /********************* end of Init Page *********************/
    /********************* Analytics SDK + Logic *********************/
    private void initAnalytics() {
        String channelNumber = ChannelUtils.getChannel(this, "xueban");
        // The analytics app key comes from string resources and the channel from ChannelUtils.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this,
                getResources().getString(R.string.ymeng_key), channelNumber));
    }

    private void startLogoAnimation() {
        View view = findViewById(R.id.splash_holder_0);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        // The 100 ms offset delays the start, so the splash stays up for that offset plus the
        // animation's own duration.
        anim.setStartOffset(100);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                /**
                 * Enter next screen
                 */
                enterNextScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called when the logo animation ends. finish() after startActivity removes the splash, so
     * back from the next screen doesn't return here.
     */
    final void enterNextScreen() {
        // Something may already have set cityData by now; the fallback runs only when nothing has.
        if (ApiUrls.cityData == null){
            ensureCityData();
        }
        AppUserInfo userInfo = KApplication.getInstance().getCurrentUserInfo();
        Intent intent;
        if (userInfo == null) {
            intent = new Intent(SplashActivity.this, GuideActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void ensureCityData() {
        CacheManager cacheManager = CacheManager.getInstance(this);
        // A previously cached city wins. The default below is built and cached only when no cached
        // city exists, so it is written at most once.
        JSONObject cityObject = cacheManager.getJson("cityData");
        if (cityObject == null) {
            cityObject = new JSONObject();
            try {
                cityObject.put("adcode", "330100");
                cityObject.put("name", "杭州");
                cityObject.put("citycode", "0571");
                cityObject.put("formatted_address", "浙江省杭州市示例区示例街道示例小区");
                cityObject.put("city", "杭州市");
                cityObject.put("province", "浙江省");
                cityObject.put("current_lat", "30.287459");
                cityObject.put("current_lon", "120.153576");
                cacheManager.putJson("cityData", cityObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // optString gives an empty string for any missing key, so a partial cached object still
        // yields a CityData with every field set.
        CityData cityData = new CityData();
        cityData.adcode = cityObject.optString("adcode");
        cityData.name = cityObject.optString("name");
        cityData.citycode = cityObject.optString("citycode");
        cityData.amap_info = new AmapInfo();
        cityData.amap_info.regeocode = new RegeoCode();
        cityData.amap_info.regeocode.formatted_address = cityObject.optString("formatted_address");
        cityData.amap_info.regeocode.addressComponent = new AddressComponent();
        cityData.amap_info.regeocode.addressComponent.city = cityObject.optString("city");
        cityData.amap_info.regeocode.addressComponent.province = cityObject.optString("province");
        cityData.amap_info.regeocode.addressComponent.citycode = cityObject.optString("citycode");
        // Assigned before current_lat and current_lon are filled, so those land on the same object
        // that other screens read through ApiUrls.cityData.
        ApiUrls.cityData = cityData;
        ApiUrls.cityData.current_lat = cityObject.optString("current_lat");
        ApiUrls.cityData.current_lon = cityObject.optString("current_lon");
        // The coordinates and the city id are also handed to ApiUrls through its setters.
        ApiUrls.setLocation(ApiUrls.cityData.current_lat, ApiUrls.cityData.current_lon);
        ApiUrls.setCityId(cityData.adcode);
    }

    private void checkAppUpdate() {
        // Sends the installed version and the platform; UpdateCallback decides from the reply
        // whether to show the dialog.
        HttpClient.get(ApiUrls.buildUrl("version/checkupdatev2", "version", ScreenUtils.getAppVersion(this), "os", "android"), new UpdateCallback(this));
    }

    private void applyDevMode() {
        SharedPreferences sharedPre = getSharedPreferences("xueban", MODE_PRIVATE);
        // When the stored isDevMode flag is true, the base URL is switched and the sign-in code
        // URL is rebuilt from it, so both point at the same server.
        if (sharedPre.getBoolean("isDevMode", false)) {
            ApiUrls.baseUrl = "http://mapi.example/";
            ApiUrls.validateCodeUrl = ApiUrls.baseUrl + "member/cellphonesignincode";
        }
    }

    private void addRequestHeaders() {
        try {
            HttpClient client = HttpClient.getInstance();
            // Each header describes this device or build. Any exception is logged and start-up
            // carries on without the remaining headers.
            client.addHeader("xbappversion", ScreenUtils.getAppVersion(this));
            client.addHeader("xbsystemversion", Build.BRAND);
            client.addHeader("xbdevicemodel", Build.MODEL);
            client.addHeader("xbsystemtype", "Android_" + Build.VERSION.RELEASE);
        } catch (Exception e) {
            Log.e("TAG", "附加信息失败");
        }

    }
    /********************* end of Analytics SDK *********************/

    @Override
    public boolean shouldUseTranslucentStatus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initAnalytics();
        addRequestHeaders();
        // Runs before checkAppUpdate, so the update request is built after any base-URL switch;
        // the headers are likewise added before that first request.
        applyDevMode();
        checkAppUpdate();
        KApplication.getInstance().startLocation();
        startLogoAnimation();
        preloadHomeCache();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SPLASH");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SPLASH");
        MobclickAgent.onResume(this);
    }

    /**
     * Copies the home tab's data for the default city, bundled as assets, into the cache, so the
     * first start shows it before the server answers.
     */
    static class PreloadRunnable implements Runnable {
        private final SplashActivity activity;
        private final String bannerKey;
        private final String moreKey;

        PreloadRunnable(SplashActivity activity, String bannerKey, String moreKey) {
            this.activity = activity;
            this.bannerKey = bannerKey;
            this.moreKey = moreKey;
        }

        @Override
        public void run() {
            // Both assets are copied on this background thread, one after the other. The strong
            // activity reference keeps the activity reachable until they finish.
            activity.cacheAsset(bannerKey, "bannerandcategory.json");
            activity.cacheAsset(moreKey, "morebanner.json");
        }
    }

    /**
     * A newer version (data present) shows the update dialog.
     */
    static class UpdateCallback extends HttpStringCallback {
        private final SplashActivity activity;

        UpdateCallback(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Gson yields null for an empty body, hence the null check. The dialog appears only
            // when the error field is the string "0".
            VersionResult result = new Gson().fromJson(response, VersionResult.class);
            if (result != null && "0".equals(result.error)) {
                DownloadHelper.showUpdateDialog(activity, result.data);
            }
        }
    }
}

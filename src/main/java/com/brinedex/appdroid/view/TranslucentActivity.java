/*
 * Base activity for the app's screens. It registers each instance in the application's activity
 * list on create and removes it on finish and again on destroy. Across state saving it writes the
 * city and address values held in static fields on ApiUrls, and restores them before
 * super.onCreate, so they are set again when a screen is rebuilt from saved state. It can also
 * draw a transparent status bar when a subclass opts in, plays open and back animations, and holds
 * Rx subscriptions that are unsubscribed on destroy.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;

public class TranslucentActivity extends AppCompatActivity {

  private rx.subscriptions.CompositeSubscription subscriptions;

  @Override protected void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // destroyed is set only by onSaveInstanceState, so finding it means this onCreate is
      // restoring saved state.
      if (savedInstanceState.getBoolean("destroyed")) {
        // App reopened after being destroyed!!!
        Log.e("TAG","reCreate after destroyed ");
        savedInstanceState.remove("destroyed");
        // prevent activity from automatically recreating its fragments
        savedInstanceState.remove("android:support:fragments");
        // Runs before super.onCreate, so ApiUrls is filled in before any subclass onCreate sends
        // requests.
        restoreCityData(savedInstanceState);
      }
    }
    super.onCreate(savedInstanceState);
    KApplication.getInstance().addActivity(this);
    if (shouldUseTranslucentStatus()) {
      setTransparentStatusBar();
    }
  }

  /**
   * Only non-null values are written; keys that are missing read back as null on restore.
   */
  private void saveCityData(Bundle outState){
    if (ApiUrls.cityData != null) {
      outState.putParcelable("cityData", ApiUrls.cityData);
    }
    if (ApiUrls.currentAddress != null) {
      outState.putString("currentAddress", ApiUrls.currentAddress);
    }
    if (ApiUrls.addressList != null) {
      outState.putParcelableArrayList("addressList", ApiUrls.addressList);
    }
  }
  private void restoreCityData(Bundle savedInstanceState) {
    try {
      ApiUrls.currentAddress = savedInstanceState.getString("currentAddress");
      ApiUrls.cityData = savedInstanceState.getParcelable("cityData");
      ApiUrls.addressList = savedInstanceState.getParcelableArrayList("addressList");
      // If cityData was not saved, this dereference throws and is caught, which skips the city,
      // location and client-info setters after it.
      ApiUrls.setCityId(ApiUrls.cityData.adcode);
      ApiUrls.setLocation(ApiUrls.cityData.current_lat,
          ApiUrls.cityData.current_lon);
      ApiUrls.setClientInfo(ScreenUtils.getDeviceId(this),
          KApplication.getInstance().getCurrentUserInfo().getUserId());
    }catch (NullPointerException e){
      e.printStackTrace();
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // Marks the bundle so onCreate can tell a restore from a fresh start.
    outState.putBoolean("destroyed", true);
    saveCityData(outState);
    super. onSaveInstanceState(outState);
    Log.e("TAG","onSaveIntanceState 1 called");
  }

  /**
   * Every startActivityForResult call through this class also plays the open animation.
   */
  @Override public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
    new ActivityAnimator().playOpenAnimation(this);
  }

  /**
   * The composite is created on first use; everything added is unsubscribed in onDestroy.
   */
  public void addSubscription(rx.Subscription subscription) {
    if (subscriptions == null) {
      subscriptions = new rx.subscriptions.CompositeSubscription();
    }
    subscriptions.add(subscription);
  }

  @Override public void finish() {
    KApplication.getInstance().removeActivity(this);
    super.finish();
  }

  private void setTransparentStatusBar() {
    // Only API 21 and later; on older versions nothing changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      // Transparent status bar drawn over the content
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.transparent));
    }
  }

  public boolean shouldUseTranslucentStatus() {
    // Returns false, so the status bar stays as it is unless a subclass overrides this.
    return false;
  }

  /**
   * Takes a View so a layout's onClick attribute can call it.
   */
  public void navToBack(View view) {
    onBackPressed();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_translucent, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed without doing anything.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // An activity destroyed without finish (a configuration change, the system) leaves too.
    KApplication.getInstance().removeActivity(this);
    if (subscriptions != null) {
      subscriptions.unsubscribe();
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override public void onBackPressed() {
    // Replaces the default back handling, finishing the activity and playing the back animation.
    finish();
    new ActivityAnimator().playBackAnimation(this);
  }
}

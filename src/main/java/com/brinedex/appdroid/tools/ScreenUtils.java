/*
 * Static helpers around the Android framework: they read the process name, ANDROID_ID and
 * versionName, convert dp to pixels, widen dialogs to the screen, open the dialer and route a Link
 * to one of the app's screens. None of them keeps state, so each result comes straight from the
 * context passed in.
 */
package com.brinedex.appdroid.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.brinedex.appdroid.model.index.Link;
import com.brinedex.appdroid.view.CategoryActivity;
import com.brinedex.appdroid.view.KWebViewActivity;
import com.brinedex.appdroid.view.SearchMainActivity;
import com.brinedex.appdroid.view.TeacherDetailActivity;

import java.util.List;

/**
 * Device, screen and app facts, dialog sizing, and opening a phone number or a tapped link.
 */
public class ScreenUtils {

    /** The name of the process this code runs in, or null when the system does not list it. */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and then the method returns null.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The current process is found by its pid, so in an app with several processes
                // each one gets its own name.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The versionName of this app, or "" when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; e.g. 10dp at density 2.75 is
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Makes a shown dialog as wide as the screen. */
    public static void resizeDialog(Activity activity, Dialog dialog) {
        // Only the width is changed; the height and other attributes stay as the window had them.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getScreenWidth(activity);
        dialog.getWindow().setAttributes(params);
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callPhone(Activity activity, String tel) {
        // ACTION_DIAL needs no call permission, unlike ACTION_CALL.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /**
     * Opens what the link names, by the first field it has: url in the web view, item_id on the
     * teacher page, cat_id (with cate, its name) on the category screen, key as a search keyword.
     * A link with none of them opens nothing.
     */
    public static void openLink(Activity activity, Link link) {
        Intent intent;
        // The checks run in this order, so a link with both url and item_id opens the web view.
        if (!TextUtils.isEmpty(link.url)) {
            intent = new Intent(activity, KWebViewActivity.class);
            intent.putExtra("linkUrl", link.url);
        } else if (!TextUtils.isEmpty(link.item_id)) {
            intent = new Intent(activity, TeacherDetailActivity.class);
            intent.putExtra("teacherID", link.item_id);
        } else if (!TextUtils.isEmpty(link.cat_id)) {
            intent = new Intent(activity, CategoryActivity.class);
            // The category name goes along under "category"; it may be empty, as only cat_id was
            // checked.
            intent.putExtra("category", link.cate);
            intent.putExtra("cid", link.cat_id);
        } else if (!TextUtils.isEmpty(link.key)) {
            intent = new Intent(activity, SearchMainActivity.class);
            intent.putExtra("tempKeyword", link.key);
        } else {
            return;
        }
        activity.startActivity(intent);
        // The open animation runs only when a screen was started, since the empty case has already
        // returned.
        new ActivityAnimator().playOpenAnimation(activity);
    }
}

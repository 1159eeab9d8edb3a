/*
 * Takes an app update from offer to install. The positive action of the update dialog calls
 * startDownload, which enqueues the APK with DownloadManager and records the download id in shared
 * preferences. Once the system reports completion, onDownloadComplete resolves the downloaded
 * file's Uri and starts the installer with it.
 */
package com.brinedex.appdroid.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.appversion.VersionData;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * App update: shows the update dialog (UpdateDialogBuilder), enqueues the APK with the system
 * DownloadManager and remembers it as "downloadInfo" = "<id>_download" in the "xueban" prefs;
 * DownloadReceiver marks it "downloaded" and calls onDownloadComplete, which opens the installer.
 */
public class DownloadHelper {

    /**
     * Shows the update dialog for the version the server offers; null means no newer version, and
     * a screen that is going away shows nothing. Without a download URL the default version data
     * is downloaded instead.
     */
    public static void showUpdateDialog(AppCompatActivity activity, VersionData versionData) {
        // Showing a DialogFragment after the fragment manager has saved its state throws, so a
        // finishing screen, or one whose state is already saved, skips the dialog.
        if (versionData == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // A null or empty url sets useDefaultUrl, which the positive action reads when the user
        // accepts.
        UpdateDialogBuilder builder = new UpdateDialogBuilder(R.style.SimpleDialogLight, TextUtils.isEmpty(versionData.url), activity, versionData);
        builder.message(versionData.update_info);
        builder.title("发现新版本 " + versionData.update_version).positiveAction("立即更新").negativeAction("以后再说");
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The latest version as the update check names it, downloaded from the server's fixed path.
     */
    public static VersionData getDefaultVersionData(AppCompatActivity activity) {
        VersionData data = new VersionData();
        // Built through ApiUrls.buildUrl, so the URL carries os=android plus the session values
        // set at that moment.
        data.url = ApiUrls.buildUrl("version/download", "os", "android");
        data.update_version = ScreenUtils.getAppVersion(activity);
        data.update_info = "";
        data.is_ignore = "1";
        return data;
    }

    public static void startDownload(AppCompatActivity activity, VersionData versionData) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionData.url));
        request.setTitle(activity.getString(R.string.app_name) + " " + versionData.update_version);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The APK goes to the app's external files Downloads folder, with the version in its name;
        // e.g. update_version "2.1" gives a name ending in "_2.1.apk".
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "xueban_" + versionData.update_version + ".apk");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that DownloadManager reports on completion and that
        // onDownloadComplete takes.
        long id = manager.enqueue(request);
        SharedPreferences.Editor editor = activity.getSharedPreferences("xueban", Context.MODE_PRIVATE).edit();
        // e.g. id 42 is stored as "42_download"; commit writes synchronously, so the value is on
        // disk before the method returns.
        editor.putString("downloadInfo", id + "_download");
        editor.commit();
    }

    /**
     * Opens the package installer on the finished download; a failed download has no file.
     */
    public static void onDownloadComplete(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = manager.getUriForDownloadedFile(downloadId);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity, and the read grant lets
        // the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Dialog builder whose positive action starts a download, then hands the dialog on to the superclass.
     */
    static final class UpdateDialogBuilder
            extends SimpleDialog.Builder {
        final boolean useDefaultUrl;
        final AppCompatActivity activity;
        final VersionData versionData;

        UpdateDialogBuilder(int styleId, boolean useDefaultUrl, AppCompatActivity activity, VersionData versionData) {
            super(styleId);
            this.useDefaultUrl = useDefaultUrl;
            this.activity = activity;
            this.versionData = versionData;
        }

        @Override
        public void onPositiveActionClicked(DialogFragment dialogFragment) {
            // With useDefaultUrl set, the versionData passed in is ignored and the activity's default
            // version data is downloaded instead.
            if (this.useDefaultUrl) {
                DownloadHelper.startDownload(this.activity, DownloadHelper.getDefaultVersionData(this.activity));
            } else {
                DownloadHelper.startDownload(this.activity, this.versionData);
            }
            // Passing the click on to the superclass keeps its default handling of the dialog
            // after the download is queued.
            super.onPositiveActionClicked(dialogFragment);
        }

        @Override
        public void onNegativeActionClicked(DialogFragment dialogFragment) {
            super.onNegativeActionClicked(dialogFragment);
        }
    }
}

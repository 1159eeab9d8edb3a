/*
 * Reacts to a DownloadManager completion broadcast: when the saved "downloadInfo" entry belongs to
 * the finished download, it marks the entry as downloaded and passes the id to DownloadHelper.
 */
package com.brinedex.appdroid.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class DownloadReceiver
        extends BroadcastReceiver {
    private void saveDownloadStatus(SharedPreferences sharedPreferences, String string) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("downloadInfo", string.replace("download", "downloaded"));
        editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        SharedPreferences sharedPreferences = context.getSharedPreferences("xueban", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("downloadInfo", "");
        Log.e("TAG", "download Receiver");
        // The entry reads id_rest, and only the text before the first underscore is compared; for
        // id 42, "42_download" matches and is stored as "42_downloaded", while entries for other
        // ids are left alone.
        if (!string.isEmpty() && string.contains("_") && string.split("_")[0].equals(String.valueOf(downloadId))) {
            this.saveDownloadStatus(sharedPreferences, string);
            DownloadHelper.onDownloadComplete(context, downloadId);
        }
    }
}

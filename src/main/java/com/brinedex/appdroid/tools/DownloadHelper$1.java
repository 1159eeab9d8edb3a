package com.brinedex.appdroid.tools;

import android.support.v7.app.AppCompatActivity;

import com.brinedex.appdroid.model.appversion.VersionData;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder whose a() callback starts a download, then hands the dialog on to the superclass.
 */
final class DownloadHelper$1
        extends SimpleDialog.Builder {
    final boolean useDefaultUrl;
    final AppCompatActivity activity;
    final VersionData versionData;

    DownloadHelper$1(int n, boolean bl, AppCompatActivity appCompatActivity, VersionData versionData) {
        super(n);
        this.useDefaultUrl = bl;
        this.activity = appCompatActivity;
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
        super.onPositiveActionClicked(dialogFragment);
    }

    @Override
    public void onNegativeActionClicked(DialogFragment dialogFragment) {
        super.onNegativeActionClicked(dialogFragment);
    }
}

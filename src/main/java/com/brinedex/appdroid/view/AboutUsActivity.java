/*
 * The about screen shows the installed version name, opens the feedback screen, and lets a tap on
 * the logo flip a stored development-mode flag. clearSession deletes cached .jpg files from the
 * external cache folder. onResume and onPause report page start and end to the analytics agent
 * under one page name. The click listeners only forward to the activity's package-private methods.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AboutUsActivity extends TranslucentActivity{

    /**
     * If the package lookup fails, the label keeps whatever the layout gave it.
     */
    private void initViews(){
        TextView versionTextView = (TextView) findViewById(R.id.about_version);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText("版本号：" + pi.versionName);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        findViewById(R.id.aboutus_feedback_layout).setOnClickListener(new FeedbackClickListener(this));

        findViewById(R.id.about_hodler_0).setOnClickListener(new AboutHolderClickListener(this));

    }

    /**
     * The transition animation is played after startActivity, on this activity.
     */
    final void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(AboutUsActivity.this, FeedBackActivity.class);
        startActivity(intent);
        ActivityAnimator activityAnimator = new ActivityAnimator();
        activityAnimator.playOpenAnimation(this);
    }

    final void toggleDevMode() {
        SharedPreferences sp = getSharedPreferences("xueban",0);
        boolean devMode = sp.getBoolean("isDevMode", false);
        // The toast names the environment being switched to, so a stored true announces the live
        // one.
        Toast.makeText(getApplicationContext(), String.format("切换至%s环境,重启APP生效", devMode?"线上":"测试"),
                Toast.LENGTH_LONG).show();
         SharedPreferences.Editor editor = sp.edit();
         editor.putBoolean("isDevMode", !devMode);
         // commit writes synchronously, so the new flag is stored before the restart the toast
         // asks for.
         editor.commit();
    }

    /**
     * Deletes only .jpg files directly inside the external cache folder, and subfolders are left
     * alone. The toast appears even when there is no folder or nothing matched.
     */
    public void clearSession(View view) {
        final File ext = getExternalCacheDir();
        if (ext != null && ext.exists()) {
            // listFiles gives null when the folder cannot be read, which is treated like an empty
            // folder.
            File files[] = ext.listFiles();
            if (files == null || files.length == 0) {
            } else {
                for (File file : files) {
                    Log.e("TAG", file.getName());
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }
                }
            }
        }
        Toast.makeText(this, "缓存清理完成", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one given in onResume so the visit is paired.
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    static class FeedbackClickListener implements View.OnClickListener {
        private final AboutUsActivity activity;

        FeedbackClickListener(AboutUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openFeedback();
        }
    }

    /**
     * The logo switches between the live and the test server (from the next start on).
     */
    static class AboutHolderClickListener implements View.OnClickListener {
        private final AboutUsActivity activity;

        AboutHolderClickListener(AboutUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.toggleDevMode();
        }
    }
}

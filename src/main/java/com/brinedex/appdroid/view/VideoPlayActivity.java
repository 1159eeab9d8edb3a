/*
 * Plays a video from the "url" extra in the Sina SDK's video view, switching to full screen in
 * landscape, and ties play, pause, stop and release to the activity's lifecycle.
 */
package com.brinedex.appdroid.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayActivity extends TranslucentActivity {

    private VDVideoView videoView;

    private void openVideo() {
        videoView = (VDVideoView) findViewById(R.id.videoView);
        VDVideoInfo vdVideoInfo = new VDVideoInfo();
        vdVideoInfo.mTitle = "老师视频";
        vdVideoInfo.mPlayUrl = getIntent().getStringExtra("url");
        // Without an address the screen shows a message and closes at once.
        if (vdVideoInfo.mPlayUrl == null) {
            Toast.makeText(getApplicationContext(), "无法获取视频地址", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            videoView.open(this, vdVideoInfo);
            videoView.play(0);
        }
    }

    /**
     * Android calls this only when the activity handles configuration changes itself instead of
     * being recreated; orientations other than landscape or portrait change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setIsFullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setIsFullScreen(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        openVideo();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity's own teardown.
        videoView.release(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
        MobclickAgent.onPageEnd("视频播放");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, which has already started playback with the same call.
        videoView.play(0);
        MobclickAgent.onPageStart("视频播放");
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.onStop();
    }

}

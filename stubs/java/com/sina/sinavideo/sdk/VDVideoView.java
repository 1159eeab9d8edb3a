// Stand-in for the Sina video SDK (not served by any registry): a video player view. There is no
// video decoder or renderer here, so it is a plain black view that shows the opened video's title
// and address and what the app last asked of the player (playing, paused, stopped, full screen).
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sina.sinavideo.sdk.data.VDVideoInfo;

public class VDVideoView extends TextView {

    private VDVideoInfo info;
    private String state = "";
    private boolean fullScreen;

    public VDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void open(Context context, VDVideoInfo info) {
        this.info = info;
        show("opened");
    }

    public void play(int index) {
        show("playing");
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        show(state);
    }

    public void onPause() {
        show("paused");
    }

    public void onStop() {
        show("stopped");
    }

    public void release(boolean isOnlyReleaseView) {
        info = null;
        setText("");
    }

    /** Nothing shows before a video is opened. */
    private void show(String state) {
        this.state = state;
        if (info != null) {
            setText(info.mTitle + "\n" + info.mPlayUrl + "\n" + state + (fullScreen ? ", full screen" : ""));
        }
    }
}

// Stand-in for the Sina video SDK (not served by any registry): a video player view. There is no
// video decoder or renderer here, so it is a plain black view that shows the opened video's title;
// playing, full screen and pausing change nothing that can be seen.
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sina.sinavideo.sdk.data.VDVideoInfo;

public class VDVideoView extends TextView {

    public VDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void open(Context context, VDVideoInfo info) {
        setText(info.mTitle);
    }

    public void play(int index) {
    }

    public void setIsFullScreen(boolean fullScreen) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void release(boolean isOnlyReleaseView) {
        setText("");
    }
}

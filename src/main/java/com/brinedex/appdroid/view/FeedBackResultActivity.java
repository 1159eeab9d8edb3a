/*
 * Shows the feedback-received layout and has no logic beyond inflating it.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;

import com.brinedex.appdroid.R;

/**
 * 问题反馈，反馈成功页
 */
public class FeedBackResultActivity extends TranslucentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_result);
    }
}

/*
 * Wraps overridePendingTransition with two fixed pairs of animations.
 */
package com.brinedex.appdroid.tools;

import android.app.Activity;

import com.brinedex.appdroid.R;

/**
 * Screen transitions, played right after startActivity or finish. Opening slides the new screen
 * in from the right; going back slides the previous screen in from the left.
 */
public class ActivityAnimator {

    /**
     * Each pair gives the entering screen's animation first and the leaving screen's second.
     */
    public void playOpenAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_left);
    }

    public void playBackAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
    }
}

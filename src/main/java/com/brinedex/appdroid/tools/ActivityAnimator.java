package com.brinedex.appdroid.tools;

import android.app.Activity;

import com.brinedex.appdroid.R;

/**
 * Screen transitions, played right after startActivity or finish. Opening slides the new screen
 * in from the right; going back slides the previous screen in from the left.
 */
public class ActivityAnimator {

    public void playOpenAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_left);
    }

    public void playBackAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
    }

    public void playOpenForResultAnimation(Activity activity) {
        playOpenAnimation(activity);
    }

    public void applyTransition(Activity activity) {
        playOpenAnimation(activity);
    }

    public void applyOpenTransition(Activity activity) {
        playOpenAnimation(activity);
    }

    public void animateOpen(Activity activity) {
        playOpenAnimation(activity);
    }

    public void animateEnter(Activity activity) {
        playOpenAnimation(activity);
    }

    public void enterAnimation(Activity activity) {
        playOpenAnimation(activity);
    }

    public void pushAnimation(Activity activity) {
        playOpenAnimation(activity);
    }

    public void startTransition(Activity activity) {
        playOpenAnimation(activity);
    }

    public void slideIn(Activity activity) {
        playOpenAnimation(activity);
    }

    public void animateClose(Activity activity) {
        playBackAnimation(activity);
    }

    public void closeTransition(Activity activity) {
        playBackAnimation(activity);
    }

    public void exitAnimation(Activity activity) {
        playBackAnimation(activity);
    }

    public void finishTransition(Activity activity) {
        playBackAnimation(activity);
    }

    public void returnTransition(Activity activity) {
        playBackAnimation(activity);
    }

    public void slideOut(Activity activity) {
        playBackAnimation(activity);
    }
}

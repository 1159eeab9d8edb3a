/*
 * Shows the static refund-success layout; when it closes, CancelGroupActivity finishes with
 * RESULT_OK.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;

import com.brinedex.appdroid.R;
import com.umeng.analytics.MobclickAgent;

public class CancelGroupResultActivity extends TranslucentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_group_result);
    }

    @Override
    protected void onPause() {
        // Reports this page's visible time to MobclickAgent, paired with onResume.
        super.onPause();
        MobclickAgent.onPageEnd("退款成功");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("退款成功");
        MobclickAgent.onResume(this);
    }
}

package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.payresult.PayResultData;
import com.brinedex.appdroid.model.teacherinfo.ShareInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.view.event.ShareResultEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Needs the groupID intent extra; the result is shown only after the request's callback returns.
 */
public class PayResultActivity extends TranslucentActivity {

    private void showResult(PayResultData data) {
        findViewById(R.id.payresult_progress_wheel).setVisibility(View.GONE);
        findViewById(R.id.payresult_layout).setVisibility(View.VISIBLE);

        TextView tips = (TextView) findViewById(R.id.payresult_tips);
        TextView des = (TextView) findViewById(R.id.payresult_des);
        TextView des2 = (TextView) findViewById(R.id.payresult_des2);

        View inviteReward = findViewById(R.id.payresult_invite_reward);
        View lookFriend = findViewById(R.id.payresult_look_friend);

        // The event is posted before the views are filled and carries true only when status is
        // exactly "success".
        EventBus.getDefault().post(new ShareResultEvent("success".equals(data.status)));

        if ("success".equals(data.status)) {
            tips.setText(data.title);
            des.setText(data.subtitle_1 + "\n" + data.subtitle_2);
            // A group that is not full shows subtitles 3 and 4. A full group hides the second
            // description and the look-friend view.
            if (data.is_full == false) {
                des2.setText(data.subtitle_3 + "\n" + data.subtitle_4);
            } else {
                des2.setVisibility(View.GONE);
                lookFriend.setVisibility(View.GONE);
            }
        } else {
            // Any status other than "success" is shown as a failure.
            ImageView statusImg = (ImageView) findViewById(R.id.payresult_pay_status_iv);
            statusImg.setImageResource(R.drawable.ic_pay_fail);
            tips.setText("支付失败");
            inviteReward.setVisibility(View.GONE);
            lookFriend.setVisibility(View.GONE);
        }

        findViewById(R.id.raid_setting_nav_back).setOnClickListener(new ResultBackClickListener(this));
        findViewById(R.id.payresult_group_detail).setOnClickListener(new GroupDetailClickListener(this));
        lookFriend.setOnClickListener(new ShareClickListener(this, data));
        inviteReward.setOnClickListener(new InviteRewardClickListener(this));
    }

    private void showShareSheet(ShareInfo shareInfo) {
        final ShareInfo info = shareInfo;
        new com.cocosw.bottomsheet.c.a_2(this).a("分享至").a(R.menu.menu_teacher_share).a
                (new ShareSheetListener(this, info)).a();
    }

    /**
     * Sends the result request; showResult runs later from PayResultCallback.
     */
    private void setTransparentStatusBar() {

        Intent intent = getIntent();
        String groupID = intent.getStringExtra("groupID");

        String url = ApiUrls.buildUrl("group/payresultv2", "group_id", groupID);
        Log.e("TAG", url);
        HttpClient.get(url, new PayResultCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then plays the exit transition, then returns to the main or web screen.
        finish();
        new ActivityAnimator().finishTransition(this);
        KApplication.getInstance().finishToMainOrWeb();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        setTransparentStatusBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("付款结果");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("付款结果");
        MobclickAgent.onResume(this);
    }
}

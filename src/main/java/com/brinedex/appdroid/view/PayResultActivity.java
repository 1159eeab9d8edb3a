/*
 * Shows the outcome of paying for a group. onCreate requests group/payresultv2 with the groupID
 * extra. PayResultCallback turns the answer's data object into a PayResultData, or an empty one
 * when there is none. showResult then renders success or failure and posts a ShareResultEvent
 * carrying whether status was "success". From the result the user can open the group detail, share
 * through a bottom sheet or open the invite screen; leaving goes through onBackPressed, which also
 * calls KApplication.finishToMainOrWeb.
 */
package com.brinedex.appdroid.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.payresult.PayResultData;
import com.brinedex.appdroid.model.teacherinfo.ShareInfo;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.view.event.ShareResultEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends TranslucentActivity {

    /**
     * Called once per load with a non-null data object; the progress wheel is replaced by the
     * result layout.
     */
    private void showResult(PayResultData data) {
        findViewById(R.id.payresult_progress_wheel).setVisibility(View.GONE);
        findViewById(R.id.payresult_layout).setVisibility(View.VISIBLE);

        TextView tips = (TextView) findViewById(R.id.payresult_tips);
        TextView des = (TextView) findViewById(R.id.payresult_des);
        TextView des2 = (TextView) findViewById(R.id.payresult_des2);

        View inviteReward = findViewById(R.id.payresult_invite_reward);
        View lookFriend = findViewById(R.id.payresult_look_friend);

        // Posted before the views are filled and for a failure as well, so listeners get false
        // whenever status is not "success".
        EventBus.getDefault().post(new ShareResultEvent("success".equals(data.status)));

        // Any status other than "success", null included, takes the failure branch and shows
        // "支付失败".
        if ("success".equals(data.status)) {
            tips.setText(data.title);
            des.setText(data.subtitle_1 + "\n" + data.subtitle_2);
            // When is_full is false, the third and fourth subtitles are shown; otherwise that text
            // and the share button are hidden.
            if (data.is_full == false) {
                des2.setText(data.subtitle_3 + "\n" + data.subtitle_4);
            } else {
                des2.setVisibility(View.GONE);
                lookFriend.setVisibility(View.GONE);
            }
        } else {
            ImageView statusImg = (ImageView) findViewById(R.id.payresult_pay_status_iv);
            statusImg.setImageResource(R.drawable.ic_pay_fail);
            tips.setText("支付失败");
            inviteReward.setVisibility(View.GONE);
            lookFriend.setVisibility(View.GONE);
        }

        // Listeners are set after either branch, even on views just hidden; the share listener
        // keeps this data object for its share_info.
        findViewById(R.id.raid_setting_nav_back).setOnClickListener(new ResultBackClickListener(this));
        findViewById(R.id.payresult_group_detail).setOnClickListener(new GroupDetailClickListener(this));
        lookFriend.setOnClickListener(new ShareClickListener(this, data));
        inviteReward.setOnClickListener(new InviteRewardClickListener(this));
    }

    /**
     * The sheet's items come from menu_teacher_share, and ShareSheetListener maps each item id to
     * a platform.
     */
    private void showShareSheet(ShareInfo shareInfo) {
        new com.cocosw.bottomsheet.BottomSheet.Builder(this).title("分享至").sheet(R.menu.menu_teacher_share).listener
                (new ShareSheetListener(this, shareInfo)).show();
    }

    private void loadPayResult() {

        Intent intent = getIntent();
        String groupID = intent.getStringExtra("groupID");

        // The groupID extra is sent as the group_id query parameter.
        String url = ApiUrls.buildUrl("group/payresultv2", "group_id", groupID);
        Log.e("TAG", url);
        HttpClient.get(url, new PayResultCallback(this));
    }

    /**
     * Replaces the default back handling: the screen finishes with the back animation and then
     * KApplication.finishToMainOrWeb runs, so the system back key and the nav back button behave
     * alike.
     */
    @Override
    public void onBackPressed() {
        finish();
        new ActivityAnimator().playBackAnimation(this);
        KApplication.getInstance().finishToMainOrWeb();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        loadPayResult();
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

    /**
     * Answer of group/payresultv2: its data is the PayResultData; no data shows the failure.
     */
    static class PayResultCallback extends HttpStringCallback {
        private final PayResultActivity activity;

        PayResultCallback(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            PayResultData data = null;
            try {
                // Only the data object is parsed; a missing data object gives null, which falls
                // back to an empty result below.
                JSONObject json = new JSONObject(response).optJSONObject("data");
                if (json != null) {
                    data = new Gson().fromJson(json.toString(), PayResultData.class);
                }
            } catch (JSONException e) {
                // Non-JSON text lands here, leaves data null and is shown as a failure.
                e.printStackTrace();
            }
            activity.showResult(data == null ? new PayResultData() : data);
        }

        @Override
        public void onError(int errorCode) {
            // A network error renders the failure view through the same empty result.
            activity.showResult(new PayResultData());
        }
    }

    static class ResultBackClickListener implements View.OnClickListener {
        private final PayResultActivity activity;

        ResultBackClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Same path as the system back key.
            activity.onBackPressed();
        }
    }

    /**
     * Opens the detail of the group just paid for.
     */
    static class GroupDetailClickListener implements View.OnClickListener {
        private final PayResultActivity activity;

        GroupDetailClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, RaidDetailActivity.class);
            // The groupID extra this screen received is passed on under the key group_id.
            intent.putExtra("group_id", activity.getIntent().getStringExtra("groupID"));
            activity.startActivity(intent);
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    static class ShareClickListener implements View.OnClickListener {
        private final PayResultActivity activity;
        private final PayResultData data;

        ShareClickListener(PayResultActivity activity, PayResultData data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Uses the share_info of the payment result that was shown.
            activity.showShareSheet(data.share_info);
        }
    }

    static class InviteRewardClickListener implements View.OnClickListener {
        private final PayResultActivity activity;

        InviteRewardClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, InviteActivity.class));
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    /**
     * Shares the group to the platform of the chosen sheet item.
     */
    static class ShareSheetListener implements DialogInterface.OnClickListener {
        private final PayResultActivity activity;
        private final ShareInfo info;

        ShareSheetListener(PayResultActivity activity, ShareInfo info) {
            this.activity = activity;
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SHARE_MEDIA platform = null;
            // which is the id of the tapped menu item, compared with the menu's R.id constants.
            switch (which) {
                case R.id.action_share_moments:
                    platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.action_share_wx:
                    platform = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.action_share_qq:
                    platform = SHARE_MEDIA.QQ;
                    break;
                case R.id.action_share_qzone:
                    platform = SHARE_MEDIA.QZONE;
                    break;
                case R.id.action_share_weibo:
                    platform = SHARE_MEDIA.SINA;
                    break;
            }
            // Text, link, title and image all come from the result's share_info.
            new ShareAction(activity).withText(info.content)
                    .withTargetUrl(info.url)
                    .withTitle(info.title)
                    .withMedia(new UMImage(activity, info.img))
                    .setPlatform(platform)
                    .share();
        }
    }
}

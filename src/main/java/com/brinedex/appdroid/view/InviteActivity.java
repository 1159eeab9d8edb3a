/*
 * Fetches the user's invite code from the server and lets them share it. onCreate asks
 * promotion/getcode for the rule named in the "ruleid" extra. InviteCodeCallback hides the
 * progress wheel and, on success, passes the parsed InviteData to showInvite, which fills the
 * screen and wires the reward share button. That button opens a bottom sheet with four options,
 * each of which closes the sheet first. They send a card to a WeChat chat or the timeline, open an
 * SMS draft, or copy the page link. Every listener holds the activity and the same InviteData, so
 * all options share what the one response returned.
 */
package com.brinedex.appdroid.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.invite.InviteData;
import com.brinedex.appdroid.model.invite.InviteResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.google.gson.Gson;
import com.rey.material.app.BottomSheetDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

public class InviteActivity extends TranslucentActivity {

    private void showInvite(InviteData data) {
        // The invite section is made visible only here, so after a failed request the user sees
        // only the failure toast.
        findViewById(R.id.invite_sv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.reward_invist_value)).setText(data.faceval);
        ((TextView) findViewById(R.id.invite_des)).setText(data.desc);
        ((TextView) findViewById(R.id.reward_invist_code)).setText(data.code);
        // The share sheet is built from this data on each tap, so the listener needs no other
        // state.
        findViewById(R.id.reward_share_0).setOnClickListener(new RewardShareListener(this, data));
    }

    /**
     * type picks both the analytics medium and the WeChat scene: 0 goes to a chat, and any other
     * value goes to the timeline.
     */
    final void shareToWeixin(InviteData data, int type) {
        // The share is recorded with Umeng under the current user's id before the request is sent,
        // whether or not WeChat then completes it.
        MobclickAgent.onSocialEvent(this, new UMPlatformData(type == 0 ? UMPlatformData.UMedia.WEIXIN_FRIENDS : UMPlatformData.UMedia.WEIXIN_CIRCLE, KApplication.getInstance().getCurrentUserId()));
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        WXWebpageObject webpg = new WXWebpageObject();
        // The shared card links to page_url, uses share_title and share_desc as its text, and uses
        // the launcher icon as its thumbnail.
        webpg.webpageUrl = data.page_url;
        WXMediaMessage msg = new WXMediaMessage(webpg);
        msg.title = data.share_title;
        msg.description = data.share_desc;
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        iwxapi.sendReq(req);
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the given text.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }

    private void showShareSheet(InviteData inviteData) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with no parent, so its root layout parameters are not applied;
        // the dialog's heightParam sets the height instead.
        View view = inflater.inflate(R.layout.bs_invite, null);
        view.findViewById(R.id.bs_invite_friend).setOnClickListener(new FriendShareListener(this, dialog, inviteData));
        view.findViewById(R.id.bs_invite_timeline).setOnClickListener(new TimelineShareListener(this, dialog, inviteData));
        view.findViewById(R.id.bs_invite_message).setOnClickListener(new MessageShareListener(this, dialog, inviteData));
        view.findViewById(R.id.bs_invite_copylink).setOnClickListener(new CopyLinkListener(this, dialog, inviteData));
        // The sheet wraps its content height, uses an in duration of 300, and can be cancelled
        // without choosing an option.
        dialog.contentView(view)
                .heightParam(WindowManager.LayoutParams.WRAP_CONTENT)
                .inDuration(300)
                .cancelable(true)
                .show();
    }

    private void requestInviteCode() {
        String url = ApiUrls.buildUrl("promotion/getcode",
                "ruleid", getIntent().getStringExtra("ruleid"),
                "ver", "new");
        // The answer arrives in InviteCodeCallback, and the progress wheel stays shown until then.
        HttpClient.get(url, new InviteCodeCallback(this));
    }

    final void hideProgress() {
        findViewById(R.id.invite_progress_wheel).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        requestInviteCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking uses the same page name in onPageStart and onPageEnd, so the two
        // calls pair up.
        MobclickAgent.onPageEnd("邀请好友");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("邀请好友");
        MobclickAgent.onResume(this);
    }

    /**
     * Answer of promotion/getcode: an InviteResult whose data is shown once error is "0".
     */
    static class InviteCodeCallback extends HttpStringCallback {
        private final InviteActivity activity;

        InviteCodeCallback(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The wheel is hidden before parsing, so it goes away whatever the answer holds.
            activity.hideProgress();
            // Gson returns null for an empty body, and the null check below sends that case to the
            // failure toast.
            InviteResult result = new Gson().fromJson(response, InviteResult.class);
            // Success needs all three conditions: a parsed object, error exactly "0", and data
            // present. For example, error "1" or a missing data field shows the toast.
            if (result != null && "0".equals(result.error) && result.data != null) {
                activity.showInvite(result.data);
            } else {
                Toast.makeText(activity, "获取邀请码失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int errorCode) {
            // A transport failure ends the same way as a rejected answer: the wheel is hidden and
            // the failure toast is shown.
            activity.hideProgress();
            Toast.makeText(activity, "获取邀请码失败", Toast.LENGTH_SHORT).show();
        }
    }

    static class RewardShareListener implements View.OnClickListener {
        private final InviteActivity activity;
        private final InviteData data;

        RewardShareListener(InviteActivity activity, InviteData data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            activity.showShareSheet(data);
        }
    }

    /**
     * Shares to a WeChat chat; the subclass below changes only the scene.
     */
    static class FriendShareListener implements View.OnClickListener {
        private final InviteActivity activity;
        private final BottomSheetDialog dialog;
        private final InviteData data;

        FriendShareListener(InviteActivity activity, BottomSheetDialog dialog, InviteData data) {
            this.activity = activity;
            this.dialog = dialog;
            this.data = data;
        }

        /** The WeChat scene shared to: 0 a friend, 1 the timeline. */
        int scene() {
            return 0;
        }

        @Override
        public void onClick(View v) {
            // Every option closes the sheet first, so one tap both chooses and closes.
            dialog.dismiss();
            activity.shareToWeixin(data, scene());
        }
    }

    /**
     * Reuses FriendShareListener's onClick; only scene() differs, returning 1 so that
     * shareToWeixin posts to the timeline.
     */
    static class TimelineShareListener extends FriendShareListener {
        TimelineShareListener(InviteActivity activity, BottomSheetDialog dialog, InviteData data) {
            super(activity, dialog, data);
        }

        @Override
        int scene() {
            return 1;
        }
    }

    /**
     * Opens the SMS app with the invite's message as the text.
     */
    static class MessageShareListener implements View.OnClickListener {
        private final InviteActivity activity;
        private final BottomSheetDialog dialog;
        private final InviteData data;

        MessageShareListener(InviteActivity activity, BottomSheetDialog dialog, InviteData data) {
            this.activity = activity;
            this.dialog = dialog;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // "smsto:" with no number leaves the recipient to the user, and sms_body fills the
            // draft with data.msg.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", data.msg);
            activity.startActivity(intent);
        }
    }

    /**
     * Copies the invite page's link.
     */
    static class CopyLinkListener implements View.OnClickListener {
        private final InviteActivity activity;
        private final BottomSheetDialog dialog;
        private final InviteData data;

        CopyLinkListener(InviteActivity activity, BottomSheetDialog dialog, InviteData data) {
            this.activity = activity;
            this.dialog = dialog;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Copies page_url, the same link the WeChat card opens.
            activity.copyToClipboard(data.page_url);
        }
    }
}

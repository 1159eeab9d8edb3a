/*
 * Shows the confirmation screen for opening a group and then creates the group. onCreate posts the
 * spec, member count and is_aa extras of the launching intent to group/createconfirm2.
 * bindConfirmData then fills in price, description rows, time, address, comment and fees from the
 * answer. Unless update_address is "0", the time, address and comment rows open
 * RaidDetailSettingActivity for result, and its returned data is bound again; a RaidSettingEvent
 * can also overwrite those three texts. The confirm button, attached only during binding, checks
 * time and address, posts group/creategroup and passes a returned group_id on to PaymentActivity.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.brinedex.appdroid.model.creategroup.CreateConfirmResult;
import com.brinedex.appdroid.model.payinfo.BaseKV;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.event.RaidSettingEvent;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRaidActivity extends TranslucentActivity {

    /**
     * Last coordinates received with a RaidSettingEvent.
     */
    private double latitude;
    private double longitude;
    /**
     * Set by parseGroupId and read by goToPayment, so it holds a usable value only after a
     * successful creation answer.
     */
    private String groupId;

    private TextView timeText;
    private TextView addressText;
    private TextView commentText;
    /**
     * Null until the first confirmation is bound. submitGroup and HelpLinkClickListener read it,
     * and their listeners are attached only in bindConfirmData.
     */
    CreateConfirmData confirmData;

    /**
     * Checks time first, then address, and shows a toast only for the first missing one. A row
     * showing the notset text counts as unset; for example, a time of notset gives "请设置时间" and
     * false. The address is trimmed before the check and the time is not; the comment is never
     * required.
     */
    final boolean validateInputs() {
        boolean valid = false;

        String time = timeText.getText().toString();
        String notSetTips = getString(R.string.notset);
        if (!time.isEmpty() && !notSetTips.equals(time)) {
            String address = addressText.getText().toString().trim();
            if (!address.isEmpty() && !notSetTips.equals(address)) {
                valid = true;
            } else {
                Toast.makeText(this, "请设置地址", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请设置时间", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Visibility is changed only when it differs from the target.
     */
    private void showProgress() {
        View progress = findViewById(R.id.raid_progress_wheel);
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgress() {
        View progress = findViewById(R.id.raid_progress_wheel);
        if (progress.getVisibility() != View.GONE) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same three intent extras as loadConfirmData plus the texts now on screen; the
     * address id and coordinates come from confirmData, not from the edited rows.
     * CreateGroupCallback dismisses the dialog on either outcome.
     */
    final void submitGroup() {
        final Dialog progressDialog = LoadingDialogs.show(this);

        Intent intent = getIntent();
        String memberNum = intent.getStringExtra("memberNum");
        String isAll = intent.getStringExtra("isAll");
        String specID = intent.getStringExtra("specID");

        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("spec_id", specID);
        mapParams.put("member_number", memberNum);
        mapParams.put("is_aa", isAll);
        mapParams.put("address",addressText.getText().toString());
        mapParams.put("address_id", confirmData.user_address.id);
        // with_ad and allow_stranger are always sent as "yes".
        mapParams.put("with_ad", "yes");
        mapParams.put("class_time", timeText.getText().toString());
        mapParams.put("remark", commentText.getText().toString());
        mapParams.put("allow_stranger", "yes");//允许其他人
        mapParams.put("class_lat", confirmData.user_address.lat);
        mapParams.put("class_lng", confirmData.user_address.lng);

        String url = ApiUrls.buildUrl("group/creategroup");
        HttpClient.post(url, new CreateGroupCallback(this, progressDialog), mapParams);
    }

    /**
     * Returns true only for error "0" with a non-empty data.group_id; optString yields an empty
     * string when group_id is absent, so that case fails too. Text that is not JSON is caught and
     * also returns false. As a side effect it sets groupId.
     */
    private boolean parseGroupId(String response) {
        boolean succ = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if ("0".equals(jsonObject.optString("error"))) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                groupId = dataJson.optString("group_id");
                if (!groupId.isEmpty()) {
                    succ = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Reuses this activity's intent, so the spec, member and is_aa extras travel on to
     * PaymentActivity along with groupID; this activity stays on the stack.
     */
    final void goToPayment() {
        Intent intent = getIntent();
        intent.setClass(this, PaymentActivity.class);
        intent.putExtra("groupID", groupId);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(this);
    }

    /**
     * Runs after the first load and again after each settings result, so everything it builds has
     * to tolerate being bound again.
     */
    private void bindConfirmData(CreateConfirmData confirmData) {
        this.confirmData = confirmData;
        //view visibility...
        findViewById(R.id.raid_bottom_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.raid_scrollview).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.raid_price)).setText(confirmData.price.order_price_origin);

        ArrayList<BaseKV> desc = confirmData.desc;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout container = (LinearLayout) findViewById(R.id.start_raid_des_container);
        // Clears the rows of an earlier bind so that rebinding does not duplicate them.
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }
        for (BaseKV kv : desc) {
            View itemView = inflater.inflate(R.layout.view_two_textview_lr, null);
            TextView key = (TextView) itemView.findViewById(R.id.key_tv);
            TextView value = (TextView) itemView.findViewById(R.id.value_tv);

            //替换
            key.setText(kv.getV());
            // Each pair is shown reversed: V goes to the left view and K to the right.
            value.setText(kv.getK());
            container.addView(itemView);
        }

        ((TextView) findViewById(R.id.raid_summary_avg)).setText("人均：" + confirmData.price.average_course_price);
        ((TextView) findViewById(R.id.raid_totalprice)).setText("全团总价：" + confirmData.price
                .total_course_price);

        // "0" means the values are fixed: they are shown with their edit icons removed and no
        // click listeners attached.
        boolean updateAddr = "0".equals(this.confirmData.update_address);
        if (updateAddr) {// set only, no setting entrance
            addressText.setText(confirmData.user_address.address);

            timeText.setText(this.confirmData.class_time);
            addressText.setCompoundDrawables(null, null, null, null);
            timeText.setCompoundDrawables(null, null, null, null);
            commentText.setCompoundDrawables(null, null, null, null);
        } else {

            addressText.setText(confirmData.user_address.address);

            // Null means not set yet, so the text already shown, from the layout or an earlier
            // value, stays in place.
            if (this.confirmData.classTimeStr != null) {
                timeText.setText(this.confirmData.classTimeStr);
            }
            if (this.confirmData.markStr != null) {
                commentText.setText(this.confirmData.markStr);
            }

            // All three rows open the same settings screen with the current confirmation data.
            findViewById(R.id.raid_set_time_layout).setOnClickListener(new SetTimeClickListener(this, confirmData));

            findViewById(R.id.raid_set_address_layout).setOnClickListener(new SetAddressClickListener(this, confirmData));

            findViewById(R.id.raid_set_comment_layout).setOnClickListener(new SetCommentClickListener(this, confirmData));
        }

        TextView feeView = (TextView) findViewById(R.id.raid_homeservice_fee);
        String fee = confirmData.price.average_traveling_expenses;
        // A blank or whitespace-only fee shows as ¥ 0; for example, "  " gives "上门费：¥ 0". Any
        // other value is shown as sent.
        feeView.setText("上门费：" + (fee.trim().isEmpty() ? "¥ 0" : fee));

        TextView totalFeeView = (TextView) findViewById(R.id.raid_homeservice_fee_total);
        fee = confirmData.price.average_traveling_expenses;
        totalFeeView.setText("上门总价：" + (fee.trim().isEmpty() ? "¥ 0" : fee));
        // The total line becomes tappable only when a help link is present.
        if (!TextUtils.isEmpty(this.confirmData.help_link)) {
            totalFeeView.setOnClickListener(new HelpLinkClickListener(this));
        }

        findViewById(R.id.raid_confirm_btn).setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.start_raid_call_xueban).setOnClickListener(new CallTutorClickListener(this));

        // Only a true flag shows the break notice; false leaves the layout's own visibility.
        if (confirmData.break_time.has){
            View breakLayout = findViewById(R.id.teacher_break_layout);
            breakLayout.setVisibility(View.VISIBLE);
            TextView breakContent = (TextView) breakLayout.findViewById(R.id.teacher_break_content);
            breakContent.setText(confirmData.break_time.content);
        }
    }



    /**
     * Request code 0 is the one onActivityResult checks; the launching intent is reused, so its
     * extras go along with raidData.
     */
    private void openSettings(CreateConfirmData confirmData){
        Intent intent=getIntent();
        intent.setClass(OpenRaidActivity.this, RaidDetailSettingActivity.class);
        intent.putExtra("raidData", confirmData);
        startActivityForResult(intent, 0);
    }

    /**
     * Must run before loadConfirmData and before any event arrives, because both use these three
     * text fields.
     */
    private void bindViews() {
        findViewById(R.id.raid_nav_back).setOnClickListener(new BackClickListener(this));
        timeText = (TextView) findViewById(R.id.raid_settime_tv);
        addressText = (TextView) findViewById(R.id.raid_setaddress_tv);
        commentText = (TextView) findViewById(R.id.raid_setcomment_tv);
    }

    private void loadConfirmData(){
        showProgress();

        Intent intent = getIntent();
        String memberNum = intent.getStringExtra("memberNum");
        String isAll = intent.getStringExtra("isAll");
        String specID = intent.getStringExtra("specID");

        String url = ApiUrls.buildUrl("group/createconfirm2");
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("spec_id", specID);
        mapParams.put("member_number", memberNum);
        mapParams.put("is_aa", isAll);

        HttpClient.post(url,new CreateConfirmCallback(this),mapParams);
    }

    /**
     * EventBus calls this on the main thread for each posted RaidSettingEvent while the activity
     * is registered. An empty field resets its row to the notset text, which validateInputs then
     * rejects for time and address.
     */
    public void onEventMainThread (RaidSettingEvent event) {
        String notSetTips = getString(R.string.notset);
        if (!TextUtils.isEmpty(event.time)) {
            timeText.setText(event.time);
        } else {
            timeText.setText(notSetTips);
        }
        if (!TextUtils.isEmpty(event.address)) {
            addressText.setText(event.address);
        } else {
            addressText.setText(notSetTips);
        }
        if (!TextUtils.isEmpty(event.comment)) {
            commentText.setText(event.comment);
        } else {
            commentText.setText(notSetTips);
        }

        latitude = event.latitude;
        longitude = event.longitude;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from openSettings that carries a raidData parcel rebinds; a
        // cancel keeps the current screen.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                CreateConfirmData confirmData = data.getParcelableExtra("raidData");
                if (confirmData != null) {
                    bindConfirmData(confirmData);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_start_raid);
        bindViews();

        // Registered before the request is sent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        loadConfirmData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page name, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("支付开团");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("支付开团");
        MobclickAgent.onResume(this);
    }

    /**
     * Binds the confirmation once group/createconfirm2 answers with error "0"; the progress wheel
     * goes either way.
     */
    static class CreateConfirmCallback extends HttpStringCallback {
        private final OpenRaidActivity activity;

        CreateConfirmCallback(OpenRaidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The wheel is hidden before parsing, so a bad answer still clears it.
            activity.hideProgress();
            CreateConfirmResult result = new Gson().fromJson(response, CreateConfirmResult.class);
            // When this check fails, nothing is bound: the bottom bar and scroll view stay as the
            // layout left them and the confirm button has no listener.
            if (result != null && "0".equals(result.error) && result.data != null) {
                activity.bindConfirmData(result.data);
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideProgress();
        }
    }

    /**
     * Closes the waiting dialog; a new group goes on to payment, anything else is told in a toast.
     */
    static class CreateGroupCallback extends HttpStringCallback {
        private final OpenRaidActivity activity;
        private final Dialog progressDialog;

        CreateGroupCallback(OpenRaidActivity activity, Dialog progressDialog) {
            this.activity = activity;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onResponse(String response) {
            // The dialog is dismissed only after a group id has been stored, and then payment
            // opens.
            if (activity.parseGroupId(response)) {
                progressDialog.dismiss();
                activity.goToPayment();
            } else {
                // Any other answer takes the same path as a network error: the dialog is dismissed
                // and the failure toast is shown.
                onError(0);
            }
        }

        @Override
        public void onError(int errorCode) {
            progressDialog.dismiss();
            Toast.makeText(activity, "开团失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Time, address and comment are all set on the one settings screen.
     */
    static class SetTimeClickListener implements View.OnClickListener {
        private final OpenRaidActivity activity;
        private final CreateConfirmData confirmData;

        SetTimeClickListener(OpenRaidActivity activity, CreateConfirmData confirmData) {
            this.activity = activity;
            this.confirmData = confirmData;
        }

        @Override
        public void onClick(View v) {
            activity.openSettings(confirmData);
        }
    }

    /**
     * Behaves exactly like SetTimeClickListener; only the class differs.
     */
    static class SetAddressClickListener extends SetTimeClickListener {
        SetAddressClickListener(OpenRaidActivity activity, CreateConfirmData confirmData) {
            super(activity, confirmData);
        }
    }

    static class SetCommentClickListener extends SetTimeClickListener {
        SetCommentClickListener(OpenRaidActivity activity, CreateConfirmData confirmData) {
            super(activity, confirmData);
        }
    }

    /**
     * Opens the confirmation's help link in the web view.
     */
    static class HelpLinkClickListener implements View.OnClickListener {
        private final OpenRaidActivity activity;

        HelpLinkClickListener(OpenRaidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, KWebViewActivity.class);
            // Read at click time, so it follows the latest bind.
            intent.putExtra("linkUrl", activity.confirmData.help_link);
            activity.startActivity(intent);
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        private final OpenRaidActivity activity;

        ConfirmClickListener(OpenRaidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Submits only when both time and address are set; otherwise validateInputs has
            // already shown a toast.
            if (activity.validateInputs()) {
                activity.submitGroup();
            }
        }
    }

    static class CallTutorClickListener implements View.OnClickListener {
        private final OpenRaidActivity activity;

        CallTutorClickListener(OpenRaidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Dials the number in the xueban_tel string resource through ScreenUtils.
            ScreenUtils.callPhone(activity, activity.getString(R.string.xueban_tel));
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final OpenRaidActivity activity;

        BackClickListener(OpenRaidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Uses the activity's normal back handling.
            activity.onBackPressed();
        }
    }
}

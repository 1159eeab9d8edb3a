/*
 * Signs a user in with a phone number and a one-time code. onCreate clears any stored user and
 * session, then, depending on the "LoginType" extra, may close other activities. The user asks for
 * a code by text message (requestValidateCode) or by voice call (sendVoiceValidateRequest). A
 * successful reply starts a 60-second count-down that locks the code button, and a KeywordEvent
 * posted on the EventBus can fill in the code field. submitLogin posts phone and code to
 * member/signupcellphone, and SignupCallback stores the user, saves the session and moves on.
 * Every request first goes through getValidPhone, which shows a toast and returns an empty string
 * when the input cannot be used.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.user.UserInfoData;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.greendao.UserInfoDao;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.SMSBroadcastReceiver;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.view.event.KeywordEvent;
import com.brinedex.appdroid.view.events.UserLoginEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends TranslucentActivity {

    private CheckBox ruleCheckBox;
    /**
     * Package-visible for the callbacks and the count-down, which change its text and enabled
     * state.
     */
    TextView validateButton;

    private EditText phoneEdit;
    private EditText validateEdit;
    private TextView confirmButton;
    private SMSBroadcastReceiver smsReceiver;
    private CountDownTimer countDownTimer;
    private static final int GESETURE_LOGIN = 0;
    private static final int THIRD_LOGIN = 1;

    /**
     * Stays -1 when the extra is missing; 2 means the caller wants a result instead of the next
     * page.
     */
    int loginType = -1;

    /**
     * A change_avatar_username of 0 goes straight to MainActivity; any other value opens
     * UserInfoSettingActivity with that value as "headType".
     */
    private void openNextPage(UserInfoData data) {
        if (data.change_avatar_username == 0) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent intent = new Intent(this, UserInfoSettingActivity.class);
            intent.putExtra("headType", data.change_avatar_username);
            startActivity(intent);
        }
    }

    private void clearLoginState() {
        // Runs on every open, so the old account is removed even if the user then leaves without
        // signing in.
        UserInfoDao userInfoDao = KApplication.getInstance().getDaoSession().getUserInfoDao();
        List<AppUserInfo> allUsers = userInfoDao.loadAll();
        if (allUsers != null && allUsers.size() != 0) {
            // Deletion runs in one transaction and is skipped when nothing is stored.
            userInfoDao.deleteInTx(allUsers);
        }
        ApiUrls.cachedUser = null;
        // Saves this device's session with an empty token.
        ApiUrls.saveSession(ScreenUtils.getDeviceId(this), "");
    }

    private void initViews() {
        ruleCheckBox = (CheckBox) findViewById(R.id.login_rule_checkbox);
        phoneEdit = (EditText) findViewById(R.id.login_phone_et);
        validateEdit = (EditText) findViewById(R.id.login_validate_et);
        validateButton = (TextView) findViewById(R.id.login_validatecode_tv);
        phoneEdit.requestFocus();
        validateButton.setOnClickListener(new ValidateCodeClickListener(this));
        confirmButton = (TextView) findViewById(R.id.login_confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.login_exit).setOnClickListener(new ExitClickListener(this));
        findViewById(R.id.login_rule_tv).setOnClickListener(new RuleClickListener(this));

    }

    final void submitLogin() {
        String phone = getValidPhone();
        // An empty string from getValidPhone means a toast has already been shown, so nothing more
        // is done.
        if (!phone.isEmpty()) {
            // The code is trimmed before the empty check, so a code of only spaces counts as
            // empty.
            final String code = validateEdit.getText().toString().trim();
            if (code.isEmpty()) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                final String url = ApiUrls.buildUrl("member/signupcellphone");
                HashMap<String, String> params = new HashMap<>();
                params.put("cellphone", phone);
                params.put("code", code);
                // client_id joins the Android release and the device id; for example, release "9"
                // and id "abc" give "android9_abc".
                params.put("client_id", "android" + Build.VERSION.RELEASE + "_" + ScreenUtils.getDeviceId(getApplicationContext()));
                HttpClient.post(url, new SignupCallback(this), params);
            }
        }
    }


    final void requestValidateCode() {
        String phone = getValidPhone();
        if (!phone.isEmpty()) {
            // The button shows a sending text until ValidateCodeCallback either starts the
            // count-down or restores the label.
            validateButton.setText("发送中...");
            String url = ApiUrls.validateCodeUrl;
            HashMap<String, String> params = new HashMap<>();
            params.put("cellphone", phone);
            HttpClient.post(url, new ValidateCodeCallback(this), params);
        }
    }

    final void startCountDown() {
        // The count-down runs for 60 000 ms, with one tick every 1 000 ms, and CodeCountDown keeps
        // the button locked throughout.
        countDownTimer = new CodeCountDown(this, 60 * 1000, 1000);
        countDownTimer.start();
    }

    private void registerSmsReceiver() {
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered with the highest priority, so this receiver is among the first to get
        // incoming SMS broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
    }

    private void unregisterSmsReceiver() {
        // Must stay paired with registerSmsReceiver, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(smsReceiver);
    }

    public String getValidPhone() {
        String phone = phoneEdit.getText().toString();
        // The checks run in order, and only the first failure's toast is shown: blank input, then
        // not 11 characters, then agreement not ticked.
        if (TextUtils.isEmpty(phone.trim())) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            phone = "";
        } else if (phone.length() != 11) {
            phone = "";
            Toast.makeText(this, "需要填写11位手机号码", Toast.LENGTH_SHORT).show();
        } else if (!ruleCheckBox.isChecked()) {
            phone = "";
            Toast.makeText(this, "需要同意用户协议才能进行操作", Toast.LENGTH_SHORT).show();
        }
        return phone;
    }

    @Override
    public boolean shouldUseTranslucentStatus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        clearLoginState();
        initViews();
        loginType = getIntent().getIntExtra("LoginType", -1);
        // A value of 0 calls finishActivitiesBelowTop, 1 and 2 keep the stack, and any other
        // value, including the missing-extra -1, calls finishPreviousActivity.
        if (loginType == GESETURE_LOGIN) {
            KApplication.getInstance().finishActivitiesBelowTop();
        } else if (loginType == THIRD_LOGIN || loginType == 2) {
            // these login types keep the previous activities
        } else {
            KApplication.getInstance().finishPreviousActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks that would otherwise touch this activity's button after
        // it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted KeywordEvent, but only while the
     * activity is registered between onStart and onStop.
     */
    public void onEventMainThread(KeywordEvent event) {
        if (validateEdit != null) {
            validateEdit.setText(event.getKeyword());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus and the SMS receiver are registered here and released in onStop, so both are
        // active only while the screen is visible.
        EventBus.getDefault().register(this);
        registerSmsReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSmsReceiver();
        EventBus.getDefault().unregister(this);
    }

    public void sendVoiceValidateRequest(View view) {
        String phone = getValidPhone();
        if (!TextUtils.isEmpty(phone)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("cellphone", phone);
            // The reply goes to VoiceCodeCallback, which uses the same envelope checks as the
            // text-message code.
            HttpClient.post(ApiUrls.buildUrl("member/voicesignincode"), new VoiceCodeCallback(this), map);
        }
    }

    /**
     * The answer's envelope; "error" "0" is success, "msg" says why not.
     */
    private static JsonObject parseEnvelope(String response) {
        // A body that is not JSON makes the parser throw, and JSON that is not an object makes
        // getAsJsonObject throw.
        return JsonParser.parseString(response).getAsJsonObject();
    }

    private static boolean isSuccess(JsonObject json) {
        // getAsString turns a number into text, so "error": 0 and "error": "0" both count as
        // success; a missing error field counts as failure.
        return json.has("error") && "0".equals(json.get("error").getAsString());
    }

    private void showMessage(JsonObject json) {
        // Only a msg that is present, non-null and non-empty is shown; otherwise nothing is
        // displayed.
        if (json.has("msg") && !json.get("msg").isJsonNull() && !json.get("msg").getAsString().isEmpty()) {
            Toast.makeText(this, json.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
        }
    }

    static class ValidateCodeClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        ValidateCodeClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.requestValidateCode();
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        ConfirmClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submitLogin();
        }
    }

    /**
     * Leaves without signing in.
     */
    static class ExitClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        ExitClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    /**
     * The agreement text labels the agreement box: a tap ticks or unticks it.
     */
    static class RuleClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        RuleClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.ruleCheckBox.setChecked(!activity.ruleCheckBox.isChecked());
        }
    }

    /**
     * A signed-up user becomes the current user: stored, set as the session, announced; then the
     * next page, or the result for a caller that asked for one (LoginType 2).
     */
    static class SignupCallback extends HttpStringCallback {
        private final LoginActivity activity;

        SignupCallback(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // A failed answer shows its msg and leaves the screen open for another try.
            JsonObject json = parseEnvelope(response);
            if (!isSuccess(json)) {
                activity.showMessage(json);
                return;
            }
            UserInfoData data = new Gson().fromJson(json.get("data"), UserInfoData.class);
            // A missing userinfo gives an empty nickname and avatar instead of failing.
            String nickname = data.userinfo == null ? "" : data.userinfo.username;
            String avatar = data.userinfo == null ? "" : data.userinfo.img_dl;
            AppUserInfo user = new AppUserInfo(null, data.user_id, data.access_token, nickname, avatar, null, true);
            KApplication.getInstance().getDaoSession().getUserInfoDao().insert(user);
            String deviceId = ScreenUtils.getDeviceId(activity);
            // The token becomes this device's session, and the client info is set from the device
            // id and the user id.
            ApiUrls.saveSession(deviceId, data.access_token);
            ApiUrls.setClientInfo(deviceId, data.user_id);
            EventBus.getDefault().post(new UserLoginEvent());
            MainActivity.isLoggedOutFlag = false;
            // LoginType 2 returns RESULT_OK to the caller, while the other types open the next
            // page; in both cases this screen then closes.
            if (activity.loginType == 2) {
                activity.setResult(RESULT_OK);
            } else {
                activity.openNextPage(data);
            }
            activity.finish();
        }
    }

    /**
     * A sent code starts the count-down; otherwise the button can be used again.
     */
    static class ValidateCodeCallback extends HttpStringCallback {
        private final LoginActivity activity;

        ValidateCodeCallback(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            JsonObject json = parseEnvelope(response);
            if (isSuccess(json)) {
                activity.startCountDown();
            } else {
                // On failure the label is restored, so the user can ask for a code again.
                activity.validateButton.setText(R.string.login_get_code);
                activity.showMessage(json);
            }
        }

        @Override
        public void onError(int errorCode) {
            // A transport failure also restores the label, but shows no toast.
            activity.validateButton.setText(R.string.login_get_code);
        }
    }

    /**
     * The server's word on the voice call; a placed call starts the count-down as a text would.
     */
    static class VoiceCodeCallback extends HttpStringCallback {
        private final LoginActivity activity;

        VoiceCodeCallback(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            JsonObject json = parseEnvelope(response);
            // The server's msg is shown on success as well as on failure.
            activity.showMessage(json);
            if (isSuccess(json)) {
                activity.startCountDown();
            }
        }
    }

    /**
     * The code button shows the seconds left and cannot be used until the end.
     */
    static class CodeCountDown extends CountDownTimer {
        private final LoginActivity activity;

        CodeCountDown(LoginActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick; the first tick comes when the timer starts, so
            // it locks at once.
            activity.validateButton.setEnabled(false);
            // Integer division rounds the remaining time down: 59 400 ms shows 59.
            activity.validateButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // After the full 60 s the button is re-enabled and its label is restored.
            activity.validateButton.setEnabled(true);
            activity.validateButton.setText(R.string.login_get_code);
        }
    }
}

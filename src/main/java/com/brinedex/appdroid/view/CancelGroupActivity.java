/*
 * Requests a refund for the group whose id arrives in the "groupID" extra. onCreate asks
 * pt/getrefundnotic for the form text, and RefundNoticeCallback fills the form.
 * SubmitClickListener checks the reason, then submitRefund posts pt/applyrefund. On success
 * RefundCallback opens CancelGroupResultActivity, and returning from it finishes this screen with
 * RESULT_OK.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.cancelgroup.CancelGroupData;
import com.brinedex.appdroid.model.cancelgroup.CancelGroupResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelGroupActivity extends TranslucentActivity {

    private Dialog progressDialog;

    /**
     * Called only with a successful answer. It swaps the progress wheel for the form and sets the
     * hint, title and description from the server; the hint also serves as the message when the
     * reason is left empty.
     */
    void fillRefundInfo(CancelGroupData data) {
        findViewById(R.id.cancel_progress_wheel).setVisibility(View.GONE);
        findViewById(R.id.cancel_group_sv).setVisibility(View.VISIBLE);

        EditText cancelReasonET = (EditText) findViewById(R.id.cancel_et);
        cancelReasonET.setHint(data.placeholder);

        TextView btnCancel = (TextView) findViewById(R.id.cancel_confrim);
        TextView title = (TextView) findViewById(R.id.cancel_group_title);
        title.setText(data.title);

        btnCancel.setOnClickListener(new SubmitClickListener(this, cancelReasonET, data));

        TextView reasonTV = (TextView) findViewById(R.id.cancel_group_reason_title);
        reasonTV.setText(data.desc);

        // When submit_more is "enable", the account and real-name inputs are shown, labelled with
        // refund_account and refund_realname. submitRefund reads those inputs only under the same
        // condition.
        if ("enable".equals(data.submit_more)) {
            TextView accountTV = (TextView) findViewById(R.id.cancel_group_account_title);
            accountTV.setText(data.refund_account);
            TextView recipientTV = (TextView) findViewById(R.id.cancel_group_account_et);
            accountTV.setVisibility(View.VISIBLE);
            recipientTV.setVisibility(View.VISIBLE);

            TextView accountNameTV = (TextView) findViewById(R.id.cancel_group_ver_name_title);
            accountNameTV.setText(data.refund_realname);
            accountNameTV.setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_group_ver_name_et).setVisibility(View.VISIBLE);

        }
    }

    /**
     * The account and name are trimmed, but the reason is sent as typed. The access token comes
     * from the logged-in user held by KApplication.
     */
    void submitRefund(CancelGroupData data) {
        showWaitDialog();

        String url = ApiUrls.buildUrl("pt/applyrefund");
        HashMap<String, String> params = new HashMap<>();
        if ("enable".equals(data.submit_more)) {
            params.put("refund_account", ((EditText) findViewById(R.id.cancel_group_account_et)).getText().toString().trim());
            params.put("refund_realname", ((EditText) findViewById(R.id.cancel_group_ver_name_et)).getText().toString().trim());
        }
        params.put("refund_remark", ((EditText) findViewById(R.id.cancel_et)).getText().toString());
        params.put("group_id", getIntent().getStringExtra("groupID"));
        params.put("access_token", KApplication.getInstance().getCurrentUserInfo().getToken());
        HttpClient.post(url, new RefundCallback(this, data), params);
    }

    private void openRefundNotice() {
        String url = ApiUrls.buildUrl("pt/getrefundnotic", "group_id", getIntent().getStringExtra("groupID"));
        HttpClient.post(url, new RefundNoticeCallback(this));
    }

    /**
     * A single loading dialog, reused across submissions.
     */
    private void showWaitDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(this);
        } else {
            progressDialog.show();
        }
    }

    final void dismissWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tells the caller the refund went through.
     */
    final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
        new ActivityAnimator().playBackAnimation(this);
    }

    final void openResultPage() {
        Intent intent = new Intent(this, CancelGroupResultActivity.class);
        // Request code 0. Whatever the result page returns, onActivityResult closes this screen as
        // well.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return, including Back from the result page, finishes with RESULT_OK; the result
        // page is the only screen started from here.
        super.onActivityResult(requestCode, resultCode, data);
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_group);

        openRefundNotice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("取消拼团或退款");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("取消拼团或退款");
        MobclickAgent.onResume(this);
    }


    /**
     * Fills the form once pt/getrefundnotic answers with error "0".
     */
    static class RefundNoticeCallback extends HttpStringCallback {
        private final CancelGroupActivity activity;

        RefundNoticeCallback(CancelGroupActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // A null result, a non-"0" error or missing data leaves the progress wheel up and the
            // form hidden.
            CancelGroupResult result = new Gson().fromJson(response, CancelGroupResult.class);
            if (result != null && "0".equals(result.error) && result.data != null) {
                activity.fillRefundInfo(result.data);
            }
        }
    }

    /**
     * An accepted refund opens the result page; a refused one shows the server's message.
     */
    static class RefundCallback extends HttpStringCallback {
        private final CancelGroupActivity activity;
        private final CancelGroupData data;

        RefundCallback(CancelGroupActivity activity, CancelGroupData data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void onResponse(String response) {
            // The wait dialog is closed first, so it goes away whether the answer is accepted,
            // refused or unparseable; an unparseable answer shows nothing.
            activity.dismissWaitDialog();
            try {
                JSONObject json = new JSONObject(response);
                if ("0".equals(json.optString("error"))) {
                    activity.openResultPage();
                } else {
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.dismissWaitDialog();
        }
    }

    /**
     * Sends the refund once a reason is written; an empty reason shows the field's hint instead.
     */
    static class SubmitClickListener implements View.OnClickListener {
        private final CancelGroupActivity activity;
        private final EditText reasonEditText;
        private final CancelGroupData data;

        SubmitClickListener(CancelGroupActivity activity, EditText reasonEditText, CancelGroupData data) {
            this.activity = activity;
            this.reasonEditText = reasonEditText;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // A reason made only of spaces counts as empty.
            if (reasonEditText.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity, reasonEditText.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                activity.submitRefund(data);
            }
        }
    }
}

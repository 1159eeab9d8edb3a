/*
 * Shows the user's coupon count and balance, fetched once in onCreate, and links to the full
 * coupon list and the balance detail screen. The content views stay hidden until loadBalance
 * succeeds. showBalance then reveals them and sets the click handlers of the two rows. The
 * exchange dialog sends a typed code to the server and reports success or failure in its own tips
 * line. The progress dialog is created the first time it is shown and reused after that.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠与余额详情
 */
public class DiscountDetailActivity extends TranslucentActivity {

    /**
     * Any message it handles dismisses the progress dialog; the message content is not read.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
        }
    };
    private Dialog progressDialog;

    /**
     * Holds the last main_balance shown; it is passed on as "xuebiLeft" when the balance row is
     * tapped.
     */
    String balance = "";

    private void initViews() {
        findViewById(R.id.detail_exchange_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeDialog();
            }
        });
    }

    Dialog exchangeDialog;
    TextView exchangeTipsView, exchangeConfirmView;
    /**
     * Each call builds a new dialog and repoints the tips and confirm fields at it.
     */
    final void showExchangeDialog() {
        exchangeDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView.
        exchangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exchangeDialog.setContentView(R.layout.dialog_exchange);
        exchangeDialog.findViewById(R.id.dialog_exchange_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeDialog.dismiss();
            }
        });
        final EditText exchangeCodeEdit = (EditText) exchangeDialog.findViewById(R.id.dialog_exchange_edit);
        exchangeTipsView = (TextView) exchangeDialog.findViewById(R.id.dialog_exchange_tips);

        exchangeConfirmView = (TextView) exchangeDialog.findViewById(R.id.dialog_exchange_confirm);
        exchangeConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeCoupon(exchangeCodeEdit.getText().toString());
            }
        });
        exchangeDialog.show();
        exchangeDialog.getWindow().setBackgroundDrawableResource(R.color.translucence);
        ScreenUtils.resizeDialog(this, exchangeDialog);
    }

    /**
     * Posts the typed code as the "code" form field. The tips line is hidden first so an old
     * message does not stay visible while this request runs.
     */
    private void exchangeCoupon(final String couponId) {
        //隐藏提示
        exchangeTipsView.setVisibility(View.INVISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("code", couponId);
        HttpClient.OkCallback callback = new HttpClient.OkCallback() {
            @Override
            public void onFail() {
                exchangeTipsView.setText("兑换失败，换一个试试");
                exchangeTipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data) {
                exchangeTipsView.setText("成功兑换一张优惠券");
                exchangeTipsView.setVisibility(View.VISIBLE);
            }
        };
        HttpClient.request(ApiUrls.buildUrl("promotion/coupon"), callback, params);
    }

    /**
     * 获取余额信息
     */
    final void loadBalance() {
        // Failure hides progress and the spinner and says so; the content stays hidden.
        HttpClient.OkCallback callback = new HttpClient.OkCallback() {
            @Override
            public void onFail() {
                hideProgress();
                findViewById(R.id.discount_detail_progress_wheel).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "获取余额失败", Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object data) {
                // The "balance" value goes to the coupon count view and "main_balance" goes to the
                // balance view.
                Map<String, Object> balanceInfo = (Map<String, Object>) data;
                showBalance((String) balanceInfo.get("balance"), (String) balanceInfo.get("main_balance"));
            }
        };
        HttpClient.request(ApiUrls.buildUrl("user/getbalanceinfo", "type", "all"), callback);
    }

    /**
     * couponNum fills discount_detail_coupons and xuebi fills discount_detail_xuebi. xuebi is also
     * kept in balance for the detail screen.
     */
    final void showBalance(String couponNum, String xuebi) {
        this.balance = xuebi;
        findViewById(R.id.discount_detail_progress_wheel).setVisibility(View.GONE);
        findViewById(R.id.discount_detail_content_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.discount_detail_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_exchange_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.discount_detail_coupons)).setText(couponNum);
        ((TextView) findViewById(R.id.discount_detail_xuebi)).setText(xuebi);
        findViewById(R.id.discount_detail_xiebi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscountDetailActivity.this, XueBiDetailActivity.class);
                // Reads the field at tap time, so the value from the latest showBalance is sent.
                intent.putExtra("xuebiLeft", balance);
                startActivity(intent);
            }
        });
        findViewById(R.id.discount_detail_coupons_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscountDetailActivity.this, DiscountAllListActivity.class);
                startActivity(intent);
                // The open animation is played right after the new screen is started.
                new ActivityAnimator().playOpenAnimation(DiscountDetailActivity.this);
            }
        });

    }

    final void showProgress() {
        // LoadingDialogs.show creates the dialog on first use, and later calls show the same
        // instance again.
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(this);
        } else {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        // Does nothing when no progress dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_detail);
        initViews();
        // The balance is requested once per creation; nothing here reloads it on resume.
        loadBalance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("优惠");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("优惠");
        MobclickAgent.onResume(this);
    }
}

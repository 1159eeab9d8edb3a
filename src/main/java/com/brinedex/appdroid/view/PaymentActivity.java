/*
 * Runs the payment screen for a group order. onCreate registers on EventBus, creates the handler
 * and requests group/payinfo; PayInfoCallback then fills the order, countdown, coupon and balance
 * rows and pre-selects the first coupon through group/updatedisplayprice. Confirm posts
 * group/payaction, parsePayResponse keeps either an Alipay or a WeChat Pay order depending on
 * payType, and PayActionCallback tells the handler to finish at once, start the chosen provider,
 * or report failure. Alipay's result comes back as handler message 1, while WeChat Pay gets a
 * prepay id, builds a signed PayReq and reacts later to PayStatusEvent. Worker threads and the
 * timer reach the UI only through handler messages.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.alipay.AliOrder;
import com.brinedex.appdroid.model.alipay.AliOrderInfo;
import com.brinedex.appdroid.model.groupchat.GroupChatItem;
import com.brinedex.appdroid.model.payinfo.BaseKV;
import com.brinedex.appdroid.model.payinfo.PayData;
import com.brinedex.appdroid.model.payinfo.PayInfoDiscountList;
import com.brinedex.appdroid.model.payinfo.PayInfoDiscoutItemInfo;
import com.brinedex.appdroid.model.payinfo.PayInfoResult;
import com.brinedex.appdroid.model.payinfo.PayInfoXbNew;
import com.brinedex.appdroid.model.wxpay.WXPayData;
import com.brinedex.appdroid.model.wxpay.WXPayOrder;
import com.brinedex.appdroid.third.alipay.AlipayResult;
import com.brinedex.appdroid.third.alipay.AlipaySigner;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.third.wechat.DigestUtil;
import com.brinedex.appdroid.third.wechat.HttpPoster;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.event.CouponCountEvent;
import com.brinedex.appdroid.view.event.CouponPriceEvent;
import com.brinedex.appdroid.view.event.CouponSelectedEvent;
import com.brinedex.appdroid.view.event.PayStatusEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alipay.sdk.app.PayTask;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 支付
 */
public class PaymentActivity extends TranslucentActivity {


    // 支付类型，默认 1 为支付宝，其他为微信
    int payType = 1;
    /**
     * Read from the "groupID" intent extra in onCreate, then used in the payinfo and
     * updatedisplayprice URLs and passed on to DiscountActivity.
     */
    String groupId = "";
    /**
     * Created only when the server reports a positive remaining time; onDestroy cancels it and
     * sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Stays null until PayInfoCallback succeeds. The click listeners are attached in bindPayInfo
     * after it is set, but the EventBus handlers also dereference it.
     */
    PayData payData;
    /**
     * Looked up in bindPayInfo before the countdown starts, so message 0 never writes to unset
     * views.
     */
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    /**
     * Must be assigned before showRemainingAmount runs; bindPayInfo looks it up just before its
     * first call.
     */
    private TextView needPayText;
    /**
     * parsePayResponse leaves at most one of wxPayData and aliOrderInfo non-null, and it picks
     * which one from payType at the time the response arrives.
     */
    private WXPayData wxPayData;
    private AliOrderInfo aliOrderInfo;
    /**
     * Created once on first use and then reused by showLoading and hideLoading.
     */
    private Dialog loadingDialog;
    /**
     * A PaymentResultHandler created in onCreate on the main thread, so its messages run on the
     * main looper; the timer, the Alipay thread and PayActionCallback all post to it.
     */
    Handler handler;


    /**
     * Only the images change here; the real selection is payType, which is set by the same click
     * listeners.
     */
    ImageView alipayCheckBox, weixinCheckBox;

    /**
     * Its label is reset to the confirm text whenever a payment attempt fails or is cancelled.
     */
    TextView confirmButton;


    /**
     * Joins the pairs as name=value& in the order given, adds "key=" plus the merchant key from
     * wxPayData, then hex-digests the result and upper-cases it. Example: appid=A, noncestr=N
     * gives "appid=A&noncestr=N&key=K". The method does not sort, so callers must add pairs
     * already in ascending name order, as WeChat Pay signing expects. wxPayData must be non-null.
     */
    private String signWxParams(LinkedList<NameValuePair> xparams) {
        StringBuilder xinfo = new StringBuilder();
        int len = xparams.size();
        for (int i = 0; i < len; i++) {
            NameValuePair element = xparams.get(i);
            xinfo.append(element.getName());
            xinfo.append("=");
            xinfo.append(element.getValue());
            xinfo.append("&");

        }
        WXPayOrder wxpayorder = wxPayData.getWxorder();
        String mchPartnerKey = wxpayorder.getMchpartner_key();
        xinfo.append("key=").append(mchPartnerKey);

        // getBytes() with no argument uses the platform default charset.
        String signedStr = DigestUtil.hexDigest(xinfo.toString().getBytes()).toUpperCase();
        return signedStr;
    }

    /**
     * Wraps each pair as <name>value</name> inside one <xml> root, in list order, with values
     * inserted as they are. Example: [("appid","A")] gives "<xml><appid>A</appid></xml>".
     */
    private String toXmlString(List<NameValuePair> params) {
        StringBuilder xml = new StringBuilder();
        xml.append("<xml>");
        String key, value;
        for (int i = 0; i < params.size(); i++) {
            key = params.get(i).getName();
            xml.append("<" + key + ">");

            value = params.get(i).getValue();
            xml.append(value);

            xml.append("</" + key + ">");

        }
        xml.append("</xml>");
        return xml.toString();
    }




    /**
     * Called only from PayInfoCallback after it has checked that result.getData() is non-null. The
     * countdown, title, price, yhq_new, third-party payment and xb_new parts are dereferenced
     * without null checks.
     */
    private void bindPayInfo(PayInfoResult result) {
        hourText = (TextView) findViewById(R.id.payment_time_hour);
        minuteText = (TextView) findViewById(R.id.payment_time_min);
        secondText = (TextView) findViewById(R.id.payment_time_sec);


        payData = result.getData();
        // When the order carries a chat, that group chat is registered through ChatHelper.
        if (payData.chat != null) {
            GroupChatItem chatItem = new GroupChatItem();
            chatItem.chat_gid = payData.chat.chat_gid;
            chatItem.chat_gname = payData.chat.chat_gname;
            ChatHelper.addGroupChat(chatItem);
        }

        // The server gives this value in seconds and the timer takes milliseconds. The int product
        // stays in range up to about 2,147,483 seconds; for example, 900 seconds becomes 900000 ms
        // with ticks every 1000 ms.
        int remaining = payData.getCountdown().getRemaining();
        if (remaining > 0) {
            countDownTimer = new PayCountDown(this, remaining * 1000, 1000);
            countDownTimer.start();
        }

        // title of order
        TextView titleView = (TextView) findViewById(R.id.payment_order_name);
        BaseKV titleKV = payData.getOrder_title();
        titleView.setText(titleKV.getK() + "   " + titleKV.getV());

        // total price of order
        TextView priceView = (TextView) findViewById(R.id.payment_order_amount);
        BaseKV priceKV = payData.getOrder_price();
        priceView.setText(priceKV.getK() + "   " + priceKV.getV());

        // discuont infor
        TextView numberView = (TextView) findViewById(R.id.payment_des_discount_number);
        numberView.setText(payData.getYhq_new().getText());

        TextView couponsView = (TextView) findViewById(R.id.payment_des_discount_coupons);
        couponsView.setText(payData.getYhq_new().getCoupons_text());

        needPayText = (TextView) findViewById(R.id.payment_needpay);
        String needPay = payData.getThird_party_payment().getV();
        showRemainingAmount(needPay);

        PayInfoXbNew xbn = payData.getXb_new();
        // The balance section is made visible only when enable is exactly "1"; any other value
        // leaves the layout's own visibility as it is.
        if (xbn.getEnable().equals("1")) {
            findViewById(R.id.payment_xuebai_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.payment_xuebi_layout).setVisibility(View.VISIBLE);
            // 学霸币部分赋值
            TextView stub = (TextView) findViewById(R.id.payment_des_xuebi_title);
            stub.setText(xbn.getTitle());
            stub = (TextView) findViewById(R.id.payment_des_xuebi_number);
            stub.setText(xbn.getText());
        }

        View alipayView = findViewById(R.id.payment_alipay_layout);
        View weixinView = findViewById(R.id.payment_weixin_layout);
        alipayCheckBox = (ImageView) findViewById(R.id.payment_alipay_checkBox);
        weixinCheckBox = (ImageView) findViewById(R.id.payment_weixin_checkBox);
        View otherPayButton = findViewById(R.id.payment_other_pay_tv);
        alipayView.setOnClickListener(new AlipayClickListener(this, otherPayButton));
        weixinView.setOnClickListener(new WeixinClickListener(this));
        otherPayButton.setOnClickListener(new OtherPayClickListener(this, weixinView));

        // 确认支付
        confirmButton = (TextView) findViewById(R.id.payment_confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        findViewById(R.id.payment_discount_layout).setOnClickListener(new DiscountClickListener(this));


        // select a coupon by default
        if (payData.getYhq_list() == null || payData.getYhq_list().size() == 0) {
            return;
        }


        PayInfoDiscountList topCoupon = payData.getYhq_list().get(0);
        PayInfoDiscoutItemInfo coponInfo = topCoupon.getInfo();
        if (coponInfo == null) {
            return;
        }

        String deductible = coponInfo.getDeductible();
        if (TextUtils.isEmpty(deductible)) {
            return;
        }

        // format show price
        if (!deductible.contains("¥")) {
            deductible = "- ¥" + deductible;
        }


        // The first coupon is shown as applied right away. applyCoupon then asks the server for
        // the new totals, and CouponUpdateCallback marks it selected again through selectCoupon.
        topCoupon.setIsChecked(true);
        couponsView.setText(deductible);
        couponsView.setTextColor(getResources().getColor(R.color.red_0));
        // The face value is sent without the currency sign; for example, "¥10" is sent as
        // coupons_pay=10.
        String faceVal = coponInfo.getFaceval().replaceAll("¥", "");
        applyCoupon(faceVal, "" + topCoupon.getId());
    }

    /**
     * Registers the app id with the WeChat API and hands the signed request to the WeChat app. The
     * payment outcome is not returned here; this screen reacts to it in
     * onEventMainThread(PayStatusEvent).
     */
    private void sendWxPayRequest(final PayReq request) {
        IWXAPI api = WXAPIFactory.createWXAPI(PaymentActivity.this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        api.sendReq(request);
    }



    /**
     * couponTotal is the face value without ¥, and use_xuebi forwards the balance checkbox state
     * from xb_new. The coupon is marked selected only when CouponUpdateCallback succeeds, so a
     * failed request keeps the earlier selection.
     */
    private void applyCoupon(String couponTotal, String couponsId) {
        String url = ApiUrls.buildUrl("group/updatedisplayprice", "coupons_pay", couponTotal, "group_id", groupId, "use_xuebi", payData.getXb_new().getChecked());
        showLoading();
        HttpClient.get(url, new CouponUpdateCallback(this, couponsId));
    }

    /**
     * subtitle is the coupon deduction. An empty value or "¥0.00" shows the "not used" string in
     * gray; anything else is shown in red with a "- " prefix, for example "¥5.00" becomes "-
     * ¥5.00". title goes into the balance row even when that row is hidden.
     */
    final void updateDiscountViews(String title, String subtitle, String srcRemainingValue) {
        TextView stub = (TextView) findViewById(R.id.payment_des_discount_coupons);
        if (subtitle.isEmpty() || subtitle.equals("¥0.00")) {
            stub.setText(getResources().getString(R.string.notuse));
            stub.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            stub.setText("- " + subtitle);
            stub.setTextColor(getResources().getColor(R.color.red_0));
        }
        stub = (TextView) findViewById(R.id.payment_des_xuebi_number);
        stub.setText(title);
        showRemainingAmount(srcRemainingValue);
    }

    /**
     * Expects exactly three strings in the order hours, minutes, seconds, as built by
     * PayCountDown.
     */
    private void setCountdownDigits(String[] digits) {
        hourText.setText(digits[0]);
        minuteText.setText(digits[1]);
        secondText.setText(digits[2]);
    }


    /**
     * Only the amount is colored red: the span runs from the end of the 7-character prefix to the
     * end of the text. For example, with "¥12.00" the 13-character text is red from index 7 to 13.
     */
    private void showRemainingAmount(String srcValue) {
        srcValue.replace("¥", "");
        String prefix = "还需支付:  ";
        int start = prefix.length();
        String xinfo = "还需支付:  " + srcValue;
        SpannableString ss = new SpannableString(xinfo);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_0)), start, xinfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        needPayText.setText(ss);
    }


    /**
     * Returns true only when error is "0" and data.pay_finish is "yes", which means nothing is
     * left to pay through a provider. pay_info is decoded as an Alipay or a WeChat order according
     * to the current payType. If pay_info is missing, both stored orders keep their earlier
     * values. Malformed JSON is logged and gives false.
     */
    final boolean parsePayResponse(String response) {
        boolean xb_pay = false;

        try {
            JSONObject obj = new JSONObject(response);
            String error = obj.optString("error");
            if (error.equals("0")) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    String orderId = data.optString("order_sn");
                    String payFin = data.optString("pay_finish");
                    xb_pay = "yes".equals(payFin);
                    JSONObject payInfo = data.optJSONObject("pay_info");
                    if (payInfo != null) {
                        if (payType == 1) {
                            aliOrderInfo = new Gson().fromJson(payInfo.toString(), AliOrderInfo.class);
                            wxPayData = null;
                        } else {
                            aliOrderInfo = null;
                            wxPayData = new Gson().fromJson(payInfo.toString(), WXPayData.class);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return xb_pay;
    }

    /**
     * Runs on the WxPayRequestTask worker thread. The package is fixed to "Sign=WXPay", partnerId
     * is the merchant id, timeStamp is in seconds, and extData carries the notify URL.
     */
    private PayReq buildWxPayReq(String prepayid) {
        PayReq req = new PayReq();

        WXPayOrder wxorder = wxPayData.getWxorder();

        req.appId = "YOUR_WX_PAY_APP_ID";
        req.nonceStr = createNonceStr();
        req.packageValue = "Sign=WXPay";
        req.partnerId = wxorder.getMch_id();
        req.prepayId = prepayid;
        req.timeStamp = String.valueOf(currentTimestamp());
        req.extData = wxorder.getNotify_url();


        // These six fields are added in ascending name order because signWxParams signs them in
        // exactly the order given.
        LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", req.appId));
        params.add(new BasicNameValuePair("noncestr", req.nonceStr));
        params.add(new BasicNameValuePair("package", req.packageValue));
        params.add(new BasicNameValuePair("partnerid", req.partnerId));
        params.add(new BasicNameValuePair("prepayid", req.prepayId));
        params.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = signWxParams(params);

        return req;

    }

    /**
     * Marks every coupon whose id string equals couponId and clears all others. If no id matches,
     * for example an empty id, every coupon ends up unchecked and getSelectedCouponId returns "".
     */
    final void selectCoupon(String couponId) {
        for (PayInfoDiscountList coupon : payData.getYhq_list()) {
            if (couponId.equals(String.valueOf(coupon.getId()))) {
                coupon.setIsChecked(true);
            } else {
                coupon.setIsChecked(false);
            }
        }
    }

    /**
     * The answer is handled by PayInfoCallback, which hides the progress wheel that onCreate
     * showed.
     */
    private void loadPayInfo() {
        String url = ApiUrls.buildUrl("group/payinfo", "group_id", groupId);
        Log.e("TAG", url);
        HttpClient.get(url, new PayInfoCallback(this));
    }

    /**
     * Shows a toast with the reason and returns false when WeChat is not installed or its
     * supported API level is below the SDK's pay level; returns true otherwise.
     */
    private boolean isWxPayAvailable() {
        boolean result = false;
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "需要安装微信才能进行支付", Toast.LENGTH_SHORT).show();
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            Toast.makeText(this, "没有安装微信，或者微信版本过低，无法进行支付", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Builds the dialog on first use and shows the same instance again after that.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(this);
        } else {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The visibility check skips the update when the wheel is already visible.
     */
    private void showProgressWheel() {
        View v = findViewById(R.id.payment_progress_wheel);
        if (v.getVisibility() != View.VISIBLE) {
            findViewById(R.id.payment_progress_wheel).setVisibility(View.VISIBLE);
        }
    }

    final void hideProgressWheel() {
        View v = findViewById(R.id.payment_progress_wheel);
        if (v.getVisibility() != View.GONE) {
            findViewById(R.id.payment_progress_wheel).setVisibility(View.GONE);
        }
    }

    final void showPayLayout() {
        findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);
    }



    // 请求学霸支付
    final void requestPayAction() {
        // Sends the provider chosen at click time, the selected coupon id ("" when none is
        // selected) and is_native=1. parsePayResponse reads payType again when the answer arrives,
        // so the chosen provider should stay the same until then.
        HashMap<String, String> params = new HashMap();

        // pay type
        String ptype = payType == 1 ? "alipay" : "wxpay";
        params.put("pay_provider", ptype);
        params.put("group_id", payData.getGroup_id());
        params.put("coupons_id", getSelectedCouponId());

        params.put("is_native", "1");

        String url = ApiUrls.buildUrl("group/payaction");
        HttpClient.post(url, new PayActionCallback(this), params);
    }

    /**
     * Returns the id of the first checked coupon in list order, or "" when none is checked;
     * yhq_list must not be null.
     */
    private String getSelectedCouponId() {
        String id = "";
        ArrayList<PayInfoDiscountList> cps = payData.getYhq_list();
        int count = cps.size();
        for (int index = 0; index < count; index++) {
            PayInfoDiscountList cp = cps.get(index);
            if (cp.isChecked()) {
                id = String.valueOf(cp.getId());
                break;
            }
        }
        return id;
    }

    /**
     * Reuses the launching intent, so its extras such as groupID go along to PayResultActivity.
     * This screen stays on the back stack.
     */
    private void openResultPage() {
        Intent intent = getIntent();
        intent.setClass(PaymentActivity.this, PayResultActivity.class);
        startActivity(intent);
    }




    /**
     * Reached through handler message 3 after a successful payaction. A missing order for the
     * chosen provider shows a toast. When WeChat cannot pay, only the button label is reset.
     */
    private void startPay() {
        if (payType == 1) {
            if (aliOrderInfo == null) {
                Toast.makeText(getApplicationContext(), "获取订单信息失败", Toast.LENGTH_SHORT).show();
            } else {
                MobclickAgent.onEvent(this, "pay_alipay");
                payWithAlipay();
            }
        } else {
            if (wxPayData == null) {
                Toast.makeText(getApplicationContext(), "获取订单信息失败", Toast.LENGTH_SHORT).show();
            } else {
                MobclickAgent.onEvent(this, "pay_weixinpay");
                if (isWxPayAvailable()) {
                    payWithWeixin();
                } else {
                    confirmButton.setText("确认支付");
                }
            }
        }
    }

    /**
     * Builds the order string from aliorder, signs it, and adds the signature in quotes followed
     * by AlipaySigner's extra parameters, giving orderParam&sign="…"&extras. PayTask.pay blocks
     * until the user finishes, so it runs on its own thread.
     */
    private void payWithAlipay() {
        HashMap<String, String> params = new HashMap<>();
        AliOrder order = aliOrderInfo.getAliorder();
        String out_trade_no = order.getOut_id();
        params.put("out_trade_no", out_trade_no);
        params.put("subject", order.getSubject());
        params.put("body", order.getBody());
        params.put("total_fee", order.getPrice());
        params.put("notify_url", order.getFull_notify_url());


        //参数拼接
        String orderParam = AlipaySigner.buildOrderParam(params);

        //签名
        String sign = AlipaySigner.sign(orderParam);

        //额外的支付参数
        String payInfo = orderParam + "&sign=\"" + sign + "\"&" + AlipaySigner.extraParams();

        AlipayPayRunnable payRunnable = new AlipayPayRunnable(this, payInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWithWeixin() {
        if (wxPayData == null) {
            return;
        }
        // Starts a chain of two tasks: PrepayIdTask gets the prepay id, then WxPayRequestTask
        // builds and sends the PayReq.
        new PrepayIdTask().execute();
    }

    /**
     * Shows the loading dialog before the network call. On failure it hides the dialog; on success
     * the dialog stays up until WxPayRequestTask ends.
     */
    private class PrepayIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchPrepayId(params);
        }

        @Override
        protected void onPostExecute(String prepayid) {
            if (prepayid == null) {
                hideLoading();
                Toast.makeText(getApplicationContext(), "获取订单信息失败", Toast.LENGTH_SHORT).show();
            } else {
                WxPayRequestTask pay = new WxPayRequestTask();
                pay.execute(prepayid);
                super.onPostExecute(prepayid);
            }
        }

        /**
         * Posts the signed order XML to the unified-order endpoint and reads prepay_id from the
         * XML reply. It returns null when the reply cannot be parsed, and also when it has no
         * prepay_id.
         */
        protected String fetchPrepayId(Void... params) {
            String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
            String entity = buildWxOrderXml();
            byte buf[] = new byte[0];
            try {
                // Turns the default-charset bytes into a string with one char per byte, so
                // HttpPoster receives the same byte values.
                entity = new String(entity.getBytes(), "ISO8859-1");
            buf = HttpPoster.post(url, entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String content = new String(buf);
            Map<String, String> xml = parseXmlToMap(content);
            // unparsable response: no prepay id
            if (xml == null) {
                return null;
            }
            String prepayid = xml.get("prepay_id");
            return prepayid;
        }
    }

    /**
     * Builds the signed PayReq off the main thread and sends it from onPostExecute on the main
     * thread.
     */
    private class WxPayRequestTask extends AsyncTask<String, Void, PayReq> {

        @Override
        protected PayReq doInBackground(String... params) {
            PayReq request = buildRequest(params);
            return request;
        }

        @Override
        protected void onPostExecute(PayReq request) {
            onRequestReady(request);
            super.onPostExecute(request);
        }

        protected PayReq buildRequest(String... params) {
            PayReq request = buildWxPayReq(params[0]);
            return request;
        }

        /**
         * Hides the loading dialog that PrepayIdTask opened, whether or not a request was sent.
         */
        protected void onRequestReady(PayReq request) {
            if (request != null) {
                sendWxPayRequest(request);
            }
            hideLoading();
        }
    }

    /**
     * Keys are added in ascending name order because signWxParams does not sort. The signature is
     * computed before the sign pair is added, so it does not cover itself, and the sign element
     * comes last in the XML.
     */
    private String buildWxOrderXml() {
        WXPayOrder wxorder = wxPayData.getWxorder();

        LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", wxorder.getApp_id()));
        params.add(new BasicNameValuePair("body", wxorder.getBody()));
        params.add(new BasicNameValuePair("mch_id", wxorder.getMch_id()));
        params.add(new BasicNameValuePair("nonce_str", createNonceStr()));
        params.add(new BasicNameValuePair("notify_url", wxorder.getNotify_url()));
        params.add(new BasicNameValuePair("out_trade_no", wxorder.getOut_id()));
        params.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
        params.add(new BasicNameValuePair("time_expire", wxorder.getExp_time()));
        params.add(new BasicNameValuePair("total_fee", wxorder.getPrice()));
        params.add(new BasicNameValuePair("trade_type", "APP"));

        String sign = signWxParams(params);
        params.add(new BasicNameValuePair("sign", sign));

        String orderXml = toXmlString(params);

        return orderXml;
    }

    /**
     * Hex-digests a random decimal number from 0 to 9999, so at most 10000 different nonces can
     * occur; a new Random is created on each call.
     */
    private String createNonceStr() {
        Random random = new Random();
        String nonce = DigestUtil.hexDigest(String.valueOf(random.nextInt(10000)).getBytes());
        return nonce;
    }

    /**
     * Unix time in whole seconds, as the PayReq timeStamp field takes it.
     */
    private long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }



    /**
     * Holds the activity only weakly, so a message that arrives after the activity has been
     * collected is dropped. Codes used: 0 countdown digits, 1 Alipay result string, 3 start
     * provider payment, 4 paid without a provider, 10 pay action failed.
     */
    public static class PaymentResultHandler extends Handler {
        WeakReference<PaymentActivity> activityRef;

        public PaymentResultHandler(PaymentActivity activity) {
            activityRef = new WeakReference<PaymentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            } else {
                switch (msg.what) {
                    case 1: {
                        // The raw SDK string is parsed into a resultStatus. "9000" shows success
                        // and opens the result page, "8000" only shows the pending-confirmation
                        // toast and leaves the button as it is, and any other value resets the
                        // button and shows failure.
                        AlipayResult result = new AlipayResult((String) msg.obj);
                        result.parse();

                        String resultStatus = result.getResultStatus();

                        Log.e("TAG", "result status is " + resultStatus);

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 成功提示；
                            Toast.makeText(activityRef.get(), "支付成功", Toast.LENGTH_SHORT).show();
                            activityRef.get().openResultPage();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activityRef.get(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他原因提示失败；
                            activityRef.get().confirmButton.setText("确认支付");
                            Toast.makeText(activityRef.get(), "支付失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                    case 0: { // count down message
                        String[] digits = (String[]) msg.obj;
                        activityRef.get().setCountdownDigits(digits);
                    }
                    break;
                    case 10: {
                        Toast.makeText(activityRef.get(), "支付异常，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // Sent by PayActionCallback when the server accepted the order but a provider
                    // payment is still needed.
                    case 3:
                        activityRef.get().startPay();
                        break;
                    // Sent when pay_finish is "yes"; this is logged as a pay_xuebi analytics event
                    // before the result page opens.
                    case 4:
                        MobclickAgent.onEvent(activityRef.get(), "pay_xuebi");
                        activityRef.get().confirmButton.setText("支付完成");
                        activityRef.get().openResultPage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Puts every start tag except the root "xml" into the map as key to its text; a repeated tag
     * keeps its last value. For example, "<xml><prepay_id>P</prepay_id></xml>" gives
     * {prepay_id=P}. nextText throws on an element with child elements, and any exception makes
     * the whole result null.
     */
    public Map<String, String> parseXmlToMap(String xmlString) {
        Map<String, String> xml = null;
        try {
            xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();// 产生第一个事件
            while (eventType != XmlPullParser.END_DOCUMENT) {// 只要不是文档结束事件
                // getName() is only used in the START_TAG case, where it is the tag name.
                String key = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:// 开始元素事件
                        if (!"xml".equals(key)) {
                            xml.put(key, parser.nextText());
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("TAG", e.toString());
            xml = null;
        }
        return xml;
    }


    /**
     * Dials the phone number stored in R.string.xueban_tel through ScreenUtils.
     */
    public void callXueBan(View view) {
        ScreenUtils.callPhone(this, getResources().getString(R.string.xueban_tel));
    }

    /**
     * Registration and the handler are set up before loadPayInfo, so callbacks and events find
     * them ready. The payment layout stays hidden behind the progress wheel until PayInfoCallback
     * shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        EventBus.getDefault().register(this);

        handler = new PaymentResultHandler(this);

        groupId = getIntent().getStringExtra("groupID");
        showProgressWheel();

        loadPayInfo();
    }

    /**
     * Unregistering and cancelling the timer stop further events and countdown messages from
     * reaching this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        // unregister myself
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * EventBus runs this off the main thread. It creates the coupon list if it is missing and puts
     * the chosen coupon first. It does not check whether a coupon with the same id is already in
     * the list.
     */
    public void onEventBackgroundThread(CouponSelectedEvent event) {
        PayInfoDiscountList selection = event.getCoupon();
        if (payData.getYhq_list() == null) {
            payData.setYhq_list(new ArrayList<PayInfoDiscountList>());
        }
        payData.getYhq_list().add(0, selection);
    }

    /**
     * Applies the coupon chosen in DiscountActivity: the server recomputes the totals, and the
     * coupon is selected only when that succeeds.
     */
    public void onEventMainThread(CouponPriceEvent event) {
        String couponsId = event.getCouponId();
        String faceVal = event.getFaceValue();
        applyCoupon(faceVal, couponsId);
    }

    /**
     * Shows the number of usable coupons, for example 3 becomes "3张可用".
     */
    public void onEventMainThread(CouponCountEvent event) {
        TextView stub = (TextView) findViewById(R.id.payment_des_discount_number);
        stub.setText(String.format("%s张可用", event.count));
    }

    /**
     * "cancel" only resets the button; "ok" marks the payment complete and opens the result page;
     * "fail" resets the button but still opens the result page. Any other status is ignored.
     */
    public void onEventMainThread(PayStatusEvent event) {
        String status = event.getStatus();
        if (status.equals("cancel")) {
            confirmButton.setText(getString(R.string.title_payment_confirm));
        } else if ("ok".equals(status)) {
            confirmButton.setText("支付完成");
            openResultPage();
        } else if ("fail".equals(status)) {
            confirmButton.setText(getString(R.string.title_payment_confirm));
            openResultPage();
        }
    }


    @Override
    protected void onPause() {
        // Ends the analytics page "付款" that onResume started, so each visible period is counted
        // once.
        super.onPause();
        MobclickAgent.onPageEnd("付款");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("付款");
        MobclickAgent.onResume(this);
    }


    /**
     * Counts down the time left to pay; each second the handler gets what=0 with {hh, mm, ss}.
     */
    static class PayCountDown extends CountDownTimer {
        /**
         * A strong reference; onDestroy cancels the timer so it stops posting through this
         * activity.
         */
        private final PaymentActivity activity;

        PayCountDown(PaymentActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining whole seconds into hours, minutes and seconds. For example,
            // 3725 s becomes {"01","02","05"}. Hours are not capped, so 100 hours or more shows
            // three digits.
            long seconds = millisUntilFinished / 1000;
            String[] digits = new String[]{String.format("%02d", seconds / 3600),
                    String.format("%02d", seconds / 60 % 60), String.format("%02d", seconds % 60)};
            activity.handler.obtainMessage(0, digits).sendToTarget();
        }

        @Override
        public void onFinish() {
            // Sends all zeros at the end so the display does not stop at 00:00:01.
            activity.handler.obtainMessage(0, new String[]{"00", "00", "00"}).sendToTarget();
        }
    }

    /**
     * Chooses Alipay (payType 1).
     */
    static class AlipayClickListener implements View.OnClickListener {
        private final PaymentActivity activity;

        AlipayClickListener(PaymentActivity activity, View otherPayButton) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only the selection changes; the order data itself is decoded from the next payaction
            // answer using this value.
            activity.payType = 1;
            activity.alipayCheckBox.setImageResource(R.drawable.ic_pay_checked);
            activity.weixinCheckBox.setImageResource(R.drawable.ic_pay_unchecked);
        }
    }

    /**
     * Chooses WeChat Pay (any payType but 1).
     */
    static class WeixinClickListener implements View.OnClickListener {
        private final PaymentActivity activity;

        WeixinClickListener(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any value other than 1 means WeChat Pay to requestPayAction, parsePayResponse and
            // startPay.
            activity.payType = 2;
            activity.alipayCheckBox.setImageResource(R.drawable.ic_pay_unchecked);
            activity.weixinCheckBox.setImageResource(R.drawable.ic_pay_checked);
        }
    }

    /**
     * "Other payment methods": shows the WeChat row and hides itself.
     */
    static class OtherPayClickListener implements View.OnClickListener {
        private final View weixinView;

        OtherPayClickListener(PaymentActivity activity, View weixinView) {
            this.weixinView = weixinView;
        }

        @Override
        public void onClick(View v) {
            // A one-way reveal: nothing in this code hides the WeChat row or shows the button
            // again.
            weixinView.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the coupon choice with this order's coupons; the choice comes back as CouponPriceEvent.
     */
    static class DiscountClickListener implements View.OnClickListener {
        private final PaymentActivity activity;

        DiscountClickListener(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, DiscountActivity.class);
            // Passes the current coupon list and group id; the user's choice comes back through
            // EventBus events.
            intent.putParcelableArrayListExtra("discountList", activity.payData.getYhq_list());
            intent.putExtra("group_id", activity.groupId);
            activity.startActivity(intent);
        }
    }

    /**
     * Confirms the payment: asks the server for the order to pay.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        private final PaymentActivity activity;

        ConfirmClickListener(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The dialog shown here is hidden by PayActionCallback on both its success and its
            // error path.
            activity.showLoading();
            activity.requestPayAction();
        }
    }

    /**
     * Answer of group/payinfo: shows the order to pay.
     */
    static class PayInfoCallback extends HttpStringCallback {
        private final PaymentActivity activity;

        PayInfoCallback(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The progress wheel is hidden on every outcome. The layout is shown and bound only
            // when error is "0" and data is present.
            activity.hideProgressWheel();
            PayInfoResult result = new Gson().fromJson(response, PayInfoResult.class);
            if ("0".equals(result.getError()) && result.getData() != null) {
                activity.showPayLayout();
                activity.bindPayInfo(result);
            } else {
                Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideProgressWheel();
            Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answer of group/updatedisplayprice: data.title (balance row), data.subtitle (coupon
     * deduction) and data.remaining (still to pay).
     */
    static class CouponUpdateCallback extends HttpStringCallback {
        private final PaymentActivity activity;
        private final String couponsId;

        CouponUpdateCallback(PaymentActivity activity, String couponsId) {
            this.activity = activity;
            this.couponsId = couponsId;
        }

        @Override
        public void onResponse(String response) {
            // Selection and views are updated only when error is "0" and data is an object. A
            // failed or malformed answer just hides the dialog and leaves the previous coupon
            // selected.
            activity.hideLoading();
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject data = obj.optJSONObject("data");
                if ("0".equals(obj.optString("error")) && data != null) {
                    activity.selectCoupon(couponsId);
                    activity.updateDiscountViews(data.optString("title"), data.optString("subtitle"),
                            data.optString("remaining"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }

    /**
     * Answer of group/payaction: what=4 when nothing is left to pay, what=3 to pay with the
     * chosen provider, what=10 when the server refuses.
     */
    static class PayActionCallback extends HttpStringCallback {
        private final PaymentActivity activity;

        PayActionCallback(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            activity.hideLoading();
            // The body is parsed twice: once for the payment data and pay_finish, and once for
            // error. If it cannot be parsed, error stays "" and the result is message 10.
            boolean finished = activity.parsePayResponse(response);
            String error = "";
            try {
                error = new JSONObject(response).optString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!"0".equals(error)) {
                activity.handler.sendEmptyMessage(10);
            } else {
                // With error "0", a finished payment goes to message 4 and one that still needs a
                // provider goes to message 3.
                activity.handler.sendEmptyMessage(finished ? 4 : 3);
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
            activity.handler.sendEmptyMessage(10);
        }
    }

    /**
     * Runs the Alipay SDK's pay call off the main thread; its result string comes back as what=1.
     */
    static class AlipayPayRunnable implements Runnable {
        private final PaymentActivity activity;
        private final String payInfo;

        AlipayPayRunnable(PaymentActivity activity, String payInfo) {
            this.activity = activity;
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // Blocks this worker thread until the Alipay SDK returns its result string, which the
            // handler then parses as message 1.
            String result = new PayTask(activity).pay(payInfo, true);
            activity.handler.obtainMessage(1, result).sendToTarget();
        }
    }
}

/*
 * Drives the payment, pay-result, order, schedule, coupon and address screens under Robolectric
 * against the tables that ServerRule serves, and checks both what each screen shows and how the
 * server rows change. Each test signs in through AppScreens, seeds or edits rows through row and
 * field, launches a screen and clicks its views. It then runs the looper with settle or wait
 * before it checks texts, toasts, dialogs, started intents and row fields. Rows are live
 * JsonObjects inside the server's tables, so an edit made after a screen opens is what that
 * screen's next request sees.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.brinedex.appdroid.third.alipay.AlipayResult;
import com.brinedex.appdroid.third.alipay.AlipaySigner;
import com.brinedex.appdroid.third.wechat.DigestUtil;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.AddressAddActivity;
import com.brinedex.appdroid.view.AddressManageActivity;
import com.brinedex.appdroid.view.DiscountActivity;
import com.brinedex.appdroid.view.DiscountAllListActivity;
import com.brinedex.appdroid.view.DiscountDetailActivity;
import com.brinedex.appdroid.view.InviteActivity;
import com.brinedex.appdroid.view.MyOrderActivity;
import com.brinedex.appdroid.view.MyScheduleActivity;
import com.brinedex.appdroid.view.PayResultActivity;
import com.brinedex.appdroid.view.PaymentActivity;
import com.brinedex.appdroid.view.RaidDetailActivity;
import com.brinedex.appdroid.view.XueBiDetailActivity;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import apiserver.PayEndpoints;
import apiserver.StartEndpoints;

import static com.brinedex.appdroid.AppScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying for a group, its result, my orders, my schedule, coupons and balance, addresses: the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * JUnit builds a new test instance, and so a new ServerRule, for each test method. Static
     * fields such as AlipaySigner.privateKey and ApiUrls.addressList are not covered by this,
     * which is why tests that touch them restore or clear them.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Returns the live row from the server table, not a copy: tests add properties to it and
     * expect the app to see the change. deletingAnAddressAsksFirst shows it gives null when no row
     * matches.
     */
    private JsonObject row(String table, String key, String value) {
        return StartEndpoints.find(serverRule.server.table(table), key, value);
    }

    /**
     * Reads the field as a string. A missing row or field throws here rather than failing an
     * assertion. A dropped coupon reads back as "" (see droppingTheCouponPaysTheFullPrice).
     */
    private String field(String table, String key, String value, String field) {
        return row(table, key, value).get(field).getAsString();
    }

    /** The payment screen of g-0002, whose unpaid order (the seed's, made anew so its pay time runs) is 201601020001. */
    private PaymentActivity openPayment() {
        // Signing in must come before the launch, because the payment screen loads the order for
        // the signed-in account.
        AppScreens.signIn();
        // created_at is in Unix seconds. Stamping it just before launch makes the countdown start
        // near its full length, which payingWithAlipayEndsUnpaid expects to be between 00:29:00
        // and 00:30:00.
        row("orders", "group_id", "g-0002").addProperty("created_at", System.currentTimeMillis() / 1000);
        return AppScreens.launch(PaymentActivity.class, new Intent().putExtra("groupID", "g-0002"));
    }

    /** Runs the main looper until the latest toast is the given text: the pay runs on its own thread. */
    private static void awaitToast(String text) {
        // At most 100 settle rounds, so a toast that never comes ends the loop and the assertion
        // below fails with the last toast seen instead of hanging.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppScreens.settle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the tab of the strip and answers the pager's list with the tag. */
    private static CustomUltimateRecyclerview tab(Activity activity, int tabsId, int index, String tag) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(tabsId)).getChildAt(0)).getChildAt(index).performClick();
        // One simulated second gives the newly shown page time to finish its first list request.
        AppScreens.wait(Duration.ofSeconds(1));
        // Searching the whole decor view finds the list whatever pager page holds it. If no view
        // has the tag, this returns null and the caller's next check fails.
        return (CustomUltimateRecyclerview) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Scrolls the list to its end, as the user does to load more. */
    private static void scrollToEnd(CustomUltimateRecyclerview list) {
        // 100000 px is far past the height of any list here, so the list always reaches its last
        // item, which is what starts a load-more request. The wait lets that response arrive.
        list.mRecyclerView.scrollBy(0, 100000);
        AppScreens.wait(Duration.ofSeconds(1));
    }

    // 1. Pay for a group

    @Test
    public void payingWithAlipayEndsUnpaid() {
        PaymentActivity pay = openPayment();
        List<String> texts = AppScreens.texts(pay);
        // 159.00 less the 20.00 coupon gives the 139.00 due, so the shown balance of 20.00 is not
        // taken off the amount.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("课程   普拉提核心", "订单金额   ¥159.00",
                "1张可用", "- ¥20.00", "余额 ¥20.00", "还需支付:  ¥139.00")));
        // Hour, minute and second joined give six digits, for example "002959" for 29 min 59 s
        // left.
        String left = text(pay, R.id.payment_time_hour) + text(pay, R.id.payment_time_min) + text(pay, R.id.payment_time_sec);
        assertTrue(left, left.matches("00(29[0-5]\\d|3000)"));
        AppScreens.wait(Duration.ofSeconds(1));
        // After one simulated second the countdown must have ticked, so the same six digits read
        // again must differ.
        assertFalse(left.equals(text(pay, R.id.payment_time_hour) + text(pay, R.id.payment_time_min) + text(pay, R.id.payment_time_sec)));

        // The served Alipay SDK answers unpaid here: 5000 from its repeat-call guard in the clock's first 3 s, later
        // 4000 when its gateway can't be reached
        pay.findViewById(R.id.payment_confirm).performClick();
        awaitToast("支付失败");

        // A failed pay puts the button label back and starts no result screen.
        assertEquals("确认支付", text(pay, R.id.payment_confirm));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // The order stays unpaid, yet the server has recorded the chosen provider and coupon.
        assertEquals("unpay", field("orders", "order_sn", "201601020001", "status"));
        assertEquals("alipay", field("orders", "order_sn", "201601020001", "pay_provider"));
        assertEquals("1", field("orders", "order_sn", "201601020001", "coupons_id"));
    }

    @Test
    public void payingWithWeChatStopsWithoutWeChat() {
        PaymentActivity pay = openPayment();
        // The other-payment link reveals the WeChat option, which must be picked before
        // confirming.
        pay.findViewById(R.id.payment_other_pay_tv).performClick();
        pay.findViewById(R.id.payment_weixin_layout).performClick();
        pay.findViewById(R.id.payment_confirm).performClick();
        AppScreens.settle();

        // The test device has no WeChat app, so confirming stops at this toast. The provider is
        // still saved as wxpay, as the check below shows.
        assertEquals("需要安装微信才能进行支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("wxpay", field("orders", "order_sn", "201601020001", "pay_provider"));
        assertEquals("unpay", field("orders", "order_sn", "201601020001", "status"));
    }

    @Test
    public void paidOrderGoesToTheResultPage() {
        // Marking the order paid before the screen opens makes confirm lead to the result page
        // instead of a failure toast.
        PayEndpoints.markPaid(serverRule.server, "201601020001");
        PaymentActivity pay = openPayment();
        pay.findViewById(R.id.payment_confirm).performClick();
        AppScreens.settle();

        Activity result = AppScreens.next(pay);
        assertTrue(result instanceof PayResultActivity);
        assertTrue(AppScreens.texts(result).contains("支付成功"));
    }

    @Test
    public void droppingTheCouponPaysTheFullPrice() {
        PaymentActivity pay = openPayment();
        pay.findViewById(R.id.payment_discount_layout).performClick();
        Activity coupons = AppScreens.next(pay);
        assertTrue(coupons instanceof DiscountActivity);
        RecyclerView list = ((CustomUltimateRecyclerview) coupons.findViewById(R.id.discount_recycler_view)).mRecyclerView;
        assertTrue(texts(list).contains("新人优惠券"));
        // The last row of the coupon list is the choice to use no coupon. Going back returns that
        // choice to the payment screen.
        list.getChildAt(list.getChildCount() - 1).performClick();
        coupons.onBackPressed();
        AppScreens.settle();

        List<String> texts = AppScreens.texts(pay);
        // With no coupon, the full 159.00 is due.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("不使用", "还需支付:  ¥159.00")));
        pay.findViewById(R.id.payment_confirm).performClick();
        awaitToast("支付失败");
        assertEquals("", field("orders", "order_sn", "201601020001", "coupons_id"));
    }

    @Test
    public void payRefusalsShowTheirErrors() {
        PaymentActivity pay = openPayment();
        // the chosen coupon is used up elsewhere before paying
        row("coupons", "id", "1").addProperty("status", "used");
        pay.findViewById(R.id.payment_confirm).performClick();
        AppScreens.settle();
        assertEquals("支付异常，请重试", ShadowToast.getTextOfLatestToast());

        // An unknown group gives an order-load error toast, and the pay layout stays hidden.
        Activity unknown = AppScreens.launch(PaymentActivity.class, new Intent().putExtra("groupID", "g-none"));
        assertEquals("获取订单信息失败", ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.findViewById(R.id.payment_layout).isShown());
    }

    @Test
    public void orderSigningRules() throws Exception {
        // A fresh 1024-bit key pair lets the signature be checked against the matching public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // privateKey is static and shared by every test, so the old value is saved and restored in
        // finally even if an assertion throws.
        String key = AlipaySigner.privateKey;
        AlipaySigner.privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("total_fee", "139.00");
            params.put("out_trade_no", "201601020001");
            String order = AlipaySigner.buildOrderParam(params);
            // Each value is wrapped in double quotes and pairs are joined with &. The & on both
            // sides shows that other pairs surround these two.
            assertTrue(order, order.contains("&out_trade_no=\"201601020001\"&total_fee=\"139.00\"&"));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(keys.getPublic());
            signature.update(order.getBytes("UTF-8"));
            // sign returns URL-encoded Base64 of a SHA1withRSA signature over the UTF-8 bytes.
            // Decoding both layers gives bytes that the public key verifies.
            assertTrue(signature.verify(Base64.getDecoder().decode(URLDecoder.decode(AlipaySigner.sign(order), "UTF-8"))));
        } finally {
            AlipaySigner.privateKey = key;
        }
        assertNull(AlipaySigner.sign("partner=\"\""));
        // hexDigest gives lowercase hex; this is the MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.hexDigest("abc".getBytes("UTF-8")));
        // parse takes the value inside the braces after resultStatus, so "9000" comes out without
        // braces.
        AlipayResult paid = new AlipayResult("resultStatus={9000};memo={};result={success=\"true\"}");
        paid.parse();
        assertEquals("9000", paid.getResultStatus());
    }

    // 2. Pay result

    @Test
    public void paidResultSharesOpensTheGroupAndInvites() {
        AppScreens.signIn();
        // Marking the order paid before launch makes the result screen take its success branch.
        PayEndpoints.markPaid(serverRule.server, "201601020001");
        Activity result = AppScreens.launch(PayResultActivity.class, new Intent().putExtra("groupID", "g-0002"));
        List<String> texts = AppScreens.texts(result);
        // 普拉提核心 is the course of g-0002 and 159.00 its order amount; the third text reports the
        // missing member count.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("支付成功", "「普拉提核心」\n订单金额 ¥159.00", "还差1人成团\n邀请好友一起来拼课吧")));

        // The share button opens a dialog sheet rather than starting an activity. It is dismissed
        // so the clicks below reach the activity.
        result.findViewById(R.id.payresult_look_friend).performClick();
        AppScreens.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList("分享至", "微信好友")));
        sheet.dismiss();

        result.findViewById(R.id.payresult_group_detail).performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(RaidDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen takes its id under "group_id", not the "groupID" key this screen was
        // given.
        assertEquals("g-0002", detail.getStringExtra("group_id"));
        result.findViewById(R.id.payresult_invite_reward).performClick();
        assertEquals(InviteActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        result.findViewById(R.id.raid_setting_nav_back).performClick();
        // The back button finishes the screen rather than starting another.
        assertTrue(result.isFinishing());
    }

    @Test
    public void unpaidResultShowsFailure() {
        AppScreens.signIn();
        // Without markPaid the seeded order is still unpaid, so the screen takes its failure
        // branch.
        Activity result = AppScreens.launch(PayResultActivity.class, new Intent().putExtra("groupID", "g-0002"));
        assertTrue(AppScreens.texts(result).contains("支付失败"));
        // In the failure branch both invite and share are hidden.
        assertFalse(result.findViewById(R.id.payresult_invite_reward).isShown());
        assertFalse(result.findViewById(R.id.payresult_look_friend).isShown());
    }

    // 3. My orders

    @Test
    public void ordersInThreeTabsRefreshAndOpenTheirGroup() {
        AppScreens.signIn();
        MyOrderActivity orders = AppScreens.launch(MyOrderActivity.class, new Intent());
        AppScreens.wait(Duration.ofSeconds(1));
        CustomUltimateRecyclerview all = tab(orders, R.id.myorder_tabs, 0, "all");
        assertTrue(texts(all).containsAll(Arrays.asList("普拉提核心", "待付款", "晨间瑜伽", "已付款")));
        // Tab index 2 is the unpaid list and index 1 the paid list, so the tags, not the
        // positions, tell which list is which.
        CustomUltimateRecyclerview unpaid = tab(orders, R.id.myorder_tabs, 2, "prepay");
        assertTrue(texts(unpaid).contains("普拉提核心"));
        assertFalse(texts(unpaid).contains("晨间瑜伽"));
        CustomUltimateRecyclerview paid = tab(orders, R.id.myorder_tabs, 1, "payed");
        assertFalse(texts(paid).contains("普拉提核心"));

        // paid elsewhere, then pulled to refresh
        PayEndpoints.markPaid(serverRule.server, "201601020001");
        // autoRefresh runs the same reload as a pull, so the now-paid order moves into the paid
        // list.
        paid.mPtrFrameLayout.autoRefresh();
        AppScreens.wait(Duration.ofSeconds(1));
        assertTrue(texts(paid).containsAll(Arrays.asList("普拉提核心", "晨间瑜伽")));

        // The first paid row is the g-0002 order, so its click opens that group's detail.
        paid.mRecyclerView.getChildAt(0).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(RaidDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g-0002", detail.getStringExtra("group_id"));
    }

    @Test
    public void ordersArePagedToTheEndText() {
        AppScreens.signIn();
        // Ten copies of a seeded order with new order_sn values make twelve orders in all, more
        // than one page.
        for (int i = 0; i < 10; i++) {
            JsonObject order = row("orders", "order_sn", "201601010001").deepCopy();
            order.addProperty("order_sn", "20160101900" + i);
            serverRule.server.table("orders").add(order);
        }
        MyOrderActivity orders = AppScreens.launch(MyOrderActivity.class, new Intent());
        AppScreens.wait(Duration.ofSeconds(1));
        CustomUltimateRecyclerview all = tab(orders, R.id.myorder_tabs, 0, "all");
        // The first page holds 10 orders plus one extra adapter item.
        assertEquals(10 + 1, all.mRecyclerView.getAdapter().getItemCount());
        scrollToEnd(all);
        // One scroll to the end loads the last 2 orders, giving 12 plus the extra item.
        assertEquals(12 + 1, all.mRecyclerView.getAdapter().getItemCount());
        scrollToEnd(all);
        // A further scroll finds nothing more and shows the end-of-list text.
        assertTrue(texts(all).contains("没有更多订单了"));
    }

    // 4. My schedule

    @Test
    public void scheduleShowsLessonsToComeAndAttendedOnes() {
        AppScreens.signIn();
        MyScheduleActivity schedule = AppScreens.launch(MyScheduleActivity.class, new Intent());
        AppScreens.wait(Duration.ofSeconds(1));
        // Tab 0 holds lessons still to come, tab 1 lessons already attended.
        CustomUltimateRecyclerview coming = tab(schedule, R.id.myschedule_tabs, 0, "notLearn");
        assertTrue(texts(coming).containsAll(Arrays.asList("2030-01-05 08:00", "待排课次 ")));

        CustomUltimateRecyclerview attended = tab(schedule, R.id.myschedule_tabs, 1, "learned");
        assertTrue(texts(attended).containsAll(Arrays.asList("2016-01-09 08:00", "2016-01-16 08:00")));
        scrollToEnd(attended);
        assertTrue(texts(attended).contains("没有更多课程了"));
        // Reaching the end of the attended list also raises this toast.
        assertEquals("已上课列表加载完成", ShadowToast.getTextOfLatestToast());
    }

    // 5. Coupons and balance

    @Test
    public void balancesAndAllCoupons() {
        AppScreens.signIn();
        DiscountDetailActivity detail = AppScreens.launch(DiscountDetailActivity.class, new Intent());
        // The coupon count and balance come from the signed-in account's seeded rows.
        assertEquals("1", text(detail, R.id.discount_detail_coupons));
        assertEquals("20.00", text(detail, R.id.discount_detail_xuebi));
        detail.findViewById(R.id.discount_detail_xiebi_layout).performClick();
        Intent xuebi = shadowOf(detail).getNextStartedActivity();
        assertEquals(XueBiDetailActivity.class.getName(), xuebi.getComponent().getClassName());
        // The balance goes to the detail screen as a string extra, formatted as shown.
        assertEquals("20.00", xuebi.getStringExtra("xuebiLeft"));

        detail.findViewById(R.id.discount_detail_coupons_layout).performClick();
        Activity all = AppScreens.next(detail);
        AppScreens.wait(Duration.ofSeconds(1));
        CustomUltimateRecyclerview list = (CustomUltimateRecyclerview) all.findViewById(R.id.discount_detail_list_urc);
        // on open: the usable coupons, and (the list's end in sight, so it loads more) the used or expired ones
        assertTrue(texts(list).containsAll(Arrays.asList("新人优惠券", "春季满减券")));

        // the header, in the list's header wrapper, opens the rules
        ((ViewGroup) list.mRecyclerView.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void usedCouponsArriveAPageAtATime() {
        // Eleven used copies of coupon 1 with ids 101 to 111 join the seed's one used or expired
        // coupon, making 12 past the single usable one.
        for (int i = 1; i <= 11; i++) {
            JsonObject coupon = row("coupons", "id", "1").deepCopy();
            coupon.addProperty("id", 100 + i);
            coupon.addProperty("status", "used");
            serverRule.server.table("coupons").add(coupon);
        }
        AppScreens.signIn();
        CustomUltimateRecyclerview list = (CustomUltimateRecyclerview) AppScreens.launch(DiscountAllListActivity.class, new Intent())
                .findViewById(R.id.discount_detail_list_urc);
        // The first scroll loads a page of 10 used or expired coupons, and the second loads the
        // last 2.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(1 + 12, ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount()); // one usable, then 10 + 2 used or expired
        // Once no more pages remain, the list shows its end text.
        assertTrue(texts(list).contains("没有更多的优惠券了"));
    }

    @Test
    public void redeemingACode() {
        AppScreens.signIn();
        DiscountDetailActivity detail = AppScreens.launch(DiscountDetailActivity.class, new Intent());
        detail.findViewById(R.id.detail_exchange_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_exchange_edit)).setText("NOPE");
        dialog.findViewById(R.id.dialog_exchange_confirm).performClick();
        AppScreens.settle();
        assertEquals("兑换失败，换一个试试", ((TextView) dialog.findViewById(R.id.dialog_exchange_tips)).getText().toString());

        ((EditText) dialog.findViewById(R.id.dialog_exchange_edit)).setText("XB2016");
        dialog.findViewById(R.id.dialog_exchange_confirm).performClick();
        AppScreens.settle();
        assertEquals("成功兑换一张优惠券", ((TextView) dialog.findViewById(R.id.dialog_exchange_tips)).getText().toString());
        // Redeeming sets the user_id of coupon 3 to the expected account id.
        assertEquals("0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11", field("coupons", "id", "3", "user_id"));
    }

    // 6. Addresses

    private AddressManageActivity openAddresses(Intent intent) {
        // Signing in comes first because the address screen loads that account's list.
        AppScreens.signIn();
        // addressList is static, so it is cleared to keep a list left by an earlier test from
        // being shown instead of the server's.
        ApiUrls.addressList = null;
        return AppScreens.launch(AddressManageActivity.class, intent);
    }

    @Test
    public void deletingAnAddressAsksFirst() {
        AddressManageActivity addresses = openAddresses(new Intent());
        ListView list = (ListView) addresses.findViewById(R.id.address_manage_lv);
        assertTrue(texts(list).containsAll(Arrays.asList("浙江省杭州市西湖区文三路 100 号", "浙江省杭州市滨江区江南大道 200 号")));

        // Row 1 is the second address. Its delete icon first asks for confirmation.
        list.getChildAt(1).findViewById(R.id.address_del_iv).performClick();
        AppScreens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是要删除[浙江省杭州市滨江区江南大道 200 号]这个地址么？"));
        // Only the positive action of the confirm dialog deletes: the row leaves the server and
        // the list reloads without it.
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.settle();

        assertNull(row("addresses", "id", "a-0002"));
        assertFalse(texts(list).contains("浙江省杭州市滨江区江南大道 200 号"));
        assertTrue(texts(list).contains("浙江省杭州市西湖区文三路 100 号"));
    }

    @Test
    public void pickingAnAddressMakesItDefaultAndReturnsIt() {
        // currentItemId names the address currently chosen.
        AddressManageActivity addresses = openAddresses(new Intent().putExtra("currentItemId", "a-0001"));
        ListView list = (ListView) addresses.findViewById(R.id.address_manage_lv);
        // Clicking the second row makes it the default and clears the flag on the other address.
        shadowOf(list).performItemClick(1);
        AppScreens.settle();

        assertEquals("1", field("addresses", "id", "a-0002", "is_default"));
        assertEquals("0", field("addresses", "id", "a-0001", "is_default"));
        // The pick ends the screen with RESULT_OK and returns the picked item under "currentItem".
        assertTrue(addresses.isFinishing());
        ShadowActivity shadow = shadowOf(addresses);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AddressItem picked = shadow.getResultIntent().getParcelableExtra("currentItem");
        assertEquals("a-0002", picked.id);
    }

    @Test
    public void addingAnAddressReloadsTheList() {
        AddressManageActivity addresses = openAddresses(new Intent());
        ListView list = (ListView) addresses.findViewById(R.id.address_manage_lv);
        // The last row of the list is the add entry, which starts the add screen for a result.
        list.getChildAt(list.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult add = shadowOf(addresses).getNextStartedActivityForResult();
        assertEquals(AddressAddActivity.class.getName(), add.intent.getComponent().getClassName());

        // what the add screen saves on the server
        JsonObject address = row("addresses", "id", "a-0002").deepCopy();
        address.addProperty("id", "a-0003");
        address.addProperty("address", "浙江省杭州市上城区解放路 300 号");
        serverRule.server.table("addresses").add(address);
        // A RESULT_OK from the add screen makes the list reload from the server.
        shadowOf(addresses).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        AppScreens.settle();
        assertTrue(texts(list).contains("浙江省杭州市上城区解放路 300 号"));
    }
}

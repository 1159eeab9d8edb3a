/*
 * Exercises the group-buying screens under Robolectric against a fake server whose tables (groups,
 * orders, addresses, coupons, refunds, ledger) the tests edit and read back. The screens covered
 * are opening a group, its detail page with joining and inviting, cancelling or refunding a place,
 * choosing a coupon, the xuebi ledger and the invite reward. A test signs in, launches a screen
 * through AppScreens and clicks through it. Screens opened for a result are chained by hand with
 * returnResult or receiveResult, because Robolectric does not deliver results itself. The small
 * helpers find views by their shown text, confirm rey dialogs and list the users holding a place
 * in a group.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.brinedex.appdroid.tools.custom.KAutoIncreaseLayout;
import com.brinedex.appdroid.view.AddressManageActivity;
import com.brinedex.appdroid.view.CancelGroupActivity;
import com.brinedex.appdroid.view.CancelGroupResultActivity;
import com.brinedex.appdroid.view.ConversationActivity;
import com.brinedex.appdroid.view.CreateConfirmActivity;
import com.brinedex.appdroid.view.DiscountActivity;
import com.brinedex.appdroid.view.FriendListActivity;
import com.brinedex.appdroid.view.InviteActivity;
import com.brinedex.appdroid.view.MyScheduleActivity;
import com.brinedex.appdroid.view.OpenRaidActivity;
import com.brinedex.appdroid.view.PaymentActivity;
import com.brinedex.appdroid.view.RaidDetailActivity;
import com.brinedex.appdroid.view.RaidDetailSettingActivity;
import com.brinedex.appdroid.view.RefundActivity;
import com.brinedex.appdroid.view.XueBiDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.PayEndpoints;
import apiserver.StartEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: opening one, its detail (join, invite, class info), cancelling and refunding, coupon choice, the xuebi ledger, the invite reward. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * The signed-in user, who holds order 201601020001 in g-0002 and leads that group.
     */
    private static final String ME = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11";
    /**
     * The other member, whose order is the one already in g-0003 and who is the user invited by id
     * in g-0002.
     */
    private static final String FRIEND = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c12";

    @Rule
    public ServerRule serverRule = new ServerRule();

    private JsonObject row(String table, String key, String value) {
        // Returns the first row whose key field equals the value, or null when none matches; the
        // refund test relies on the null.
        return StartEndpoints.find(serverRule.server.table(table), key, value);
    }

    /** The users holding a place (an order) in the group. */
    private List<String> places(String groupId) {
        // Kept in table order, so the existing place comes before any place taken during the test,
        // e.g. [FRIEND, ME] after joining g-0003.
        List<String> users = new ArrayList<>();
        for (JsonElement row : serverRule.server.table("orders")) {
            if (groupId.equals(row.getAsJsonObject().get("group_id").getAsString())) {
                users.add(row.getAsJsonObject().get("user_id").getAsString());
            }
        }
        return users;
    }

    /**
     * Reads a TextView's shown text, the form most assertions compare against.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the shown view whose text this is. */
    private static void click(View view, String text) {
        // Failing with the text as the message names the label that was looked for when nothing
        // matches.
        View found = find(view, text);
        assertTrue(text, found != null);
        found.performClick();
        // Settling after the click lets the dialogs, screen starts and requests it triggers finish
        // before the caller goes on.
        AppScreens.settle();
    }

    private static View find(View view, String text) {
        // Only shown views count, so a hidden view that carries the same label is skipped; the
        // search is depth-first and returns the first match in child order.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition stops the walk at leaf views without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Confirms the latest (rey) dialog. */
    private static void confirm() {
        // Settling first makes sure the dialog opened by the previous click is the latest one
        // before its positive button is pressed.
        AppScreens.settle();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.settle();
    }

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity to) {
        // The finished screen's own intent stands for the request, which is how the starting
        // screen's shadow matches the result to the request it made.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppScreens.settle();
    }

    private static RaidDetailActivity openDetail(String groupId) {
        // The detail screen reads the group under the group_id extra, so a test can open any
        // seeded group directly.
        return AppScreens.launch(RaidDetailActivity.class, new Intent().putExtra("group_id", groupId));
    }

    /** The open-group screen as the course page opens it: 2 members sharing the price of spec sp-0001. */
    private OpenRaidActivity openGroup() {
        // There is no @Before in this file, so every path that needs a user signs in itself.
        AppScreens.signIn();
        return AppScreens.launch(OpenRaidActivity.class, new Intent()
                .putExtra("memberNum", "2").putExtra("isAll", "yes").putExtra("specID", "sp-0001"));
    }

    /** Sets the time and comment on the settings screen that the row opens, and hands the result back. */
    private static void setClassInfo(OpenRaidActivity open, String time, String comment) {
        open.findViewById(R.id.raid_set_time_layout).performClick();
        // The click starts the settings screen for a result; AppScreens.next launches whatever the
        // open screen started last.
        Activity settings = AppScreens.next(open);
        assertTrue(settings instanceof RaidDetailSettingActivity);
        type(settings, R.id.setting_time_et, time);
        type(settings, R.id.setting_remark_et, comment);
        click(settings.getWindow().getDecorView(), "保存");
        // Saving finishes the settings screen, and only then is its result handed back so the open
        // screen shows the new time and comment.
        assertTrue(settings.isFinishing());
        returnResult(settings, open);
    }

    // 1. Open a group

    @Test
    public void openingAGroupCreatesItAndGoesToPayment() {
        OpenRaidActivity open = openGroup();
        List<String> texts = AppScreens.texts(open);
        // The price is shared: ¥159.00 each times 2 members gives the ¥318.00 group total, and the
        // address shown is the user's saved default.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("¥159.00", "课程", "普拉提核心", "拼团人数", "2人",
                "人均：¥159.00", "全团总价：¥318.00", "浙江省杭州市西湖区文三路 100 号")));

        setClassInfo(open, "周日 10:00", "带水");
        assertEquals("周日 10:00", text(open, R.id.raid_settime_tv));
        assertEquals("带水", text(open, R.id.raid_setcomment_tv));
        open.findViewById(R.id.raid_confirm_btn).performClick();
        AppScreens.settle();

        Activity pay = AppScreens.next(open);
        assertTrue(pay instanceof PaymentActivity);
        // The payment screen receives the new group's id under groupID, which links the test to
        // the row the confirm created.
        String groupId = pay.getIntent().getStringExtra("groupID");
        JsonObject group = row("groups", "group_id", groupId);
        assertEquals("周日 10:00", group.get("class_time").getAsString());
        assertEquals("浙江省杭州市西湖区文三路 100 号", group.get("address").getAsString());
        assertEquals(ME, group.get("leader_id").getAsString());
        // Opening the group also gives its leader the first place, an order in the new group.
        assertEquals(Arrays.asList(ME), places(groupId));
        assertTrue(AppScreens.texts(pay).contains("订单金额   ¥159.00"));
    }

    @Test
    public void openingAGroupRefusesAnUnsetTimeOrAddressUntilOneIsPicked() {
        // a user with no saved address
        serverRule.server.table("addresses").remove(row("addresses", "id", "a-0001"));
        serverRule.server.table("addresses").remove(row("addresses", "id", "a-0002"));
        OpenRaidActivity open = openGroup();
        open.findViewById(R.id.raid_confirm_btn).performClick();
        // Time is checked before address, so with neither set the toast asks for the time.
        assertEquals("请设置时间", ShadowToast.getTextOfLatestToast());

        setClassInfo(open, "周日 10:00", "");
        open.findViewById(R.id.raid_confirm_btn).performClick();
        AppScreens.settle();
        assertEquals("请设置地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open).getNextStartedActivity());
        // Still three groups: neither refused confirm created a row on the server.
        assertEquals(3, serverRule.server.table("groups").size());

        open.findViewById(R.id.raid_set_address_layout).performClick();
        Activity settings = AppScreens.next(open);
        // The settings screen opens prefilled with the time saved earlier, so a save here keeps
        // it.
        assertEquals("周日 10:00", text(settings, R.id.setting_time_et));
        settings.findViewById(R.id.setting_address_tv).performClick();
        Intent addresses = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AddressManageActivity.class.getName(), addresses.getComponent().getClassName());
        AddressItem picked = new AddressItem();
        picked.id = "a-0003";
        picked.address = "浙江省杭州市上城区湖滨路 1 号";
        // Stands in for the address manager's answer: an AddressItem under currentItem with
        // RESULT_OK, as that screen returns it.
        shadowOf(settings).receiveResult(addresses, Activity.RESULT_OK, new Intent().putExtra("currentItem", picked));
        click(settings.getWindow().getDecorView(), "保存");
        returnResult(settings, open);
        assertEquals("浙江省杭州市上城区湖滨路 1 号", text(open, R.id.raid_setaddress_tv));
        open.findViewById(R.id.raid_confirm_btn).performClick();
        AppScreens.settle();
        String groupId = shadowOf(open).getNextStartedActivity().getStringExtra("groupID");
        // The picked address, not a default, is what the created group stores.
        assertEquals("浙江省杭州市上城区湖滨路 1 号", row("groups", "group_id", groupId).get("address").getAsString());
    }

    // 2. Group detail

    @Test
    public void detailOfAnUnpaidPlaceShowsTheGroupAndPays() {
        AppScreens.signIn();
        // Making the order fresh, in epoch seconds, keeps its payment countdown running so the
        // countdown layout is shown.
        row("orders", "order_sn", "201601020001").addProperty("created_at", System.currentTimeMillis() / 1000);
        RaidDetailActivity detail = openDetail("g-0002");
        List<String> texts = AppScreens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("还差2人付款成团", "私教老师：林悦\n课程：普拉提核心\n课时数：6\n拼团人数：2",
                "全团总价：¥318.00", "人均 ¥159.00", "未设置", "浙江省杭州市滨江区江南大道 200 号", "雪友0001", "团长", "邀请好友",
                "订单号  201601020001\n下单时间  2016-01-02 10:00\n订单金额  ¥159.00\n订单状态  待付款", "取消拼团", "立即支付")));
        assertTrue(detail.findViewById(R.id.raid_detail_time_countdown_layout).isShown());
        // The hour field reads 00, so the test expects less than an hour left to pay.
        assertEquals("00", text(detail, R.id.radidetail_time_hour));

        detail.findViewById(R.id.raid_detail_message).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // While the place is unpaid the main button pays, starting the payment screen for the
        // group shown.
        detail.findViewById(R.id.raid_detail_pay_container).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("g-0002", pay.getStringExtra("groupID"));
    }

    @Test
    public void leaderEditsTheClassInfo() {
        AppScreens.signIn();
        RaidDetailActivity detail = openDetail("g-0002");
        // Only the leader's info row opens settings; joiningAnOpenGroupTakesAPlace shows a
        // non-member gets no setting arrow.
        detail.findViewById(R.id.raid_detail_info_layout).performClick();
        AppScreens.settle();
        Activity settings = AppScreens.next(detail);
        assertTrue(settings instanceof RaidDetailSettingActivity);
        assertEquals("浙江省杭州市滨江区江南大道 200 号", text(settings, R.id.setting_address_tv));
        type(settings, R.id.setting_time_et, "周六 15:00");
        type(settings, R.id.setting_remark_et, "请带瑜伽垫");
        click(settings.getWindow().getDecorView(), "保存");
        assertTrue(settings.isFinishing());
        // Saving writes the time and remark to the server before the result is handed back, so the
        // group row already holds them.
        assertEquals("周六 15:00", row("groups", "group_id", "g-0002").get("class_time").getAsString());
        assertEquals("请带瑜伽垫", row("groups", "group_id", "g-0002").get("remark").getAsString());

        returnResult(settings, detail);
        assertEquals("周六 15:00", text(detail, R.id.raid_detail_time_tv));
        // The detail screen puts a prefix before the remark when it shows it, while the server
        // keeps the bare text.
        assertEquals("备注：请带瑜伽垫", text(detail, R.id.raid_detail_remark_tv));
    }

    @Test
    public void joiningAnOpenGroupTakesAPlace() {
        AppScreens.signIn();
        // In g-0003 the user has no place yet, so the screen offers one empty seat to join and pay
        // for.
        RaidDetailActivity detail = openDetail("g-0003");
        List<String> texts = AppScreens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雪友0002", "虚位以待", " 需要支付\n￥199.00", "备注：自带瑜伽垫")));
        // A user outside the group sees neither the settings arrow nor the chat entry.
        assertFalse(detail.findViewById(R.id.raid_detail_setting_arrow).isShown());
        assertFalse(detail.findViewById(R.id.raid_detail_message).isShown());

        detail.findViewById(R.id.raid_detail_join_and_pay).performClick();
        // Joining asks in a rey dialog; the place is only taken once that is confirmed.
        confirm();
        assertEquals(Arrays.asList(FRIEND, ME), places("g-0003"));
        // After joining, the user appears among the members and the main button turns to pay.
        assertTrue(AppScreens.texts(detail).containsAll(Arrays.asList("雪友0001", "立即支付")));
    }

    @Test
    public void invitingAFriendFillsTheLastPlace() {
        AppScreens.signIn();
        // With the order paid the detail offers the invite reward and a refund instead of payment.
        PayEndpoints.markPaid(serverRule.server, "201601020001");
        RaidDetailActivity detail = openDetail("g-0002");
        assertTrue(AppScreens.texts(detail).containsAll(Arrays.asList("邀请好友有奖", "申请退款")));
        detail.findViewById(R.id.raid_detail_pay_gift).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        // The dialog states the reward for each friend who pays and so completes the group.
        assertEquals("每邀请一位好友付款成团，你得¥30雪币", ((TextView) gift.findViewById(R.id.gift_tv)).getText().toString());
        gift.dismiss();

        // On a paid place the main button opens a sheet of invite choices rather than payment.
        detail.findViewById(R.id.raid_detail_pay_container).performClick();
        AppScreens.pickFromSheet(R.id.item_invite_friend);
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FriendListActivity.class.getName(), picker.getComponent().getClassName());
        // Stands in for FriendListActivity's answer, which carries the picked friend's id under
        // friendID.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("friendID", FRIEND));
        AppScreens.settle();

        assertEquals(Arrays.asList(ME, FRIEND), places("g-0002"));
        // The invited friend takes the last place but has not paid, so the group waits for that
        // payment.
        assertTrue(AppScreens.texts(detail).containsAll(Arrays.asList("雪友0002", "等待拼友支付...")));
    }

    /** The phone's contacts as the picker's answer is read: one phone row. */
    public static class Contacts extends AppScreens.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(columns[i]) ? "138 0000 0003" : "小雪";
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    public void invitingAContactAsksFirst() {
        // Registering under the contacts authority routes the detail screen's query for the picked
        // contact to this provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        AppScreens.signIn();
        PayEndpoints.markPaid(serverRule.server, "201601020001");
        RaidDetailActivity detail = openDetail("g-0002");
        detail.findViewById(R.id.raid_detail_pay_container).performClick();
        AppScreens.pickFromSheet(R.id.item_invite_contact);
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "3")));
        AppScreens.settle();
        // The confirmation repeats the contact's name and number before anything is sent.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您确定要邀请通讯录好友 小雪 吗？手机号为：138 0000 0003") != null);
        confirm();

        // The test expects the server to match the contact's phone number to an existing user and
        // give that user the second place.
        assertEquals(Arrays.asList(ME, "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c13"), places("g-0002"));
        assertTrue(AppScreens.texts(detail).contains("雪友0003"));
    }

    @Test
    public void formedOrLeftGroupsOfferTheScheduleOrANewGroup() {
        AppScreens.signIn();
        // g-0001: formed, and my place is being refunded
        RaidDetailActivity refunded = openDetail("g-0001");
        assertTrue(AppScreens.texts(refunded).containsAll(Arrays.asList("拼团成功，按时上课哦", "退款", "重新开团")));
        // With a refund under way the order button is hidden.
        assertFalse(refunded.findViewById(R.id.raid_detail_order_btn).isShown());

        // g-0003 formed without me, then with my paid place
        row("groups", "group_id", "g-0003").addProperty("status", "1");
        RaidDetailActivity full = openDetail("g-0003");
        assertEquals("我也开个团", text(full, R.id.raid_detail_pay));
        full.findViewById(R.id.raid_detail_pay_container).performClick();
        Intent again = shadowOf(full).getNextStartedActivity();
        assertEquals(CreateConfirmActivity.class.getName(), again.getComponent().getClassName());
        // Starting a new group from here also finishes the detail screen.
        assertTrue(full.isFinishing());
        assertTrue(AppScreens.texts(AppScreens.launch(CreateConfirmActivity.class, again))
                .contains("课程：晨间瑜伽\n课时数：4\n全团总价：¥597.00\n人均：¥199.00"));

        // A copy of the friend's order under a new order number and the user's id gives the user a
        // place in the formed group.
        JsonObject mine = row("orders", "order_sn", "201601030001").deepCopy();
        mine.addProperty("order_sn", "201601030002");
        mine.addProperty("user_id", ME);
        serverRule.server.table("orders").add(mine);
        RaidDetailActivity member = openDetail("g-0003");
        assertEquals("查看课程表", text(member, R.id.raid_detail_pay));
        member.findViewById(R.id.raid_detail_pay_container).performClick();
        // A member of a formed group is sent to the schedule instead of a new group.
        assertEquals(MyScheduleActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberRowsThatWrapAreMeasuredWithTheirGaps() {
        // Built outside any screen with only an 8px karlSpacing attribute, so the check depends on
        // nothing but that gap.
        KAutoIncreaseLayout members = new KAutoIncreaseLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.karlSpacing, "8px").build());
        assertEquals(0, TeacherJobsTest.wrappedRowsOverflow(members));
    }

    // 3. Cancel a group or refund

    @Test
    public void refundingAPaidPlaceFromTheOrderButton() {
        AppScreens.signIn();
        PayEndpoints.markPaid(serverRule.server, "201601020001");
        RaidDetailActivity detail = openDetail("g-0002");
        detail.findViewById(R.id.raid_detail_order_btn).performClick();
        // The order button starts the cancel screen for a result; launching it with that very
        // intent gives it the same extras.
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        CancelGroupActivity cancel = AppScreens.launch(CancelGroupActivity.class, request);
        assertTrue(AppScreens.texts(cancel).containsAll(Arrays.asList("申请退款 ¥159.00", "退款原因", "退款账号（支付宝）", "真实姓名")));
        cancel.findViewById(R.id.cancel_confrim).performClick();
        // The reason is checked first, so with every field empty the toast asks only for the
        // reason.
        assertEquals("请填写退款原因", ShadowToast.getTextOfLatestToast());
        type(cancel, R.id.cancel_et, "时间不合适");
        cancel.findViewById(R.id.cancel_confrim).performClick();
        AppScreens.settle();
        assertEquals("请填写退款账号和真实姓名", ShadowToast.getTextOfLatestToast());
        // No refund row exists until every field passes the checks.
        assertNull(row("refunds", "order_sn", "201601020001"));

        // The spaces around the account are trimmed before it is stored, as the assertion below
        // shows.
        type(cancel, R.id.cancel_group_account_et, " xueyou@example.com ");
        type(cancel, R.id.cancel_group_ver_name_et, "雪友");
        cancel.findViewById(R.id.cancel_confrim).performClick();
        AppScreens.settle();
        Activity done = AppScreens.next(cancel);
        assertTrue(done instanceof CancelGroupResultActivity);
        JsonObject refund = row("refunds", "order_sn", "201601020001");
        assertEquals("xueyou@example.com", refund.get("refund_account").getAsString());
        assertEquals("时间不合适", refund.get("refund_remark").getAsString());

        // The result screen is finished by hand, then each result is passed back down the chain:
        // result screen to cancel screen to detail.
        done.finish();
        returnResult(done, cancel);
        assertTrue(cancel.isFinishing());
        returnResult(cancel, detail);
        assertTrue(AppScreens.texts(detail).containsAll(Arrays.asList("退款", "重新开团")));
        // The order part of the detail now ends with the refunding status.
        assertTrue(text(detail, R.id.raid_detail_main_content).endsWith("订单状态  退款中"));

        Activity refunds = AppScreens.launch(RefundActivity.class, new Intent());
        assertTrue(AppScreens.texts(refunds).toString(), AppScreens.texts(refunds).containsAll(Arrays.asList(
                "晨间瑜伽\n林悦  ¥199  2016-01-02 10:00", "普拉提核心\n林悦  ¥159.00  " + refund.get("refund_start_time").getAsString())));
    }

    @Test
    public void cancellingAnUnpaidPlaceLeavesTheGroup() {
        AppScreens.signIn();
        // Opened with only a group id, the way an unpaid place is cancelled.
        CancelGroupActivity cancel = AppScreens.launch(CancelGroupActivity.class, new Intent().putExtra("groupID", "g-0002"));
        assertTrue(AppScreens.texts(cancel).contains("取消拼团"));
        // For an unpaid place there is nothing to refund, so the account and name fields stay
        // hidden.
        assertFalse(cancel.findViewById(R.id.cancel_group_account_et).isShown());
        type(cancel, R.id.cancel_et, "人数不够");
        cancel.findViewById(R.id.cancel_confrim).performClick();
        AppScreens.settle();
        assertTrue(AppScreens.next(cancel) instanceof CancelGroupResultActivity);
        // Cancelling the only order in g-0002 leaves the group without places.
        assertTrue(places("g-0002").isEmpty());
    }

    // 4. Choose a coupon

    @Test
    public void choosingAnotherCouponLowersThePrice() {
        AppScreens.signIn();
        // A fresh order time keeps the group payable.
        row("orders", "order_sn", "201601020001").addProperty("created_at", System.currentTimeMillis() / 1000);
        // A copy of coupon 1 with a new id and face value 50 gives the user a second usable
        // coupon.
        JsonObject big = row("coupons", "id", "1").deepCopy();
        big.addProperty("id", 4);
        big.addProperty("title", "满百减50");
        big.addProperty("faceval", "50");
        serverRule.server.table("coupons").add(big);
        PaymentActivity pay = AppScreens.launch(PaymentActivity.class, new Intent().putExtra("groupID", "g-0002"));
        // Two coupons are usable, and the default discount of 20 brings ¥159.00 down to ¥139.00.
        assertTrue(AppScreens.texts(pay).containsAll(Arrays.asList("2张可用", "还需支付:  ¥139.00")));

        pay.findViewById(R.id.payment_discount_layout).performClick();
        Activity coupons = AppScreens.next(pay);
        assertTrue(coupons instanceof DiscountActivity);
        RecyclerView list = ((CustomUltimateRecyclerview) coupons.findViewById(R.id.discount_recycler_view)).mRecyclerView;
        View row = find(list, "满百减50");
        // Climbs from the matched label to the list's direct child, the row view that takes the
        // item click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppScreens.settle();

        // the rules, and a code redeemed here
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // The first child of the list's first row opens the rules dialog, which its back button
        // closes.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.discount_rule_dialog_back).performClick();
        coupons.findViewById(R.id.discount_exchange_tv).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        ((EditText) exchange.findViewById(R.id.dialog_exchange_edit)).setText("XB2016");
        exchange.findViewById(R.id.dialog_exchange_confirm).performClick();
        AppScreens.settle();
        assertEquals("成功兑换一张优惠券", ((TextView) exchange.findViewById(R.id.dialog_exchange_tips)).getText().toString());
        // Redeeming the code moves coupon 3 to the signed-in user on the server.
        assertEquals(ME, row("coupons", "id", "3").get("user_id").getAsString());
        exchange.dismiss();

        // Going back returns the chosen coupon to the payment screen, which works the price out
        // again.
        coupons.onBackPressed();
        AppScreens.settle();
        // With the 50 coupon chosen: ¥159.00 - ¥50.00 = ¥109.00.
        assertTrue(AppScreens.texts(pay).toString(), AppScreens.texts(pay).containsAll(Arrays.asList("- ¥50.00", "还需支付:  ¥109.00")));
    }

    @Test
    public void pullingTheCouponsShowsOneJustRedeemed() {
        AppScreens.signIn();
        // Coupon 3 is given to the user on the server before the coupon screen is launched.
        row("coupons", "id", "3").addProperty("user_id", ME);
        Activity coupons = AppScreens.launch(DiscountActivity.class, new Intent().putExtra("group_id", "g-0002"));
        CustomUltimateRecyclerview list = (CustomUltimateRecyclerview) coupons.findViewById(R.id.discount_recycler_view);
        assertFalse(AppScreens.texts(list).contains("兑换优惠券"));
        // autoRefresh runs the pull-to-refresh reload without a touch gesture, and the wait lets
        // it finish.
        list.mPtrFrameLayout.autoRefresh();
        AppScreens.wait(Duration.ofSeconds(1));
        assertTrue(AppScreens.texts(list).toString(), AppScreens.texts(list).contains("兑换优惠券"));
    }

    // 5. Xuebi ledger

    @Test
    public void xuebiLedgerPagesToItsEnd() {
        AppScreens.signIn();
        for (int day = 1; day <= 11; day++) {
            // Each copy of the invite reward entry keeps that row's other fields, and its time
            // takes a two-digit day from the format.
            JsonObject earned = row("ledger", "title", "邀请好友奖励").deepCopy();
            earned.addProperty("amount", "1.00");
            earned.addProperty("title", "签到奖励");
            earned.addProperty("time", String.format("2016-02-%02d 08:00", day));
            serverRule.server.table("ledger").add(earned);
        }
        // The balance arrives as the xuebiLeft extra and is shown as it was passed in.
        XueBiDetailActivity xuebi = AppScreens.launch(XueBiDetailActivity.class, new Intent().putExtra("xuebiLeft", "31.00"));
        AppScreens.wait(Duration.ofSeconds(1));
        assertEquals("31.00", text(xuebi, R.id.xuebi_left));
        UltimateRecyclerView list = (UltimateRecyclerView) xuebi.findViewById(R.id.xuebi_detail_urc);
        // The first page holds 13 rows and the load-more footer adds one item.
        assertEquals(13 + 1, list.mRecyclerView.getAdapter().getItemCount());
        assertTrue(AppScreens.texts(xuebi).containsAll(Arrays.asList("签到奖励", "2016-02-11 08:00", "+1.00")));
        for (int swipe = 0; swipe < 2; swipe++) { // a page that arrives lays its rows out below those scrolled to
            list.mRecyclerView.scrollBy(0, 100000);
            AppScreens.wait(Duration.ofSeconds(1));
        }
        List<String> end = AppScreens.texts(xuebi);
        // The oldest seeded entries and the footer's end text only appear after the later pages
        // have loaded.
        assertTrue(end.toString(), end.containsAll(Arrays.asList("支付抵扣", "-10.00", "邀请好友奖励", "+30.00", "没有更多的明细了")));

        xuebi.findViewById(R.id.xuebi_detail_manual).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.discount_rule_dialog_back).performClick();
        assertFalse(rules.isShowing());
    }

    // 6. Invite reward

    @Test
    public void inviteRewardShowsTheCodeAndSharesIt() {
        AppScreens.signIn();
        InviteActivity invite = AppScreens.launch(InviteActivity.class, new Intent());
        // Shows the reward amount, the user's invite code and the reward rule.
        assertTrue(AppScreens.texts(invite).containsAll(Arrays.asList("¥30", "XB000001", "好友填写你的邀请码并首次拼团付款后，你得¥30雪币")));
        invite.findViewById(R.id.reward_share_0).performClick();
        AppScreens.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_invite_copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from the fake server's base URL and the user's invite code.
        assertEquals(serverRule.server.baseUrl() + "invite?code=XB000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // WeChat is not installed: the share request goes nowhere and the sheet closes
        invite.findViewById(R.id.reward_share_0).performClick();
        AppScreens.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bs_invite_friend).performClick();
        AppScreens.settle();
        // The sheet closes even though no app takes the share request.
        assertFalse(sheet.isShowing());

        invite.findViewById(R.id.reward_share_0).performClick();
        AppScreens.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_invite_message).performClick();
        // The message choice starts an ACTION_SENDTO intent with the invite text under the
        // sms_body extra.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The invite text names the signed-in user and includes the invite code.
        assertEquals("雪友0001邀请你一起拼课，注册时填写邀请码 XB000001", sms.getStringExtra("sms_body"));
    }
}

/*
 * Checks two model paths under Robolectric. A CreateConfirmData is written to a real Parcel and
 * read back. A group/detail JSON answer is parsed with Gson into GroupDetailResult.
 * Config(application = Application.class) runs both tests on the plain framework Application in
 * place of the one the manifest names.
 */
package com.brinedex.appdroid.model;

import android.app.Application;
import android.os.Parcel;

import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.brinedex.appdroid.model.creategroup.Price;
import com.brinedex.appdroid.model.creategroup.TeacherAddress;
import com.brinedex.appdroid.model.creategroup.TeacherBreakTime;
import com.brinedex.appdroid.model.creategroup.UserAddress;
import com.brinedex.appdroid.model.groupdetail.GroupDetailData;
import com.brinedex.appdroid.model.groupdetail.GroupDetailResult;
import com.brinedex.appdroid.model.groupdetail.Member;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelTest {

    /** The confirm data travels between the group screens as a parcel, nested addresses and price included. */
    @Test
    public void createConfirmDataSurvivesParcel() {
        // Every nested object is filled, so a field that writeToParcel or createFromParcel skips
        // or misorders shows up as a wrong or null value below.
        CreateConfirmData data = new CreateConfirmData();
        data.member_number = "3";
        data.te_text = "te";
        data.help_link = "help";
        data.addressID = "a9";
        data.teacher_address = new TeacherAddress();
        data.teacher_address.lat = "30.27";
        data.teacher_address.lng = "120.15";
        data.user_address = new UserAddress();
        data.user_address.id = "7";
        data.user_address.address = "Road 5";
        data.user_address.lng = "120.2";
        data.price = new Price();
        data.price.order_price_origin = "300";
        data.price.average_traveling_expenses = "20";
        data.break_time = new TeacherBreakTime();
        data.break_time.has = true;

        // Parcel.obtain takes a parcel from the pool, and recycle hands it back once the copy is
        // built.
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 or
        // createFromParcel would read nothing that was written.
        parcel.setDataPosition(0);
        // Parcel stores no field names, so each field only comes back right if the creator reads
        // it in the same order writeToParcel wrote it.
        CreateConfirmData copy = CreateConfirmData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("3", copy.member_number);
        assertEquals("te", copy.te_text);
        assertEquals("help", copy.help_link);
        assertEquals("a9", copy.addressID);
        assertEquals("120.15", copy.teacher_address.lng);
        assertEquals("7", copy.user_address.id);
        assertEquals("Road 5", copy.user_address.address);
        assertEquals("120.2", copy.user_address.lng);
        assertEquals("300", copy.price.order_price_origin);
        assertEquals("20", copy.price.average_traveling_expenses);
        assertTrue(copy.break_time.has);
    }

    /** A group/detail answer parses with its members and share page. */
    @Test
    public void groupDetailAnswerParses() {
        // Every value, numbers included, arrives as a string. The second member is an empty invite
        // slot with no img_dl, which Gson accepts as a missing field.
        String json = "{\"error\":\"0\",\"data\":{\"group_id\":\"g1\","
                + "\"action\":{\"button\":\"pay\"},"
                + "\"course\":{\"course_title\":\"Ski\",\"lesson_qty\":\"4\"},"
                + "\"member\":[{\"username\":\"Ann\",\"img_dl\":\"http://i/a.png\",\"status\":\"paid\","
                + "\"type\":\"leader\",\"refund_status\":\"0\"},"
                + "{\"username\":\"\",\"status\":\"\",\"type\":\"invite\",\"refund_status\":\"3\"}],"
                + "\"share\":{\"url\":\"http://s/g1\",\"title\":\"Join\",\"intro\":\"Come\"}}}";

        // getData unwraps the envelope; its error field is parsed but not checked in this test.
        GroupDetailData data = new Gson().fromJson(json, GroupDetailResult.class).getData();

        assertEquals("g1", data.getGroup_id());
        assertEquals("pay", data.getAction().button);
        // Both array entries, the empty invite slot included, become members in the order they
        // were sent.
        assertEquals(2, data.getMember().size());
        Member leader = data.getMember().get(0);
        assertEquals("Ann", leader.getUsername());
        assertEquals("http://i/a.png", leader.getImg_dl());
        assertEquals("paid", leader.getStatus());
        assertEquals("leader", leader.getType());
        assertEquals("invite", data.getMember().get(1).getType());
        // refund_status stays a string, so "3" is compared as text.
        assertEquals("3", data.getMember().get(1).getRefund_status());
        assertEquals("http://s/g1", data.getShare().getUrl());
        assertEquals("Join", data.getShare().getTitle());
        assertEquals("Come", data.getShare().getIntro());
    }
}

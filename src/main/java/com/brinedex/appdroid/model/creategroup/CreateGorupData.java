/*
 * Holds the group-creation order form (teacher, course, place, pricing, coin and payment switches)
 * behind getters and setters, and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor walk the same fixed sequence of 30 values: 28 strings
 * and two ints, selected_buy_num and flow_highlight. That sequence differs from declaration order
 * because id comes right after teacher_id, so the two methods must always be edited together.
 * CREATOR hands unparcelling to CreateGorupDataCreator.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateGorupData implements Parcelable {

    private String realname;//导师姓名
    /**
     * Yes/no values such as this one are kept as strings rather than booleans. Callers therefore
     * compare text, and a null here is parcelled and read back as null.
     */
    private String is_homeservice;//是否上门
    private String is_fixedplace;//是否固定地点
    private String hs_available_zone;//可以上门区域
    private String hs_address; //"hs_address": "上门地点",
    /**
     * The coordinates are strings, so they need parsing before any numeric use, and nothing checks
     * that they hold numbers.
     */
    private String hs_lat; //"hs_lat": "纬度",
    private String hs_lng; //"hs_lng": "经度",
    private String available_time;//上课时间
    private String course_name;//课程名字
    /**
     * new_duration has no comment of its own; it is stored and parcelled as a plain string like
     * its neighbours.
     */
    private String new_duration;
    private String teacher_id;
    private String course_id; //"course_id": "课程id",
    /**
     * Counts and money amounts here are strings. Only selected_buy_num and flow_highlight are
     * ints.
     */
    private String max_students;//最大开团人数
    private String lesson_qty;//课程数
    private String total_price;//总价
    private String aa;//需要打折的费用
    private String need_pay; //"need_pay": "实付价格",
    /**
     * Because this is an int, it defaults to 0 when never set and is parcelled with writeInt
     * rather than writeString.
     */
    private int selected_buy_num; //"selected_buy_num": "购买课程数",
    private String show_xuebi; //"show_xuebi": "是否使用学币（1：使用、0：不使用）",
    private String xuebi; //"xuebi": "学币",
    private String third_party_payment; //"third_party_payment": 第三方支付（1：使用、0：不使用）,
    private String xuebi_txt; //"xuebi_txt": "学币使用规则",
    private String display_allow_stranger; //"display_allow_stranger": "是否允许陌生人参团"（1）允许、（0）不允许,
    private String allow_stranger_txt; //"allow_stranger_txt": "允许陌生人参团名称",
    private String is_aa;//是否"可AA"（1）可以、（0）不可以
    /**
     * wanfa and wanfa_link are plain strings, parcelled next to each other just before
     * flow_highlight.
     */
    private String wanfa;
    private String wanfa_link;
    /**
     * Although id is declared late, it is parcelled directly after teacher_id and before
     * course_id.
     */
    private String id; //"id": "开团id",
    /**
     * An int with no existing comment. It defaults to 0 and is the second-to-last value in the
     * parcel sequence.
     */
    private int flow_highlight;
    /**
     * service_phone is the last value written and read.
     */
    private String service_phone;



    /**
     * Leaves all 28 strings null and both ints at 0 until setters run.
     */
    public CreateGorupData() {
    }


    /**
     * The getters and setters below each read or write one field, with no checks, trimming or
     * conversion.
     */
    public String getAa() {
        return aa;
    }

    public String getAllow_stranger_txt() {
        return allow_stranger_txt;
    }

    public String getAvailable_time() {
        return available_time;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getDisplay_allow_stranger() {
        return display_allow_stranger;
    }

    public int getFlow_highlight() {
        return flow_highlight;
    }

    public String getHs_address() {
        return hs_address;
    }

    public String getHs_available_zone() {
        return hs_available_zone;
    }

    public String getHs_lat() {
        return hs_lat;
    }

    public String getHs_lng() {
        return hs_lng;
    }

    public String getId() {
        return id;
    }

    public String getIs_aa() {
        return is_aa;
    }

    public String getIs_fixedplace() {
        return is_fixedplace;
    }

    public String getIs_homeservice() {
        return is_homeservice;
    }

    public String getLesson_qty() {
        return lesson_qty;
    }

    public String getMax_students() {
        return max_students;
    }

    public String getNeed_pay() {
        return need_pay;
    }

    public String getNew_duration() {
        return new_duration;
    }

    public String getRealname() {
        return realname;
    }

    public int getSelected_buy_num() {
        return selected_buy_num;
    }

    public String getService_phone() {
        return service_phone;
    }

    public String getShow_xuebi() {
        return show_xuebi;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getThird_party_payment() {
        return third_party_payment;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getWanfa() {
        return wanfa;
    }

    public String getWanfa_link() {
        return wanfa_link;
    }

    public String getXuebi() {
        return xuebi;
    }

    public String getXuebi_txt() {
        return xuebi_txt;
    }

    /**
     * Setters accept null and empty strings unchanged. Whatever is stored here is what
     * writeToParcel sends.
     */
    public void setAa(String aa) {
        this.aa = aa;
    }

    public void setAllow_stranger_txt(String allow_stranger_txt) {
        this.allow_stranger_txt = allow_stranger_txt;
    }

    public void setAvailable_time(String available_time) {
        this.available_time = available_time;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setDisplay_allow_stranger(String display_allow_stranger) {
        this.display_allow_stranger = display_allow_stranger;
    }

    public void setFlow_highlight(int flow_highlight) {
        this.flow_highlight = flow_highlight;
    }

    public void setHs_address(String hs_address) {
        this.hs_address = hs_address;
    }

    public void setHs_available_zone(String hs_available_zone) {
        this.hs_available_zone = hs_available_zone;
    }

    public void setHs_lat(String hs_lat) {
        this.hs_lat = hs_lat;
    }

    public void setHs_lng(String hs_lng) {
        this.hs_lng = hs_lng;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_aa(String is_aa) {
        this.is_aa = is_aa;
    }

    public void setIs_fixedplace(String is_fixedplace) {
        this.is_fixedplace = is_fixedplace;
    }

    public void setIs_homeservice(String is_homeservice) {
        this.is_homeservice = is_homeservice;
    }

    public void setLesson_qty(String lesson_qty) {
        this.lesson_qty = lesson_qty;
    }

    public void setMax_students(String max_students) {
        this.max_students = max_students;
    }

    public void setNeed_pay(String need_pay) {
        this.need_pay = need_pay;
    }

    public void setNew_duration(String new_duration) {
        this.new_duration = new_duration;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setSelected_buy_num(int selected_buy_num) {
        this.selected_buy_num = selected_buy_num;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public void setShow_xuebi(String show_xuebi) {
        this.show_xuebi = show_xuebi;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setThird_party_payment(String third_party_payment) {
        this.third_party_payment = third_party_payment;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public void setWanfa(String wanfa) {
        this.wanfa = wanfa;
    }

    public void setWanfa_link(String wanfa_link) {
        this.wanfa_link = wanfa_link;
    }

    public void setXuebi(String xuebi) {
        this.xuebi = xuebi;
    }

    public void setXuebi_txt(String xuebi_txt) {
        this.xuebi_txt = xuebi_txt;
    }
    @Override
    public int describeContents() {
        // Returns 0, so no special contents flags are reported for this object.
        return 0;
    }

    /**
     * Writes the fixed sequence the Parcel constructor expects. Adding, removing or moving a line
     * here without the same change there misreads every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realname);
        dest.writeString(this.is_homeservice);
        dest.writeString(this.is_fixedplace);
        dest.writeString(this.hs_available_zone);
        dest.writeString(this.hs_address);
        dest.writeString(this.hs_lat);
        dest.writeString(this.hs_lng);
        dest.writeString(this.available_time);
        dest.writeString(this.course_name);
        dest.writeString(this.new_duration);
        dest.writeString(this.teacher_id);
        // id sits here, between teacher_id and course_id, and the constructor reads it at the same
        // position.
        dest.writeString(this.id);
        dest.writeString(this.course_id);
        dest.writeString(this.max_students);
        dest.writeString(this.lesson_qty);
        dest.writeString(this.total_price);
        dest.writeString(this.aa);
        dest.writeString(this.need_pay);
        // First of the two ints. It is written as a 4-byte int, so it must be read with readInt,
        // or the stream falls out of step.
        dest.writeInt(this.selected_buy_num);
        dest.writeString(this.show_xuebi);
        dest.writeString(this.xuebi);
        dest.writeString(this.third_party_payment);
        dest.writeString(this.xuebi_txt);
        dest.writeString(this.display_allow_stranger);
        dest.writeString(this.allow_stranger_txt);
        dest.writeString(this.is_aa);
        dest.writeString(this.wanfa);
        dest.writeString(this.wanfa_link);
        // Second int, placed between wanfa_link and service_phone.
        dest.writeInt(this.flow_highlight);
        dest.writeString(this.service_phone);
    }

    /**
     * Rebuilds an instance in the write order, 30 reads in all. Strings that were null come back
     * null, and ints come back exactly as written.
     */
    protected CreateGorupData(Parcel in) {
        this.realname = in.readString();
        this.is_homeservice = in.readString();
        this.is_fixedplace = in.readString();
        this.hs_available_zone = in.readString();
        this.hs_address = in.readString();
        this.hs_lat = in.readString();
        this.hs_lng = in.readString();
        this.available_time = in.readString();
        this.course_name = in.readString();
        this.new_duration = in.readString();
        this.teacher_id = in.readString();
        // id is read here to match its written position, not its declared one.
        this.id = in.readString();
        this.course_id = in.readString();
        this.max_students = in.readString();
        this.lesson_qty = in.readString();
        this.total_price = in.readString();
        this.aa = in.readString();
        this.need_pay = in.readString();
        // Uses readInt to pair with writeInt. For example, a selected_buy_num of 3 that was
        // written comes back as 3.
        this.selected_buy_num = in.readInt();
        this.show_xuebi = in.readString();
        this.xuebi = in.readString();
        this.third_party_payment = in.readString();
        this.xuebi_txt = in.readString();
        this.display_allow_stranger = in.readString();
        this.allow_stranger_txt = in.readString();
        this.is_aa = in.readString();
        this.wanfa = in.readString();
        this.wanfa_link = in.readString();
        // Pairs with the writeInt of flow_highlight; service_phone follows as the final string.
        this.flow_highlight = in.readInt();
        this.service_phone = in.readString();
    }

    /**
     * This field must be public, static, final and named CREATOR, because Parcel looks it up by
     * name.
     */
    public static final Creator<CreateGorupData> CREATOR = new CreateGorupDataCreator();
}

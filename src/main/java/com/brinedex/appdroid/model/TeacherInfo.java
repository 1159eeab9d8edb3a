/*
 * Carries one teacher's listing data (names, price, image, distance, scores, tags, sort values and
 * flags) between Android components by implementing Parcelable. The getters and setters expose
 * every field directly, with no validation or copying. writeToParcel and the protected Parcel
 * constructor must handle the fields in exactly the same order and with the same types. CREATOR is
 * how Android reaches that constructor when a parcel is read back.
 */
package com.brinedex.appdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherInfo implements Parcelable {
    private String teacher_id;
    /**
     * Several String fields start as empty strings, so their getters return "" rather than null on
     * a fresh instance. teacher_id, desc, teachage and courses have no initializer and start as
     * null.
     */
    private String realname = "";
    private String available = "";
    private String desc;
    private String teachage;
    private String min_price = "";
    private String img_dl = "http://www.baidu.com";
    private String img_md5 = "";

    /**
     * 距离最新
     */
    private int distinct_sort;
    private String distance = "";
    /**
     * 智能排序
     */
    private int sort_field;
    private String scores="";
    private boolean recommend;
    /**
     * Starts as a two-entry array. setTag stores the caller's array by reference and getTag
     * returns that same array, so a change made through either one is seen by both.
     */
    private String [] tag = {"123","123"};
    private String keys = "";
    /**
     * 课程类目
     */
    private String courses;
    /**
     * 有视频
     */
    private boolean has_video;

    public TeacherInfo() {
    }

    public String getAvailable() {
        return available;
    }

    public String getCourses() {
        return courses;
    }

    public String getDesc() {
        return desc;
    }

    public String getDistance() {
        return distance;
    }

    public int getDistinct_sort() {
        return distinct_sort;
    }

    public String getImg_dl() {
        return img_dl;
    }

    public String getImg_md5() {
        return img_md5;
    }

    public String getKeys() {
        return keys;
    }

    public String getMin_price() {
        return min_price;
    }

    public String getRealname() {
        return realname;
    }

    public String getScores() {
        return scores;
    }

    public int getSort_field() {
        return sort_field;
    }

    public String[] getTag() {
        return tag;
    }

    public String getTeachage() {
        return teachage;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public boolean isHas_video() {
        return has_video;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setCourses(String courses) {
        this.courses = courses;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistinct_sort(int distinct_sort) {
        this.distinct_sort = distinct_sort;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public void setImg_dl(String img_dl) {
        this.img_dl = img_dl;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public void setSort_field(int sort_field) {
        this.sort_field = sort_field;
    }

    public void setTag(String[] tag) {
        this.tag = tag;
    }

    public void setTeachage(String teachage) {
        this.teachage = teachage;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parceled fields are only strings, ints, a string array and bytes,
        // and none of them is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes defines the parcel layout. Each value is read back at the same
        // position in TeacherInfo(Parcel), so adding or reordering a field needs the same change
        // in both places, or later reads pick up the wrong values.
        dest.writeString(this.teacher_id);
        dest.writeString(this.realname);
        dest.writeString(this.available);
        dest.writeString(this.desc);
        dest.writeString(this.teachage);
        dest.writeString(this.min_price);
        dest.writeString(this.img_dl);
        dest.writeString(this.img_md5);
        dest.writeInt(this.distinct_sort);
        dest.writeString(this.distance);
        dest.writeInt(this.sort_field);
        dest.writeString(this.scores);
        // writeStringArray records the length before the entries, and createStringArray uses that
        // length to rebuild the array; a null tag comes back as null.
        dest.writeStringArray(this.tag);
        dest.writeString(this.keys);
        dest.writeString(this.courses);
        // Each boolean is written as one byte, 1 for true and 0 for false. has_video goes before
        // recommend, which matches the read order.
        dest.writeByte(has_video ? (byte) 1 : (byte) 0);
        dest.writeByte(recommend ? (byte) 1 : (byte) 0);
    }

    protected TeacherInfo(Parcel in) {
        // Every field is overwritten from the parcel, including those with defaults. A null
        // written on the sending side therefore arrives as null even where a fresh instance would
        // hold "".
        this.teacher_id = in.readString();
        this.realname = in.readString();
        this.available = in.readString();
        this.desc = in.readString();
        this.teachage = in.readString();
        this.min_price = in.readString();
        this.img_dl = in.readString();
        this.img_md5 = in.readString();
        this.distinct_sort = in.readInt();
        this.distance = in.readString();
        this.sort_field = in.readInt();
        this.scores = in.readString();
        this.tag = in.createStringArray();
        this.keys = in.readString();
        this.courses = in.readString();
        // Any nonzero byte reads as true, and writeToParcel only ever emits 1 or 0.
        this.has_video = in.readByte() != 0;
        this.recommend = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel TeacherInfo objects.
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<TeacherInfo> CREATOR = new Creator<TeacherInfo>() {
        @Override
        public TeacherInfo createFromParcel(Parcel source) {
            return new TeacherInfo(source);
        }

        @Override
        public TeacherInfo[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, for the framework to
            // populate.
            return new TeacherInfo[size];
        }
    };
}

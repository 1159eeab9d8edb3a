/*
 * Parcelable holder of five course strings: writeToParcel writes id, course_id, course_name, price
 * and coverimg in that order, the protected constructor reads them back the same way, and CREATOR
 * builds single items or arrays of them.
 */
package com.brinedex.appdroid.model.teacherinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One course of a teacher. Parcelable, because course lists and single courses travel as Intent
 * extras.
 */
public class TeacherCourseItem implements Parcelable {

    public String id;
    public String course_id;
    public String course_name;
    public String price;
    public String coverimg;

    public TeacherCourseItem() {
    }

    /**
     * Reads must follow the write order exactly; id and course_id are separate strings, and
     * swapping their lines would silently exchange them in every parcelled course.
     */
    protected TeacherCourseItem(Parcel in) {
        id = in.readString();
        course_id = in.readString();
        course_name = in.readString();
        price = in.readString();
        coverimg = in.readString();
    }

    public static final Creator<TeacherCourseItem> CREATOR = new Creator<TeacherCourseItem>() {
        @Override
        public TeacherCourseItem createFromParcel(Parcel in) {
            return new TeacherCourseItem(in);
        }

        @Override
        public TeacherCourseItem[] newArray(int size) {
            return new TeacherCourseItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(course_id);
        dest.writeString(course_name);
        dest.writeString(price);
        dest.writeString(coverimg);
    }
}

/*
 * A course-choice entry that can be passed between Android components as a Parcelable.
 * writeToParcel writes the id, title, teacher name and checked flag, and the Parcel constructor
 * reads them back in the same order. CREATOR rebuilds instances and arrays from a Parcel.
 */
package com.brinedex.appdroid.model.selectcourse;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectCourses implements Parcelable {
    /**
     * course id
     */
    public String course_id;
    /**
     * 课程名称
     */
    public String course_title;
    /**
     * 导师名称
     */
    public String teacher_name;
    /**
     * 是否已经选择
     */
    public boolean isChecked = false;

    public SelectCourses() {
    }

    /**
     * The read order must match writeToParcel exactly. Adding a field means adding it at the same
     * position in both methods, or later values shift into the wrong fields.
     */
    protected SelectCourses(Parcel in) {
        course_id = in.readString();
        course_title = in.readString();
        teacher_name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false. Any non-zero byte reads back
        // as true.
        isChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(course_id);
        dest.writeString(course_title);
        dest.writeString(teacher_name);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returning 0 means no special objects, such as file descriptors, are flattened into the
        // parcel.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances, so it must stay public static final
     * and keep the name CREATOR.
     */
    public static final Creator<SelectCourses> CREATOR = new Creator<SelectCourses>() {
        @Override
        public SelectCourses createFromParcel(Parcel in) {
            return new SelectCourses(in);
        }

        @Override
        public SelectCourses[] newArray(int size) {
            return new SelectCourses[size];
        }
    };
}

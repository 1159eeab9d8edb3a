/*
 * Stores a has flag and a content string, and parcels them as one byte followed by one string,
 * read back in that order.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherBreakTime implements Parcelable {

    public boolean has;
    public String content;

    public TeacherBreakTime() {
    }

    protected TeacherBreakTime(Parcel in) {
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0, so has=true becomes
        // byte 1 and then reads back as true.
        has = in.readByte() != 0;
        content = in.readString();
    }

    public static final Creator<TeacherBreakTime> CREATOR = new TeacherBreakTimeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (has ? 1 : 0));
        dest.writeString(content);
    }
}

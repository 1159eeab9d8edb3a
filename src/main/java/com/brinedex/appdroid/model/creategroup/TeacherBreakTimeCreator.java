/*
 * Package-private factory behind TeacherBreakTime.CREATOR. It builds instances through the
 * protected Parcel constructor, and newArray returns a null-filled array.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

final class TeacherBreakTimeCreator implements Parcelable.Creator<TeacherBreakTime> {
    @Override
    public TeacherBreakTime createFromParcel(Parcel source) {
        return new TeacherBreakTime(source);
    }

    @Override
    public TeacherBreakTime[] newArray(int size) {
        return new TeacherBreakTime[size];
    }
}

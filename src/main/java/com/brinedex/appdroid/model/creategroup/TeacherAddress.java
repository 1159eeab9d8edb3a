/*
 * Parcelable holder of an address and its coordinates; all three are strings, written by
 * writeToParcel and read by the protected constructor in the order address, lat, lng.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The teacher's address, carried inside CreateConfirmData's parcel. lat and lng are Strings.
 */
public class TeacherAddress implements Parcelable {

    public String address;
    public String lat;
    public String lng;

    public TeacherAddress() {
    }

    /**
     * lat and lng are copied as text, so no number conversion or range check happens while
     * parcelling; their read order must match the write order.
     */
    protected TeacherAddress(Parcel in) {
        address = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    public static final Creator<TeacherAddress> CREATOR = new Creator<TeacherAddress>() {
        @Override
        public TeacherAddress createFromParcel(Parcel in) {
            return new TeacherAddress(in);
        }

        @Override
        public TeacherAddress[] newArray(int size) {
            return new TeacherAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(lng);
    }
}

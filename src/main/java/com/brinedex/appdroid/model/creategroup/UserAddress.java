/*
 * Parcelable holder of a saved address's id, text and coordinates, passed as four strings in the
 * order id, address, lat, lng by writeToParcel and read back the same way by the protected
 * constructor via CREATOR.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class address chosen by the user, carried inside CreateConfirmData's parcel. id is the
 * saved address id; lat and lng are Strings.
 */
public class UserAddress implements Parcelable {

    public String id;
    public String address;
    public String lat;
    public String lng;

    public UserAddress() {
    }

    /**
     * The read order must mirror writeToParcel exactly; a null id or coordinate survives the round
     * trip as null.
     */
    protected UserAddress(Parcel in) {
        id = in.readString();
        address = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            return new UserAddress(in);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(lng);
    }
}

/*
 * Parcelable holder of a formatted address plus a nested AddressComponent: the string goes first
 * and the component second, and the constructor reads them in that order.
 */
package com.brinedex.appdroid.model.cityinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reverse-geocode part of AmapInfo, carried inside its parcel.
 */
public class RegeoCode implements Parcelable {
    public String formatted_address;
    public AddressComponent addressComponent;

    public RegeoCode() {
    }

    protected RegeoCode(Parcel in) {
        formatted_address = in.readString();
        // AddressComponent's class loader lets the parcel find that class's CREATOR;
        // writeParcelable records a null component, and this read returns null for it.
        addressComponent = in.readParcelable(AddressComponent.class.getClassLoader());
    }

    public static final Creator<RegeoCode> CREATOR = new Creator<RegeoCode>() {
        @Override
        public RegeoCode createFromParcel(Parcel in) {
            return new RegeoCode(in);
        }

        @Override
        public RegeoCode[] newArray(int size) {
            return new RegeoCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formatted_address);
        dest.writeParcelable(addressComponent, flags);
    }
}

/*
 * Holds a status, info and infocode plus a nested RegeoCode, and is Parcelable so it can travel
 * inside CityData. Fields are read back in the order writeToParcel writes them, with regeocode
 * last.
 */
package com.brinedex.appdroid.model.cityinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class AmapInfo implements Parcelable {
    public String status;
    public String info;
    public String infocode;
    public RegeoCode regeocode;

    public AmapInfo() {
    }

    protected AmapInfo(Parcel in) {
        status = in.readString();
        info = in.readString();
        infocode = in.readString();
        // Uses RegeoCode's class loader so the nested Parcelable can be recreated. A null
        // regeocode written by writeParcelable reads back as null.
        regeocode = in.readParcelable(RegeoCode.class.getClassLoader());
    }

    public static final Creator<AmapInfo> CREATOR = new Creator<AmapInfo>() {
        @Override
        public AmapInfo createFromParcel(Parcel in) {
            return new AmapInfo(in);
        }

        @Override
        public AmapInfo[] newArray(int size) {
            return new AmapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(info);
        dest.writeString(infocode);
        dest.writeParcelable(regeocode, flags);
    }
}

/*
 * Parcelable holder of three place names: writeToParcel writes city, province and citycode as
 * strings, and the protected constructor reads them back in that same order, with CREATOR as the
 * entry point used when RegeoCode's parcel is unpacked.
 */
package com.brinedex.appdroid.model.cityinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * City, province and city code of a reverse-geocode result, carried inside RegeoCode's parcel.
 */
public class AddressComponent implements Parcelable {
    public String city;
    public String province;
    public String citycode;

    public AddressComponent() {
    }

    /**
     * The order must match writeToParcel; a null field is written and read back as null.
     */
    protected AddressComponent(Parcel in) {
        city = in.readString();
        province = in.readString();
        citycode = in.readString();
    }

    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        @Override
        public AddressComponent createFromParcel(Parcel in) {
            return new AddressComponent(in);
        }

        @Override
        public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(citycode);
    }
}

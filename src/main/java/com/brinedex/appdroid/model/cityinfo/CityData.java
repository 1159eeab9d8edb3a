/*
 * Describes a city or district: its codes, name, center, level and source, the current latitude
 * and longitude as strings, and an optional AmapInfo. It is Parcelable, and the Parcel constructor
 * must mirror writeToParcel's field order, starting with the isReal byte and ending with
 * amap_info.
 */
package com.brinedex.appdroid.model.cityinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class CityData implements Parcelable {
    /**
     * Defaults to false. It is the only boolean field and is packed into a single byte when
     * parcelled.
     */
    public boolean isReal = false;
    public String parent_code;
    public String citycode;
    public String adcode;
    public String name;
    public String center;
    public String level;
    public String source;
    public String current_lat;
    public String current_lon;

    public AmapInfo amap_info;

    public CityData() {
    }

    /**
     * Reads isReal first as a byte, where any nonzero value means true. It then reads the nine
     * strings, then amap_info using AmapInfo's class loader.
     */
    protected CityData(Parcel in) {
        isReal = in.readByte() != 0;
        parent_code = in.readString();
        citycode = in.readString();
        adcode = in.readString();
        name = in.readString();
        center = in.readString();
        level = in.readString();
        source = in.readString();
        current_lat = in.readString();
        current_lon = in.readString();
        amap_info = in.readParcelable(AmapInfo.class.getClassLoader());
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        @Override
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isReal ? 1 : 0));
        dest.writeString(parent_code);
        dest.writeString(citycode);
        dest.writeString(adcode);
        dest.writeString(name);
        dest.writeString(center);
        dest.writeString(level);
        dest.writeString(source);
        dest.writeString(current_lat);
        dest.writeString(current_lon);
        // Passes flags through so the nested AmapInfo and its RegeoCode are written with the same
        // flags.
        dest.writeParcelable(amap_info, flags);
    }
}

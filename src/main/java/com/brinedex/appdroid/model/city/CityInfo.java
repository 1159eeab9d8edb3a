/*
 * A city entry with a name, id, pinyin and top flag that sorts by pinyin and is Parcelable. The
 * Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.brinedex.appdroid.model.city;

import android.os.Parcel;
import android.os.Parcelable;

public class CityInfo implements Parcelable,Comparable<CityInfo> {

    public String city;
    public String id;
    public String pinyin;
    public boolean isTop = false;

    /**
     * Orders by plain String comparison of pinyin, so "beijing" sorts before "shanghai". A null
     * pinyin on either side throws NullPointerException, and city, id and isTop play no part in
     * the order.
     */
    @Override
    public int compareTo(CityInfo another) {
        return this.pinyin.compareTo(another.pinyin);
    }

    public CityInfo() {
    }

    protected CityInfo(Parcel in) {
        city = in.readString();
        id = in.readString();
        pinyin = in.readString();
        isTop = in.readByte() != 0;
    }

    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(id);
        dest.writeString(pinyin);
        // isTop is stored as one byte, 1 or 0, to match the != 0 check when it is read back.
        dest.writeByte((byte) (isTop ? 1 : 0));
    }
}

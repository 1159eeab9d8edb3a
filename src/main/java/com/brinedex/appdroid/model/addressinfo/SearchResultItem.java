/*
 * Carries one search hit (address text, district, latitude, longitude and an adCode) and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.brinedex.appdroid.model.addressinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultItem implements Parcelable {

    public String address;
    public String district;
    public double lat;
    public double lon;
    public String adCode;

    public SearchResultItem(String address, String district, double lat, double lon, String adCode) {
        this.address = address;
        this.district = district;
        this.lat = lat;
        this.lon = lon;
        this.adCode = adCode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: address, district, lat,
     * lon, adCode. Reordering either side would shift values into the wrong fields, for example
     * putting lon into lat.
     */
    protected SearchResultItem(Parcel in) {
        address = in.readString();
        district = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        adCode = in.readString();
    }

    public static final Creator<SearchResultItem> CREATOR = new Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel in) {
            return new SearchResultItem(in);
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(district);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(adCode);
    }
}

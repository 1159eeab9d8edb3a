/*
 * Plain data holder whose four text fields are written to a Parcel one after another and read back
 * in the same order by the protected constructor, which CREATOR calls. describeContents returns 0
 * because no file descriptors are written.
 */
package com.brinedex.appdroid.model.addressinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved address from user/addresslist. Parcelable, because the list is saved in a Bundle and
 * a chosen row is returned as an Intent extra.
 */
public class AddressItem implements Parcelable {

    public String id;
    public String address;
    public String alias;
    public String is_default;

    public AddressItem() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; swapping any two lines in
     * either method silently swaps values, so alias would land in address.
     */
    protected AddressItem(Parcel in) {
        id = in.readString();
        address = in.readString();
        alias = in.readString();
        is_default = in.readString();
    }

    public static final Creator<AddressItem> CREATOR = new Creator<AddressItem>() {
        @Override
        public AddressItem createFromParcel(Parcel in) {
            return new AddressItem(in);
        }

        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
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
        dest.writeString(alias);
        dest.writeString(is_default);
    }
}

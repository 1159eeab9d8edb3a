/*
 * Passes a preview image between screens as a Parcelable, read back in the same field order
 * writeToParcel writes.
 */
package com.brinedex.appdroid.third.photoview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the photo preview: its url, and whether the preview starts on it.
 */
public class PhotoViewItem implements Parcelable {
    public boolean selected;
    public String url;

    public PhotoViewItem() {
    }

    protected PhotoViewItem(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        selected = in.readByte() != 0;
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes as one byte, 1 or 0, and must stay before the url because the parcel
        // constructor reads in this order.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static field Android looks up to rebuild items, and arrays of them, from a parcel.
     */
    public static final Creator<PhotoViewItem> CREATOR = new Creator<PhotoViewItem>() {
        @Override
        public PhotoViewItem createFromParcel(Parcel in) {
            return new PhotoViewItem(in);
        }

        @Override
        public PhotoViewItem[] newArray(int size) {
            return new PhotoViewItem[size];
        }
    };
}

/*
 * A key/value string pair made Parcelable; writeToParcel writes k then v and the Parcel
 * constructor reads them back in that order.
 */
package com.brinedex.appdroid.model.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseKV implements Parcelable {
    private String k;
    private String v;

    public BaseKV(){

    }

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setV(String v) {
        this.v = v;
    }


    /**
     * Called through BaseKVCreator; its read order must match writeToParcel.
     */
    protected BaseKV(final Parcel in) {
        k = in.readString();
        v = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(k);
        dest.writeString(v);
    }

    /**
     * Android finds this CREATOR field by name when rebuilding a BaseKV.
     */
    public static final Creator<BaseKV> CREATOR = new BaseKVCreator();


}

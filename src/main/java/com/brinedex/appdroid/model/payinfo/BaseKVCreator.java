/*
 * Rebuilds BaseKV from a Parcel through its protected constructor and makes arrays of null slots.
 */
package com.brinedex.appdroid.model.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseKVCreator implements Parcelable.Creator<BaseKV> {
    @Override
    public BaseKV createFromParcel(final Parcel in) {
        return new BaseKV(in);
    }

    @Override
    public BaseKV[] newArray(final int size) {
        return new BaseKV[size];
    }
}

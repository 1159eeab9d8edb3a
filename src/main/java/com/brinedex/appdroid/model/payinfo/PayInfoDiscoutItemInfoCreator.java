/*
 * Rebuilds PayInfoDiscoutItemInfo through its protected constructor, also when PayInfoDiscountList
 * reads it with readParcelable, and makes null-filled arrays.
 */
package com.brinedex.appdroid.model.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

final class PayInfoDiscoutItemInfoCreator implements Parcelable.Creator<PayInfoDiscoutItemInfo> {
    @Override
    public PayInfoDiscoutItemInfo createFromParcel(final Parcel in) {
        return new PayInfoDiscoutItemInfo(in);
    }

    @Override
    public PayInfoDiscoutItemInfo[] newArray(final int size) {
        return new PayInfoDiscoutItemInfo[size];
    }
}

/*
 * Rebuilds PayInfoDiscountList entries from a Parcel through their protected constructor and makes
 * null-filled arrays of the requested size.
 */
package com.brinedex.appdroid.model.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

final class PayInfoDiscountListCreator implements Parcelable.Creator<PayInfoDiscountList> {
    @Override
    public PayInfoDiscountList createFromParcel(final Parcel in) {
        return new PayInfoDiscountList(in);
    }

    @Override
    public PayInfoDiscountList[] newArray(final int size) {
        return new PayInfoDiscountList[size];
    }
}

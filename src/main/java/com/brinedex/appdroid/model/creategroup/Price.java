/*
 * Parcelable holder of four price strings, written in declaration order by writeToParcel and read
 * back in the same order by the protected constructor through CREATOR; no arithmetic is done on
 * them.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prices of a group to be opened, carried inside CreateConfirmData's parcel. Amounts are text.
 */
public class Price implements Parcelable {

    public String order_price_origin;
    public String average_course_price;
    public String total_course_price;
    public String average_traveling_expenses;

    public Price() {
    }

    /**
     * Each readString must line up with its matching writeString: a field added to one method but
     * not the other shifts every later value, so total_course_price could end up in the wrong
     * field.
     */
    protected Price(Parcel in) {
        order_price_origin = in.readString();
        average_course_price = in.readString();
        total_course_price = in.readString();
        average_traveling_expenses = in.readString();
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_price_origin);
        dest.writeString(average_course_price);
        dest.writeString(total_course_price);
        dest.writeString(average_traveling_expenses);
    }
}

/*
 * One discount list entry: an item info object, an able string, an int id and a checked flag, made
 * Parcelable so entries can pass through Parcels. The Parcel constructor reads info, able, id and
 * then the flag, matching the write order in writeToParcel.
 */
package com.brinedex.appdroid.model.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfoDiscountList implements Parcelable {

    private PayInfoDiscoutItemInfo info;
    private String able;
    private int id;

    public PayInfoDiscountList(){

    }

    public String getAble() {
        return able;
    }

    public int getId() {
        return id;
    }

    public PayInfoDiscoutItemInfo getInfo() {
        return info;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Defaults to false and is parcelled as one byte, 1 for true and 0 for false.
     */
    private boolean isChecked=false;

    public void setAble(String able) {
        this.able = able;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(PayInfoDiscoutItemInfo info) {
        this.info = info;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    protected PayInfoDiscountList(final Parcel in) {
        // Uses PayInfoDiscoutItemInfo's class loader so that the nested object's CREATOR can be
        // found while reading.
        info =  in.readParcelable(PayInfoDiscoutItemInfo.class.getClassLoader());
        able = in.readString();
        id = in.readInt();
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(info,flags);
        dest.writeString(able);
        dest.writeInt(id);
        // The reader treats any nonzero byte as true, so only 0 gives false.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    public static final Creator<PayInfoDiscountList> CREATOR = new PayInfoDiscountListCreator();


}

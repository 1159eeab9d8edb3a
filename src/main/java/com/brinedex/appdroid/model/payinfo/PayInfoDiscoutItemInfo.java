/*
 * Details of one discount item: seven descriptive Strings plus a local isCheck flag, made
 * Parcelable. writeToParcel writes the seven Strings in declaration order and then the flag as a
 * byte; the Parcel constructor reads them back in that same order. A Parcel stores values without
 * names, so the two orders must stay matched.
 */
package com.brinedex.appdroid.model.payinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfoDiscoutItemInfo implements Parcelable {

    public PayInfoDiscoutItemInfo(){

    }

    /**
     * Amounts such as deductible and faceval are Strings; parse them before any arithmetic.
     */
    private String deductible;
    private String use_xuebi;
    private String faceval;
    private String title;
    private String setime;
    private String scope;
    private String deadline;

    public String getDeadline() {
        return deadline;
    }

    public String getDeductible() {
        return deductible;
    }

    public String getFaceval() {
        return faceval;
    }

    public String getScope() {
        return scope;
    }

    public String getSetime() {
        return setime;
    }

    public String getTitle() {
        return title;
    }

    public String getUse_xuebi() {
        return use_xuebi;
    }

    //boolean 默认false
    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Unlike PayInfoDiscount's flag, this one is written to the Parcel, so a checked state
     * survives parcelling.
     */
    private boolean isCheck=false;


    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setDeductible(String deductible) {
        this.deductible = deductible;
    }

    public void setFaceval(String faceval) {
        this.faceval = faceval;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSetime(String setime) {
        this.setime = setime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUse_xuebi(String use_xuebi) {
        this.use_xuebi = use_xuebi;
    }

    /**
     * A new field needs its read here at the same position as its write in writeToParcel; any
     * mismatch shifts every later value.
     */
    protected PayInfoDiscoutItemInfo(final Parcel in) {
        deductible = in.readString();
        use_xuebi = in.readString();
        faceval = in.readString();
        title = in.readString();
        setime = in.readString();
        scope = in.readString();
        deadline = in.readString();
        isCheck = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(deductible);
        dest.writeString(use_xuebi);
        dest.writeString(faceval);
        dest.writeString(title);
        dest.writeString(setime);
        dest.writeString(scope);
        dest.writeString(deadline);
        // true is written as 1 and false as 0; the constructor treats any nonzero byte as true.
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    public static final Creator<PayInfoDiscoutItemInfo> CREATOR = new PayInfoDiscoutItemInfoCreator();
}

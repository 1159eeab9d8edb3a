/*
 * Carries the group-creation confirmation details between Android components as a Parcelable. Its
 * contents are plain strings, a typed BaseKV list, and nested TeacherAddress, UserAddress, Price
 * and TeacherBreakTime parcelables. writeToParcel writes the fields in one fixed sequence, and the
 * Parcel constructor reads them back in exactly that sequence. That sequence is not the
 * declaration order: price follows te_text. CREATOR routes unparcelling through
 * CreateConfirmDataCreator to the protected constructor.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedex.appdroid.model.payinfo.BaseKV;

import java.util.ArrayList;

public class CreateConfirmData implements Parcelable {

    public String member_number;
    public String is_aa;
    public String spec;
    public ArrayList<BaseKV> desc;
    public TeacherAddress teacher_address;
    public UserAddress user_address;
    public String te_text;
    public String help_link;
    public String display_allow_stranger;
    public String allow_stranger_txt;
    public String update_address;
    public String pay_button;
    public Price price;
    public String class_time;

    /**
     * These display fields are parcelled like the server fields above them. Any new field must go
     * in at the same position in both writeToParcel and the Parcel constructor.
     */
    public String classTimeStr;
    public String markStr;
    public String addressID;

    public TeacherBreakTime break_time;

    public String courseName;
    public String lesson_qty;
    public String courseImg;
    public String feeStr;
    public String perFeeStr;

    /**
     * Leaves every field null, for callers that fill the public fields directly.
     */
    public CreateConfirmData() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. One value out of place shifts every later
     * value into the wrong field. A nested object or list written as null comes back as null.
     */
    protected CreateConfirmData(Parcel in) {
        member_number = in.readString();
        is_aa = in.readString();
        spec = in.readString();
        // A null desc written with writeTypedList is read back as null, not as an empty list.
        desc = in.createTypedArrayList(BaseKV.CREATOR);
        teacher_address = in.readParcelable(TeacherAddress.class.getClassLoader());
        user_address = in.readParcelable(UserAddress.class.getClassLoader());
        te_text = in.readString();
        // price is read right after te_text because that is where writeToParcel puts it, even
        // though it is declared further down.
        price = in.readParcelable(Price.class.getClassLoader());
        help_link = in.readString();
        display_allow_stranger = in.readString();
        allow_stranger_txt = in.readString();
        update_address = in.readString();
        pay_button = in.readString();
        class_time = in.readString();
        classTimeStr = in.readString();
        markStr = in.readString();
        addressID = in.readString();
        break_time = in.readParcelable(TeacherBreakTime.class.getClassLoader());
        courseName = in.readString();
        lesson_qty = in.readString();
        courseImg = in.readString();
        feeStr = in.readString();
        perFeeStr = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents flags are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(member_number);
        dest.writeString(is_aa);
        dest.writeString(spec);
        // A null desc is written as a null marker that the typed-list read above turns back into
        // null.
        dest.writeTypedList(desc);
        dest.writeParcelable(teacher_address, 0);
        dest.writeParcelable(user_address, 0);
        dest.writeString(te_text);
        dest.writeParcelable(price, 0);
        dest.writeString(help_link);
        dest.writeString(display_allow_stranger);
        dest.writeString(allow_stranger_txt);
        dest.writeString(update_address);
        dest.writeString(pay_button);
        dest.writeString(class_time);
        dest.writeString(classTimeStr);
        dest.writeString(markStr);
        dest.writeString(addressID);
        // break_time is written with the caller's flags, while the other nested parcelables are
        // written with 0.
        dest.writeParcelable(break_time, flags);
        dest.writeString(courseName);
        dest.writeString(lesson_qty);
        dest.writeString(courseImg);
        dest.writeString(feeStr);
        dest.writeString(perFeeStr);
    }

    /**
     * This field must be public, static, final and named CREATOR, because Parcel looks it up by
     * name to rebuild the object.
     */
    public static final Creator<CreateConfirmData> CREATOR = new CreateConfirmDataCreator();
}

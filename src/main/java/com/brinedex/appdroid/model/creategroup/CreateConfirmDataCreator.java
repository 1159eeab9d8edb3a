/*
 * Package-private factory behind CreateConfirmData.CREATOR. createFromParcel delegates to the
 * protected Parcel constructor, and newArray allocates a null-filled array of the size asked for.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

final class CreateConfirmDataCreator implements Parcelable.Creator<CreateConfirmData> {
    @Override
    public CreateConfirmData createFromParcel(Parcel source) {
        return new CreateConfirmData(source);
    }

    @Override
    public CreateConfirmData[] newArray(int size) {
        return new CreateConfirmData[size];
    }
}

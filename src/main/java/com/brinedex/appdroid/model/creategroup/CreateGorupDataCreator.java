/*
 * Package-private factory behind CreateGorupData.CREATOR. createFromParcel calls the protected
 * Parcel constructor, and newArray allocates a null-filled array of the given size.
 */
package com.brinedex.appdroid.model.creategroup;

import android.os.Parcel;
import android.os.Parcelable;

final class CreateGorupDataCreator implements Parcelable.Creator<CreateGorupData> {
    @Override
    public CreateGorupData createFromParcel(Parcel source) {
        return new CreateGorupData(source);
    }

    @Override
    public CreateGorupData[] newArray(int size) {
        return new CreateGorupData[size];
    }
}

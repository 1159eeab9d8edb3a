/*
 * Rebuilds a Link from a Parcel through Link's protected constructor, reachable here because both
 * share a package.
 */
package com.brinedex.appdroid.model.index;

import android.os.Parcel;
import android.os.Parcelable;

final class LinkCreator implements Parcelable.Creator<Link> {
    @Override
    public Link createFromParcel(Parcel in) {
        return new Link(in);
    }

    @Override
    public Link[] newArray(int size) {
        return new Link[size];
    }
}

/*
 * Six string fields describing a link, made Parcelable so a Link can pass through Android Parcels;
 * rebuilding goes through CREATOR, which calls the Parcel constructor.
 */
package com.brinedex.appdroid.model.index;

import android.os.Parcel;
import android.os.Parcelable;

public class Link implements Parcelable{
        public String type;
        public String url;
        public String key;
        public String cate;
        public String cat_id;
        public String item_id;

        public Link() {
        }

        /**
         * Reads in the exact order writeToParcel writes; reordering either side swaps field
         * values.
         */
        protected Link(final Parcel in) {
            type = in.readString();
            url = in.readString();
            key = in.readString();
            cate = in.readString();
            cat_id = in.readString();
            item_id = in.readString();
        }



        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(type);
            dest.writeString(url);
            dest.writeString(key);
            dest.writeString(cate);
            dest.writeString(cat_id);
            dest.writeString(item_id);
        }

        /**
         * Android looks up this exact field name to rebuild a Link.
         */
        public static final Creator<Link> CREATOR = new LinkCreator();
}

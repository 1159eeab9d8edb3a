/*
 * Pairs one FriendItemInfo with a typeSort string; typeSort starts as an empty string, so it is
 * non-null unless a caller sets it to null.
 */
package com.brinedex.appdroid.model.friend;

public class FriendItem {
    public FriendItemInfo itemInfo;
    public String typeSort = "";

    public FriendItemInfo getItemInfo() {
        return itemInfo;
    }

    public String getTypeSort() {
        return typeSort;
    }

    public void setItemInfo(FriendItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public void setTypeSort(String typeSort) {
        this.typeSort = typeSort;
    }
}

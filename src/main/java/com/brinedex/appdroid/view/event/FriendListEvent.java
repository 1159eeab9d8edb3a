/*
 * Carries a list reference filled in by the sender; it is null until set.
 */
package com.brinedex.appdroid.view.event;

import com.brinedex.appdroid.model.friend.FriendItem;

import java.util.ArrayList;

/**
 * Friends to append to the friend list.
 */
public class FriendListEvent {
    public ArrayList<FriendItem> friendItems;
}

/*
 * Holds only the picked friend's id, set by the sender.
 */
package com.brinedex.appdroid.view.event;

/**
 * A friend picked from the friend list.
 */
public class FriendEvent {
    public String friendId;
}

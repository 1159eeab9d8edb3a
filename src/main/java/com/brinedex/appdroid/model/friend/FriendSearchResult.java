/*
 * Wraps a list of FriendSearchItem with error and msg strings, all public and null until set.
 */
package com.brinedex.appdroid.model.friend;

import java.util.ArrayList;

public class FriendSearchResult {
    public ArrayList<FriendSearchItem> data;
    public String error;
    public String msg;
}

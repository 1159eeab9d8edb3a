/*
 * Wraps a list of FriendRequestItem with an error string; there is no msg field.
 */
package com.brinedex.appdroid.model.friendrequest;

import java.util.ArrayList;

public class FriendRequestResult {
    public ArrayList<FriendRequestItem> data;
    public String error;
}

/*
 * Holds an id as a single $oid String; the field name keeps the dollar sign, which Java allows in
 * identifiers.
 */
package com.brinedex.appdroid.model.friendrequest;

public class FriendRequestID {
    public String $oid;
}

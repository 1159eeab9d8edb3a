/*
 * Holds an address with lat and lng kept as Strings, so they need parsing before any math.
 */
package com.brinedex.appdroid.model.groupclass;

public class ClassAddress {
    public String address;
    public String lat;
    public String lng;
}

/*
 * Holds one address response: an error value plus a list of AddressItem entries.
 */
package com.brinedex.appdroid.model.addressinfo;

import java.util.ArrayList;

public class AddressResult {
    public String error;
    public ArrayList<AddressItem> data;
}

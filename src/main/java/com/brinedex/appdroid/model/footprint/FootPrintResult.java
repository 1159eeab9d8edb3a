/*
 * Wraps a list of FootPrintData with an error string and, unlike DiscoverResult, has no msg field.
 */
package com.brinedex.appdroid.model.footprint;

import java.util.ArrayList;

public class FootPrintResult {
    public ArrayList<FootPrintData> data;
    public String error;
}

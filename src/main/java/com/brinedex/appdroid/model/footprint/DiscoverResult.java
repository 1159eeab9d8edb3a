/*
 * Wraps one DiscoverData with error and msg strings; nothing here checks error before data is
 * read.
 */
package com.brinedex.appdroid.model.footprint;

public class DiscoverResult {
    public DiscoverData data;
    public String error;
    public String msg;
}

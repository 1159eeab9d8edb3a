/*
 * Groups a list of BannerItem, a list of FootPrintData and one HotTag; all three stay null until
 * assigned.
 */
package com.brinedex.appdroid.model.footprint;

import java.util.ArrayList;

public class DiscoverData {
    public ArrayList<BannerItem> banner;
    public ArrayList<FootPrintData> footprint;
    public HotTag tag;
}

/*
 * Holds the banner lists and the search-box data side by side.
 */
package com.brinedex.appdroid.model.index;

public class IndexBannerData {
    public IndexBanner banner;
    public IndexSearch search;
}

/*
 * Public-field holder read by the home list's binders. Several lists share the IndexBannerItem
 * type, so only viewType tells which list a row is meant to use.
 */
package com.brinedex.appdroid.view.adapter.item;

import com.brinedex.appdroid.model.index.IndexBannerItem;
import com.brinedex.appdroid.model.index.MoreBannerA;
import com.brinedex.appdroid.model.index.MoreBannerContent;
import com.brinedex.appdroid.view.adapter.IndexMultiViewTypeAdapter;

import java.util.ArrayList;

/**
 * One row of the home list. viewType picks the row's binder; only the fields of that type are set.
 */
public class IndexItem {
    /**
     * Must be set; it decides which of the lists below is read.
     */
    public IndexMultiViewTypeAdapter.IndexViewType viewType;
    public ArrayList<IndexBannerItem> bigBanners;
    public ArrayList<IndexBannerItem> smallBanners;
    public ArrayList<IndexBannerItem> categories;
    public MoreBannerA moreBanner;
    public ArrayList<MoreBannerContent> contents;
}

/*
 * Mutable public-field holder that the footprint adapter's binders read. Nothing here checks that
 * the set field matches viewType, so whoever builds an item must set both together.
 */
package com.brinedex.appdroid.view.adapter.item;

import com.brinedex.appdroid.model.footprint.BannerItem;
import com.brinedex.appdroid.model.footprint.Comments;
import com.brinedex.appdroid.model.footprint.HotTagItem;
import com.brinedex.appdroid.model.footprint.User;
import com.brinedex.appdroid.model.uerdetail.UserInfoExtra;
import com.brinedex.appdroid.view.adapter.FootPrintMultiViewTypeAdapter.FootPrintViewType;

import java.util.ArrayList;

/**
 * One row of a footprint list. viewType picks the binder; only the field that binder reads is set.
 */
public class FootPrintItem {
    /**
     * Decides which of the fields below is read; the others may stay null.
     */
    public FootPrintViewType viewType;
    public ArrayList<BannerItem> banner;
    public ArrayList<HotTagItem> hotTags;
    public FootPrintHeader header;
    public PlaceItem placeItem;
    public ImageItem imageItem;
    public MultiImageItem multiImageItem;
    public String tag;
    public ActionItem actionItem;
    public ArrayList<User> likeUsers;
    public Comments comment;
    public LoadMoreItem loadMoreItem;
    public UserInfoExtra userDetail;
}

/*
 * Groups three lists of banner items: big images, small ones and categories.
 */
package com.brinedex.appdroid.model.index;

import java.util.ArrayList;

public class IndexBanner {
    public ArrayList<IndexBannerItem> big;  //大图
    public ArrayList<IndexBannerItem> small;
    public ArrayList<IndexBannerItem> cat; //分类
}

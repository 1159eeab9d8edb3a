/*
 * One top-level category group with its own id, name, sort key and icon, nesting its
 * CategoryDetailData children in data.
 */
package com.brinedex.appdroid.model.category;

import com.brinedex.appdroid.model.index.IndexIcon;

import java.util.ArrayList;

public class CategorySummaryDataItem {
    public String uuid;
    public String id;
    public String cname;
    public String cat_sort;
    public IndexIcon icon;
    public ArrayList<CategoryDetailData> data;
}

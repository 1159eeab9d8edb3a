/*
 * One category entry: its id, name, description, sort key as text, and an IndexIcon.
 */
package com.brinedex.appdroid.model.category;

import com.brinedex.appdroid.model.index.IndexIcon;

public class CategoryDetailData {
    public String id;
    public String cname;
    public String desc;
    public String cat_sort;
    public IndexIcon icon;
}

/*
 * One category entry: its ids, parent uuid, tag, name, icon and background colour.
 */
package com.brinedex.appdroid.model.index;

public class IndexCat {
    public String uuid ;
    public String id;
    public String parent_uuid;
    public String ctag;
    public String is_more;
    public String cname;
    public IndexIcon icon;
    public String bgcolor;

}

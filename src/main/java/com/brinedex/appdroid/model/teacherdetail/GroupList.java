/*
 * Bundles an int count with a list of RaidItem entries.
 */
package com.brinedex.appdroid.model.teacherdetail;

import java.util.ArrayList;

public class GroupList {

    /**
     * Count is set on its own: nothing keeps it equal to list.size(), and it is 0 until set.
     */
    private int count;
    private ArrayList<RaidItem> list;

    public int getCount() {
        return count;
    }

    public ArrayList<RaidItem> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(ArrayList<RaidItem> list) {
        this.list = list;
    }

}

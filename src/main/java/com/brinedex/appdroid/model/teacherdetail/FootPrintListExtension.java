/*
 * Read-only holder of one int count, exposed by a getter with no setter.
 */
package com.brinedex.appdroid.model.teacherdetail;

/**
 * Extra data of a FootPrintList. count is the total number of footprints, 0 when absent.
 */
public class FootPrintListExtension {
    private int count;

    public int getCount() {
        return count;
    }
}

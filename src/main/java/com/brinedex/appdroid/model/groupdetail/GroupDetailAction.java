/*
 * Holds a single button String for the group detail, public and null until set.
 */
package com.brinedex.appdroid.model.groupdetail;

public class GroupDetailAction {
    public String button;
}

/*
 * Wraps one GroupClassData with an error string; data is null until assigned.
 */
package com.brinedex.appdroid.model.groupclass;

public class GroupClassResult {
    public GroupClassData data;
    public String error;
}

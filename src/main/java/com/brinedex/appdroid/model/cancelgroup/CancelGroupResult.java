/*
 * Pairs an error value with the CancelGroupData of one response.
 */
package com.brinedex.appdroid.model.cancelgroup;

public class CancelGroupResult {
    public String error;
    public CancelGroupData data;
}

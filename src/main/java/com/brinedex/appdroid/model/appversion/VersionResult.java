/*
 * Pairs an error value with the VersionData of one version-check response.
 */
package com.brinedex.appdroid.model.appversion;

public class VersionResult {
    public String error;
    public VersionData data;
}

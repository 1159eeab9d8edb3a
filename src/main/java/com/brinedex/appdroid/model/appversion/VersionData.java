/*
 * Holds the update URL, update text, ignore flag and version, all as strings.
 */
package com.brinedex.appdroid.model.appversion;

public class VersionData {
    public String url;
    public String update_info;
    public String is_ignore;
    public String update_version;
}

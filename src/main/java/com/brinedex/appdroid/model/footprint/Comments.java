/*
 * Holds one comment on a footprint post, with reply and remark names as Strings; showDivider
 * starts true and stays so until a caller sets it false.
 */
package com.brinedex.appdroid.model.footprint;

public class Comments {
    public boolean showDivider = true;
    public String content;
    public String footID;
    public String id;
    public String remark_reply_username;
    public String remark_username;
    public String reply_user_id;
    public String reply_username;
    public String user_id;
    public String username;
}

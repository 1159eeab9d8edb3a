/*
 * Wraps a list of GroupChatItem with an error string, using public fields only.
 */
package com.brinedex.appdroid.model.groupchat;

import java.util.ArrayList;

public class GroupChatResult {
    public ArrayList<GroupChatItem> data;
    public String error;
}

/*
 * Public mutable fields filled by whoever posts the event; nothing is checked here.
 */
package com.brinedex.appdroid.view.event;

import com.brinedex.appdroid.model.footprint.Comments;

/**
 * A tap to comment on footprint footId, or on the comment replyComment when it is set. tabIndex is
 * the tab the comment was made on.
 */
public class CommentEvent {
    public Comments replyComment;
    public String footId;
    public int tabIndex;
}

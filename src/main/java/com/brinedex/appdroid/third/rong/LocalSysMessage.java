/*
 * Holds only the notice text, fixed at construction and read back through getContent.
 */
package com.brinedex.appdroid.third.rong;

import io.rong.imlib.model.MessageContent;

/**
 * A system notice that the app itself puts into a conversation, as plain text.
 */
public class LocalSysMessage extends MessageContent {
    private String content;

    public LocalSysMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

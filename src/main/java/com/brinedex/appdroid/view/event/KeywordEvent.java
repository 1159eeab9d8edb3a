/*
 * Immutable: the code is fixed when the event is made and read back through getKeyword.
 */
package com.brinedex.appdroid.view.event;

/**
 * The verification code found in an incoming SMS.
 */
public class KeywordEvent {
    private String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}

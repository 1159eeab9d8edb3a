/*
 * The constructor sets the result, but it stays a public, writable field.
 */
package com.brinedex.appdroid.view.event;

/**
 * Whether a share or payment ended in success.
 */
public class ShareResultEvent {
    public boolean success;

    public ShareResultEvent(boolean success) {
        this.success = success;
    }
}

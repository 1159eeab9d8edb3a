/*
 * Two public fields, filled in by the sender after creation.
 */
package com.brinedex.appdroid.view.event;

/**
 * A failed share: its error code and message.
 */
public class ShareErrorEvent {
    public int code;
    public String message;
}

/*
 * Carries the published footprint's type string, set when the event is made.
 */
package com.brinedex.appdroid.view.event;

/**
 * A footprint was published: the footprint page is shown and refreshed.
 */
public class FootPrintRefreshEvent {
    public String type;

    public FootPrintRefreshEvent(String type) {
        this.type = type;
    }
}

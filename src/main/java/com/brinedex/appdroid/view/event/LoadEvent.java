/*
 * Immutable: the page type is a plain int fixed by the constructor.
 */
package com.brinedex.appdroid.view.event;

/**
 * Asks a page to load; type tells which page.
 */
public class LoadEvent {
    private int type;

    public LoadEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

/*
 * The flag defaults to false, so an event posted without setting it hides the dot.
 */
package com.brinedex.appdroid.view.events;

/**
 * Shows or hides the new-message dot on the main screen.
 */
public class MessagePointEvent {
    public boolean visible;
}

package com.brinedex.appdroid.view.events;

/**
 * Asks the main screen to redraw after a short delay.
 */
public class DelayedRedrawEvent {
}

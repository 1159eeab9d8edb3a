package com.brinedex.appdroid.view.event;

/**
 * Asks the footprint page to reload its current tab.
 */
public class RefreshEvent {
}

package com.brinedex.appdroid.view.event;

/**
 * The current location has been found.
 */
public class LocationEvent {
}

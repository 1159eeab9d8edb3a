package com.brinedex.appdroid.view.events;

/**
 * A user has signed in.
 */
public class UserLoginEvent {
}

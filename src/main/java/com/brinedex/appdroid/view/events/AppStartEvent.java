package com.brinedex.appdroid.view.events;

/**
 * The start-up data has arrived, so the delayed start task can be scheduled.
 */
public class AppStartEvent {
}

/*
 * Two public fields, set by the sender before the event is posted.
 */
package com.brinedex.appdroid.view.event;

/**
 * A tap to delete footprint moodId; position is its row in the list, for removing it.
 */
public class MoodDeleteEvent {
    public String moodId;
    public int position;
}

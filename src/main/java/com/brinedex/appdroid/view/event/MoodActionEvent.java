/*
 * Carries the tapped footprint's ActionItem, including its current like state.
 */
package com.brinedex.appdroid.view.event;

import com.brinedex.appdroid.view.adapter.item.ActionItem;

/**
 * A tap on the like button of a footprint.
 */
public class MoodActionEvent {
    public ActionItem actionItem;
}

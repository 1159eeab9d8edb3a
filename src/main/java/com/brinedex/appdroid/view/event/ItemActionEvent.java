/*
 * Carries the tapped footprint's ActionItem, with its id and like state.
 */
package com.brinedex.appdroid.view.event;

import com.brinedex.appdroid.view.adapter.item.ActionItem;

/**
 * A tap on the like button of a footprint in a user's footprint list.
 */
public class ItemActionEvent {
    public ActionItem item;
}

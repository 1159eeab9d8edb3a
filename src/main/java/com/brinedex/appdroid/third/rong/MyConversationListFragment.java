/*
 * Adds nothing to the chat kit's ConversationListFragment except a static factory, so callers
 * build it with newInstance().
 */
package com.brinedex.appdroid.third.rong;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The message tab's conversation list: the chat kit's list of the signed-in user's conversations.
 */
public class MyConversationListFragment extends ConversationListFragment {

    public static MyConversationListFragment newInstance() {
        return new MyConversationListFragment();
    }
}

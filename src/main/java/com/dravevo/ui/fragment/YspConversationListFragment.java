/*
 * Subclasses the Rong IM conversation list fragment without changing any behaviour, and gives
 * callers a static factory that always builds a new instance.
 */
package com.dravevo.ui.fragment;

import android.content.Context;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The app's list of private and group conversations, shown by the message tab and the stand-alone
 * message screen.
 */
public class YspConversationListFragment extends ConversationListFragment {

    /**
     * Returns a new fragment on every call; the context argument is not read.
     */
    public static ConversationListFragment newInstance(Context context) {
        return new YspConversationListFragment();
    }
}

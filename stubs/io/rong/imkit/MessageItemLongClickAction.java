// Part of the stand-in for the RongCloud IM kit: an entry of the menu that a long click on a
// message opens in the conversation screen (see RongMessageItemLongClickActionManager). The menu
// lists the actions whose filter accepts the message; choosing one calls its listener.
package io.rong.imkit;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {

    public interface Filter {
        /** true if the action applies to the message. */
        boolean filter(UIMessage message);
    }

    public interface MessageItemLongClickListener {
        /** @param context the activity of the conversation screen */
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    private final String title;
    private final Filter filter;
    private final MessageItemLongClickListener listener;

    /** @param filter null for an action that applies to every message */
    public MessageItemLongClickAction(String title, Filter filter, MessageItemLongClickListener listener) {
        this.title = title;
        this.filter = filter;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    public MessageItemLongClickListener getListener() {
        return listener;
    }
}

// Stand-in for the RongCloud IM kit's long-click menu registry
// (io.rong.imkit.RongMessageItemLongClickActionManager): the app adds its actions to this list,
// and the conversation screen offers them on a long click on a message.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongMessageItemLongClickActionManager {

    private static final RongMessageItemLongClickActionManager INSTANCE = new RongMessageItemLongClickActionManager();

    /**
     * The list starts empty here, so only the app's own actions are offered. The real manager
     * already holds the kit's built-in actions, such as copy and delete.
     */
    private final List<MessageItemLongClickAction> actions = new ArrayList<MessageItemLongClickAction>();

    public static RongMessageItemLongClickActionManager getInstance() {
        return INSTANCE;
    }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return actions;
    }
}

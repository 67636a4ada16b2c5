// Stand-in for the RongCloud IM kit's conversation as the conversation list shows it
// (io.rong.imkit.model.UIConversation); the list's behaviour listener receives it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class UIConversation {

    private final Conversation conversation;

    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    /** The content of the conversation's latest message. */
    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }
}

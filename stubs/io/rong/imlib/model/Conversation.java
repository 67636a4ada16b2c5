// Stand-in for the RongCloud IM SDK's conversation model (io.rong.imlib.model.Conversation): one
// chat with a user or a group, as built from the stored messages.
package io.rong.imlib.model;

import java.util.Locale;

/**
 * Has far fewer fields than the SDK's Conversation, which also holds a draft, a top flag and a
 * notification status.
 */
public class Conversation {

    /**
     * Only PRIVATE and GROUP exist here. The SDK also has types such as DISCUSSION, CHATROOM,
     * CUSTOMER_SERVICE and SYSTEM, so setValue turns their numbers into PRIVATE.
     */
    public enum ConversationType {
        PRIVATE(1, "private"),
        GROUP(3, "group");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PRIVATE;
        }

        /** The type named in a conversation URI path: its name ("private") or its constant ("PRIVATE"). */
        public static ConversationType fromName(String name) {
            if (name != null) {
                for (ConversationType type : values()) {
                    if (type.name.equals(name.toLowerCase(Locale.US))) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB,
        NOTIFY
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private String portraitUrl;
    private int unreadMessageCount;
    private MessageContent latestMessage;
    private long sentTime;

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}

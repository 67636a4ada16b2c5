// Stand-in for the RongCloud IM SDK's message model (io.rong.imlib.model.Message): one stored
// message of a conversation, Parcelable so it can travel in Intents.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.NativeObject;
import io.rong.imlib.RongIMClient;

public class Message implements Parcelable {

    /**
     * Only four statuses exist here, while the SDK's enum also has others such as READ (50) and
     * DESTROYED (60); this stub's setValue turns any of those codes into SENDING.
     */
    public enum SentStatus {
        SENDING(10),
        FAILED(20),
        SENT(30),
        RECEIVED(40);

        private final int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SentStatus setValue(int value) {
            for (SentStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return SENDING;
        }
    }

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private String senderUserId;
    private int readStatus;
    private SentStatus sentStatus = SentStatus.SENDING;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;

    public Message() {
    }

    /** Builds the message from a raw record; the content is decoded by its object name. */
    public Message(NativeObject.Message record) {
        messageId = record.getMessageId();
        conversationType = Conversation.ConversationType.setValue(record.getConversationType());
        targetId = record.getTargetId();
        messageDirection = record.getMessageDirection() ? MessageDirection.RECEIVE : MessageDirection.SEND;
        senderUserId = record.getSenderUserId();
        readStatus = record.getReadStatus();
        sentStatus = SentStatus.setValue(record.getSentStatus());
        receivedTime = record.getReceivedTime();
        sentTime = record.getSentTime();
        objectName = record.getObjectName();
        content = RongIMClient.decodeContent(objectName, record.getContent());
        extra = record.getExtra();
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /** 1 once a received message has been read, else 0. */
    public int getReadStatus() {
        return readStatus;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /** The stored type name of the content, e.g. "RC:TxtMsg". */
    public String getObjectName() {
        if (objectName == null && content != null) {
            objectName = RongIMClient.getObjectName(content.getClass());
        }
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
        this.objectName = content == null ? null : RongIMClient.getObjectName(content.getClass());
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeInt(conversationType == null ? 0 : conversationType.getValue());
        dest.writeString(targetId);
        dest.writeInt(messageDirection.ordinal());
        dest.writeString(senderUserId);
        dest.writeInt(readStatus);
        dest.writeInt(sentStatus.getValue());
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeString(objectName);
        dest.writeParcelable(content, flags);
        dest.writeString(extra);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            Message message = new Message();
            message.messageId = source.readInt();
            int type = source.readInt();
            message.conversationType = type == 0 ? null : Conversation.ConversationType.setValue(type);
            message.targetId = source.readString();
            message.messageDirection = MessageDirection.values()[source.readInt()];
            message.senderUserId = source.readString();
            message.readStatus = source.readInt();
            message.sentStatus = SentStatus.setValue(source.readInt());
            message.receivedTime = source.readLong();
            message.sentTime = source.readLong();
            message.objectName = source.readString();
            message.content = source.readParcelable(MessageContent.class.getClassLoader());
            message.extra = source.readString();
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}

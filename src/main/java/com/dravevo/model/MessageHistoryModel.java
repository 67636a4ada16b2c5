package com.dravevo.model;

import io.rong.imlib.model.Message;

/**
 * One hit of a chat history search: the message and the conversation it belongs to.
 */
public class MessageHistoryModel {

    private Message message;
    private String avator;
    private String targetId;
    private String title;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

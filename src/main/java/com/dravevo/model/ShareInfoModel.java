package com.dravevo.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.Serializable;

/**
 * What is being shared (a page or a forwarded message) and to whom. It travels in Bundles as a
 * Serializable; the forwarded message and the chosen target are not serialized: the message is
 * passed on as its own Parcelable extra and the target is picked again on the next screen.
 */
public class ShareInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String htmlTitle;
    private String imageUri;
    private String tagetId;
    private Conversation.ConversationType type;
    private transient Message forwardMessage;
    private transient ShareModel shareModel;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public void setHtmlTitle(String htmlTitle) {
        this.htmlTitle = htmlTitle;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void settagetId(String tagetId) {
        this.tagetId = tagetId;
    }

    public Conversation.ConversationType getType() {
        return type;
    }

    public void setType(Conversation.ConversationType type) {
        this.type = type;
    }

    public Message getForwardMessage() {
        return forwardMessage;
    }

    public void setForwardMessage(Message forwardMessage) {
        this.forwardMessage = forwardMessage;
    }

    public ShareModel getShareModel() {
        return shareModel;
    }

    public void setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
    }
}

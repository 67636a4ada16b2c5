/*
 * Plain holder for one notification message: conversation type, content, target and sender ids, a
 * UserInfo, an onlyContent string and two boolean flags, each with a getter and setter. It is not
 * Serializable. Apart from onlyContent, which starts as an empty string, every field keeps its
 * Java default of null or false.
 */
package com.dravevo.model;

public class NotificationMessageModel {
    /**
     * Capitalized field: its setter assigns it without this., which works because the parameter
     * name differs in case.
     */
    private String ConversationType;
    private boolean notifiWhere;

    public String getConversationType() {
        return ConversationType;
    }

    public void setConversationType(String conversationType) {
        ConversationType = conversationType;
    }


    private  boolean notifiState;

    public boolean isNotifiWhere() {
        return notifiWhere;
    }

    public void setNotifiWhere(boolean notifiWhere) {
        this.notifiWhere = notifiWhere;
    }

    public boolean isNotifiState() {
        return notifiState;
    }

    public void setNotifiState(boolean notifiState) {
        this.notifiState = notifiState;
    }

    public String getNotificationContent() {
        return NotificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        NotificationContent = notificationContent;
    }

    private String NotificationContent;
    private String targetId;
    private String senderUserId;
    /**
     * The only field with an initializer, so getOnlyContent is non-null on a new instance until it
     * is set to null.
     */
    private String onlyContent = "";

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public NotificationMessageModel(){}

    public String getOnlyContent() {
        return onlyContent;
    }

    public void setOnlyContent(String onlyContent) {
        this.onlyContent = onlyContent;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private UserInfo userInfo;



}

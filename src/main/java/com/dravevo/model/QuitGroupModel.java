package com.dravevo.model;

/**
 * Event posted when a member has left an IM group.
 */
public class QuitGroupModel {

    private String groupId;
    private String userId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

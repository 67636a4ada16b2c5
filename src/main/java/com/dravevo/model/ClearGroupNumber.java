/*
 * Carries only the removed user's id, which is set through setUserId after construction and is
 * null until then.
 */
package com.dravevo.model;

/**
 * Event posted when a user was removed from an IM group.
 */
public class ClearGroupNumber {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

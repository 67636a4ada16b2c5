package com.dravevo.model;

/**
 * Event carrying the edited content text of a reminder.
 */
public class NotifiContextModel {

    private String context;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}

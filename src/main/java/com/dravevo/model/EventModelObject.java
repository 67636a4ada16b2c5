/*
 * Holds a single string set by the constructor or the setter; the no-argument constructor leaves
 * it null.
 */
package com.dravevo.model;

public class EventModelObject {
    private String massage;
    public EventModelObject(){
    }
    public EventModelObject(String massage){
        this.massage=massage;
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }
}

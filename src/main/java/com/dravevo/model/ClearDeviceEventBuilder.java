/*
 * Fluent builder that collects four strings and copies them into a new YspEvent.ClearDevicesEvent.
 * Each setter returns this, so calls can be chained before build(). Any field that is never set
 * stays null in the event.
 */
package com.dravevo.model;

public class ClearDeviceEventBuilder {
    private String messageName;
    private String messageData;
    private String GUID;
    private String deviceId;

    public ClearDeviceEventBuilder() {
    }

    /**
     * Creates a fresh event on each call, so one builder can produce several events with the same
     * values.
     */
    public YspEvent.ClearDevicesEvent build() {
        YspEvent.ClearDevicesEvent clearDevicesEvent = new YspEvent.ClearDevicesEvent();
        clearDevicesEvent.setDeviceId(deviceId);
        clearDevicesEvent.setGUID(GUID);
        clearDevicesEvent.setMessageData(messageData);
        clearDevicesEvent.setMessageName(messageName);
        return clearDevicesEvent;
    }

    public ClearDeviceEventBuilder setMessageName(String messageName) {
        this.messageName = messageName;
        return this;
    }

    public ClearDeviceEventBuilder setMessageData(String messageData) {
        this.messageData = messageData;
        return this;
    }

    public ClearDeviceEventBuilder setGUID(String GUID) {
        this.GUID = GUID;
        return this;
    }

    public ClearDeviceEventBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }
}

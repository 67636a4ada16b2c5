/*
 * Gson-mapped mail server settings. It holds a type string, send and receive hosts and ports, an
 * SSL switch for each direction, and a useAt flag. Every field is private and reached through
 * getters and setters.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnterMailData implements Serializable {
    @SerializedName("emailType")
    private String emailType;
    @SerializedName("sendServer")
    private String sendServer;
    @SerializedName("getServer")
    private String getServer;
    /**
     * Both port ints stay 0 when their keys are absent from the JSON.
     */
    @SerializedName("getPort")
    private int getPort;
    @SerializedName("sendPort")
    private int sendPort;
    @SerializedName("useSSLSend")
    private boolean useSSLSend;
    @SerializedName("useSSLGet")
    private boolean useSSLGet;
    @SerializedName("useAt")
    private boolean useAt;

    private boolean isMailAvailable = false;

    public boolean isMailAvailable() {
        return isMailAvailable;
    }

    /**
     * The setter is named setIsMailAvailable, while the getter is isMailAvailable.
     */
    public void setIsMailAvailable(boolean isMailAvailable) {
        this.isMailAvailable = isMailAvailable;
    }

    public void setEmailType(String emailType) {
        this.emailType = emailType;
    }

    public void setSendServer(String sendServer) {
        this.sendServer = sendServer;
    }

    public void setGetServer(String getServer) {
        this.getServer = getServer;
    }

    public void setGetPort(int getPort) {
        this.getPort = getPort;
    }

    public void setSendPort(int sendPort) {
        this.sendPort = sendPort;
    }

    public void setUseSSLSend(boolean useSSLSend) {
        this.useSSLSend = useSSLSend;
    }

    public void setUseSSLGet(boolean useSSLGet) {
        this.useSSLGet = useSSLGet;
    }

    public void setUseAt(boolean useAt) {
        this.useAt = useAt;
    }

    public String getEmailType() {
        return emailType;
    }

    public String getSendServer() {
        return sendServer;
    }

    public String getGetServer() {
        return getServer;
    }

    public int getGetPort() {
        return getPort;
    }

    public int getSendPort() {
        return sendPort;
    }

    public boolean isUseSSLSend() {
        return useSSLSend;
    }

    public boolean isUseSSLGet() {
        return useSSLGet;
    }

    public boolean isUseAt() {
        return useAt;
    }
}

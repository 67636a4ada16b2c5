/*
 * Holds a manager server, a proxy host and a proxy port, set once by the constructor and read
 * through getters. The constructor overwrites the empty-string defaults, so null arguments are
 * stored as null.
 */
package com.dravevo.model;

public class HubDataModel {

    private String managerServer = "";

    private String proxy = "";

    private int proxyPort;

    public HubDataModel(String managerServer, String proxy, int proxyPort) {
        this.managerServer = managerServer;
        this.proxy = proxy;
        this.proxyPort = proxyPort;
    }

    public String getManagerServer() {
        return managerServer;
    }

    public String getProxy() {
        return proxy;
    }

    public int getProxyPort() {
        return proxyPort;
    }
}

/*
 * Holds a proxy host, a port and a string array pacArray, all set by the constructor. getPacArray
 * returns the stored array itself, so changes to it show through.
 */
package com.dravevo.model;

public class HomeProxyModel {
    private String proxy;
    private int port;
    private String[] pacArray;

    public HomeProxyModel(String proxy, int port, String[] pacArray) {
        this.proxy = proxy;
        this.port = port;
        this.pacArray = pacArray;
    }

    public String getProxy() {
        return proxy;
    }

    public int getPort() {
        return port;
    }

    public String[] getPacArray() {
        return pacArray;
    }
}

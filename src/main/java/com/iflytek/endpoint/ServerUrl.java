/*
 * Holds one mutable, process-wide server address that setServerUrl replaces.
 */
package com.iflytek.endpoint;

public final class ServerUrl {
    public static String serverUrl = "http://voice-gateway.example/msp.do";

    public static void setServerUrl(String serverUrl) {
        ServerUrl.serverUrl = serverUrl;
    }
}

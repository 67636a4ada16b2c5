// Stand-in for the proxy settings of Crosswalk's network stack (org.chromium.net.ProxyChangeListener
// as built into Crosswalk): keeps the proxy the app configures for its web views and for the
// download requests that read it back. android.webkit offers no per-app proxy, so opening the
// proxy for the stand-in web views only records it in the log.
package org.chromium.net;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class ProxyChangeListener {
    private static final String TAG = "ProxyChangeListener";
    private static ProxyConfig sProxyConfig;

    private ProxyChangeListener() {
    }

    public static class ProxyConfig {
        public final String mHost;
        public final int mPort;
        // The hosts whose requests go through the proxy
        public final String[] mHosts;

        ProxyConfig(String host, int port, String[] hosts) {
            mHost = host;
            mPort = port;
            mHosts = hosts;
        }
    }

    public static synchronized ProxyConfig getProxyConfig() {
        return sProxyConfig;
    }

    /**
     * A PAC script URL is not used by the stand-in.
     */
    public static synchronized void setProxyConfig(String host, int port, String pacUrl, String[] hosts) {
        sProxyConfig = new ProxyConfig(host, port, hosts);
    }

    public static synchronized void openYspProxy(Context context) {
        if (null != sProxyConfig) {
            Log.i(TAG, "web proxy " + sProxyConfig.mHost + ":" + sProxyConfig.mPort
                    + " for " + (null == sProxyConfig.mHosts ? "[]" : Arrays.toString(sProxyConfig.mHosts)));
        }
    }
}

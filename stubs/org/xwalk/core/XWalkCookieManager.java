// Stand-in for Crosswalk's org.xwalk.core.XWalkCookieManager, over android.webkit.CookieManager
// (the cookie store the stand-in XWalkView's WebView uses).
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {
    private final CookieManager cookieManager = CookieManager.getInstance();

    public void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    public void removeAllCookie() {
        cookieManager.removeAllCookies(null);
    }

    public void flushCookieStore() {
        cookieManager.flush();
    }
}

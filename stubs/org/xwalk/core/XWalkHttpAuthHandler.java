// Stand-in for Crosswalk's org.xwalk.core.XWalkHttpAuthHandler: answers an HTTP authentication
// request through the android.webkit handler of the underlying WebView.
package org.xwalk.core;

import android.webkit.HttpAuthHandler;

public class XWalkHttpAuthHandler {
    private final HttpAuthHandler handler;

    XWalkHttpAuthHandler(HttpAuthHandler handler) {
        this.handler = handler;
    }

    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }

    public void cancel() {
        handler.cancel();
    }
}

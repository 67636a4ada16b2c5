// Stand-in for Crosswalk's org.xwalk.core.XWalkDownloadListener: told by XWalkView when a page
// starts a download (driven from the WebView's DownloadListener).
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength);
}

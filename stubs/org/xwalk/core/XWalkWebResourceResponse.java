// Stand-in for Crosswalk's org.xwalk.core.XWalkWebResourceResponse: a response a resource client
// gives instead of loading from the network; XWalkView hands it to android.webkit as a
// WebResourceResponse.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

public class XWalkWebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    WebResourceResponse toWebResourceResponse() {
        return new WebResourceResponse(mimeType, encoding, data);
    }
}

// Stand-in for Crosswalk's org.xwalk.core.XWalkWebResourceRequest: the request that
// XWalkResourceClient.shouldInterceptLoadRequest is asked about.
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {
    Uri getUrl();
}

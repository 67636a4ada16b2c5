// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient: the load and resource callbacks of
// an XWalkView. The stand-in XWalkView calls them from its WebView's WebViewClient and
// WebChromeClient; these bodies are the engine's default handling.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.widget.Toast;

import java.io.InputStream;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /**
     * null lets the engine load the request itself.
     */
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return new XWalkWebResourceResponse(mimeType, encoding, data);
    }

    /**
     * false lets the view load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /**
     * The engine tells the user the error's description.
     */
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
    }

    /**
     * A certificate error is not accepted unless a client decides otherwise.
     */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        // Crosswalk's default asks the user in a dialog whether to go on despite the certificate
        // error, while this one refuses without asking.
        callback.onReceiveValue(false);
    }

    /**
     * Without a client that supplies credentials the request is cancelled.
     */
    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        // Crosswalk's default asks the user for a name and password in a dialog, while this one
        // cancels without asking.
        handler.cancel();
    }
}

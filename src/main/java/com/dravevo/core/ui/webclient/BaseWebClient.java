/*
 * Base resource client that passes page progress, load errors and HTTP auth requests from a
 * Crosswalk view to a WebClientCallback. It builds on the error-message rewriting in
 * ResourceErrorClient. Subclasses read the callback field directly. detach clears that field, and
 * each forwarding method here checks it for null before use.
 */
package com.dravevo.core.ui.webclient;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.dravevo.core.utils.YspLogUtils;

import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

public class BaseWebClient extends ResourceErrorClient {
    /**
     * Charset given to every response that the subclasses build from a stream.
     */
    final String charset = "UTF-8";
    WebClientCallback callback;

    BaseWebClient(XWalkView view, WebClientCallback callback) {
        super(view);
        this.callback = callback;
    }

    /**
     * Only drops the callback so that later engine events are no longer delivered; the client
     * stays registered on the view.
     */
    public void detach() {
        callback = null;
    }

    @Override
    public void onProgressChanged(XWalkView view, int progress) {
        super.onProgressChanged(view, progress);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        // The callback gets the first chance, and true means it has dealt with the handler. When
        // no callback is set, the request reaches neither the callback nor the superclass.
        if (callback != null) {
            if (callback.onHttpAuth(view, handler, host, realm)) {
                return;
            }

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

    }

    @Override
    public void onReceivedLoadError(XWalkView arg0, int arg1, String arg2, String arg3) {
        // Logs the raw code and text and notifies the callback before ResourceErrorClient rewrites
        // the description.
        YspLogUtils.p2("[页面加载出错] errorCode:" + arg1 + ",description:" + arg2 + ",failingUrl:" + arg3);
        if (callback != null) {
            callback.onLoadError();
        }

        super.onReceivedLoadError(arg0, arg1, arg2, arg3);
    }

    @Override
    public void onReceivedSslError(XWalkView arg0, ValueCallback<Boolean> arg1, SslError arg2) {
        super.onReceivedSslError(arg0, arg1, arg2);
    }

    /**
     * Hooks through which the hosting screen decides how URLs are handled; shouldHandleUrl is
     * asked for subresource requests with isFormLoad false and for navigations with true.
     */
    public interface WebClientCallback {
        void onUrlVisited(String url);

        boolean shouldOverrideUrl(XWalkView view, String url);

        boolean shouldHandleUrl(XWalkView view, String url, boolean isFormLoad);

        boolean onHttpAuth(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm);

        void onLoadError();

        void onSendEmail();

        void onProgress(int progress);

        void onOpenWindow(String url, String filePath);
    }
}

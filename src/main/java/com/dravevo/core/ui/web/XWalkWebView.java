/*
 * Wraps the Crosswalk XWalkView in WebView-style setter names and adds a small bridge to the
 * page's script. Native events become script strings built by RuntimeScripts and are run with
 * evaluateJavascript: refresh, back, network changes and model loading. The ask-style calls hand
 * the page's answer to a ValueCallback, and the tell-style calls pass null and ignore any result.
 * The UI client is kept in a field and also handed to the engine, so getWebChromeClient can return
 * it. The resource client and the download listener are only passed on. History moves go through
 * the engine's navigation history, one entry at a time.
 */
package com.dravevo.core.ui.web;

import android.content.Context;
import android.webkit.ValueCallback;

import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.ui.webclient.PageUiClient;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * The engine view of a browser tab: the page itself, or in adapter mode the runtime engine page.
 */
public class XWalkWebView extends XWalkView {
    private PageUiClient chromeClient;

    public XWalkWebView(Context context) {
        super(context);
    }

    public void setWebViewClient(XWalkResourceClient client) {
        setResourceClient(client);
    }

    public void setWebChromeClient(PageUiClient client) {
        chromeClient = client;
        setUIClient(client);
    }

    public PageUiClient getWebChromeClient() {
        return chromeClient;
    }

    public void setYspDownloadListener(XWalkDownloadListener listener) {
        setDownloadListener(listener);
    }

    /**
     * Models without an object (no model was given) are skipped.
     */
    public void addJsModels(XCloudJsModel... models) {
        for (XCloudJsModel model : models) {
            if (null != model && null != model.getObject()) {
                // The model's getObjName is the name the object is exposed under in page script;
                // two models with the same name share that one name.
                addJavascriptInterface(model.getObject(), model.getObjName());
            }
        }
    }

    /**
     * The callback gets "true" when the page handled the refresh itself.
     */
    public void notifyRefresh(ValueCallback<String> callback) {
        evaluateJavascript(RuntimeScripts.ask("onRefresh"), callback);
    }

    /**
     * The callback gets "true" when the page handled the back request itself.
     */
    public void notifyBack(ValueCallback<String> callback) {
        evaluateJavascript(RuntimeScripts.ask("onBack"), callback);
    }

    public void notifyNetworkConnected(boolean isWifi) {
        // The flag reaches the page as the text "true" or "false".
        evaluateJavascript(RuntimeScripts.tell("onNetworkConnected", String.valueOf(isWifi)), null);
    }

    public void notifyNetworkDisconnected() {
        evaluateJavascript(RuntimeScripts.tell("onNetworkDisconnected", ""), null);
    }

    public void loadModel(String modelUrl, String targetUrl, boolean hasAutoLogin) {
        evaluateJavascript(RuntimeScripts.loadModel(modelUrl, targetUrl, hasAutoLogin), null);
    }

    /**
     * false when there is no page to go back to.
     */
    public boolean navigateBack() {
        XWalkNavigationHistory history = getNavigationHistory();
        if (history.canGoBack()) {
            // canGoBack guards the call, so navigate is never asked to step past the start of the
            // history; each call moves exactly one entry.
            history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        }
        return false;
    }

    public boolean navigateForward() {
        XWalkNavigationHistory history = getNavigationHistory();
        if (history.canGoForward()) {
            history.navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
            return true;
        }
        return false;
    }
}

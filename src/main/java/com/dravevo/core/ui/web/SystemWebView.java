/*
 * Extends the platform WebView with JavaScript and DOM storage turned on. It wraps the
 * RuntimeScripts strings in evaluateJavascript, so callers can ask the page about refresh and
 * back, or tell it about network changes and the model to load. Bridge objects from XCloudJsModel
 * are registered through addJsModels. Like all WebView calls, these must run on the UI thread.
 */
package com.dravevo.core.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dravevo.core.model.XCloudJsModel;

/**
 * The system WebView that shows an adapter's app page beside the runtime engine page.
 */
public class SystemWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SystemWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * Models without an object (no model was given) are skipped.
     */
    @SuppressLint("JavascriptInterface")
    public void addJsModels(XCloudJsModel... models) {
        for (XCloudJsModel model : models) {
            if (null != model && null != model.getObject()) {
                // The platform exposes added objects to page scripts only from the next page load
                // on, so models should be added before loading.
                addJavascriptInterface(model.getObject(), model.getObjName());
            }
        }
    }

    /**
     * The callback gets "true" when the page handled the refresh itself.
     */
    public void notifyRefresh(ValueCallback<String> callback) {
        // The callback receives the result as JSON text, so a handled request arrives as the
        // string "true".
        evaluateJavascript(RuntimeScripts.ask("onRefresh"), callback);
    }

    /**
     * The callback gets "true" when the page handled the back request itself.
     */
    public void notifyBack(ValueCallback<String> callback) {
        evaluateJavascript(RuntimeScripts.ask("onBack"), callback);
    }

    public void notifyNetworkConnected(boolean isWifi) {
        // String.valueOf gives the JavaScript literal true or false as the argument.
        evaluateJavascript(RuntimeScripts.tell("onNetworkConnected", String.valueOf(isWifi)), null);
    }

    public void notifyNetworkDisconnected() {
        evaluateJavascript(RuntimeScripts.tell("onNetworkDisconnected", ""), null);
    }

    public void loadModel(String modelUrl, String targetUrl, boolean hasAutoLogin) {
        evaluateJavascript(RuntimeScripts.loadModel(modelUrl, targetUrl, hasAutoLogin), null);
    }
}

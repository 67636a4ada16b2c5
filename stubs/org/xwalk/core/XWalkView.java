// Stand-in for Crosswalk's org.xwalk.core.XWalkView, the web view the browser tabs, home page,
// adapters and document preview run in. It is a FrameLayout holding an android.webkit.WebView:
// loads go to that WebView, and the WebView's own WebViewClient and WebChromeClient callbacks are
// handed on to the XWalkResourceClient and XWalkUIClient set here.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final WebView webView;
    private XWalkResourceClient resourceClient;
    private XWalkUIClient uiClient;
    // Scripts exposing objects whose methods carry only org.xwalk.core.JavascriptInterface, by name
    private final Map<String, String> bridgeScripts = new LinkedHashMap<>();
    private boolean loadFailed;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new EngineWebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        XWalkPreferences.applyTo(webView);
        resourceClient = new XWalkResourceClient(this);
        uiClient = new XWalkUIClient(this);
        webView.setWebViewClient(new EngineClient());
        webView.setWebChromeClient(new EngineChromeClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * An empty content loads the URL ("javascript:" URLs run their script in the current page);
     * otherwise the content is shown with the URL as its base.
     */
    public void load(String url, String content) {
        if (TextUtils.isEmpty(content)) {
            if (url != null && url.startsWith("javascript:")) {
                webView.evaluateJavascript(url.substring("javascript:".length()), null);
            } else {
                webView.loadUrl(url);
            }
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void loadUrl(String url) {
        load(url, null);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    /**
     * Every mode reloads the current page.
     */
    public void reload(int mode) {
        // The mode is ignored: Crosswalk's RELOAD_IGNORE_CACHE reloads without the cache, but here
        // it runs the same WebView.reload() as RELOAD_NORMAL.
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setUserAgentString(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        if (null == listener) {
            webView.setDownloadListener(null);
            return;
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * The object is handed to the WebView under the name. android.webkit lets script call only
     * methods carrying android.webkit.JavascriptInterface, so methods marked only with
     * org.xwalk.core.JavascriptInterface are reached through a bridge object and a script run on
     * every page.
     */
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
        String script = XWalkJavascriptBridge.exposeScript(object, name);
        if (null != script) {
            webView.addJavascriptInterface(new XWalkJavascriptBridge(object), XWalkJavascriptBridge.bridgeName(name));
            bridgeScripts.put(name, script);
        }
    }

    private void runBridgeScripts() {
        for (String script : bridgeScripts.values()) {
            webView.evaluateJavascript(script, null);
        }
    }

    private WebResourceResponse intercept(final Uri url) {
        XWalkWebResourceResponse response = resourceClient.shouldInterceptLoadRequest(this, new XWalkWebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }
        });
        return null == response ? null : response.toWebResourceResponse();
    }

    private static XWalkUIClient.ConsoleMessageType toMessageType(ConsoleMessage.MessageLevel level) {
        switch (level) {
            case ERROR:
                return XWalkUIClient.ConsoleMessageType.ERROR;
            case WARNING:
                return XWalkUIClient.ConsoleMessageType.WARNING;
            case DEBUG:
                return XWalkUIClient.ConsoleMessageType.DEBUG;
            case TIP:
                return XWalkUIClient.ConsoleMessageType.INFO;
            default:
                return XWalkUIClient.ConsoleMessageType.LOG;
        }
    }

    /**
     * Reports its scrolling as the XWalkView's own, so subclasses see it in onScrollChanged.
     */
    private final class EngineWebView extends WebView {
        EngineWebView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            XWalkView.this.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private final class EngineClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return resourceClient.shouldOverrideUrlLoading(XWalkView.this, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return intercept(request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return intercept(Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadFailed = false;
            runBridgeScripts();
            uiClient.onPageLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            runBridgeScripts();
            resourceClient.onLoadFinished(XWalkView.this, url);
            uiClient.onPageLoadStopped(XWalkView.this, url,
                    loadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
        }

        // Also reached for main-frame errors through onReceivedError(WebView, WebResourceRequest,
        // WebResourceError); the description is the engine's "net::ERR_..." text.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            resourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (null != proceed && proceed) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            }, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            resourceClient.onReceivedHttpAuthRequest(XWalkView.this, new XWalkHttpAuthHandler(handler), host, realm);
        }
    }

    private final class EngineChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            resourceClient.onProgressChanged(XWalkView.this, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return uiClient.onConsoleMessage(XWalkView.this, consoleMessage.message(), consoleMessage.lineNumber(),
                    consoleMessage.sourceId(), toMessageType(consoleMessage.messageLevel()));
        }

        @Override
        public void onCloseWindow(WebView window) {
            uiClient.onJavascriptCloseWindow(XWalkView.this);
        }

        @Override
        public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams params) {
            String acceptType = "";
            String capture = "";
            if (null != params) {
                String[] types = params.getAcceptTypes();
                acceptType = null == types ? "" : TextUtils.join(",", types);
                capture = String.valueOf(params.isCaptureEnabled());
            }
            uiClient.openFileChooser(XWalkView.this, new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filePathCallback.onReceiveValue(null == uri ? null : new Uri[]{uri});
                }
            }, acceptType, capture);
            return true;
        }
    }
}

/*
 * Builds and runs one browser tab around a Crosswalk view and, for model-backed pages, an optional
 * second system WebView. The constructors pick the mode from the URL: forced desktop mode, a page
 * on the app's own scheme, or a page with a model URL found in AdapterStorageManager, which also
 * fixes the host and runtime version. createView must run before most other methods, because it
 * inflates the layout, creates the views and clients, and loads either the plain URL or a runtime
 * engine page built from the model. Callbacks from the JavaScript model and web clients are passed
 * on to WebTabItemListener, and destroy detaches the clients and drops the held references.
 */
package com.dravevo.core.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevo.core.R;
import com.dravevo.core.manager.AdapterStorageManager;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.model.NativeEvent;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.ui.web.SystemWebView;
import com.dravevo.core.ui.web.XWalkWebView;
import com.dravevo.core.ui.webclient.BaseWebClient;
import com.dravevo.core.ui.webclient.EngineInitClient;
import com.dravevo.core.ui.webclient.EngineWebClient;
import com.dravevo.core.ui.webclient.PageUiClient;
import com.dravevo.core.ui.webclient.PlainWebClient;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.ScreenShotUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.io.File;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

/**
 * Implements the three callback interfaces so the JavaScript model, the web clients and the page
 * UI clients all report back to this one object.
 */
public final class WebTabItem implements JavascriptInterfaceModel.Callback, BaseWebClient.WebClientCallback, PageUiClient.PageCallback {

    private Context context;
    private String url;
    private WebTabItemListener listener;
    /**
     * Empty when no model was found for the URL; createView turns it into the modelURL query
     * value.
     */
    private String modelUrl;

    private String host;
    private String runtimeVersion = "";
    private JavascriptInterfaceModel jsModel;
    private View contentView;
    private View failureView;
    private View loadingView;
    private TextView waitingText;
    private ImageView loadingImage;
    /**
     * True only when a model URL was looked up successfully or passed to the four-argument
     * constructor, and it selects the runtime-engine loading path.
     */
    private boolean hasModel = false;
    /**
     * Set only by the _ysp_forcepc=1 marker; in that mode createView never creates jsModel or a
     * system view.
     */
    private boolean pcMode;
    private XWalkWebView xWalkWebView;
    /**
     * Non-null only for model tabs where createView chose the system view, and many methods branch
     * on it to find the view that shows the app page.
     */
    private SystemWebView systemWebView;
    private PageUiClient chromeClient;
    private EngineWebClient webViewClient;
    private EngineInitClient xWalkClient;
    private PageUiClient xWalkChromeClient;
    /**
     * Set by onLoadError and cleared when the failure overlay is tapped.
     */
    private boolean refreshFailed;

    private String runtimeUrl;
    private String appUrl;

    WebTabItem(Context context, String url, WebTabItemListener listener) {
        this.context = context;
        this.url = url;
        this.pcMode = false;
        this.refreshFailed = false;
        this.modelUrl = "";
        this.host = "";
        this.runtimeVersion = "";
        this.runtimeUrl = "";
        this.appUrl = "";

        this.listener = listener;
        if (url.contains("_ysp_forcepc=1")) {
            pcMode = true;
        } else if (url.startsWith("enterplorer://")) {
            // Pages on the app's own scheme get a host but no model, so hasModel stays false.
            host = CommonUtils.getHost(url);
        } else {
            AdapterStorageManager manager = AdapterStorageManager.getInstance();
            modelUrl = manager.getModelUrl(this.url);
            hasModel = !TextUtils.isEmpty(modelUrl);
            host = CommonUtils.getHost(modelUrl);
            // The listener's global runtime version wins. The per-host stored version is used only
            // when that is empty and a model exists, and without a model the version is forced to
            // "".
            String globalRTVersion = listener.getGlobalRTVersion();
            if (hasModel) {
                if (TextUtils.isEmpty(globalRTVersion)) {
                    globalRTVersion = manager.getRuntimeVersion(host);
                }
            } else {
                globalRTVersion = "";
            }
            runtimeVersion = globalRTVersion;
        }
    }

    /**
     * Skips the forced-PC check and the storage lookup, because the caller supplies the model URL;
     * hasModel is set true without checking it.
     */
    WebTabItem(Context context, String url, String modelUrl, WebTabItemListener listener) {
        this.context = context;
        this.url = url;
        this.pcMode = false;
        this.refreshFailed = false;
        this.modelUrl = "";
        this.host = "";
        this.runtimeVersion = "";
        this.runtimeUrl = "";
        this.appUrl = "";

        this.listener = listener;
        this.hasModel = true;
        this.modelUrl = modelUrl;
        host = CommonUtils.getHost(this.modelUrl);
        String globalRTVersion = listener.getGlobalRTVersion();
        if (TextUtils.isEmpty(globalRTVersion)) {
            globalRTVersion = AdapterStorageManager.getInstance().getRuntimeVersion(host);
        }
        runtimeVersion = globalRTVersion;
    }

    // Leaves the tab when the page did not handle the back request itself
    private ValueCallback<String> createBackResultCallback() {
        return new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // When back interception is off for this host the callback does nothing, so the
                // tab is not left.
                if (AdapterStorageManager.getInstance().isBackInterceptEnabled(host)) {
                    // Only the exact string "true" counts as handled; null, "" or "false" all call
                    // onBack.
                    if (TextUtils.isEmpty(value) || !"true".equals(value)) {
                        onBack();
                    }
                }
            }
        };
    }

    /**
     * All three must hold: API 21 or later, storage support for this host and runtime version, and
     * the listener's switch.
     */
    private boolean shouldUseSystemWebView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                AdapterStorageManager.getInstance().supportsWebView(host, runtimeVersion) &&
                listener.isOpen2WebView();
    }

    /**
     * A URL held by the cookie model overrides the passed one. Cookies are flushed right away
     * because every caller loads a page straight after this.
     */
    private void syncCookies(String url) {
        CookieModel cookieModel = listener.getCookieModel();
        if (null != cookieModel) {
            String innerUrl = cookieModel.getUrl();
            if (!TextUtils.isEmpty(innerUrl)) {
                url = innerUrl;
            }
            String cookieStr = cookieModel.getCookieStr();
            if (!TextUtils.isEmpty(cookieStr)) {
                XWalkCookieManager cookieManager = new XWalkCookieManager();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, cookieStr);
                cookieManager.flushCookieStore();
            }
        }
    }

    /**
     * The pending state is reset for any scope. "all" reloads both views, "back" only the
     * Crosswalk runtime view and "face" only the app view, and any other value reloads nothing.
     */
    private void onReloadRequest(String scope) {
        jsModel.resetPendingState(scope);
        if ("all".equals(scope)) {
            reloadWebView();
            reloadAppView();
        } else if ("back".equals(scope)) {
            reloadWebView();
        } else if ("face".equals(scope)) {
            reloadAppView();
        }
    }

    /**
     * The system-view route is used only when that view exists.
     */
    private void reloadIfNeeded() {
        if (hasModel && null != systemWebView) {
            reloadNativeView();
        } else {
            reloadDefaultView();
        }
    }

    private void reloadDefaultView() {
        // The page gets the first chance to refresh itself, and a full Crosswalk reload follows
        // only if it does not answer "true".
        xWalkWebView.notifyRefresh(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (TextUtils.isEmpty(value) || !"true".equals(value)) {
                    reloadWebView();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void reloadNativeView() {
        if (null != systemWebView && hasModel) {
            // If the app page does not handle the refresh, both the runtime and app views are
            // reloaded through the "all" scope.
            systemWebView.notifyRefresh(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (TextUtils.isEmpty(value) || !"true".equals(value)) {
                        onReloadRequest("all");
                    }
                }
            });
        }
    }

    private void reloadWebView() {
        xWalkWebView.reload(0);
    }

    private void reloadAppView() {
        // This does nothing for single-view tabs, so a "face" reload has no effect there.
        if (null != systemWebView && hasModel) {
            systemWebView.reload();
        }
    }

    @Override
    public void onPageLoaded() {
        if (hasModel && !TextUtils.isEmpty(modelUrl)) {
            String encodedUrl = Uri.encode(url);
            boolean hasAutoLogin = jsModel.hasAutoLogin(url);
            if (null != systemWebView) {
                systemWebView.loadModel(modelUrl, encodedUrl, hasAutoLogin);
            } else {
                xWalkWebView.loadModel(modelUrl, encodedUrl, hasAutoLogin);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // The only callback here that checks the listener, so progress events that come after
        // destroy are ignored.
        if (null != listener) {
            listener.updateProgress(this, progress);
        }
    }

    @Override
    public void setLastPasswordTime(long timestamp) {
        listener.updateLastSSOTime(timestamp);
    }

    @Override
    public long getLastPasswordTime() {
        return listener.optLastSSOTime();
    }

    void handleFileChooserResult(Intent intent) {
        // A null intent, meaning no file was picked, is passed on as a null Uri. Only the
        // Crosswalk view's chrome client is used.
        xWalkWebView.getWebChromeClient().getFileCallback()
                .onReceiveValue(null == intent ? null : intent.getData());
    }

    @Override
    public void onFileChooser() {
        listener.onOpenFileChooser();
    }

    @Override
    public void onBack() {
        listener.tabItemBack(this);
    }

    @Override
    public void onOaLogin(String url) {
        listener.oaLoginDone(url);
    }

    @Override
    public void onBiLogin(String url) {
        listener.biLoginDone(url);
    }

    @Override
    public void onCloseWindow() {
        listener.onCloseWindow(this);
    }

    @Override
    public void onLoadError() {
        // The spinner is hidden before the failure overlay is shown. The overlay's click handler
        // in createView clears the flag and refreshes.
        onLoading(false, "");
        refreshFailed = true;
        failureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpenWindow(String url, String method) {
        listener.onOpenNewTabItem(url, method);
    }

    @Override
    public void onOpenDocument(String filePath) {
        listener.onOpenDocumentFile(filePath);
    }

    @Override
    public void onSendEmail() {
        listener.loadSendEmailUrl();
    }

    @Override
    public void onRefresh(String scope) {
        onReloadRequest(scope);
    }

    @Override
    public void onNativeMessage(NativeEvent event) {
        listener.postNativeEvent(event);
    }

    @Override
    public void onLoading(boolean isVisible, String value) {
        // The cast requires the loading image in tab_item_content to hold an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        if (isVisible) {
            loadingView.setVisibility(View.VISIBLE);
            waitingText.setText(value);
            if (!drawable.isRunning()) {
                drawable.start();
            }
        } else {
            // INVISIBLE keeps the overlay's layout space, matching how createView hides it at
            // start.
            loadingView.setVisibility(View.INVISIBLE);
            if (drawable.isRunning()) {
                drawable.stop();
            }
        }
    }

    /**
     * This applies only to model-backed tabs. When connected the views are told they are
     * connected, passing isWifi; otherwise they are told they are disconnected.
     */
    void notifyNetworkChanged(boolean connected, boolean isWifi) {
        if (hasModel) {
            if (connected) {
                // The system view is preferred because, when it exists, it holds the app page.
                if (null != systemWebView) {
                    systemWebView.notifyNetworkConnected(isWifi);
                } else {
                    xWalkWebView.notifyNetworkConnected(isWifi);
                }
            } else {
                if (null != systemWebView) {
                    systemWebView.notifyNetworkDisconnected();
                } else {
                    xWalkWebView.notifyNetworkDisconnected();
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrl(XWalkView view, String url) {
        // These three pass the client's URL and auth decisions straight to the listener, whose
        // boolean results go back to the web client.
        return listener.shouldWebLoadUrlSelf(view, url);
    }

    @Override
    public boolean shouldHandleUrl(XWalkView view, String url, boolean hasGesture) {
        return listener.isExtraProtocol(view, url, hasGesture);
    }

    @Override
    public boolean onHttpAuth(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        return listener.onEnterHttpAuthRequest(view, handler, host, realm);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void createView() {
        // Fills the view fields that onLoading, onLoadError and captureScreen rely on later.
        contentView = View.inflate(context, R.layout.tab_item_content, null);
        loadingView = contentView.findViewById(R.id.fl_adapter_loading);
        failureView = contentView.findViewById(R.id.rl_web_view_load_failure_refresh);
        waitingText = (TextView) contentView.findViewById(R.id.waiting_tv);
        loadingImage = (ImageView) contentView.findViewById(R.id.iv_loading);

        // On Android, a null click listener still makes the view clickable, so the loading overlay
        // takes taps meant for the page under it.
        loadingView.setOnClickListener(null);
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failureView.setVisibility(View.INVISIBLE);
                refreshFailed = false;
                refresh();
            }
        });

        // Both overlays start hidden, and they are shown only through onLoading and onLoadError.
        loadingView.setVisibility(View.INVISIBLE);
        failureView.setVisibility(View.INVISIBLE);

        FrameLayout containerView = (FrameLayout) contentView.findViewById(R.id.fl_web_view_place_holder);
        // Desktop mode uses EngineInitClient and no JavaScript model, and it loads the URL exactly
        // as given.
        if (pcMode) {
            xWalkWebView = new XWalkWebView(context);
            xWalkClient = new EngineInitClient(xWalkWebView, this);
            xWalkWebView.setWebViewClient(xWalkClient);
            xWalkChromeClient = new PageUiClient(xWalkWebView, this);
            xWalkWebView.setWebChromeClient(xWalkChromeClient);
            xWalkWebView.setYspDownloadListener(listener.getDownloadListener());
            syncCookies(url);
            xWalkWebView.loadUrl(url);
            containerView.addView(xWalkWebView);
        } else {
            xWalkWebView = new XWalkWebView(context);
            boolean isDebugMode = listener.isDebugMode();
            // The JavaScript model starts bound to the Crosswalk view and is bound to the system
            // view at setWebView below if one is made.
            jsModel = new JavascriptInterfaceModel(url, xWalkWebView, modelUrl, isDebugMode, this);
            jsModel.setMenu(listener.getMenu());
            jsModel.setAutoFillListener(listener.getAutoFillContentInteractionListener());
            xWalkWebView.addJsModels(new XCloudJsModel(jsModel, "yspUser"), listener.getXCloudJsModel());
            webViewClient = new EngineWebClient(xWalkWebView, url, hasModel, host, runtimeVersion, this);
            xWalkWebView.setWebViewClient(webViewClient);
            chromeClient = new PageUiClient(xWalkWebView, this);
            xWalkWebView.setWebChromeClient(chromeClient);
            xWalkWebView.setYspDownloadListener(listener.getDownloadListener());
            // The user agent comes from the host's manifest when stored, otherwise from the fixed
            // desktop string ending in the app's version name.
            if (hasModel) {
                String manifestUA = AdapterStorageManager.getInstance().getUserAgent(host);
                String defaultUA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Ubuntu Chromium/45.0.2454.101 " +
                        "Chrome/45.0.2454.101 Safari/537.36 Enterplorer-android/" + SystemUtils.getVersionName(context);
                YspLogUtils.p4("manifest UA:" + manifestUA + "     default UA:" + defaultUA);
                xWalkWebView.setUserAgentString(TextUtils.isEmpty(manifestUA) ? defaultUA : manifestUA);
                boolean openInSystemView = shouldUseSystemWebView();
                // The local login page always stays in the Crosswalk view, whatever
                // shouldUseSystemWebView says.
                if (url.startsWith("enterplorer://login/local/index.html")) {
                    openInSystemView = false;
                }
                // The runtime engine stays in the XWalk view while the app page is shown in a system WebView
                if (openInSystemView) {
                    systemWebView = new SystemWebView(context);
                    jsModel.setWebView(systemWebView);
                    systemWebView.addJsModels(new XCloudJsModel(jsModel, "yspUser"), listener.getXCloudJsModel());
                    systemWebView.setWebViewClient(new PlainWebClient(url, hasModel, host, runtimeVersion));
                    systemWebView.setWebChromeClient(new WebChromeClient());
                }
                Uri uri = Uri.parse(url);
                if (null != uri) {
                    String scheme = uri.getScheme();
                    String modelHost = uri.getHost();
                    int port = uri.getPort();
                    String queryParams = "?ua=Enterplorer-" + SystemUtils.getVersionName(context) +
                            ",Android-" + Build.VERSION.RELEASE +
                            "&isDebug=" + (isDebugMode ? "1" : "0") +
                            "&is2WebView=" + (openInSystemView ? "1" : "0") +
                            "&modelURL=xcloud2json/" + modelUrl.replace("adapter://", "") + "&targetURL=" +
                            Uri.encode(CommonUtils.removeParams(url, new String[]{"_ysp_appid", "_ysp_appname"})) +
                            "&hasAutoLogin=" + jsModel.hasAutoLogin(url);
                    String baseRuntimeUrl = scheme + "://" + modelHost + (-1 == port ? "" : (":" + port)) +
                            File.separator + "engine" + File.separator +
                            runtimeVersion;
                    // In two-view mode the Crosswalk view runs runtimeEngineWithApp.html
                    // off-screen, while the system view shows app.html with the same query and is
                    // the only view added.
                    if (openInSystemView) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // This static call turns off remote debugging for every system WebView
                            // in the process, not only this one.
                            WebView.setWebContentsDebuggingEnabled(false);
                        }
                        jsModel.setUseWebView(true);
                        runtimeUrl = baseRuntimeUrl + File.separator + "runtimeEngineWithApp.html" + queryParams;
                        syncCookies(runtimeUrl);
                        xWalkWebView.loadUrl(runtimeUrl);
                        appUrl = baseRuntimeUrl + File.separator + "app.html" + queryParams;
                        systemWebView.loadUrl(appUrl);
                        containerView.addView(systemWebView);
                    } else {
                        // In single-view mode the Crosswalk view loads app.html itself and is the
                        // one shown.
                        runtimeUrl = baseRuntimeUrl + File.separator + "app.html" + queryParams;
                        syncCookies(runtimeUrl);
                        xWalkWebView.loadUrl(runtimeUrl);
                        containerView.addView(xWalkWebView);
                    }
                } else {
                    systemWebView = null;
                }
            } else {
                // Only URLs on the app's own scheme lose the two app parameters; other URLs load
                // unchanged.
                String targetUrl = url;
                if (targetUrl.startsWith("enterplorer://")) {
                    targetUrl = CommonUtils.removeParams(targetUrl, new String[]{"_ysp_appid", "_ysp_appname"});
                }
                syncCookies(targetUrl);
                xWalkWebView.loadUrl(targetUrl);
                containerView.addView(xWalkWebView);
            }
        }
    }

    /**
     * Captures whichever view is on screen: the system view for two-view tabs, otherwise the
     * Crosswalk view.
     */
    boolean captureScreen(String path) {
        if (hasModel && null != systemWebView) {
            return ScreenShotUtils.captureWebView(context, path, systemWebView);
        } else {
            return ScreenShotUtils.captureXWalkView(context, path, xWalkWebView);
        }
    }

    void handleBackPress() {
        // The history step runs first, then the resulting URL is checked, and a fixed URL prefix
        // is treated as a failed step so the tab is left.
        boolean success = xWalkWebView.navigateBack();

        String wxBackUrl = xWalkWebView.getUrl();
        if (!TextUtils.isEmpty(wxBackUrl) && wxBackUrl.startsWith("https://m.exmail.qq.com/cgi-bin/today")) {
            success = false;
        }
        if (!success) {
            listener.tabItemBack(this);
        }
    }

    @Override
    public void onUrlVisited(String url) {
        listener.onWebViewUrlChanged(url, this);
    }

    View getContentView() {
        return contentView;
    }

    void sendNativeEvent(String cbName) {
        // The same script URL is sent to both views, because either may hold the page's event
        // handler.
        String url = "javascript:window._yspNativeEventHandler('" + cbName + "')";
        if (null != systemWebView) {
            systemWebView.loadUrl(url);
        }
        if (null != xWalkWebView) {
            xWalkWebView.loadUrl(url);
        }
    }

    boolean isAdapterMode() {
        return hasModel;
    }

    /**
     * Sends the URL to every view that exists, so in two-view mode both the runtime and app pages
     * navigate.
     */
    public void loadUrl(String url) {
        if (systemWebView != null) {
            systemWebView.loadUrl(url);
        }
        if (xWalkWebView != null) {
            xWalkWebView.loadUrl(url);
        }
    }

    void requestPageBack() {
        if (null != systemWebView) {
            // The page decides whether to consume back; createBackResultCallback leaves the tab
            // when it does not.
            systemWebView.notifyBack(createBackResultCallback());
        } else {
            xWalkWebView.notifyBack(createBackResultCallback());
        }
    }

    void refresh() {
        // Model tabs let the page handle the refresh first; other tabs reload the Crosswalk view
        // directly.
        if (hasModel) {
            reloadIfNeeded();
        } else {
            reloadWebView();
        }
    }

    void goForward() {
        // Forward navigation is offered only for plain web tabs.
        if (!hasModel && null != xWalkWebView) {
            xWalkWebView.navigateForward();
        }
    }

    boolean isEnterplorerPage() {
        return hasModel || url.startsWith("enterplorer://");
    }

    XWalkWebView getWebView() {
        return xWalkWebView;
    }

    String getUrl() {
        return url;
    }

    public void destroy() {
        // The views are stopped and destroyed before the model is released and the clients
        // detached. Every field is then nulled, so methods other than onProgress fail on a
        // destroyed tab.
        if (xWalkWebView != null) {
            xWalkWebView.stopLoading();
            xWalkWebView.onDestroy();
        }
        if (systemWebView != null) {
            systemWebView.stopLoading();
            systemWebView.destroy();
        }
        if (jsModel != null) {
            jsModel.release();
        }
        if (chromeClient != null) {
            chromeClient.detach();
        }
        if (webViewClient != null) {
            webViewClient.detach();
        }
        if (xWalkClient != null) {
            xWalkClient.detach();
        }
        if (xWalkChromeClient != null) {
            xWalkChromeClient.detach();
        }
        chromeClient = null;
        webViewClient = null;
        xWalkClient = null;
        xWalkChromeClient = null;
        xWalkWebView = null;
        systemWebView = null;
        jsModel = null;
        listener = null;
        url = null;
        modelUrl = null;
        context = null;
        host = null;
        runtimeVersion = null;
        contentView = null;
        loadingView = null;
        failureView = null;
        loadingImage = null;
        waitingText = null;
    }

    String getNavigatedUrl() {
        return jsModel.getNavigatedUrl();
    }

    boolean isRefreshFailed() {
        return refreshFailed;
    }

    String getCurrentUrl() {
        // Model and own-scheme tabs report the URL they were opened with; plain tabs report the
        // Crosswalk view's live URL.
        return hasModel || url.startsWith("enterplorer://") ? url : xWalkWebView.getUrl();
    }

    /**
     * Implemented by the tab host; supplies settings and shared models, and receives navigation,
     * login, window, file and progress events from the tab.
     */
    interface WebTabItemListener {
        JavascriptInterfaceModel.AutoFillContentInteractionListener getAutoFillContentInteractionListener();

        boolean isOpen2WebView();

        String getGlobalRTVersion();

        CookieModel getCookieModel();

        XCloudJsModel getXCloudJsModel();

        XWalkDownloadListener getDownloadListener();

        boolean isDebugMode();

        boolean onEnterHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm);

        boolean isExtraProtocol(XWalkView webView, String url, boolean hasGesture);

        boolean shouldWebLoadUrlSelf(XWalkView view, String url);

        void onOpenFileChooser();

        void loadSendEmailUrl();

        void oaLoginDone(String url);

        void biLoginDone(String url);

        void updateLastSSOTime(long ts);

        long optLastSSOTime();

        void postNativeEvent(NativeEvent event);

        void onOpenNewTabItem(String url, String method);

        void onCloseWindow(WebTabItem item);

        void onOpenDocumentFile(String url);

        void tabItemBack(WebTabItem item);

        void updateProgress(WebTabItem item, int progress);

        void onWebViewUrlChanged(String url, WebTabItem item);

        String getMenu();
    }

}

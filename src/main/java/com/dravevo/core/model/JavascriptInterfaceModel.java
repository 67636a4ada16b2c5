/*
 * Bridges page JavaScript to the host app for both a Crosswalk XWalkView and an Android WebView.
 * Every bridge method carries both annotation types, so either engine can call it. Calls that
 * affect the UI are posted to the Handler created with this object and reach Callback on that
 * thread. Getters answer directly from fields, from the autofill listener or from the adapter's
 * manifest file. Messages for a view are held until that view's page calls pageReadyForWebView,
 * and resetPendingState puts both views back into that holding state. release tears down the
 * handler, the queues and the listeners, so it must come after every other call.
 */
package com.dravevo.core.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dravevo.core.manager.AdapterStorageManager;
import com.dravevo.core.ui.web.SystemWebView;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class JavascriptInterfaceModel {

    /**
     * Supplies autofill data per URL. Its methods are called directly on the thread making the
     * bridge call, not through the handler. Empty answers are turned into "null" or "", depending
     * on the bridge method.
     */
    public interface AutoFillContentInteractionListener {
        String getUserName(String targetURL);

        String getPassword(String targetURL);

        String getCertElementXPath(String targetURL);

        String getUserNameElementXPath(String targetURL);

        String getPasswordElementXPath(String targetURL);

        String getSubmitElementXPath(String targetURL);

        boolean isEnableAutoLogin(String targetURL);
    }
    private XWalkView xWalkView;
    private WebView webView;
    private String navigatedUrl = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so posted
     * Runnables run there. Android WebView calls bridge methods on a background thread, which is
     * why callbacks that touch the UI are posted here.
     */
    private Handler handler = new Handler();
    /**
     * Set by the host through setMenu and returned unchanged to the page by getMenu.
     */
    private String menu = "";
    /**
     * Exposed to the page through isDebug. It also decides whether saveLog writes the page's text
     * at p3 level.
     */
    private boolean debug = false;
    /**
     * Used by getModel, both percent-encoded in the JSON and as the URL passed to hasAutoLogin.
     * setTargetURL does not change it.
     */
    private String targetUrl = "";
    /**
     * Source of both the model path in getModel and the manifest location in getAdapterInfo.
     */
    private String adapterUrl = "";
    private boolean useWebView = false;
    /**
     * Stays empty text if the package lookup in the constructor fails.
     */
    private String appVersion = "";
    /**
     * The text that showLoading hands to onLoading is always one of these entries, chosen at
     * random.
     */
    private String[] loadingMessages = new String[]{
            "生态先锋 世界晨光",
            "客户为本 厚道共赢",
            "绿化沙漠 美丽中国",
            "引领沙漠绿色经济 开拓人类生存空间"
    };
    /**
     * Must be non-null before hasAutoLogin, getPassword or getUsername run, because they call it
     * directly rather than through the handler.
     */
    private Callback callback;
    /**
     * Readiness flags. They are set only by pageReadyForWebView on the handler thread and cleared
     * only by resetPendingState.
     */
    private boolean webViewReady = false;
    private boolean xWalkReady = false;
    // Messages for a view are queued until its page reports ready
    private Vector<String> pendingXWalkMessages = new Vector<>();
    private Vector<String> pendingWebViewMessages = new Vector<>();
    private AutoFillContentInteractionListener autoFillListener;

    /**
     * xWalkView must be non-null, because its Context is used to read the app's versionName. The
     * WebView is attached later through setWebView.
     */
    public JavascriptInterfaceModel(String targetUrl, XWalkView xWalkView, String adapterUrl, boolean debug,
            Callback callback) {
        this.targetUrl = targetUrl;
        this.xWalkView = xWalkView;
        this.debug = debug;
        this.adapterUrl = adapterUrl;
        this.callback = callback;
        try {
            PackageInfo packageInfo = xWalkView.getContext().getPackageManager()
                    .getPackageInfo(xWalkView.getContext().getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Drops pending posts and held messages, then nulls the handler, queues, menu, navigated URL,
     * listener and callback. Bridge methods depend on these fields, so no bridge call may follow
     * this one.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pendingXWalkMessages != null) {
            pendingXWalkMessages.clear();
            pendingXWalkMessages = null;
        }
        if (pendingWebViewMessages != null) {
            pendingWebViewMessages.clear();
            pendingWebViewMessages = null;
        }
        handler = null;
        navigatedUrl = null;
        menu = null;
        autoFillListener = null;
        callback = null;
    }

    public void setAutoFillListener(AutoFillContentInteractionListener listener) {
        this.autoFillListener = listener;
    }

    /**
     * Must be set before any message for target "0" is sent, and before a non-"0" ready signal
     * replays held WebView messages, because those paths call loadUrl on this field.
     */
    public void setWebView(SystemWebView webView) {
        this.webView = webView;
    }

    public void setUseWebView(boolean useWebView) {
        this.useWebView = useWebView;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean hasAutoLogin(final String url) {
        long elapsed = System.currentTimeMillis() - this.callback.getLastPasswordTime();
        return this.autoFillListener != null && this.autoFillListener.isEnableAutoLogin(url);
    }

    public String getNavigatedUrl() {
        return navigatedUrl;
    }

    /**
     * Only the exact type "all" has an effect. Both views go back to not ready and both queues are
     * emptied, so later sendMessage calls are held again until each page reports ready. Any other
     * value is ignored.
     */
    public void resetPendingState(String type) {
        if ("all".equals(type)) {
            this.webViewReady = false;
            this.xWalkReady = false;
            this.pendingXWalkMessages.clear();
            this.pendingWebViewMessages.clear();
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void back() {
        YspLogUtils.p2("[适配调用] back");
        // Posted so that the callback runs on the handler's thread rather than on the bridge
        // thread. The other void bridge methods follow the same pattern.
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onBack();
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void biLoginDone(final String result) {
        YspLogUtils.p2("[适配调用] showLoading 默认提示语");
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onBiLogin(result);
            }
        });
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void closeWindow() {
        YspLogUtils.p2("[适配调用] closeWindow");
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onCloseWindow();
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getAdapterInfo() {
        // Reads <adapterDir>/<host of adapterUrl>/manifest.json as text. Returns empty text when
        // adapterUrl or its host is empty; otherwise returns whatever FileUtils.readFile yields.
        String info = "";
        if (!TextUtils.isEmpty(this.adapterUrl)) {
            String host = CommonUtils.getHost(this.adapterUrl);
            if (!TextUtils.isEmpty(host)) {
                info = FileUtils.readFile(AdapterStorageManager.getInstance().getAdapterDir()+File.separator + host+File.separator + "manifest.json");
            }
        }
        YspLogUtils.p2("[适配调用] getAdapterInfo 返回:" + info);
        return info;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getCertElementXPath(String url) {
        String certElementXPath;
        // Returns the literal string "null", not Java null, when there is no listener or the XPath
        // is empty. The other XPath getters follow the same rule, so the page can test for that
        // text.
        return (this.autoFillListener == null || TextUtils.isEmpty(certElementXPath = this.autoFillListener.getCertElementXPath(url))) ? "null" : certElementXPath;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getEnterplorerVersions() {
        YspLogUtils.p2("[适配调用] getEnterplorerVersions 返回：" + this.appVersion);
        return this.appVersion;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getMenu() {
        YspLogUtils.p2("[适配调用] getMenu 返回:" + this.menu);
        return this.menu;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getModel() {
        String model = "";
        if (!TextUtils.isEmpty(this.adapterUrl)) {
            JSONObject json = new JSONObject();
            try {
                json.put("modelURL", "xcloud2json/" + this.adapterUrl.replace("adapter://", ""));
                json.put("targetURL", Uri.encode(this.targetUrl));
                json.put("hasAutoLogin", hasAutoLogin(this.targetUrl));
                model = json.toString();
            } catch (JSONException e) {
            }
        }
        YspLogUtils.p2("[适配调用] getModel 返回:" + model);
        return model;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getPassElementXPath(String url) {

        String passwordElementXPath;
        return (this.autoFillListener == null || TextUtils.isEmpty(passwordElementXPath = this.autoFillListener.getPasswordElementXPath(url))) ? "null" : passwordElementXPath;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getPassword(String url) {
        String password;
        // Returns empty text, not "null", when no password is available. Only a non-empty password
        // updates the callback's last-password time, and that call runs on the bridge thread.
        if (this.autoFillListener == null || TextUtils.isEmpty(password = this.autoFillListener.getPassword(url))) {
            return "";
        }
        this.callback.setLastPasswordTime(System.currentTimeMillis());
        return password;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getSubmitElementXPath(String url) {

        String submitElementXPath;
        return (this.autoFillListener == null || TextUtils.isEmpty(submitElementXPath = this.autoFillListener.getSubmitElementXPath(url))) ? "null" : submitElementXPath;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUserElementXPath(String url) {

        String userNameElementXPath;
        return (this.autoFillListener == null || TextUtils.isEmpty(userNameElementXPath = this.autoFillListener.getUserNameElementXPath(url))) ? "null" : userNameElementXPath;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUsername(String url) {
        long elapsed = System.currentTimeMillis() - this.callback.getLastPasswordTime();
        String userName;
        // Returns empty text when there is no listener or no name. Unlike getPassword, it records
        // no time.
        return (this.autoFillListener == null || TextUtils.isEmpty(userName = this.autoFillListener.getUserName(url))) ? "" : userName;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void hideLoading() {
        YspLogUtils.p2("[适配调用] hideLoading");
        handler.post(new Runnable() {
            public void run() {
                // Hides the loading UI; the empty message goes along with show=false.
                JavascriptInterfaceModel.this.callback.onLoading(false, "");
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean isDebug() {
        YspLogUtils.p2("[适配调用] isDebug 返回:" + this.debug);
        return this.debug;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void loadFinished() {
        // Notifies the callback on the handler thread, then logs through saveLog, which writes
        // this text at p3 only in debug mode.
        YspLogUtils.p2("[适配调用] loadFinished");
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onPageLoaded();
            }
        });
        saveLog("load finished");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void oaLoginDone(final String result) {
        YspLogUtils.p2("[适配调用] showLoading 默认提示语");
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onOaLogin(result);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void openDocument(final String document) {
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onOpenDocument(document);
            }
        });
        YspLogUtils.p2("[适配调用] openDocument 参数:" + document);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void openWindow(final String url) {
        YspLogUtils.p2("[适配调用] openWindow 参数:" + url);
        handler.post(new Runnable() {
            public void run() {
                // The second argument to onOpenWindow is always empty from this bridge method.
                JavascriptInterfaceModel.this.callback.onOpenWindow(url, "");
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void pageReadyForWebView(final String target) {
        YspLogUtils.p2("[适配调用] pageReadyForWebView 参数:" + target);
        // Target "0" marks the XWalkView ready and replays pendingXWalkMessages into it. Any other
        // target marks the WebView ready and replays pendingWebViewMessages. Each replayed message
        // becomes a javascript: URL calling yspUser.onMessage with the reported target.
        // sendMessage queues on the same handler thread, so a message cannot arrive between the
        // flag change and the replay; it is either replayed here or sent directly afterwards.
        if (target.equals("0")) {
            handler.post(new Runnable() {
                public void run() {
                    JavascriptInterfaceModel.this.xWalkReady = true;
                    Iterator<String> it = JavascriptInterfaceModel.this.pendingXWalkMessages.iterator();
                    while (it.hasNext()) {
                        String message = it.next();
                        XWalkView view = JavascriptInterfaceModel.this.xWalkView;
                        StringBuilder sb = new StringBuilder();
                        sb.append("javascript: yspUser.onMessage(").append(target).append(", ");
                        sb.append(message.replaceAll("\"", "\\\"")).append(")");
                        view.load(sb.toString(), "");
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                public void run() {
                    JavascriptInterfaceModel.this.webViewReady = true;
                    Iterator<String> it = JavascriptInterfaceModel.this.pendingWebViewMessages.iterator();
                    while (it.hasNext()) {
                        String message = it.next();
                        WebView view = JavascriptInterfaceModel.this.webView;
                        StringBuilder sb = new StringBuilder();
                        sb.append("javascript: yspUser.onMessage(").append(target).append(", ");
                        sb.append(message.replaceAll("\"", "\\\"")).append(")");
                        view.loadUrl(sb.toString());
                    }
                }
            });
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void postMessage(String target, String message) {
        YspLogUtils.p2("[适配调用] postMessage 参数:" + target + "," + message);
        // Second JavaScript name for sendMessage, so the call is logged twice.
        sendMessage(target, message);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void postMessageToNative(final String source, final String payload) {

        // payload must be JSON object text. Its "target" and "data" fields, with missing ones read
        // by optString as empty text, form a NativeEvent along with source. Invalid JSON only
        // prints a stack trace, and no event reaches the callback.
        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(payload);
                    JavascriptInterfaceModel.this.callback.onNativeMessage(new NativeEvent(source, json.optString("target"), json.optString("data")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void refresh(final String data) {
        YspLogUtils.p2("[适配调用] refresh 参数:" + data);
        handler.post(new Runnable() {
            public void run() {
                JavascriptInterfaceModel.this.callback.onRefresh(data);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void saveLog(String message) {
        YspLogUtils.p2("[适配调用] saveLog 请查看p3级log");
        // The p2 line is always written; the page's own text goes to p3 only when debug is on.
        if (this.debug) {
            YspLogUtils.p3(message);
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void sendMessage(final String target, final String message) {
        YspLogUtils.p2("[适配调用] sendMessage 参数:" + target + "," + message);
        // Target "0" goes to the WebView and any other target goes to the XWalkView. While the
        // chosen view is not ready, the message is added to that view's queue instead of being
        // sent. The script places the target and the message unquoted inside yspUser.onMessage, so
        // the message must already be valid JavaScript. For example, target "2" with message "{}"
        // loads javascript: yspUser.onMessage(2, {}) into the XWalkView.
        handler.post(new Runnable() {
            public void run() {
                if (target.equals("0")) {
                    if (!JavascriptInterfaceModel.this.webViewReady) {
                        JavascriptInterfaceModel.this.pendingWebViewMessages.add(message);
                        return;
                    }
                    WebView view = JavascriptInterfaceModel.this.webView;
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript: yspUser.onMessage(").append(target).append(", ");
                    sb.append(message.replaceAll("\"", "\\\"")).append(")");
                    view.loadUrl(sb.toString());
                } else if (!JavascriptInterfaceModel.this.xWalkReady) {
                    JavascriptInterfaceModel.this.pendingXWalkMessages.add(message);
                } else {
                    XWalkView view = JavascriptInterfaceModel.this.xWalkView;
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript: yspUser.onMessage(").append(target).append(", ");
                    sb.append(message.replaceAll("\"", "\\\"")).append(")");
                    view.load(sb.toString(), "");
                }
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setTargetURL(String url) {
        YspLogUtils.p2("[适配调用] setTargetURL 参数:" + url);
        // Stores the page's current URL for getNavigatedUrl. It does not change targetUrl, which
        // getModel uses.
        this.navigatedUrl = url;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void showLoading() {
        YspLogUtils.p2("[适配调用] showLoading 默认提示语");
        // Goes through the one-argument overload, so the loading text is again a random entry.
        showLoading("加载中，请稍候...");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void showLoading(final String message) {
        // The index is drawn on the bridge thread, across the whole array; with the four entries
        // above it is 0 to 3. The entry at that index is what onLoading receives.
        final int index = new Random().nextInt(this.loadingMessages.length);
        YspLogUtils.p2("[适配调用] showLoading 参数：" + message);

        handler.post(new Runnable() {
            public void run() {
                String text = message;
                String loadingMessage = JavascriptInterfaceModel.this.loadingMessages[index];
                JavascriptInterfaceModel.this.callback.onLoading(true, loadingMessage);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean use2WebView() {
        YspLogUtils.p2("[适配调用] use2WebView 返回:" + this.useWebView);
        // Reports the flag set by the host through setUseWebView.
        return this.useWebView;
    }

    /**
     * Host-side receiver. Event methods are invoked from posted Runnables on the handler thread,
     * while getLastPasswordTime and setLastPasswordTime are called directly from bridge methods on
     * the calling thread.
     */
    public interface Callback {
        void onPageLoaded();

        void onRefresh(String data);

        void onOpenWindow(String url, String extra);

        void onLoading(boolean show, String message);

        void onNativeMessage(NativeEvent event);

        void setLastPasswordTime(long time);

        void onBack();

        void onOpenDocument(String document);

        void onCloseWindow();

        void onOaLogin(String result);

        long getLastPasswordTime();

        void onBiLogin(String result);
    }
}

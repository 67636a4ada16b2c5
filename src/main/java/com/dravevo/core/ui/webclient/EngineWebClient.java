package com.dravevo.core.ui.webclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.common.ContentValues;
import com.dravevo.core.manager.AdapterStorageManager;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.ui.web.XWalkWebView;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.MimeTypeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public final class EngineWebClient extends BaseWebClient {

    private XWalkWebResourceResponse loadEnterplorerResource(XWalkView xWalkView,
                                                             XWalkWebResourceRequest request) {
        String url = request.getUrl().toString();

        if (url.startsWith("enterplorer://")) {
            Uri u = Uri.parse(url);
            if (u == null) {
                return super.shouldInterceptLoadRequest(xWalkView, request);
            }

            String path = u.getEncodedPath();
            // The host and path are joined because the host acts as the first folder level under
            // the root.
            String host = u.getHost() + path;

            String rootPath = cacheManager.getResourceRootPath();
            String urlLocalPath = rootPath + File.separator + host;

            if (isInsideDirectory(rootPath, urlLocalPath)) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(
                            urlLocalPath);
                    return super.createXWalkWebResourceResponse(MimeTypeUtils.getMimeType(path), charset, fileInputStream);
                } catch (FileNotFoundException e) {
                }
            }
        }
        return super.shouldInterceptLoadRequest(xWalkView, request);
    }

    /**
     * Resolves both paths canonically, which collapses .. segments, then accepts the base itself
     * or anything under base plus a separator. The separator stops /data/res2 from matching
     * /data/res. Any resolution error counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private EngineWebClient(XWalkView view, WebClientCallback listener) {
        super(view, listener);
    }

    /**
     * The recipient argument is stored as pattern, the key the storage manager uses for local,
     * blocked and open-window lookups. enginePath becomes /engine/<bundle>, relative to the app
     * files directory.
     */
    public EngineWebClient(XWalkWebView view, String appName, boolean isEngineMode, String recipient, String engineBundle, WebClientCallback listener) {
        this(view, listener);
        this.appName = appName;
        this.pattern = recipient;
        this.engineMode = isEngineMode;
        cacheManager = AdapterStorageManager.getInstance();
        enginePath = File.separator + "engine" + File.separator + engineBundle;
    }

    private String pattern = "";
    private String appName = "";
    private boolean engineMode = false;
    private AdapterStorageManager cacheManager;
    private String enginePath = "";

    /**
     * Reads the recipient saved during navigation and puts it into the showto element through
     * injected script; a missing preference gives an empty string.
     */
    private void fillRecipient(XWalkView view) {
        SharedPreferences shared = view.getContext().getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        recipient = shared.getString("yili_to", "");
        // escape the value so it stays inside the JavaScript string literal
        String escaped = String.valueOf(recipient).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        String url = "javascript:(function(){var objs = document.getElementById('showto');     objs.value = '" + escaped + "';   })()";
        view.loadUrl(url);
    }

    private String recipient;
    private String sid;

    @Override
    public void onLoadFinished(XWalkView arg0, String arg1) {
        super.onLoadFinished(arg0, arg1);

        String url = arg0.getUrl();

        // Outside engine mode, every finished page with a URL gets the auto-login asset injected
        // and then invoked. The first load defines autoYSPlogin and the second calls it, so the
        // order matters.
        if (!TextUtils.isEmpty(url) && !engineMode) {
            arg0.load("javascript:" + FileUtils.readAssertResource(arg0.getContext(), "_autoYSPlogin.js"), null);
            arg0.load("javascript: autoYSPlogin();", null);
        }

        if (arg1.contains(ContentValues.OATODOURL1) || arg1.contains(ContentValues.OATODOURL2)) {
            TabFragment.isLoadFinish = true;
        } else if (arg1.toLowerCase().contains("todo") || arg1.toLowerCase().contains("oatodo")) {
            TabFragment.isLoadFinish = true;
        }

        // On the mail home page, asks the host to send a pending email when the global flag is
        // set.
        if (!TextUtils.isEmpty(url) && url.contains("https://m.exmail.qq.com/cgi-bin/today?sid=") && ContentValues.IS_REQUEST_SEND_EMAIL) {
            callback.onSendEmail();
        }

        // On the compose page, fills in the recipient captured by shouldOverrideUrlLoading.
        if (!TextUtils.isEmpty(url) && url.contains("http://m.exmail.qq.com/cgi-bin/readtemplate?midsend=&t=compose&folderid=&sid=")) {
            fillRecipient(arg0);
        }

    }

    /**
     * Order sets precedence: the first branch that yields a stream wins, and each failure is
     * swallowed so the next source is tried. The final fallback is loadEnterplorerResource, which
     * itself ends in the superclass.
     */
    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        String url = request.getUrl().toString();
        // Notifies the storage manager only as a side effect; it does not change which response is
        // returned.
        if (url.contains("runtimeEngineWithApp.html")) {
            cacheManager.onRuntimeEngineRequest();
        }

        if (callback != null && callback.shouldHandleUrl(view, url, false)) {
            return loadEnterplorerResource(view, request);
        }

        Uri u = Uri.parse(url);
        if (u == null) {
            return loadEnterplorerResource(view, request);
        }

        String path = u.getEncodedPath();

        if (TextUtils.isEmpty(path)) {
            return loadEnterplorerResource(view, request);
        }

        String mimeType = MimeTypeUtils.getMimeType(path);

        // In engine mode the init script is read from files/engine/<bundle>/_init.js; if that file
        // is missing, the next branch builds the script from assets.
        if (engineMode && path.endsWith("ysp_init.js")) {
            try {
                String _initJsPath = view.getContext().getFilesDir().getPath() + enginePath + File.separator + "_init.js";
                return super.createXWalkWebResourceResponse(mimeType, charset, new FileInputStream(_initJsPath));
            } catch (Exception e) {
            }
        }

        if (path.endsWith("ysp_init.js")) {
            try {
                String initData = FileUtils.readAssertResource(view.getContext(), "_init.js");
                String data = cacheManager.getInitScript(appName);
                // The response is the _init.js asset followed by the app-specific script from the
                // storage manager, encoded by getBytes in the platform default charset.
                return super.createXWalkWebResourceResponse(mimeType, charset,new ByteArrayInputStream((initData + data).getBytes()));
            } catch (Exception e) {
            }
        }

        // The head and body init hooks are answered with the empty asset, so they run nothing.
        if (path.endsWith("ysp_head_init.js") || path.endsWith("ysp_body_init.js")) {
            try {
                return super.createXWalkWebResourceResponse(mimeType, charset, view.getContext().getAssets().open("empty"));
            } catch (Exception e) {
            }
        }

        //优先读取本地资源
        String resPath = cacheManager.getLocalResourcePath(url, pattern);
        // An empty path means the storage manager has no local copy for this URL and pattern.
        if (!TextUtils.isEmpty(resPath)) {
            try {
                return super.createXWalkWebResourceResponse(mimeType, charset, new FileInputStream(resPath));
            } catch (Exception e) {
            }
        }

        if (engineMode) {
            // Bundle paths under xcloud2json map to the resource root using the text after the
            // first xcloud2json/; for example, /engine/b/xcloud2json/app/x.json reads
            // root/app/x.json.
            if (path.startsWith(enginePath + File.separator
                    + "xcloud2json")) {
                try {
                    String rootPath = cacheManager.getResourceRootPath();
                    String filePath = rootPath + File.separator + path.substring(path.indexOf("xcloud2json/") + "xcloud2json/".length());
                    if (!isInsideDirectory(rootPath, filePath)) {
                        // Throwing lands in the catch below, so a path outside the root falls
                        // through to the next branch instead of failing the request.
                        throw new FileNotFoundException(filePath);
                    }
                    return super.createXWalkWebResourceResponse(mimeType, charset, new FileInputStream(filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Other bundle paths are read from the files directory and must stay inside the bundle
            // folder; for example, /engine/b/css/a.css reads files/engine/b/css/a.css.
            if (path.startsWith(enginePath)) {
                try {
                    String filesPath = view.getContext().getFilesDir().getPath();
                    String filePath = filesPath + path;
                    if (!isInsideDirectory(filesPath + enginePath, filePath)) {
                        throw new FileNotFoundException(filePath);
                    }
                    return super.createXWalkWebResourceResponse(mimeType, charset, new FileInputStream(filePath));
                } catch (Exception e) {
                }
            }
        }

        //屏蔽不需要加载的资源
        if (engineMode && !TextUtils.isEmpty(pattern) && !TextUtils.isEmpty(mimeType) && cacheManager.isBlockedResource(pattern, mimeType, url)) {
            // Blocking needs a non-empty pattern and a known MIME type; a matching resource gets
            // the empty asset.
            try {
                return super.createXWalkWebResourceResponse(mimeType, charset, view.getContext().getAssets().open("empty"));
            } catch (Exception e) {
            }
        }

        return loadEnterplorerResource(view, request);
    }

    /**
     * The host may claim or override the navigation first. Otherwise the visit is reported, and
     * outside engine mode a URL with an open-window path goes to onOpenWindow and is not loaded
     * here. Returning true stops the view from loading the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(XWalkView xWalkView, String url) {
        if (callback != null) {
            if (callback.shouldHandleUrl(xWalkView, url, true)) {
                return true;
            }

            if (callback.shouldOverrideUrl(xWalkView, url)) {
                return true;
            }

            callback.onUrlVisited(url);

            Uri uri = Uri.parse(url);
            if (uri == null) {
                return super.shouldOverrideUrlLoading(xWalkView, url);
            }

            if (!engineMode) {
                String path = cacheManager.getOpenWindowPath(url, pattern);
                if (!TextUtils.isEmpty(path)) {
                    callback.onOpenWindow(url, path);
                    return true;
                }
            }
        }

        // The mail captures below run for every navigation that gets past the callback checks,
        // including when no callback is set.
        SharedPreferences sp = xWalkView.getContext().getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);

        //获取腾讯邮箱的sid
        if (url.contains("https://m.exmail.qq.com/cgi-bin/today?sid=")) {
            // commit writes synchronously, so the sid is stored before this method returns.
            sid = Uri.parse(url).getQueryParameter("sid");
            sp.edit().putString("yili_sid", sid).commit();

            if (ContentValues.IS_REQUEST_SEND_EMAIL) {
                callback.onSendEmail();
            }
        }

        //获取腾讯邮箱的收件人
        if (url.startsWith("http://m.exmail.qq.com/cgi-bin/readtemplate?midsend=&t=compose&folderid=&sid=")) {
            Uri uri = Uri.parse(url);
            // The to parameter is saved for fillRecipient to inject once the compose page finishes
            // loading.
            recipient = uri.getQueryParameter("to");
            sp.edit().putString("yili_to", recipient).commit();
        }

        return super.shouldOverrideUrlLoading(xWalkView, url);
    }
}

package com.dravevo.core.ui.webclient;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.core.manager.AdapterStorageManager;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.MimeTypeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class PlainWebClient extends WebViewClient {
    /**
     * Key passed to the storage manager for local-resource and blocking lookups.
     */
    private String recipient = "";
    private String appName = "";
    private boolean engineMode = false;
    private AdapterStorageManager cacheManager;
    private String enginePath = "";

    public PlainWebClient(String appName, boolean isEngineMode, String recipient, String engineBundle) {
        this.appName = appName;
        this.recipient = recipient;
        this.engineMode = isEngineMode;
        cacheManager = AdapterStorageManager.getInstance();
        enginePath = File.separator + "engine" + File.separator + engineBundle;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        if (url.startsWith("enterplorer://")) {
            String rootPath = cacheManager.getResourceRootPath();
            String urlLocalPath = rootPath
                    + File.separator
                    + url.replace("enterplorer://", "");

            if (isInsideDirectory(rootPath, urlLocalPath)) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(
                            urlLocalPath);
                    return new WebResourceResponse(MimeTypeUtils.getMimeType(url), "UTF-8", fileInputStream);
                } catch (FileNotFoundException e) {
                }
            }
        }


        Uri u = Uri.parse(url);
        if (u == null) {
            return null;
        }

        String path = u.getEncodedPath();
        // URLs without a path, such as a bare host, are left to the WebView.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String mimeType = MimeTypeUtils.getMimeType(Uri.parse(url)
                .getEncodedPath());

        // In engine mode the bundle's own _init.js is tried first; if it is missing, the
        // asset-based version below is built.
        if (engineMode && path.endsWith("ysp_init.js")) {
            try {
                String _initJsPath = webView.getContext().getFilesDir().getPath() + enginePath + File.separator + "_init.js";
                return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(_initJsPath));
            } catch (Exception e) {
            }
        }

        // This test and the head/body test use the full URL, so a query string after the file name
        // prevents a match. The engine test above uses the path instead.
        if (url.endsWith("ysp_init.js")) {
            try {
                String initData = FileUtils.readAssertResource(webView.getContext(), "_init.js");
                String data = cacheManager.getInitScript(appName);
                return new WebResourceResponse(mimeType, "UTF-8",
                        new ByteArrayInputStream((initData + data).getBytes()));

            } catch (Exception e) {
            }
        }

        if (url.endsWith("ysp_head_init.js")
                || url.endsWith("ysp_body_init.js")) {
            try {
                return new WebResourceResponse(mimeType,
                        "UTF-8", webView.getContext().getAssets().open("empty"));
            } catch (Exception e) {
            }
        }

        //优先读取本地资源
        String resPath = cacheManager.getLocalResourcePath(url, recipient);
        if (!TextUtils.isEmpty(resPath)) {
            try {
                return new WebResourceResponse(mimeType, "UTF-8",
                        new FileInputStream(resPath));
            } catch (Exception e) {
            }
        }

        if (engineMode) {
            // The suffix is cut from the full URL here, so any query string becomes part of the
            // file name.
            if (path.startsWith(enginePath + File.separator
                    + "xcloud2json")) {
                try {
                    String rootPath = cacheManager.getResourceRootPath();
                    String filePath = rootPath + File.separator
                            + url.substring(url.indexOf("xcloud2json/")
                            + "xcloud2json/".length());
                    if (!isInsideDirectory(rootPath, filePath)) {
                        throw new FileNotFoundException(filePath);
                    }

                    return new WebResourceResponse(mimeType, "UTF-8",
                            new FileInputStream(filePath));
                } catch (Exception e) {
                }
            }
            if (path.startsWith(enginePath)) {
                try {
                    String filesPath = webView.getContext().getFilesDir().getPath();
                    String filePath = filesPath + path;
                    // The file must stay inside files/engine/<bundle>; otherwise the throw falls
                    // into the catch and the request continues.
                    if (!isInsideDirectory(filesPath + enginePath, filePath)) {
                        throw new FileNotFoundException(filePath);
                    }
                    return new WebResourceResponse(mimeType, "UTF-8",
                            new FileInputStream(filePath));
                } catch (Exception e) {
                }
            }
        }

        // With an empty recipient, nothing is blocked.
        if (engineMode && !TextUtils.isEmpty(recipient) && !TextUtils.isEmpty(mimeType) && cacheManager.isBlockedResource(recipient, mimeType, url)) {
            try {
                return new WebResourceResponse(mimeType, "UTF-8",
                        webView.getContext().getAssets().open("empty"));
            } catch (Exception e) {
            }

        }

        return null;
    }

    /**
     * Every link is loaded into this same view by hand, and true tells the WebView not to load it
     * again.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;
    }

    /**
     * Same canonical containment check as in EngineWebClient: the base itself or anything under
     * base plus a separator qualifies, and resolution errors count as outside.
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
}

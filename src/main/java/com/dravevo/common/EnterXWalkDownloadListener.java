/*
 * Turns a download started by a browser page into a download request. It works out a decoded file
 * name, attaches the cookies stored for the download URL and the page's user agent, and passes
 * them with the current proxy host and port to YspDownload.startDownload. The listener holds only
 * the context and one cookie manager, created with it.
 */
package com.dravevo.common;

import android.content.Context;
import android.webkit.URLUtil;

import com.dravevo.service.YspDownload;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.chromium.net.ProxyChangeListener;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.internal.extension.XDownloadModel;

/**
 * Download listener of the browser tabs: a download started by a page is handed to the
 * YspDownload service with the page's cookies and user agent, through the proxy the browser
 * currently uses.
 */
public class EnterXWalkDownloadListener extends XWalkDownloadListener {

    protected Context mContext;
    protected XWalkCookieManager cookieManager;

    public EnterXWalkDownloadListener(Context context) {
        super(context);
        this.mContext = context;
        this.cookieManager = new XWalkCookieManager();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String fileName = getEnterFileName(url, contentDisposition, mimetype);
        XDownloadModel downloadModel = new XDownloadModel(url, contentDisposition, mimetype,
                cookieManager.getCookie(url), contentLength, fileName, userAgent);
        // Without a proxy config, the download gets an empty host and port 0.
        String proxyIP = "";
        int proxyPort = 0;
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
        if (proxyConfig != null) {
            proxyIP = proxyConfig.mHost;
            proxyPort = proxyConfig.mPort;
        }
        YspDownload.startDownload(mContext, downloadModel, proxyIP, proxyPort);
    }

    /**
     * The file name from the Content-Disposition header or the URL, with %-escapes decoded so
     * that names in Chinese read correctly.
     */
    protected String getEnterFileName(String url, String contentDisposition, String mimetype) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        try {
            // URLDecoder also turns "+" into a space, so "a+b.pdf" and "a%20b.pdf" both become "a
            // b.pdf".
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as a lone "%" throws IllegalArgumentException; the undecoded
            // guessed name is then kept.
            e.printStackTrace();
        }
        return fileName;
    }
}

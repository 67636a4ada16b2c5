/*
 * When the web view starts a download, this listener builds a download model from the URL, headers
 * and session cookie, then posts it on the event bus as a HomeDocView event and does not download
 * anything itself. It relies on the superclass for the file name helper and the cookie manager.
 */
package com.dravevo.common;

import android.content.Context;
import android.net.Uri;

import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

import org.xwalk.core.internal.extension.XDownloadModel;

public class HomeDocReviewListener extends EnterXWalkDownloadListener {
    public HomeDocReviewListener(Context context) {
        super(context);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String fileName = getEnterFileName(url, contentDisposition, mimetype);
        Uri uri = Uri.parse(url);
        // Only http and https links are posted; downloads with any other scheme are dropped
        // without notice.
        if (uri != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
            // The cookie for this URL is looked up at this moment and passed with the request, so
            // whoever handles the event can fetch the file within the same logged-in session.
            XDownloadModel result = new XDownloadModel(url, contentDisposition, mimetype, cookieManager.getCookie(url), contentLength, fileName, userAgent);
            EventBus.getDefault().post(new YspEvent.HomeDocView(result));
        }
    }
}

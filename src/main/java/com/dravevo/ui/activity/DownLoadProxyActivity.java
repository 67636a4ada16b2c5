/*
 * Opens the URI from the launching intent in the system WebView, carrying over the Crosswalk
 * cookie for that URL. The cookie is read from XWalkCookieManager and written into the system
 * CookieManager, and the cookies are synced before loadUrl so the first request already carries
 * it.
 */
package com.dravevo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.dravevo.base.BaseActivity;
import com.dravevo.enterplorer.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xwalk.core.XWalkCookieManager;

public class DownLoadProxyActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private Dialog mLoading;
    private static final OkHttpClient.Builder downloadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);
    private static final OkHttpClient.Builder uploadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_proxy);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        url = uri.toString();
        webView = (WebView) findViewById(R.id.wv_content);
        // 把 XWalk 内核中的 Cookie 同步到系统 WebView
        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
        String cookie = xWalkCookieManager.getCookie(url);
        // createInstance must run before the CookieSyncManager.getInstance().sync() call below.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the copied cookie is set, so the page starts with
        // only that cookie plus any persistent ones.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
    }
}

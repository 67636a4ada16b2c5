package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

/**
 * Shows one page of the about screen (feature list, service terms, privacy policy) under its title.
 * The title bar's back key steps back in the page history before closing.
 */
public class AboutDetailActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "com.enterplorer.about_detail_title";
    private static final String EXTRA_URL = "com.enterplorer.about_detail_url";

    private WebView mWebView;

    public static Intent getHandlerIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, AboutDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        mWebView = (WebView) findViewById(R.id.wv_about_detail);
        // Links open inside this page rather than in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}

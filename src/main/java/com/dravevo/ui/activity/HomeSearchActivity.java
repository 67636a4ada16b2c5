/*
 * Opens the url stored by HomeSearchIntentBuilder in a HomeWebView. Before loading, it attaches
 * the "enterplorer_home_search" script bridge, a search view client and a chrome client. onDestroy
 * stops loading, destroys the view and drops the reference.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.HomeSearchWebViewClient;
import com.dravevo.enterplorer.browser.HomeWebChromeClient;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.inter.JsInterface.HomeSearchJsObject;

public class HomeSearchActivity extends BaseActivity{
    public static final String HOME_START_URL = "home_start_url";
    private static final String EXTRA_HOME_URL = "com.enterplorer.extra.home_search_url";
    private HomeWebView mWebView;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        String url = getIntent().getStringExtra(EXTRA_HOME_URL);
        mWebView = (HomeWebView) findViewById(R.id.wv_home_search);
        // The bridge and clients are attached before loadUrl, so the first page load already uses
        // them.
        mWebView.addJavascriptInterface(new HomeSearchJsObject(this),"enterplorer_home_search");
        mWebView.setWebViewClient(new HomeSearchWebViewClient(this,url,mWebView));
        mWebView.setWebChromeClient(new HomeWebChromeClient(mWebView));
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after destruction so the destroyed view is not used again.
        if(mWebView != null){
            mWebView.stopLoading();
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    public static class HomeSearchIntentBuilder extends BaseIntentBuilder {

        public HomeSearchIntentBuilder(Context context) {
            super(context);
        }

        /**
         * Stores the url under the private key that onCreate reads and returns the builder for
         * chaining.
         */
        public HomeSearchIntentBuilder setURL(String url) {
            getIntent().putExtra(EXTRA_HOME_URL, url);
            return this;
        }
        @Override
        protected Class<?> getTargetClazz() {
            return HomeSearchActivity.class;
        }
    }
}

/*
 * Shows a web page in a HomeWebView, with the title and url taken from extras that
 * HomeExtendIntentBuilder sets. onCreate attaches the view client, chrome client, the
 * "enterplorer_home_extend" script bridge and a download listener. It then shows a wait dialog and
 * loads the url 200 ms later. The activity subscribes to EventBus while alive, and HomeDocView
 * events open DocOperateActivity for the downloaded file. onDestroy unsubscribes and tears the web
 * view down.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.HomeDocReviewListener;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.HomeWebChromeClient;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.enterplorer.browser.NewsDetialClient;
import com.dravevo.inter.JsInterface.HomeExtendJsObject;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.WaitDialog;

import io.rong.eventbus.EventBus;

import org.xwalk.core.internal.extension.XDownloadModel;

public class HomeExtendActivity extends BaseActivity {
    /**
     * The extra keys are private, so the nested builder is the only way to fill them.
     */
    private static final String EXTRA_TITLE = "com.enterplorer.home_extend_title";
    private static final String EXTRA_URL = "com.enterplorer.home_extend_url";
    private HomeWebView mWebView;
    private WaitDialog dialog;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_extend);
        dialog = new WaitDialog(this);
        dialog.setMessage("请稍等");
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.et_home_extend_title);
        assert mTitleBar != null;

        // Registration lets EventBus deliver HomeDocView events to onEventMainThread; onDestroy
        // removes it.
        EventBus.getDefault().register(this);
        mTitleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        final String url = getIntent().getStringExtra(EXTRA_URL);
        mWebView = (HomeWebView) findViewById(R.id.wv_home_extend);
        mWebView.setWebViewClient(new NewsDetialClient(this,url,mWebView));
        mWebView.setWebChromeClient(new HomeWebChromeClient(mWebView));
        mWebView.addJavascriptInterface(new HomeExtendJsObject(), "enterplorer_home_extend");
        mWebView.setDownloadListener(new HomeDocReviewListener(this));
        dialog.show();
        // The dialog is dismissed just before loading starts, not when the page finishes. The null
        // check stops a destroyed activity from loading, since onDestroy clears mWebView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                dialog.dismiss();
                mWebView.loadUrl(url);
            }
        },200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check ensures unregister is called only for a subscriber that is actually
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    /**
     * EventBus calls this on the main thread by its method name. It starts DocOperateActivity with
     * security 1, the event's download model, and that model's url as the conversion server.
     */
    public void onEventMainThread(YspEvent.HomeDocView fileDownload) {
        XDownloadModel xDownloadModel = fileDownload.getxDownloadModel();
        startActivity(new DocOperateActivity.DocOperateActivityIntentBuilder(this)
                .setSecurity(1)
                .setDownloadModel(xDownloadModel)
                .setDocConvertServer(fileDownload.getxDownloadModel().getUrl())
                .getIntent());
    }


    public static final class HomeExtendIntentBuilder extends BaseIntentBuilder {


        public HomeExtendIntentBuilder(Context context) {
            super(context);
        }

        /**
         * Each setter writes into the builder's intent and returns the builder, so calls can be
         * chained before getIntent.
         */
        public HomeExtendIntentBuilder setTitle(String title) {
            getIntent().putExtra(EXTRA_TITLE, title);
            return this;
        }

        public HomeExtendIntentBuilder setUrl(String url) {
            getIntent().putExtra(EXTRA_URL, url);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return HomeExtendActivity.class;
        }
    }
}

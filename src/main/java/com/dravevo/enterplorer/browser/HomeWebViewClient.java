/*
 * Drives the home page view: navigation to the home URL stays in the view, any other URL goes to
 * the callback, and each finished load injects the bundled _home.js script. The static isFirst
 * flag makes the first finished load in the process post an event to show the local login page,
 * and then never again.
 */
package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;

import com.dravevo.model.YspEvent;
import com.dravevo.utils.FileUtils;

import io.rong.eventbus.EventBus;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class HomeWebViewClient extends BaseHomeWebViewClient {
    private HomeWebViewCallback mHomeWebViewCallback;
    public static boolean isFirst = true;
    private String mLocation;

    public HomeWebViewClient(Context context, String homeUrl, XWalkView xWalkView, HomeWebViewCallback homeWebViewCallback) {
        super(context, homeUrl, xWalkView);
        mHomeWebViewCallback = homeWebViewCallback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {

        // Handle Home pages.
        String temp = Uri.decode(url);
        if (temp.equals(mHomeUrl)) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        mHomeWebViewCallback.handleAppUrl(url);
        return true;
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
        // A blank page steps one entry back when possible; the history is then cleared on every
        // load, so the view keeps no back stack between loads.
        if (url.equals("about:blank")){
            if (view.getNavigationHistory().canGoBack()){
                view.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }
        }

        view.getNavigationHistory().clear();

        final String asset = "_home.js";
        // The script text is run by loading it as a javascript: URL.
        String read = FileUtils.readAssertResource(view.getContext(), asset);
        view.load("javascript:" + read, null);
        if(isFirst){
            EventBus.getDefault().post(new YspEvent.ShowBrowserFragment("enterplorer://login/local/index.html"));
            isFirst = false;
        }
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public interface HomeWebViewCallback {
        void handleAppUrl(String url);
    }

}

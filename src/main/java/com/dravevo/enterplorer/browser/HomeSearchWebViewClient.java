/*
 * Keeps navigation to the home URL inside the search view and hands every other URL to the app as
 * a browser-open event after hiding the keyboard.
 */
package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;

import com.dravevo.model.YspEvent;
import com.dravevo.utils.BaseUtil;

import io.rong.eventbus.EventBus;

import org.xwalk.core.XWalkView;

public class HomeSearchWebViewClient extends BaseHomeWebViewClient {
    public HomeSearchWebViewClient(Context context, String homeUrl, XWalkView xWalkView) {
        super(context, homeUrl, xWalkView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView xWalkView, String url) {
        // Handle Home pages.
        String temp = Uri.decode(url);
        // The comparison uses the decoded URL, so an encoded form of the home URL still counts as
        // home; returning true stops the view's own navigation.
        if (temp.equals(mHomeUrl)) {
            return super.shouldOverrideUrlLoading(xWalkView, url);
        }else {
            BaseUtil.hideKeyBoard(mContext);
            EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));
        }
        return true;
    }
}

/*
 * Extends the XWalk view with a scroll tracker that posts toolbar hide and show events, plus
 * aliases for setting clients and loading.
 */
package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.util.AttributeSet;

import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class HomeWebView extends XWalkView {

    private int upscrollHeight = 0;
    private int downscrollHeight = 0;
    /**
     * Stays 0 until setToolbarHeight is called, and while it is 0 any increase in scroll offset
     * hides the toolbar.
     */
    private int mToolbarHeight;
    private boolean isShowing = true;

    public HomeWebView(Context context) {
        super(context);
    }

    public HomeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each direction change resets the other counter, so only continuous movement counts. With
        // a toolbar height of 100, scroll steps of 40, 40 and 30 reach 110 and post a hide event
        // once; scrolling back more than 30 pixels posts show.
        if (t > oldt) {
            downscrollHeight = 0;
            upscrollHeight += (t - oldt);
            if (upscrollHeight > mToolbarHeight && isShowing){
                isShowing = false;
                EventBus.getDefault().post(new YspEvent.ToolbarModelEvent(false));
            }
        } else if(oldt > t) {
            upscrollHeight = 0;
            downscrollHeight += (oldt - t);
            if (downscrollHeight > 30 && !isShowing){
                isShowing = true;
                EventBus.getDefault().post(new YspEvent.ToolbarModelEvent(true));
            }
        }
    }

    public void setToolbarHeight(int height){
        this.mToolbarHeight = height;
    }

    public void setWebViewClient(XWalkResourceClient xWalkResourceClient) {
        setResourceClient(xWalkResourceClient);
    }

    public void setWebChromeClient(XWalkUIClient webChromeClient) {
        this.setUIClient(webChromeClient);
    }

    @Override
    public void loadUrl(final String mHomeURL) {
        load(mHomeURL, null);
    }

    public void reload(){
        reload(0);
    }
}

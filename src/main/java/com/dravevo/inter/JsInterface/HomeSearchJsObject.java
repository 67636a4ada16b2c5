/*
 * JavaScript bridge that lets a search page close its screen. The work is posted to a main-thread
 * Handler because hiding the keyboard and finishing an activity are UI operations.
 */
package com.dravevo.inter.JsInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravevo.utils.BaseUtil;

import org.xwalk.core.JavascriptInterface;

public class HomeSearchJsObject {

    private Context context;
    private Handler handler;

    public HomeSearchJsObject(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void cancelSearch() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseUtil.hideKeyBoard(context);
                ((Activity) context).finish();
            }
        });
    }
}

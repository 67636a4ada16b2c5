/*
 * Base bridge object exposed to page JavaScript in the Crosswalk web view: it returns the client's
 * cookies and lets a page store script data and ask the home screen to refresh. The preference and
 * event-bus work is posted to a main-thread Handler, so it runs on the UI thread whatever thread
 * the JavaScript call arrives on.
 */
package com.dravevo.inter.JsInterface;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.dravevo.core.net.EnterClient;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

import java.util.List;

import okhttp3.Cookie;

import org.xwalk.core.JavascriptInterface;

public class BaseHomeJsObject {

    /**
     * Bound to the main looper in the constructor; subclasses can post UI work to it.
     */
    protected Handler handler;

    public BaseHomeJsObject() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public String getCookie() {
        List<Cookie> cookies = EnterClient.getInstances().getManagerCookies();
        String cookieStr = "";
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                cookieStr = cookie.name() + "=" + cookie.value() + ";domain=" + cookie.domain();
            }
        }
        return cookieStr;
    }

    @JavascriptInterface
    public void modifyDataJs(final String dataJs, final boolean shouldRefresh) {
        handler.post(new Runnable() {
            // commit writes synchronously, so the stored value is already in place when the
            // refresh event below is posted and its subscribers read it.
            @SuppressLint("CommitPrefEdits")
            @Override
            public void run() {
                YspPreferences.getInstance().getSharedPreferences().edit().putString("ysp_data_js", dataJs).commit();
                if (shouldRefresh) {
                    EventBus.getDefault().post(new YspEvent.HomeFragmentEvent("ENTERPLORER_REFRESH"));
                }
            }
        });
    }

}

/*
 * Home-page JavaScript bridge that adds a call for opening a URL.
 */
package com.dravevo.inter.JsInterface;

import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

import org.xwalk.core.JavascriptInterface;

public class HomeJsObject extends BaseHomeJsObject {


    @JavascriptInterface
    public void loadEnterURL(String url, String type, String title) {
        EventBus.getDefault().post(new YspEvent.HomeFragmentEvent(url, title, type));
    }

}

/*
 * Holds a cookie string and the URL it belongs to. The one-argument constructor leaves url as
 * empty text, never null.
 */
package com.dravevo.core.model;

public class CookieModel {

    private String url = "";

    private String cookieStr = "";

    public CookieModel(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    public CookieModel(String url, String cookieStr) {
        this.url = url;
        this.cookieStr = cookieStr;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Static helpers for URL parsing, whitespace stripping and hiding the keyboard. The URL readers
 * never return null for a missing part: empty input, an absent host or an absent parameter all
 * give "". removeParams returns its input unchanged when there is no query to strip.
 */
package com.dravevo.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.List;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The host of a URL, e.g. "oa" for "adapter://oa/pages/todo.json"; "" when there is none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return null == host ? "" : host;
    }

    /**
     * The decoded value of a query parameter; "" when the URL does not have it.
     */
    public static String getUrlParams(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x" have no query, and Uri.getQueryParameter throws on them,
        // so they get "" before that call.
        if (!uri.isHierarchical()) {
            return "";
        }
        String value = uri.getQueryParameter(name);
        return null == value ? "" : value;
    }

    /**
     * Drops the named query parameters and keeps the rest as written, e.g.
     * "a?x=1&_ysp_appid=2#f" without "_ysp_appid" gives "a?x=1#f", and "a?_ysp_appid=2" gives "a".
     */
    public static String removeParams(String url, String[] names) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fragment = "";
        String rest = url;
        // The fragment is cut off first because a '?' after '#' belongs to the fragment, not the
        // query; it is added back unchanged at the end.
        int hash = rest.indexOf('#');
        if (hash != -1) {
            fragment = rest.substring(hash);
            rest = rest.substring(0, hash);
        }
        int question = rest.indexOf('?');
        if (question == -1) {
            return url;
        }
        List<String> removed = Arrays.asList(names);
        StringBuilder query = new StringBuilder();
        for (String param : rest.substring(question + 1).split("&")) {
            int equals = param.indexOf('=');
            // Names are compared after decoding, so "_ysp%5Fappid=2" is also removed as
            // "_ysp_appid". Kept parameters are copied raw, with their original encoding.
            String name = Uri.decode(equals == -1 ? param : param.substring(0, equals));
            // Empty pieces from "&&" or a trailing "&" are dropped as well, so "a?x=1&&y=2"
            // becomes "a?x=1&y=2".
            if (param.isEmpty() || removed.contains(name)) {
                continue;
            }
            query.append(query.length() == 0 ? "" : "&").append(param);
        }
        String base = rest.substring(0, question);
        // When every parameter is removed the '?' goes too, leaving only the base and the
        // fragment.
        return (query.length() == 0 ? base : base + "?" + query) + fragment;
    }

    /**
     * Removes every space, tab and line break.
     */
    public static String replaceBlank(String str) {
        // The regex \s matches space, tab, newline, carriage return, form feed and vertical tab.
        return null == str ? "" : str.replaceAll("\\s", "");
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyBoard(Context context) {
        // Only an Activity has a focused view to take a window token from; for any other Context
        // the call does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != focus && null != manager) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

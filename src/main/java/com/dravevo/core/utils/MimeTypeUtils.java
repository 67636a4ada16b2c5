/*
 * Maps a path or URL to a MIME type by its extension. The query and fragment are cut off, and the
 * extension is lower-cased. The fixed WEB_TYPES table is checked first. Only extensions missing
 * from it are looked up in the platform's MimeTypeMap.
 */
package com.dravevo.core.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type of a path or URL from its file extension; "" when the extension is unknown.
 */
public final class MimeTypeUtils {
    // Types of the files web pages load, so they do not depend on the platform's table
    private static final Map<String, String> WEB_TYPES = new HashMap<>();

    static {
        WEB_TYPES.put("html", "text/html");
        WEB_TYPES.put("htm", "text/html");
        WEB_TYPES.put("js", "application/javascript");
        WEB_TYPES.put("css", "text/css");
        WEB_TYPES.put("json", "application/json");
        WEB_TYPES.put("xml", "text/xml");
        WEB_TYPES.put("txt", "text/plain");
        WEB_TYPES.put("png", "image/png");
        WEB_TYPES.put("jpg", "image/jpeg");
        WEB_TYPES.put("jpeg", "image/jpeg");
        WEB_TYPES.put("gif", "image/gif");
        WEB_TYPES.put("webp", "image/webp");
        WEB_TYPES.put("svg", "image/svg+xml");
        WEB_TYPES.put("ico", "image/x-icon");
        WEB_TYPES.put("woff", "font/woff");
        WEB_TYPES.put("woff2", "font/woff2");
        WEB_TYPES.put("ttf", "font/ttf");
        WEB_TYPES.put("eot", "application/vnd.ms-fontobject");
    }

    private MimeTypeUtils() {
    }

    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        // The cut at '?' comes first and the cut at '#' second, so "app.JS?v=2#top" and
        // "app.JS#a?b" both leave "app.JS".
        int end = name.indexOf('?');
        if (end != -1) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end != -1) {
            name = name.substring(0, end);
        }
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, as in "v1.2/readme", which has no
        // extension.
        if (dot == -1 || dot < name.lastIndexOf('/')) {
            return "";
        }
        // Locale.ROOT keeps lower-casing the same on every device; under a Turkish locale "ICO"
        // would not become "ico".
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = WEB_TYPES.get(extension);
        if (null == type) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null == type ? "" : type;
    }
}

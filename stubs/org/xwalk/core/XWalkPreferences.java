// Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences: process-wide engine settings. Each
// XWalkView applies them to its WebView when it is created.
package org.xwalk.core;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public final class XWalkPreferences {
    private static final Map<String, Boolean> values = new HashMap<>();

    private XWalkPreferences() {
    }

    public static synchronized void setValue(String key, boolean enabled) {
        // Crosswalk's setValue throws a RuntimeException for a key it does not know, while this
        // one stores any key; applyTo then passes over the keys it has no case for.
        values.put(key, enabled);
    }

    /**
     * "animatable-xwalk-view" (Crosswalk's TextureView mode) has no WebView counterpart and only
     * stays recorded.
     */
    static synchronized void applyTo(WebView webView) {
        WebSettings settings = webView.getSettings();
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            boolean enabled = entry.getValue();
            switch (entry.getKey()) {
                case "javascript-can-open-window":
                    settings.setJavaScriptCanOpenWindowsAutomatically(enabled);
                    break;
                case "allow-universal-access-from-file":
                    settings.setAllowUniversalAccessFromFileURLs(enabled);
                    break;
                case "support-multiple-windows":
                    settings.setSupportMultipleWindows(enabled);
                    break;
                case "remote-debugging":
                    WebView.setWebContentsDebuggingEnabled(enabled);
                    break;
                default:
                    break;
            }
        }
    }
}

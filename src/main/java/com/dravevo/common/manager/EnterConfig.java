/*
 * Process-wide singleton that stores the current theme code from the company admin settings. The
 * colour getters return one fixed green whatever the theme code is.
 */
package com.dravevo.common.manager;

import android.graphics.Color;
import android.text.TextUtils;

public class EnterConfig {

    /**
     * Defaults to "1" until setGlobalColor is called.
     */
    private String mThemeCode = "1";

    private EnterConfig() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static final class EnterConfigInner {
        private static final EnterConfig instance = new EnterConfig();
    }

    public static EnterConfig getInstance() {
        return EnterConfigInner.instance;
    }

    /**
     * @param themeColor 企业后台管理配置的色值
     */
    public void setGlobalColor(String themeColor) {
        // A null or empty value resets the code to "1" instead of keeping the previous one.
        if (TextUtils.isEmpty(themeColor)) {
            mThemeCode = "1";
        } else {
            mThemeCode = themeColor;
        }
    }

    public String getCurrentThemeString() {
        return mThemeCode;
    }

    /**
     * Does not depend on mThemeCode; it always parses the same hex string.
     */
    public int getGlobalColor() {
        return Color.parseColor("#3BB24D");
    }

    public int getStatusBarGlobalColor() {
        return Color.parseColor("#3BB24D");
    }
}

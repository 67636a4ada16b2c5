/*
 * Caches facts about the display and the app: screen size, density, an orientation flag and the
 * package version, plus a channel id and name read from an XML asset. updateConfiguration has to
 * run, normally on each configuration change, before the screen getters return real sizes. The
 * channel is parsed lazily on the first getChannelId call and then kept.
 */
package com.iflytek.base.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DisplayConfig {
    private String channelId;
    private String versionName;
    private int versionCode;

    private int displayWidth;
    private int displayHeight;
    /**
     * True when height is not greater than width, so a square display counts as landscape.
     */
    private boolean landscape; // current display state
    private float density;
    private int screenPixelWidth;
    
    /**
     * Starts empty and is overwritten at the end of each update, so the next call can tell whether
     * the orientation changed.
     */
    private Configuration lastConfig = new Configuration();
    private String defaultChannel = null;
    private HttpHost proxyHost = null;
    private UsernamePasswordCredentials proxyCredentials = null;
    private String channelName;
    private boolean densityLoaded = false;

    public void updateConfiguration(Configuration config, Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            screenPixelWidth = metrics.widthPixels;

            // re-read the size only when the orientation changed or no size is known yet
            if (lastConfig.orientation != config.orientation || displayWidth <= 0
                    || displayHeight <= 0) {
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            }
            
            // Density is read only once for the life of this object.
            if (!densityLoaded) {
                density = metrics.density;
                densityLoaded = true;
            }
            
            if (displayHeight > displayWidth) {
                landscape = false;
            } else {
                landscape = true;
            }
        }

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // If the package is not found, versionName gets a fixed fallback and versionCode keeps
            // its previous value.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "1.1.0";
        }

        // This must come after the orientation check above, or the check would always compare the
        // new orientation with itself.
        lastConfig.updateFrom(config);
    }

    /**
     * Always returns the shorter side. For a 1920x1080 display, landscape is true, so width is
     * 1080 and getScreenHeight gives 1920; a 1080x1920 display gives the same pair.
     */
    public int getScreenWidth() {
        return landscape ? displayHeight : displayWidth;
    }

    public int getScreenHeight() {
        return landscape ? displayWidth : displayHeight;
    }

    /**
     * If the asset has no id element, channelId stays null and the file is parsed again on each
     * call.
     */
    public String getChannelId(Context context, String channelAssets) {
        if (channelId == null) {
            loadChannelConfig(context, channelAssets);
        }

        return channelId;
    }

    /**
     * Runs a small state machine over the XML: text inside an id element goes to channelId and
     * text inside a name element goes to channelName. If a tag repeats, the last one wins. Parse
     * errors are printed and leave whatever was already set.
     */
    private void loadChannelConfig(Context context, String channelAssets) {
        final int STATE_START_DOCUMENT = 0;
        final int STATE_START_TAG_ID = 1;
        final int STATE_START_TAG_NAME = 2;
        int currentState = STATE_START_DOCUMENT;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        InputStream is = null;

        try {
            is = context.getAssets().open(channelAssets);
            xmlPullParser.setInput(is, "utf-8");
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String nodeName = xmlPullParser.getName();
                    if (nodeName.equalsIgnoreCase("id")) {
                        currentState = STATE_START_TAG_ID;
                    } else if (nodeName.equalsIgnoreCase("name")) {
                        currentState = STATE_START_TAG_NAME;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Any closing tag resets the state, so whitespace after </id> is not taken as
                    // the id.
                    currentState = STATE_START_DOCUMENT;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (currentState == STATE_START_TAG_ID) {
                        channelId = xmlPullParser.getText();
                    } else if (currentState == STATE_START_TAG_NAME) {
                        channelName = xmlPullParser.getText();
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

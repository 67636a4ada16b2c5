/*
 * Single shared configuration object that adds reporting to the display and channel cache it
 * extends. It is created lazily from the application context. Each configuration update refreshes
 * the inherited values first, then passes the channel id and a "width*height" resolution to the
 * AppConfig reporter. A static helper turns the telephony network type into a name followed by its
 * code.
 */
package com.iflytek.base.config;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.iflytek.yd.config.AppConfig;

public final class SdkConfig extends DisplayConfig {
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile SdkConfig instance;
    private AppConfig tracker;

    private SdkConfig(Context context) {
        tracker = new AppConfig(context);
    }

    public static SdkConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's, so the singleton
                    // does not hold on to a short-lived context.
                    instance = new SdkConfig(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    @Override
    public void updateConfiguration(Configuration config, Context context) {
        // The superclass runs first so that the screen sizes used for the resolution below are
        // already current.
        super.updateConfiguration(config, context.getApplicationContext());

        // update channelId
        tracker.setChannelId(loadChannelId(context.getApplicationContext()));

        // update device resolution
        tracker.setResolution(getScreenWidth() + "*" + getScreenHeight());
    }

    public String loadChannelId(Context context) {
        return super.getChannelId(context.getApplicationContext(),
                "channelconfig/sdk_channel_config.xml");
    }

    public AppConfig getReporter() {
        return tracker;
    }

    /**
     * Returns "" for a null context, otherwise "NAME;code". Codes not listed below give
     * "UNKNOWN;code", and a missing TelephonyManager gives "UNKNOWN;0".
     */
    public static String getNetworkTypeName(Context context) {
        if (context == null)
            return "";

        String nettype = "";
        int networkType = 0;

        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            networkType = tm.getNetworkType();
        }
        switch (networkType) {
            case 0:
            default:
                nettype = "UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                nettype = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                nettype = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                nettype = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                nettype = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                nettype = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                nettype = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                nettype = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                nettype = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                nettype = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                nettype = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                nettype = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                nettype = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                nettype = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                nettype = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                nettype = "EDGE";
                break;
        }
        nettype = nettype + ";" + networkType;
        return nettype;
    }
}

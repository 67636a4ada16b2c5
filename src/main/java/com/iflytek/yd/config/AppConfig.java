/*
 * Reads the version once at construction; the device id and network state are read fresh on every
 * call, and channel and resolution stay null until set.
 */
package com.iflytek.yd.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Details of the app and device that go out with speech requests: the app version, the channel
 * and screen resolution reported through SdkConfig, the device id sent as the session's external
 * id, and the WAP proxy of the current mobile network. The app uses the speech service without an
 * account of its own, so user name and password are empty.
 */
public class AppConfig {
    private Context context;
    /**
     * Empty rather than null when the package info cannot be read.
     */
    private String version = "";
    private String channelId;
    private String resolution;

    public AppConfig(Context context) {
        this.context = context;
        try {
            // Looks up this app's own package; versionName may be null when the manifest sets
            // none.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
    }

    public String getVersion() {
        return version;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getUsername() {
        return "";
    }

    public String getPassword() {
        return "";
    }

    /**
     * The device's Android id; null when the platform has none.
     */
    public String getSid() {
        // Not cached, so every call asks the platform settings again.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The access point name when the active connection is a mobile one through a WAP gateway
     * (an APN ending in "wap", e.g. "cmwap"), otherwise "none".
     */
    public String getWapProxy() {
        // getSystemService may give null, and then the method behaves as if there were no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Wi-Fi and other non-mobile connections always give "none".
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String apn = info.getExtraInfo();
            // The match ignores case, so "CMWAP" gives "cmwap", while "cmnet" ends in "net" and
            // gives "none".
            if (apn != null && apn.toLowerCase().endsWith("wap")) {
                return apn.toLowerCase();
            }
        }
        return "none";
    }
}

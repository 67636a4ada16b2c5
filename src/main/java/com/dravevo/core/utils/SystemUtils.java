/*
 * Gathers device and app facts from Build, PackageManager, Settings, TelephonyManager, WifiManager
 * and the file system. Each getter stands alone and turns a missing value, an absent service or a
 * refused permission into "", so callers need no null checks. getDevicesID is the one method with
 * state: it falls back to an id kept in the "ysp_device" preferences.
 */
package com.dravevo.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * Device and app facts sent with the device information. Values the app may not read (phone
 * number, subscriber id, MAC without permission) come back as "".
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static String getDevicesName() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return null == name ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID; a device without one gets a random id, kept for later calls.
     */
    @SuppressLint("HardwareIds")
    public static String getDevicesID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The stored fallback is used only while ANDROID_ID is null or empty; a device that
        // reports one never reads or writes the preferences.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences preferences = context.getSharedPreferences("ysp_device", Context.MODE_PRIVATE);
            id = preferences.getString("device_id", "");
            if (TextUtils.isEmpty(id)) {
                // Removing the dashes turns the 36-character UUID text into 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background; the id is returned at once, and later calls read
                // it back from the preferences.
                preferences.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getPhoneNumber(Context context) {
        try {
            // A missing permission throws SecurityException, and a null telephony service causes a
            // NullPointerException; both are RuntimeExceptions and give "".
            String number = getTelephonyManager(context).getLine1Number();
            return null == number ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSubscriberId(Context context) {
        try {
            String id = getTelephonyManager(context).getSubscriberId();
            return null == id ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMobileOperator(Context context) {
        try {
            String name = getTelephonyManager(context).getNetworkOperatorName();
            return null == name ? "" : name;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True when an su binary is on one of the usual paths.
     */
    public static boolean isDevicesRooted() {
        // Only whether a file exists is tested; no su binary is run.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            // The service is taken from the application context, so it is not tied to the caller's
            // activity.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null == manager ? null : manager.getConnectionInfo();
            String mac = null == info ? null : info.getMacAddress();
            return null == mac ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}

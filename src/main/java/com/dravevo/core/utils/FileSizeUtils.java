/*
 * Reads the device's RAM figures from ActivityManager and turns them into readable strings with
 * the platform Formatter. Each getter asks for fresh MemoryInfo on every call.
 */
package com.dravevo.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

/**
 * Memory sizes of the device, formatted for display (e.g. "3.72 GB").
 */
public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    public static String getTotalMemorySize(Context context) {
        return Formatter.formatFileSize(context, readMemoryInfo(context).totalMem);
    }

    public static String getAvailableMemory(Context context) {
        return Formatter.formatFileSize(context, readMemoryInfo(context).availMem);
    }

    private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the MemoryInfo keeps its default zero fields, so both sizes come out
        // as zero bytes.
        if (null != manager) {
            manager.getMemoryInfo(info);
        }
        return info;
    }
}

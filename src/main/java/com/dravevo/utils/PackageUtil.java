/*
 * Checks whether a package is installed by scanning every installed package's name, ignoring case,
 * and stopping at the first match; an empty list or no match gives false.
 */
package com.dravevo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {

    public static boolean isInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        boolean hasInstalled = false;
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                hasInstalled = true;
                break;
            }
        }
        return hasInstalled;
    }
}

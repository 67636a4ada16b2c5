package com.dravevo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.dravevo.EnterApplication;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;

import java.io.File;
import java.util.List;

/**
 * Small helpers shared by the screens: app version, process name, files, keyboard, colours.
 */
public class BaseUtil {

    /**
     * Version name of the installed app, or "" when it can't be read.
     */
    public static String getVersionName() {
        Context context = EnterApplication.getApp();
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Name of the process this code runs in, or null if it is not listed.
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path does nothing.
     */
    public static void deletePathReal(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Hands the apk to the system installer.
     */
    public static void installAPK(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Removes all blanks, tabs and line breaks; null gives "".
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            dest = str.replaceAll("\\s", "");
        }
        return dest;
    }

    /**
     * An http or https address with a host.
     */
    public static boolean isURLAvailable(String url) {
        return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
                && !TextUtils.isEmpty(Uri.parse(url).getHost());
    }

    public static void hideKeyBoard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void modifyStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * The app theme; the global colour is applied by the screens themselves.
     */
    public static int getCurrentTheme() {
        return R.style.AppTheme;
    }

    /**
     * Switch track colours: the global colour when checked, grey otherwise.
     */
    public static ColorStateList getCurrentSwitchButtonColor(Context context) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{EnterConfig.getInstance().getGlobalColor(), Color.parseColor("#E3E3E3")};
        return new ColorStateList(states, colors);
    }
}

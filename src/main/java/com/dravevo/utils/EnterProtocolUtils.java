/*
 * Starts other screens and apps: the in-app mail accounts screen or a system mail composer, the
 * dialer, another installed app or its store page, and the in-app warning and sign-in screens.
 * Each method builds one Intent and hands it straight to the given Context, and none returns a
 * result.
 */
package com.dravevo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melletix.k9.activity.Accounts;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.activity.SignInActivity;
import com.dravevo.ui.activity.WarnActivity;

/**
 *
 * 进行协议跳转
 *
 */
public class EnterProtocolUtils {

    public static void openEmailClient(Context context, String emailAddress) {
        // The stored "email_available" flag is false when it was never written; true opens the
        // built-in client, and false opens an ACTION_SENDTO composer addressed by emailAddress
        // parsed as a Uri.
        boolean emailAvailable = YspPreferences.getInstance().getSharedPreferences().getBoolean("email_available", false);
        if(emailAvailable){
            openNativeEmail(context);
        }else {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(emailAddress));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(emailIntent);
        }
    }

    /**
     * 打开内置邮箱客户端
     */
    public static void openNativeEmail(Context mContext) {
        Intent intent = new Intent(mContext, Accounts.class);
        mContext.startActivity(intent);
    }

    public static void ringUp(Context mContext, String phoneStr) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // NEW_TASK lets this start from a non-Activity context; openEmailClient and launchSignIn
        // set no such flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(phoneStr));//传入的时候需要在前面加上tel:
        mContext.startActivity(intent);
    }

    public static void launchNativeApp(Context mContext, String packageName) {
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == launchIntent) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(launchIntent);
    }

    /**
     * 进入一句话警报页面
     */
    public static void launchWarnFunc(Context mContext) {
        Intent intent = new Intent();
        // Excluded from recents so the warning screen does not stay in the task switcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, WarnActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 进入登录页面
     */
    public static void launchSignIn(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SignInActivity.class);
        context.startActivity(intent);
    }
}

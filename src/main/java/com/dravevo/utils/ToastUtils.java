/*
 * Shows short messages through one shared Toast on the application context, with overloads that
 * take a string resource or text and an optional duration.
 */
package com.dravevo.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.dravevo.EnterApplication;

public class ToastUtils {

    /**
     * 持续时间，短
     */
    public final static int TIME_SHORT = 0;
    /**
     * 持续时间，长
     */
    public final static int TIME_LONG = Toast.LENGTH_LONG;

    /**
     * 缓存的Toast单例
     */
    private static Toast mToast = null;

    /**
     * 显示Toast信息，持续时间短
     *
     * @param resId 资源文件中string的id
     */
    public static void showToast(int resId) {
        showToast(EnterApplication.getApp().getResources().getString(resId));
    }

    /**
     * 显示Toast信息，持续时间短
     *
     * @param text 显示的文字信息
     */
    public static void showToast(String text) {
        showToast(text, TIME_SHORT);
    }

    /**
     * Toast信息
     *
     * @param resId    资源文件中string的id
     * @param duration 持续时间
     */
    public static void showToast(int resId, int duration) {
        showToast(EnterApplication.getApp().getResources().getString(resId), duration);
    }

    /**
     * Toast信息
     *
     * @param text     显示的文字信息
     * @param duration 持续时间
     */
    public static void showToast(String text, int duration) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            // The Toast is created only once, and later calls just swap its text. A new message
            // therefore replaces the one on screen, and the duration given at creation stays in
            // force: after a first TIME_LONG call, later short calls stay long.
            if (mToast == null) {
                mToast = Toast.makeText(EnterApplication.getApp(), text,
                        duration);
            } else {
                mToast.setText(text);
            }

            mToast.show();
        }
    }
}

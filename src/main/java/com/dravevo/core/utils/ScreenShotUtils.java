/*
 * Draws a view into an off-screen bitmap and saves it as a JPEG thumbnail. The public capture
 * methods differ only in the view type and in how many top pixels they skip. All of them call
 * capture, which sizes the bitmap, shifts the canvas up, draws, compresses and frees the bitmap.
 * getCacheHistoryDir gives a folder under the app cache to build the paths in.
 */
package com.dravevo.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xwalk.core.XWalkView;

/**
 * Tab thumbnails: a web view drawn into a JPEG file.
 */
public final class ScreenShotUtils {
    private static final String TAG = "ScreenShotUtils";

    private ScreenShotUtils() {
    }

    /**
     * The folder for thumbnails, ending with a separator so a file name can be appended.
     */
    public static String getCacheHistoryDir(Context context) {
        File dir = new File(context.getCacheDir(), "history");
        // mkdirs returns false when the folder already exists, so its result is not used.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static boolean captureWebView(Context context, String path, WebView webView) {
        return capture(webView, path, 0);
    }

    /**
     * The top rows covered by a toolbar of that height are left out.
     */
    public static boolean captureWebView(Context context, String path, XWalkView xWalkView, int top) {
        return capture(xWalkView, path, top);
    }

    public static boolean captureXWalkView(Context context, String path, XWalkView xWalkView) {
        return capture(xWalkView, path, 0);
    }

    private static boolean capture(View view, String path, int top) {
        int width = view.getWidth();
        // A negative top counts as zero. For a 1080x1920 view with top 144, the bitmap is
        // 1080x1776.
        int height = view.getHeight() - Math.max(top, 0);
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws for a non-positive
        // size, so false is returned first.
        if (width <= 0 || height <= 0) {
            return false;
        }
        // RGB_565 takes 2 bytes per pixel and has no alpha, which is enough for an opaque JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas up by top puts the skipped rows above the bitmap, where they are
        // clipped off.
        canvas.translate(0, -Math.max(top, 0));
        view.draw(canvas);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 80 of 100; compress returns false when encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.w(TAG, "capture to " + path + " failed", e);
            return false;
        } finally {
            // recycle frees the pixel memory at once, after compress has finished with it.
            bitmap.recycle();
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the file is already written or failed
                }
            }
        }
    }

    /**
     * The string a reset code must be typed as. The code the server sends is used as sent.
     */
    public static String makeAuthString(String code) {
        return code;
    }
}

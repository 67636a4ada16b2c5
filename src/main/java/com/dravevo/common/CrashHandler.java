/*
 * Installs itself as the process's default uncaught-exception handler. For every uncaught
 * exception it first appends a header line and the stack trace to a log file, then passes the
 * exception to whichever handler was the default before init. Writing comes first because that
 * earlier handler usually ends the process. The single instance keeps the context and the earlier
 * handler from init until the crash.
 */
package com.dravevo.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dravevo.utils.BaseUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions, appends them with the app version and device to
 * dravevo/log/crash.log on the storage, then hands them on to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Read before the replacement below; reading it afterwards would return this handler
        // itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Errors while writing are caught inside saveCrashInfo, so the earlier handler is still
        // reached.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Header fields are space-separated: time, package name (empty before init), version name,
        // manufacturer, model, Android release and thread name. The full stack trace and a blank
        // line follow.
        StringBuilder report = new StringBuilder()
                .append("[").append(time).append("] ")
                .append(mContext == null ? "" : mContext.getPackageName())
                .append(" ").append(BaseUtil.getVersionName())
                .append(" ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append(" Android ").append(Build.VERSION.RELEASE)
                .append(" thread ").append(thread.getName()).append('\n')
                .append(stackTrace).append('\n');
        FileWriter writer = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "dravevo" + File.separator + "log");
            // When the folder cannot be created, for example without storage access, nothing is
            // written and no error is raised.
            if (dir.exists() || dir.mkdirs()) {
                // Opened in append mode, so reports of earlier crashes stay in the file.
                writer = new FileWriter(new File(dir, "crash.log"), true);
                writer.write(report.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    // Closing in finally releases the file even when the write threw.
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

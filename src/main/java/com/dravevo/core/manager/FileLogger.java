/*
 * Appends timestamped lines to log files in a dravevo/log folder on external storage, without
 * writing on the caller's thread. Each public method picks a file name and one of two flags.
 * logToFile drops the message when that flag is off; otherwise it queues a task on one shared
 * worker thread, so writes run one at a time in call order. Both flags start false, so nothing is
 * written until setLogFlags enables them.
 */
package com.dravevo.core.manager;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileLogger {
    private boolean enableBasicLog = false;
    private boolean enableTraceLog = false;
    /**
     * Static and single-threaded, so tasks from every caller run one after another in the order
     * they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FileLogger() {
    }

    public static FileLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE when this holder class first loads, which is on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        private static final FileLogger INSTANCE = new FileLogger();
    }

    private void appendToFile(File file, String message) {
        // Null or empty messages are skipped, so no empty timestamped line is written.
        if (!TextUtils.isEmpty(message)) {
            FileWriter well = null;
            try {
                // The second argument opens the file in append mode, creating it if absent, so
                // earlier lines are kept.
                well = new FileWriter(file, true);
                SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss:SSS] ", Locale.CHINA);
                well.write(format.format(new Date(System.currentTimeMillis())) + message + System.getProperty("line.separator"));
                well.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (well != null) {
                    try {
                        well.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The flag is read when this is called, so a change made later does not affect tasks already
     * queued.
     */
    private void logToFile(final boolean ability, final String fileName, final String log) {
        if (ability) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String logDirectory = getLogDirectory();
                    // An empty path means storage is not mounted or the folder could not be made,
                    // and the message is dropped.
                    if (!TextUtils.isEmpty(logDirectory)) {
                        File file = new File(logDirectory, fileName);
                        appendToFile(file, log);
                    }
                }
            });
        }
    }

    private String getLogDirectory() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath();
            path = path + File.separator + "dravevo" + File.separator + "log";
            File logDir = new File(path);
            // mkdirs is tried only when the folder is missing, and it also creates any missing
            // parent folders.
            if (logDir.exists() || logDir.mkdirs()) {
                return path;
            }
        }
        return "";
    }

    public void logToP2File(String log) {
        logToFile(enableBasicLog, "p2.log", log);
    }

    /**
     * Trace comes first: basicLogFlag gates p2.log and p3.log, and traceLogFlag gates p4.log.
     */
    public void setLogFlags(boolean traceLogFlag, boolean basicLogFlag) {
        this.enableTraceLog = traceLogFlag;
        this.enableBasicLog = basicLogFlag;
    }

    public void logToP3File(String log) {
        logToFile(enableBasicLog, "p3.log", log);
    }

    public void logToP4File(String log) {
        logToFile(enableTraceLog, "p4.log", log);
    }
}

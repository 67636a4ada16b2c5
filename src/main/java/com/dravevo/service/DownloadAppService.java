/*
 * Downloads an update APK in a started service and offers it for install. onStartCommand hands the
 * intent's version name and URL to startDownload, and isDownload keeps a second start from
 * launching another download. startDownload builds a file path under the external download folder
 * and requests the URL through a client from ProgressHelper. It writes the body to that file
 * unless a file of matching length is already there. MyProgressListener updates one progress
 * notification. On finish it installs the APK only when its package name and signatures match this
 * app, then stops the service.
 */
package com.dravevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dravevo.core.net.EnterClient;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.download.ProgressHelper;
import com.dravevo.enterplorer.browser.download.UIProgressListener;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadAppService extends Service {
    private NotificationManagerCompat mNotificationManager;
    /**
     * This flag is set when a download starts. It is cleared on an early exit or in onDestroy, and
     * while it is true, further start commands are ignored.
     */
    private boolean isDownload = false;
    private static final String APP_DOWNLOAD_Path =
            Environment.getExternalStorageDirectory().getPath()+"/dravevo/download/";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !isDownload) {
            isDownload = true;
            startDownload(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(Intent intent) {
        String versionName = intent.getStringExtra("VERSION_NAME");
        String downloadUrl = intent.getStringExtra("APK_DOWNLOAD_URL");
        // For example, version "2.1.0" gives "Enterplorer_2.1.0.apk", and a missing version name
        // gives "Enterplorer_null.apk".
        String appName = "Enterplorer_"+versionName+".apk";
        final File srcFile = new File(APP_DOWNLOAD_Path, appName);
        // The name comes from the intent, so a version containing "../" could resolve outside the
        // folder. In that case the service stops before any request is made.
        if (!isInDownloadDir(srcFile)) {
            isDownload = false;
            stopSelf();
            return;
        }
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        MyProgressListener progressListener = new MyProgressListener(appName, mNotificationManager, 4999, this);
        // The call runs on the client that ProgressHelper returns for this listener, not on the
        // shared client directly.
        Call call = ProgressHelper.addProgressResponseListener(EnterClient.getInstances().getManagerClient(),
                progressListener).newCall(request);
        call.enqueue(new Callback() {
            // A failure is shown on the main thread, where onUIFailure also stops the service.
            @Override public void onFailure(Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        progressListener.onUIFailure(e.getMessage());
                    }
                });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    //检验文件是否符合长度 进行安装或重新下载
                    if (srcFile.exists() && srcFile.length() == response.body().contentLength()) {
                        progressListener.onProgress(srcFile.length(), srcFile.length(), true);
                    } else {
                        if (srcFile.exists()) {
                            srcFile.delete();
                        }
                        FileUtils.writeToFile(
                                APP_DOWNLOAD_Path, appName, response.body().byteStream());
                    }
                } else {
                    // A non-200 reply goes down the failure path with a message such as "404 Not
                    // Found", so the notification shows failure and the service stops.
                    onFailure(call, new IOException(response.code() + " " + response.message()));
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve "." and "..". The trailing separator stops a sibling
     * folder such as ".../downloadX" from matching ".../download". An IOException counts as
     * outside the folder.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(APP_DOWNLOAD_Path).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        isDownload = false;
        super.onDestroy();
    }

    public class MyProgressListener extends UIProgressListener {
        private String fileName;
        private NotificationManagerCompat mNotificationManager;
        private int currentProgress;
        private NotificationCompat.Builder mBuilder;
        private int notificationID;
        private Context context;

        public MyProgressListener(String fileName, NotificationManagerCompat notificationManagerCompat, int notificationID, Context context) {
            this.fileName = fileName;
            this.mNotificationManager = notificationManagerCompat;
            this.notificationID = notificationID;
            mBuilder = new NotificationCompat.Builder(context);
            this.context = context;
        }
        //上次刷新通知的时间，用于限制刷新频率
        private long mLastTime;
        @Override public void onUIStart(long currentBytes, long contentLength, boolean done) {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher) // 设置小图标
                    .setContentTitle(fileName)
                    .setContentText("开始下载")
                    .setProgress(100, 0, true)
                    .setTicker("开始下载"+fileName);
            updateNotification();
        }
        /**
         * Progress is a percent of contentLength, computed in long. For example, 2,500,000 of
         * 10,000,000 bytes gives 25. The first call only stamps mLastTime, and the notification
         * changes only after more than 800 ms have passed since the last refresh.
         */
        @Override public void onUIProgress(long currentBytes, long contentLength, boolean done) {
            if (mLastTime == 0) {
                mLastTime = System.currentTimeMillis();
            }
            int progress;
            if (currentBytes <= 0) {
                progress = 0;
            } else {
                progress = (int) ((currentBytes * 100) / contentLength);
            }

            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastTime > 800) {
                mBuilder.setContentText("正在下载:"+progress+"%");
                currentProgress = progress;
                mBuilder.setProgress(100, progress, false);//更新进度
                updateNotification();
                mLastTime = currentTime;
            }
        }
        /**
         * The completion text is shown first. The notification is then cancelled and the service
         * stopped whether or not the APK passed the check.
         */
        @Override public void onUIFinish(long currentBytes, long contentLength, boolean done) {
            mBuilder.setContentText("下载完成");
            mBuilder.setProgress(0,0,false);  //移除进度条
            mBuilder.setTicker(fileName+" 下载完成");
            updateNotification();
            File apkFile = new File(APP_DOWNLOAD_Path, fileName);
            if (isSignedAsThisApp(apkFile)) {
                BaseUtil.installAPK(context, apkFile);
            }
            mNotificationManager.cancel(notificationID);
            stopSelf();
        }

        /**
         * Returns true only when the archive parses and has signatures. It must also declare this
         * app's package, and its signature array must equal the installed one element by element
         * in order.
         */
        private boolean isSignedAsThisApp(File apk) {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return Arrays.equals(installed.signatures, archive.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        @Override public void onUIFailure(String error) {
            mBuilder.setContentText("下载失败");
            mBuilder.setTicker(fileName+" 下载失败");
            // Keeps the bar at the last throttled percent, so the failed notification shows how
            // far the download got.
            mBuilder.setProgress(100, currentProgress, false);
            updateNotification();
            ToastUtils.showToast(error);
            stopSelf();
        }

        private void updateNotification() {
            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }
}

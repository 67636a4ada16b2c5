/*
 * Runs file downloads as a started Android service. Callers use the static startDownload, which
 * packs the download model and an optional HTTP proxy into an intent; onStartCommand routes that
 * intent to the private startDownload. That method builds an OkHttp client with optional cookie
 * and user-agent headers, a progress interceptor and an optional proxy, then issues a streaming
 * GET or form POST through Retrofit inside an RxJava chain on the io scheduler. A 200 response is
 * written under DOWNLOAD_PATH after a path check, and the saved file is then opened on the main
 * thread; failures cancel the notification and show a toast. DownloadProgressListener owns the
 * per-download notification and refreshes its progress bar at most every two seconds.
 */
package com.dravevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.enterplorer.browser.download.ProgressListener;
import com.dravevo.enterplorer.browser.download.ProgressResponseBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.xwalk.core.internal.extension.XDownloadModel;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class YspDownload extends Service {

    /**
     * onStartCommand only acts on intents carrying this action; intents with any other action are
     * ignored.
     */
    public static final String ACTION_START_DOWNLOAD = "android.intent.action.ENTERPLORER_DOWNLOAD_SERVICES";
    private static final String EXTRA_DOWNLOAD_MODEL = "downloadModel";
    private static final String EXTRA_PROXY_IP = "download_proxy_ip";
    private static final String EXTRA_PROXY_PORT = "download_proxy_port";

    /**
     * Builds an intent limited to this app's package, so the action resolves only to a service
     * inside the app. The model is read back with getSerializableExtra and cast, so it must travel
     * as a Serializable. An empty proxyIP or a proxyPort of 0 or less means no proxy is used.
     */
    public static void startDownload(Context context, XDownloadModel downloadModel, String proxyIP, int proxyPort) {
        Intent intent = new Intent(ACTION_START_DOWNLOAD)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_DOWNLOAD_MODEL, downloadModel)
                .putExtra(EXTRA_PROXY_IP, proxyIP)
                .putExtra(EXTRA_PROXY_PORT, proxyPort);
        context.startService(intent);
    }

    /**
     * The trailing slash lets the success branch form the saved path by plain concatenation with
     * the file name.
     */
    private static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dravevo/download/";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Set in onCreate and shared with every DownloadProgressListener and both result handlers, so
     * each download's notification goes through this one manager.
     */
    private NotificationManagerCompat mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can hand a restarted service a null intent, so it is checked before the
        // action is read.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_DOWNLOAD.equals(action)) {
                startDownload(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The lock only covers building and subscribing the Rx chain. The network and file work run
     * later on the io scheduler, so several downloads can still run at once.
     */
    private synchronized void startDownload(Intent intent) {
        final XDownloadModel xDownloadModel = (XDownloadModel) intent.getSerializableExtra(EXTRA_DOWNLOAD_MODEL);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // Takes five digits of the current millisecond time as the notification ID, so separate
        // downloads usually get separate notifications. For a time ending in ...834519, the
        // substring from length-6 to length-1 is "83451", giving 83451.
        final int notificationID = Integer.parseInt(timeStamp.substring(timeStamp.length() - 6, timeStamp.length() - 1));
        // The emitted item is itself a Flowable because the Retrofit call can only be created
        // after the client is built inside this block, which runs on the io thread. The first
        // flatMap unwraps it.
        Flowable.create(new FlowableOnSubscribe<Flowable<Response<ResponseBody>>>() {
            @Override
            public void subscribe(FlowableEmitter<Flowable<Response<ResponseBody>>> e) throws Exception {
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                final String cookieStr = xDownloadModel.getCookie();
                final String userAgent = xDownloadModel.getUserAgent();
                // The header interceptor is installed only when the cookie or the user agent is
                // non-empty, and each header is added only when its own value is non-empty.
                if (!TextUtils.isEmpty(cookieStr) || !TextUtils.isEmpty(userAgent)) {
                    okHttpClientBuilder.addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder requestBuilder = chain.request().newBuilder();
                            if (!TextUtils.isEmpty(cookieStr)) {
                                requestBuilder.addHeader("Cookie", cookieStr);
                            }
                            if (!TextUtils.isEmpty(userAgent)) {
                                requestBuilder.addHeader("User-Agent", userAgent);
                            }
                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    });
                }
                // There is one listener per download, tied to this download's notification ID, so
                // the progress updates and the final cancel target the same notification.
                final DownloadProgressListener progressListener = new DownloadProgressListener(YspDownload.this,
                        xDownloadModel.getFileName(), mNotificationManager, notificationID);
                // Wraps each response body with the listener, so progress can be reported while
                // writeToFile reads the stream. It is added after the header interceptor, so the
                // request it forwards already carries those headers.
                okHttpClientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), progressListener))
                                .build();
                    }
                });
                String proxyIP = intent.getStringExtra(EXTRA_PROXY_IP);
                // A missing port extra defaults to 0, which makes the check below skip the proxy.
                int proxyPort = intent.getIntExtra(EXTRA_PROXY_PORT, 0);
                OkHttpClient okHttpClient;
                if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                    SocketAddress sa = new InetSocketAddress(proxyIP, proxyPort);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                    okHttpClient = okHttpClientBuilder.proxy(proxy).build();
                } else {
                    okHttpClient = okHttpClientBuilder.build();
                }
                String downloadUrl = xDownloadModel.getUrl();
                Flowable<Response<ResponseBody>> responseBodyObservable = null;
                // Retrofit needs a base URL to build. The @Url argument replaces it when
                // downloadUrl is absolute, while a relative URL would resolve against this
                // address.
                DownloadApi downloadApi = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("http://127.0.0.1:8080")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(DownloadApi.class);
                // The method is upper-cased, so "get" and "post" match as well.
                switch (xDownloadModel.getMethod().toUpperCase()) {
                    case "GET":
                        responseBodyObservable = downloadApi.get(downloadUrl);
                        break;
                    case "POST"://支持表单提交的post
                        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM);
                        // Form data is a JSON array of key/value objects:
                        // [{"key":"a","value":"1"}] becomes the single multipart part a=1. Entries
                        // that are not objects are skipped, and missing fields become empty
                        // strings through optString.
                        JSONArray jsonArray = new JSONArray(xDownloadModel.getFormData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                formBuilder.addFormDataPart(jsonObject.optString("key"), jsonObject.optString("value"));
                            }
                        }
                        responseBodyObservable = downloadApi.post(downloadUrl, formBuilder.build());
                        break;
                }
                // Exactly one item is emitted per download.
                e.onNext(responseBodyObservable);
            }
        }, BackpressureStrategy.BUFFER)
                .flatMap(new Function<Flowable<Response<ResponseBody>>, Publisher<Response<ResponseBody>>>() {
                    @Override
                    public Publisher<Response<ResponseBody>> apply(Flowable<Response<ResponseBody>> responseBodyFlowable) throws Exception {
                        return responseBodyFlowable;
                    }
                })
                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Response<ResponseBody> response) throws Exception {
                        Flowable<String> stringObservable;
                        // Only 200 counts as success. Any other status, including other 2xx codes,
                        // becomes an XCloudException carrying the code, which the error handler
                        // shows as its message.
                        int code = response.code();
                        if (code == 200) {
                            String fileName = xDownloadModel.getFileName();
                            // The path check runs first, so a file name that escapes DOWNLOAD_PATH
                            // is never written and ends in the save-failed error.
                            boolean save = isInsideDownloadPath(fileName)
                                    && FileUtils.writeToFile(DOWNLOAD_PATH, fileName, response.body().byteStream());
                            if (save) {
                                // Emits the full saved path, which the success handler opens.
                                stringObservable = Flowable.just(DOWNLOAD_PATH + fileName);
                            } else {
                                stringObservable = Flowable.error(new XCloudException("文件保存失败..."));
                            }
                        } else {
                            stringObservable = Flowable.error(new XCloudException("下载失败，状态码：" + code));
                        }
                        return stringObservable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String s) throws Exception {
                                   // Runs on the main thread because of observeOn. The progress
                                   // notification is removed before the saved file is opened.
                                   mNotificationManager.cancel(notificationID);
                                   FileUtils.openFile(YspDownload.this, s);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // An XCloudException's message is shown as is; any other error
                                   // gets a generic failure prefix and its toString, which holds
                                   // the class and message.
                                   mNotificationManager.cancel(notificationID);
                                   Toast.makeText(YspDownload.this, throwable instanceof XCloudException ? throwable.getMessage() : "下载失败...\n" + throwable.toString(), Toast.LENGTH_SHORT).show();
                               }
                           }
                );
    }

    /**
     * Resolves both paths canonically, so ".." segments and symlinks are followed before the
     * comparison. With fileName "a.apk" the target is base/a.apk and passes, while "../a.apk"
     * resolves to the parent folder and fails. Appending the separator stops a sibling folder such
     * as download2 from passing, and a name that resolves to the base folder itself also fails.
     */
    private static boolean isInsideDownloadPath(String fileName) throws IOException {
        File base = new File(DOWNLOAD_PATH).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    private interface DownloadApi {
        @Streaming
        @GET
        Flowable<Response<ResponseBody>> get(@Url String url);

        @Streaming
        @POST
        Flowable<Response<ResponseBody>> post(@Url String url, @Body RequestBody requestBody);
    }

    /**
     * Touches notifications only through main-thread tasks. mBuilder is set by the constructor's
     * task and read by the later progress tasks on that same thread.
     */
    public static class DownloadProgressListener implements ProgressListener {

        /**
         * Starts at 0, so the first onProgress call always passes the two-second throttle.
         */
        private long lastTime = 0l;

        private NotificationManagerCompat mNotificationManager;
        private NotificationCompat.Builder mBuilder;
        private int mNotificationID;

        DownloadProgressListener(Context context, final String fileName, NotificationManagerCompat notificationManagerCompat, int notificationID) {
            this.mNotificationManager = notificationManagerCompat;
            this.mNotificationID = notificationID;

            // Notifications and toasts are issued from the main thread. mBuilder stays null until
            // this runs, so progress updates posted before it are skipped.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(com.dravevo.enterplorer.R.mipmap.ic_launcher).setContentTitle(fileName)
                            .setProgress(100, 0, false).setContentText("开始下载...");
                    mNotificationManager.notify(mNotificationID, mBuilder.build());
                    Toast.makeText(context, "开始下载" + fileName, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onProgress(long currentBytes, long contentLength, boolean done) {
            long currentTime = System.currentTimeMillis();
            // Posts at most one update per two seconds and drops the calls in between.
            if (currentTime - lastTime > 2000) {
                // Multiplies before dividing to keep integer precision: 512 of 2048 bytes gives
                // 100*512/2048 = 25, and no bytes read yet gives 0.
                final int percent = currentBytes <= 0 ? 0 : (int) (100 * currentBytes / contentLength);
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        if (mBuilder == null) {
                            return;
                        }
                        mBuilder.setProgress(100, percent, false).setContentInfo(percent + "%").setContentText("正在下载...");
                        mNotificationManager.notify(mNotificationID, mBuilder.build());
                    }
                });
                // Advanced only when an update is posted, so the throttle measures from the last
                // posted update.
                lastTime = currentTime;
            }
        }

    }
}

/*
 * Downloads a document described by an XDownloadModel, uploads its bytes to a document conversion
 * server, and shows the HTML page the server returns in a Crosswalk view. onCreate picks the
 * conversion server from the security extra, shows a blocking progress dialog and calls
 * operateStart. operateStart chains the download, the upload and the parsing of the result into
 * one RxJava pipeline. The page URL or an error is delivered on the main thread. The pipeline's
 * Disposable is shared by the dialog's cancel button and onDestroy, and either one disposes it.
 * Every failure path hides the dialog, shows a toast and finishes the activity.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.core.net.converter.JsonConverterFactory;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.core.common.XCloudException;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.LoginManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.view.File2HtmlChangeDialog;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.chromium.net.ProxyChangeListener;
import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;
import org.xwalk.core.internal.extension.XDownloadModel;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 说明：文件 转换 为Html
 * 注意：1.此Activity 仅仅为源文件的转换服务，并不负责文件的本地缓存支持
 * 2.转换服务器的地址支持安全策略
 * 3.对于某些特定网站的下载，可以添加Cookie和User-Agent等请求头
 * 4.遇到外网映射不到内网无法转换可以查看proxy代理
 */
public class DocOperateActivity extends AppCompatActivity {
    public static final String EXTRA_DOC_CONVERT_SERVER = "doc.convert.server";
    private static final String EXTRA_DOC_SECURITY = "doc.security";
    private static final String EXTRA_DOC_DOWNLOAD_MODEL = "doc.download.model";
    private static String YSP_DOC_CONVERT_URL = "http://203.0.113.35:8080/dcs.web/upload";
    /**
     * 文档转换服务器的地址
     */
    private String docConvertServer = "";
    /**
     * 用于文件转换的进度条
     */
    private File2HtmlChangeDialog mLoading;
    /**
     * Created only after conversion succeeds, so it stays null on every failure path; onDestroy
     * checks for that.
     */
    private XWalkView mWebView;
    /**
     * Shared by all instances and never changed. Each download works on a copy made with
     * build().newBuilder(), so its cookie interceptor and proxy never pile up here. The
     * 1200-second timeouts allow 20 minutes per phase.
     */
    private static final OkHttpClient.Builder downloadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);
    /**
     * Built as is for each upload, with no header interceptor and no proxy, unlike the download
     * client.
     */
    private static final OkHttpClient.Builder uploadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);
    /**
     * The running pipeline. The cancel button and onDestroy dispose it, so a late result never
     * reaches a finished activity.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_review);
        EnterplorerTitleBar titleBar = (EnterplorerTitleBar) findViewById(R.id.et_doc_view);
        titleBar.setTitle("文档预览");
        Intent intent = getIntent();
        // Defaults to 0 when the builder never called setSecurity. That value matches no case
        // below, leaves docConvertServer empty and makes operateStart finish at once.
        int mDocSecurity = intent.getIntExtra(EXTRA_DOC_SECURITY, 0);
        XDownloadModel xDownloadModel = (XDownloadModel) intent.getSerializableExtra(EXTRA_DOC_DOWNLOAD_MODEL);
        // Shown before the server is checked, so every exit from operateStart has a dialog to
        // hide.
        showConvertDialog();
        //固定文档转换的地址
        YSP_DOC_CONVERT_URL = "http://docs.example/dcs.web/upload";
        // Value 1 uses the fixed URL assigned just above. Value 2 uses the server passed through
        // setDocConvertServer, which may itself be null or empty and then fails the check in
        // operateStart.
        switch (mDocSecurity) {
            case 1:
                docConvertServer = YSP_DOC_CONVERT_URL;
                break;
            case 2:
                docConvertServer = intent.getStringExtra(EXTRA_DOC_CONVERT_SERVER);
                break;
        }
        operateStart(xDownloadModel);
    }

    private void operateStart(final XDownloadModel xDownloadModel) {
        if (TextUtils.isEmpty(docConvertServer)) {
            ToastUtils.showToast("未配置文档转换服务器地址，请联系管理员");
            hideConvertDialog();
            finishResult();
            return;
        }
        // The emitter, the building of the requests and all three flatMaps run on the io
        // scheduler. Only the final consumers run on the main thread, and disposal also happens on
        // io, which cancels the network calls there.
        mDisposable = Flowable.create(new FlowableOnSubscribe<Flowable<Response<ResponseBody>>>() {
            @Override
            public void subscribe(FlowableEmitter<Flowable<Response<ResponseBody>>> e) throws Exception {
                final String cookieStr = xDownloadModel.getCookie();
                final String userAgent = xDownloadModel.getUserAgent();
                // Copies the shared builder so that the per-request changes below stay local to
                // this download.
                OkHttpClient.Builder clientBuilder = downloadClientBuilder.build().newBuilder();
                // The interceptor is only added when at least one header is present, and each
                // header is only added when it is non-empty.
                if (!TextUtils.isEmpty(cookieStr) || !TextUtils.isEmpty(userAgent)) {
                    clientBuilder.addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            if (!TextUtils.isEmpty(cookieStr))
                                builder.addHeader("Cookie", cookieStr);
                            if (!TextUtils.isEmpty(userAgent))
                                builder.addHeader("User-Agent", userAgent);
                            return chain.proceed(builder.build());
                        }
                    });
                }
                String proxyIP = "";
                int proxyPort = 0;
                // Reads the proxy currently known to the Chromium network layer. A null config, an
                // empty host or a port of 0 or less all mean a direct connection.
                ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
                if (proxyConfig != null) {
                    proxyIP = proxyConfig.mHost;
                    proxyPort = proxyConfig.mPort;
                }
                OkHttpClient okHttpClient;
                //如果起了代理那么就根据代理去请求
                if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                    // Only HTTP proxies are built here, whatever the host config says.
                    SocketAddress sa = new InetSocketAddress(proxyIP, proxyPort);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                    okHttpClient = clientBuilder.proxy(proxy).build();
                } else {
                    okHttpClient = clientBuilder.build();
                }
                final String downloadUrl = xDownloadModel.getUrl();
                Flowable<Response<ResponseBody>> downloadFlowable = null;
                // Retrofit needs a base URL, but every call passes an absolute @Url, which
                // replaces it.
                DownloadApi downloadApi = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("http://docs.example")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(DownloadApi.class);
                // The method is upper-cased first, so "get" and "Get" both match GET.
                switch (xDownloadModel.getMethod().toUpperCase()) {
                    case "GET":
                        downloadFlowable = downloadApi.get(downloadUrl);
                        break;
                    case "POST":
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        // Form data is a JSON array of {"key","value"} objects. Entries that are
                        // not objects are skipped, and a missing key or value becomes "".
                        JSONArray jsonArray = new JSONArray(xDownloadModel.getFormData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null)
                                builder.addFormDataPart(object.optString("key"), object.optString("value"));
                        }
                        downloadFlowable = downloadApi.post(downloadUrl, builder.build());
                        break;
                }
                // Emits the request Flowable itself rather than a response; the next flatMap
                // subscribes to it.
                e.onNext(downloadFlowable);
            }
        }, BackpressureStrategy.BUFFER).flatMap(new Function<Flowable<Response<ResponseBody>>, Publisher<Response<ResponseBody>>>() {
            @Override
            public Publisher<Response<ResponseBody>> apply(Flowable<Response<ResponseBody>> responseFlowable) throws Exception {
                // Flattens the emitted request so the download's Response flows downstream.
                return responseFlowable;
            }
        }).flatMap(new Function<Response<ResponseBody>, Publisher<JSONObject>>() {
            @Override
            public Publisher<JSONObject> apply(Response<ResponseBody> response) {
                Flowable<JSONObject> uploadFlowable;
                int code = response.code();
                // Only status 200 proceeds. For example, a 404 becomes an XCloudException whose
                // message ends in the code 404, and it reaches the error consumer.
                if (code == 200) {
                    String fileName = xDownloadModel.getFileName();
                    byte[] bytes;
                    try {
                        // Reads the whole body into memory; a read failure is wrapped as an
                        // XCloudException instead of being thrown.
                        bytes = response.body().bytes();
                    } catch (IOException e) {
                        e.printStackTrace();
                        uploadFlowable = Flowable.error(new XCloudException(e));
                        return uploadFlowable;
                    }
                    // The default type is "0". Only a name ending in lower-case ".pdf" switches to
                    // "14", so "A.PDF" keeps "0".
                    String convertType = "0";
                    if (fileName.endsWith(".pdf")) {
                        convertType = "14";
                    }
                    SharedPreferences sharedPreferences = YspPreferences.getInstance().getSharedPreferences();
                    // The stored user name is sent as dynamicMark and falls back to "" when
                    // nothing is stored.
                    String userName = sharedPreferences.getString("yili_ch_name", "");
                    // Only the extension is kept: "report.docx" becomes "test.docx". A name with
                    // no dot gives lastIndexOf -1, so substring(0) keeps the whole name: "report"
                    // becomes "test.report".
                    String newfileName = "test." + fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
                    // The form carries the type, the renamed title and the file, with isDelSrc set
                    // to "1". The upload Retrofit uses JsonConverterFactory so that the server's
                    // reply arrives as a JSONObject.
                    RequestBody requestBody = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data;charset=utf-8"))
                            .addFormDataPart("convertType", convertType)
                            .addFormDataPart("htmlTitle", newfileName)
                            .addFormDataPart("isDelSrc", "1")
                            .addFormDataPart("dynamicMark", userName)
                            .addFormDataPart("file", newfileName, fileBody)
                            .build();
                    //上传到文件转换服务器的地址
                    uploadFlowable = new Retrofit.Builder()
                            .client(uploadClientBuilder.build())
                            .baseUrl("http://127.0.0.1:8080")
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(JsonConverterFactory.create())
                            .build()
                            .create(UploadApi.class)
                            .upload(docConvertServer, requestBody);
                } else {
                    uploadFlowable = Flowable.error(new XCloudException("文件下载失败，错误状态码:" + code));
                }
                return uploadFlowable;
            }
        }).flatMap(new Function<JSONObject, Publisher<String>>() {
            @Override
            public Publisher<String> apply(JSONObject jsonObject) throws Exception {
                String url = "";
                // A missing "result" defaults to 100, which counts as failure. Only result 0 reads
                // the first string of "data"; a missing "data" makes getJSONArray throw, which
                // also becomes an error.
                int status = jsonObject.optInt("result", 100);
                if (status == 0) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array != null)
                        url = array.optString(0);
                }
                // An empty URL is turned into an error here, so the success consumer always gets a
                // non-empty URL.
                return TextUtils.isEmpty(url) ? Flowable.<String>error(new XCloudException("文件转换失败...")) : Flowable.just(url);
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String url) throws Exception {
                        hideConvertDialog();
                        // The view is created only now and added to the layout container below.
                        mWebView = new XWalkView(DocOperateActivity.this);
                        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {
                            @Override
                            public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
                                // Passing false refuses every certificate error, so pages with
                                // invalid certificates do not load.
                                callback.onReceiveValue(false);
                            }

                            @Override
                            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                                // Any request whose URL ends in "_init.js" is answered with the
                                // bundled asset "empty" served as JavaScript. If the asset cannot
                                // be opened, the request falls through to the normal load below.
                                if (request.getUrl().toString().endsWith("_init.js")) {
                                    try {
                                        InputStream is = view.getContext().getAssets().open("empty");
                                        return createXWalkWebResourceResponse("text/javascript", "UTF-8", is);
                                    } catch (Exception e) {
                                    }
                                }
                                return super.shouldInterceptLoadRequest(view, request);
                            }
                        });
                        mWebView.setUIClient(new XWalkUIClient(mWebView));
                        mWebView.load(url, null);
                        mWebView.setPadding(0, 0, 0, 0);
                        ViewGroup parent = (ViewGroup) findViewById(R.id.ll_doc_review);
                        parent.addView(mWebView);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideConvertDialog();
                        // LoginManager turns the throwable into the message shown; the activity
                        // then closes.
                        ToastUtils.showToast(LoginManager.getInstance().generateError(throwable));
                        finishResult();
                    }
                });
    }

    private void showConvertDialog() {
        if (mLoading == null) {
            mLoading = new File2HtmlChangeDialog(DocOperateActivity.this, R.style.MyDialogStyle);
            mLoading.setCanceledOnTouchOutside(false);
            // Returning true for the back key consumes it, so the dialog can only be left through
            // its cancel button.
            mLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            // Cancelling stops any download or upload in flight before closing the activity.
            mLoading.getCancleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoading.dismiss();
                    if (mDisposable != null && !mDisposable.isDisposed())
                        mDisposable.dispose();
                    finishResult();
                }
            });
        }
        mLoading.show();
    }

    private void hideConvertDialog() {
        if (mLoading != null && mLoading.isShowing())
            mLoading.dismiss();
    }

    private void finishResult() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes; repeats from a held key fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here keeps callbacks from touching views after destruction; the Crosswalk view
        // is also torn down and released.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    private interface DownloadApi {
        @GET
        @Streaming
        Flowable<Response<ResponseBody>> get(@Url String url);

        @POST
        @Streaming
        Flowable<Response<ResponseBody>> post(@Url String url, @Body RequestBody body);
    }

    private interface UploadApi {
        @POST
        @Streaming
        Flowable<JSONObject> upload(@Url String url, @Body RequestBody file);
    }

    /**
     * Each setter stores the extra that onCreate reads back. Leaving out setSecurity gives 0, and
     * the activity then finishes right away.
     */
    public static class DocOperateActivityIntentBuilder extends BaseIntentBuilder {

        public DocOperateActivityIntentBuilder(Context context) {
            super(context);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return DocOperateActivity.class;
        }

        public DocOperateActivityIntentBuilder setSecurity(int security) {
            getIntent().putExtra(EXTRA_DOC_SECURITY, security);
            return this;
        }

        public DocOperateActivityIntentBuilder setDownloadModel(XDownloadModel xDownloadModel) {
            getIntent().putExtra(EXTRA_DOC_DOWNLOAD_MODEL, xDownloadModel);
            return this;
        }

        public DocOperateActivityIntentBuilder setDocConvertServer(String server) {
            getIntent().putExtra(EXTRA_DOC_CONVERT_SERVER, server);
            return this;
        }
    }
}

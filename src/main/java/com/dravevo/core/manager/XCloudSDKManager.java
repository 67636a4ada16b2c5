/*
 * A singleton that reads a bundled config, logs the device in to a management server, syncs
 * adapter packages and caches the result. init must run first. It loads "config.metadata" from
 * assets, stores the company name and server address, and sets up the manager HTTP client with an
 * optional proxy. authRequest then chains a company lookup, a signed login and
 * AdapterPackageManager.syncAdapters on the io scheduler, and later calls reuse the cached bundle.
 * Loading the class also loads the xwalkcore native library and sets XWalk preferences.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.AdapterBundle;
import com.dravevo.core.model.XCloudAdapterModel;
import com.dravevo.core.model.XCloudCheckModel;
import com.dravevo.core.net.EnterApi;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.converter.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

import org.chromium.net.GURLUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.xwalk.core.XWalkPreferences;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class XCloudSDKManager {

    /**
     * Empty defaults keep isConfigSuccess false when init finds no value for them.
     */
    private String mCompanyName = "";
    private String mManagerAddress = "";
    private String mAppFilePath;
    private DeviceInfo mDeviceInfo;
    private SharedPreferences mPreferences;
    /**
     * Set only together with xCloudFinalDataModel in authRequest's success consumer; once true,
     * later requests skip the network.
     */
    private boolean authSuccess = false;
    private boolean isConfigSuccess = false;
    private AdapterBundle xCloudFinalDataModel;
    protected static final String SP_CONFIG_FILE_NAME = "xCloud_config";

    /**
     * Protected so subclasses can exist, but getInstance always returns the holder's base-class
     * instance.
     */
    protected XCloudSDKManager() {
    }

    public static XCloudSDKManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The callback runs on the caller's thread for the config-error and cached cases, and on the
     * main thread after a network round trip. authSuccess becomes true only on success, so calls
     * made before the first request finishes each start their own request chain.
     */
    public void authRequest(final LoginRequestCallback callback) {
        if (!isConfigSuccess) {
            // 报错，请适配SDK查配置文件...
            callback.onError("请检适配SDK查配置文件...");
        } else {
            if (!authSuccess) {
                OkHttpClient client = EnterClient.getInstances().getManagerClient();
                Retrofit enterRetrofit = createRetrofit(client, mManagerAddress);
                final EnterApi enterApi = enterRetrofit.create(EnterApi.class);
                // First stage: a status of 0 fails with the server's message, 1 goes on to login,
                // and any other value fails with a generic error. Errors from any stage skip the
                // later stages and reach the error consumer.
                enterApi.getCompanyInfo(mCompanyName).flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                        // optInt falls back to 0, so a response with no status is handled like an
                        // explicit failure.
                        switch (jsonObject.optInt("status", 0)) {
                            case 0: {
                                String errorInfo = jsonObject.optString("message", "未知接口错误，请联系管理员");
                                return Flowable.error(new XCloudException(errorInfo));
                            }
                            case 1: {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    // companyId is sent as the sdk value and defaults to "" when
                                    // absent.
                                    String sdk = data.optString("companyId", "");
                                    String deviceId = mDeviceInfo.getDevicesID();
                                    // The timestamp is taken once and passed to both getCheckSum
                                    // and login, so the two see the same value.
                                    long timestamp = System.currentTimeMillis();
                                    String checkSum = getCheckSum(sdk, deviceId, timestamp);
                                    return enterApi.login(sdk, timestamp, mDeviceInfo.allInfo(), checkSum);
                                } else {
                                    return Flowable.error(new XCloudException("接口异常，请联系管理员"));
                                }
                            }
                            default:
                                return Flowable.error(new XCloudException("未知错误，请联系管理员"));
                        }
                    }
                }).flatMap(new Function<JSONObject, Publisher<AdapterBundle>>() {
                    @Override
                    public Publisher<AdapterBundle> apply(JSONObject jsonObject) throws Exception {
                        AdapterPackageManager manager;
                        // optInt without a default returns 0 for a missing status, so that case
                        // also fails here.
                        if (jsonObject.optInt("status") != 1) {
                            return Flowable.error(new XCloudException(jsonObject.optString("message", "未知接口异常，请联系管理员")));
                        } else {
                            manager = new AdapterPackageManager(
                                    jsonObject, mAppFilePath, mPreferences);
                        }
                        // syncAdapters supplies the AdapterBundle that the subscriber caches.
                        return manager.syncAdapters();
                    }
                }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AdapterBundle>() {
                            @Override
                            public void accept(AdapterBundle adapterBundle) throws Exception {
                                // The cache is set before the callback, so a callback that calls
                                // authRequest again gets the cached path.
                                authSuccess = true;
                                xCloudFinalDataModel = adapterBundle;
                                callback.onNext(adapterBundle.getAdapters());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors from every stage, including XCloudException from the
                                // switch, are turned into one string here.
                                callback.onError(generateError(throwable));
                            }
                        });
            } else {
                callback.onNext(xCloudFinalDataModel.getAdapters());
            }
        }
    }

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException for an address it cannot parse, and
     * that throw comes straight out of authRequest rather than through the callback.
     */
    protected Retrofit createRetrofit(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Nested CompositeExceptions are flattened by recursion. Example: a composite of
     * XCloudException("A") and IOException("b") gives "A\njava.io.IOException: b". The separator
     * is added only after the text is non-empty, so a child that yields "" adds no blank line at
     * the start.
     */
    protected String generateError(Throwable throwable) {
        String error = "";
        if (throwable instanceof XCloudException) {
            error = throwable.getMessage();
        } else if (throwable instanceof CompositeException) {
            CompositeException compositeException = (CompositeException) throwable;
            List<Throwable> throwables = compositeException.getExceptions();
            for (Throwable t : throwables) {
                String childInfo = generateError(t);
                if (TextUtils.isEmpty(error)) {
                    error += childInfo;
                } else {
                    error += "\n" + childInfo;
                }
            }
        } else {
            error = throwable.toString();
            if (TextUtils.isEmpty(error)) {
                error = "未知错误...";
            }
        }
        return error;
    }

    /**
     * The three values go into a JSONObject whose text is passed to GURLUtils.getSDKSum. Any
     * change to the keys or values changes that input.
     */
    protected String getCheckSum(String sdk, String deviceId, long timestamp) {
        JSONObject json = new JSONObject();
        try {
            json.put("sdk", sdk);
            json.put("deviceId", deviceId);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String needEncryptData = json.toString();
        return GURLUtils.getSDKSum(needEncryptData);
    }

    public void init(Context context) {
        this.mAppFilePath = context.getFilesDir().getPath();
        this.mPreferences = context.getSharedPreferences(SP_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        this.mDeviceInfo = new DeviceInfo(context);
        // Without this asset, mCompanyName and mManagerAddress stay empty and authRequest always
        // reports the config error.
        String metadataString = FileUtils.readAssertResource(context, "config.metadata");
        String httpHost = "",serverProxy="";
        int proxyPort = 0;
        if (!TextUtils.isEmpty(metadataString)) {
            try {
                JSONObject metaData = new JSONObject(metadataString);
                mCompanyName = metaData.optString("companyName", "");
                mManagerAddress = metaData.optString("managerServer", "");
                serverProxy = metaData.optString("managerProxy", "");
                if (!TextUtils.isEmpty(serverProxy)) {
                    if (serverProxy.startsWith("http://")) {
                        serverProxy = serverProxy.replace("http://", "");
                    }
                    if (serverProxy.startsWith("https://")) {
                        serverProxy = serverProxy.replace("https://", "");
                    }
                    if (serverProxy.endsWith("/")) {
                        serverProxy = serverProxy.replace("/", "");
                    }
                    if (serverProxy.indexOf(":") != -1) {
                        String[] netArry = serverProxy.split(":");
                        httpHost = netArry[0];
                        // A port that is not numeric throws NumberFormatException, which the catch
                        // below handles.
                        proxyPort = Integer.parseInt(netArry[1]);
                    }
                }
                // The login path is appended to the server address, and the proxy host and port
                // are passed as parsed ("" and 0 when there is no proxy).
                EnterClient.getInstances().initManagerClient(mManagerAddress+"/v2/newLogin",httpHost,proxyPort);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the two fields are checked, not whether the try block finished.
        isConfigSuccess = !(TextUtils.isEmpty(mCompanyName) || TextUtils.isEmpty(mManagerAddress));
        initRxJavaPlugins();
    }

    protected void initRxJavaPlugins() {
        // This sets a process-wide handler. Without one, RxJava sends errors it cannot deliver,
        // such as those after disposal, to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    protected void initXCloud2Map(String path, XCloudCheckModel dataModel, int installVersion) {
        // Passes the adapter path, model and installed version to the AdapterStorageManager
        // singleton.
        AdapterStorageManager.getInstance().registerAdapter(path, dataModel, installVersion);
    }

    /**
     * For each bundle that syncAdapters emits, the original data object is emitted once. The inner
     * emitter only calls onNext.
     */
    protected Flowable<JSONObject> prepareXCloudData(JSONObject data, String appsDir, SharedPreferences preferences) {
        return new AdapterPackageManager(data, appsDir, preferences)
                .syncAdapters()
                .flatMap(new Function<AdapterBundle, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(AdapterBundle adapterBundle) throws Exception {
                        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {
                            @Override
                            public void subscribe(FlowableEmitter<JSONObject> e) throws Exception {
                                e.onNext(data);
                            }
                        }, BackpressureStrategy.BUFFER);
                    }
                });
    }

    /**
     * onError gets either the config message or the text built by generateError.
     */
    public interface LoginRequestCallback {
        void onNext(List<XCloudAdapterModel> models);

        void onError(String errMessage);
    }

    static {
        // Runs once when the class loads. System.loadLibrary throws UnsatisfiedLinkError if the
        // library is missing, which fails class initialization.
        System.loadLibrary("xwalkcore");
        // These XWalk preferences are set for the whole process before any instance exists.
        XWalkPreferences.setValue("javascript-can-open-window", true);
        XWalkPreferences.setValue("allow-universal-access-from-file", true);
        XWalkPreferences.setValue("support-multiple-windows", false);
        XWalkPreferences.setValue("animatable-xwalk-view", true);
        XWalkPreferences.setValue("remote-debugging", false);
    }

    /**
     * Lazy holder: the JVM builds INSTANCE once, thread-safely, on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final XCloudSDKManager INSTANCE = new XCloudSDKManager();
    }
}

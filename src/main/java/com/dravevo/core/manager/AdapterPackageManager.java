/*
 * Keeps runtime engines and web adapter packages under a base directory in step with a server
 * configuration JSON, then saves that configuration and starts the SDK. syncAdapters is the entry
 * point: collectDownloadTasks reads the config and builds one download Flowable per runtime, per
 * out-of-date incremental adapter, or for the legacy home package. All of these are zipped, so
 * every download must succeed before stale adapter folders are pruned and saveConfigAndInitialize
 * writes preferences and emits an AdapterBundle. Each download unzips into a "_temp" sibling,
 * deletes the old target and renames the temp folder into place. The installed and latest adapter
 * maps and lastHomeVersion are shared state: collection writes them and pruning and saving read
 * them, so collection must run first.
 */
package com.dravevo.core.manager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.XCloudAdapterModel;
import com.dravevo.core.model.XCloudCheckModel;
import com.dravevo.core.model.AdapterBundle;
import com.dravevo.core.model.KeyValuePair;
import com.dravevo.core.model.RuntimeVersionInfo;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.EnterApi;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.chromium.net.GURLUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Holds the state of one sync. The maps and lastHomeVersion are filled by the constructor and by
 * collection, then consumed by pruning and saving, all through syncAdapters.
 */
final class AdapterPackageManager {

    /**
     * Full configuration response. Every method reads its "data" object, and both collection and
     * saving fail without data.company.
     */
    private JSONObject configJson;
    /**
     * Carries installed adapters, the legacy home version and company key info between runs.
     * saveConfigAndInitialize writes it with a synchronous commit.
     */
    private SharedPreferences prefs;
    /**
     * Root for all downloaded content: runtimes go to basePath/engine/<version>, the legacy home
     * package to basePath/web/<name>, and incremental adapters to
     * basePath/web/xcloud2json/<pac_name>.
     */
    private String basePath = "";
    //上次保存的旧版首页包版本
    private String lastHomeVersion = "";
    //所有的适配包,<appId,<version,pac_name>>,保存在本地
    private Map<String, KeyValuePair> installedAdapters = new HashMap<>();
    //所有的适配包,<appId,<version,pac_name>>,最新的列表
    private Map<String, KeyValuePair> latestAdapters = new HashMap<>();

    /**
     * Restores installedAdapters from the JSON array saved under "enter_adapter_config_info". An
     * empty or absent value leaves the map empty, so every adapter in the next config is
     * downloaded. A malformed array is ignored, but entries parsed before the error are kept.
     */
    AdapterPackageManager(JSONObject jsonObject, String basePath, SharedPreferences prefs) {
        this.configJson = jsonObject;
        this.basePath = basePath;
        this.prefs = prefs;
        String adapterConfig = prefs.getString("enter_adapter_config_info", "");
        if (!TextUtils.isEmpty(adapterConfig)) {
            try {
                JSONArray jsonArray = new JSONArray(adapterConfig);
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (null != jo) {
                        String appId = jo.optString("appId");
                        String version = jo.optString("version");
                        String pacName = jo.optString("pac_name", "");
                        // Entries missing appId or version are dropped, and a repeated appId keeps
                        // the later entry. A missing pac_name is stored as an empty string, which
                        // pruning later skips.
                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(version)) {
                            installedAdapters.put(appId, new KeyValuePair(version, pacName));
                        }
                    }
                }
            } catch (JSONException jsonException) {
            }
        }
        // Empty on first run, which forces the legacy home package to download when the config has
        // no incremental versions.
        lastHomeVersion = prefs.getString("sp_enterplorer_last_old_home_page_version", "");
    }

    /**
     * Returns the download task for one incremental adapter entry. It returns null when version,
     * appId, downloadUrl or the derived name is empty, or when the installed version matches and
     * its folder is non-empty. Every valid entry is recorded in latestAdapters even when nothing
     * is downloaded, because pruning and the saved adapter list are both built from that map.
     */
    private Flowable<Boolean> downloadAdapter(final EnterApi enterApi, JSONObject jo) {
        String version = jo.optString("version");
        String appId = jo.optString("appId");
        String downloadUrl = jo.optString("downloadUrl");
        // The folder name is the last URL segment with ".zip" removed; for example
        // ".../crm_v3.zip" gives "crm_v3". A URL without a slash keeps its whole text, because
        // lastIndexOf returns -1 and substring starts at 0.
        final String adapterName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1).replace(".zip", "");
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(downloadUrl)
                && !TextUtils.isEmpty(adapterName)) {
            latestAdapters.put(appId, new KeyValuePair(version, adapterName));
            final String adapterPath = basePath + File.separator + "web" + File.separator + "xcloud2json";
            File adapterFile = new File(basePath + File.separator + "web" + File.separator + "xcloud2json", adapterName);
            // A folder that is empty, or whose listFiles returns null, counts as missing and
            // forces a re-download.
            boolean adapterFileExist = adapterFile.exists() && null != adapterFile.listFiles() && adapterFile.listFiles().length > 0;
            // Downloads when the appId is new, its version changed, or its folder is missing.
            if (!installedAdapters.containsKey(appId) || !version.equals(installedAdapters.get(appId).getKey()) || !adapterFileExist) {
                // Extracting into a sibling "_temp" folder leaves the current adapter folder
                // untouched until extraction has succeeded.
                final String tempPath = adapterPath + File.separator + adapterName + "_temp";
                Flowable<Response<ResponseBody>> flowable = enterApi.downloadFile(downloadUrl);
                return flowable.flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                        String msg;
                        int responseCode = response.code();
                        // Any status other than 200, including other 2xx codes, becomes an
                        // XCloudException error.
                        if (200 == responseCode) {
                            System.currentTimeMillis();
                            InputStream inputStream = response.body().byteStream();
                            boolean success = FileUtils.unZipStream(inputStream, tempPath);
                            if (success) {
                                boolean createSuccess = false;
                                File file = new File(adapterPath + File.separator + adapterName);
                                // The old folder is deleted before the rename because
                                // File.renameTo generally fails when the target directory already
                                // exists.
                                FileUtils.deletePathReal(file.getPath());
                                // If this rename fails, the old folder is already gone, so the
                                // adapter is missing until a later sync downloads it again.
                                createSuccess = new File(tempPath).renameTo(file);
                                if (createSuccess) {
                                    return Flowable.just(true);
                                } else {
                                    msg = String.format("适配包%s保存失败", adapterName);
                                }
                            } else {
                                msg = String.format("适配包%s解压失败", adapterName);
                            }
                        } else {
                            YspLogUtils.p4(String.format("适配包%s下载请求失败，状态码：" + responseCode + "," + response.toString(), adapterName));
                            msg = String.format("适配包%s下载请出错，状态码：" + responseCode, adapterName);
                        }
                        // The error reaches doOnError below and then fails the zip in
                        // syncAdapters, so one bad adapter fails the whole sync.
                        return Flowable.error(new XCloudException(msg));
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Removes a partly extracted temp folder so the next attempt starts from
                        // an empty path.
                        FileUtils.deletePathReal(tempPath);
                        YspLogUtils.p4(String.format("适配包%s处理异常：exception——>" + throwable.toString(), adapterName));
                    }
                }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io());
            }
        }
        // Null tells collectDownloadTasks to add no task for this entry.
        return null;
    }

    /**
     * Builds the task that fetches one runtime into basePath/engine/<name>. The name is
     * runtimeVersion when the JSON flags a specific version, and primaryVersion otherwise. It
     * returns null when buildRuntimeRequestBody finds that no request is needed.
     */
    private Flowable<Boolean> downloadRuntimeVersion(String companyId, EnterApi enterApi, JSONObject jo) {
        final String primaryVersion = jo.optString("primaryVersion");
        final String runtimeVersion = jo.optString("runtimeVersion");
        final boolean isSpecificVersion = jo.optBoolean("isSpecificVersion");
        RuntimeVersionInfo runtimeVersionInfo = new RuntimeVersionInfo(primaryVersion, runtimeVersion, isSpecificVersion);
        final String enginePath = basePath + File.separator + "engine";
        Flowable<Boolean> resultFlowable = null;
        RequestBody requestBody = buildRuntimeRequestBody(companyId, runtimeVersionInfo);
        if (null != requestBody) {
            // Uses the flag as read from the JSON. buildRuntimeRequestBody may also treat a dashed
            // runtimeVersion as specific, but that change is made on runtimeVersionInfo, not on
            // this captured boolean, so naming and the 204 rule follow the JSON value.
            final String versionName = isSpecificVersion ? runtimeVersion : primaryVersion;
            final String tempPath = enginePath + File.separator + versionName + "_temp";
            Flowable<Response<ResponseBody>> responseFlowable = enterApi.downloadRuntime(requestBody);
            resultFlowable = responseFlowable.flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                @Override
                public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                    String msg;
                    int responseCode = response.code();
                    // A 200 response is unzipped into engine/<name>_temp, the old engine/<name> is
                    // deleted, and the temp folder is renamed into place. This is the same
                    // sequence the adapter download uses.
                    if (200 == responseCode) {
                        System.currentTimeMillis();
                        boolean success = FileUtils.unZipStream(response.body().byteStream(), tempPath);
                        if (success) {
                            File file = new File(enginePath + File.separator + versionName);
                            FileUtils.deletePathReal(file.getPath());
                            success = new File(tempPath).renameTo(file);
                            if (success) {
                                return Flowable.just(true);
                            } else {
                                msg = String.format("运行时%s保存失败", versionName);
                            }
                        } else {
                            msg = String.format("运行时%s解压失败", versionName);
                        }
                    } else if (204 == responseCode && !isSpecificVersion) {
                        return Flowable.just(true);
                    } else {
                        YspLogUtils.p4(String.format("运行时%s请求出错，错误状态码:" + responseCode + "," + response.toString(), versionName));
                        msg = String.format("运行时%s请求出错，错误状态码:" + responseCode, versionName);
                    }
                    return Flowable.error(new XCloudException(msg));
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Deletes the temp folder on any error, including a failed rename, so stale
                    // partial extractions do not pile up under engine.
                    FileUtils.deletePathReal(tempPath);
                    YspLogUtils.p4(String.format("运行时%s处理异常：exception——>" + throwable.toString(), versionName));
                }
            });
            resultFlowable = resultFlowable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io());
        }
        return resultFlowable;
    }

    /**
     * 下载旧版的首页适配包
     *
     * @param homeUrl     首页zip下载地址
     * @param adapterName 首页名称
     * @param baseHost    host
     * @return 下载任务
     */
    private Flowable<Boolean> downloadHomeAdapter(String homeUrl, final String adapterName, String baseHost) {
        // The legacy package is extracted directly under basePath/web, next to the shared
        // xcloud2json folder that it replaces.
        final String adapterPath = basePath + File.separator + "web";
        // A fresh Retrofit bound to baseHost with the manager client is built on every call.
        // collectDownloadTasks calls this at most once per sync.
        Retrofit retrofit = new Retrofit.Builder()
                .client(EnterClient.getInstances().getManagerClient())
                .baseUrl(baseHost)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        EnterApi enterApi = retrofit.create(EnterApi.class);
        final String tempPath = adapterPath + File.separator + adapterName + "_temp";
        Flowable<Response<ResponseBody>> responseFlowable = enterApi.downloadFile(homeUrl);
        return responseFlowable.flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
            @Override
            public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                String msg;
                int responseCode = response.code();
                if (200 == responseCode) {
                    boolean success = FileUtils.unZipStream(response.body().byteStream(), tempPath);
                    if (success) {
                        File file = new File(adapterPath + File.separator + adapterName);
                        // Both the previous copy of this home package and the whole shared
                        // xcloud2json folder are wiped before the rename. Adapters left from an
                        // earlier incremental sync therefore do not survive a switch to the legacy
                        // package.
                        FileUtils.deletePathReal(file.getPath());
                        FileUtils.deletePathReal(adapterPath + File.separator + "xcloud2json");
                        success = new File(tempPath).renameTo(file);
                        if (success) {
                            // If the package carries its own xcloud2json folder with content, that
                            // folder is copied up to basePath/web/xcloud2json, where
                            // readAdapterMenus looks, and the nested copy is deleted. A package
                            // without it still succeeds.
                            File xcloud2jsonFile = new File(file.getPath() + File.separator + "xcloud2json");
                            File[] imagesFiles = xcloud2jsonFile.listFiles();
                            if (xcloud2jsonFile.exists() && xcloud2jsonFile.isDirectory() && null != imagesFiles
                                    && imagesFiles.length > 0) {
                                success = FileUtils.copyFolder(xcloud2jsonFile.getPath(), adapterPath + File.separator +
                                        "xcloud2json");
                                FileUtils.deleteFile(xcloud2jsonFile);
                            }
                            if (success) {
                                return Flowable.just(true);
                            } else {
                                // When the copy fails, both the new home folder and the partly
                                // copied xcloud2json are removed. Because the sync then errors,
                                // saving does not run and the stored lastHomeVersion keeps its old
                                // value.
                                FileUtils.deletePathReal(file.getPath());
                                FileUtils.deletePathReal(adapterPath + File.separator + "xcloud2json");
                                msg = "首页包适配包配置出错";
                            }
                        } else {
                            msg = "首页包适配包保存失败";
                        }
                    } else {
                        msg = "首页包适配包解压出错";
                    }
                } else {
                    YspLogUtils.p4("旧版适配包下载请求失败，状态码：" + responseCode + "," + response.toString());
                    msg = "适配包下载请求出错,状态码:" + responseCode;
                }
                return Flowable.error(new XCloudException(msg));
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Also runs for network errors, when the temp path may not exist yet.
                FileUtils.deletePathReal(tempPath);
                YspLogUtils.p4(String.format("首页适配包%s处理异常：exception——>" + throwable.toString(), adapterName));
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io());
    }

    /**
     * Chooses the base URL for runtime downloads when the company does not use its manager server.
     * A website with either of the two test prefixes selects the second host. Anything else,
     * including an empty website, selects the default host.
     */
    private String getHubUrl(String webSite) {
        if (TextUtils.isEmpty(webSite)) {
            return "https://hub.vendor.example";
        } else {
            if (webSite.startsWith("ysptest-") || webSite.startsWith("www.ysptest-")) {
                return "https://hubtest.vendor.example";
            } else {
                return "https://hub.vendor.example";
            }
        }
    }

    /**
     * Returns the form for one runtime request, or null when no request is needed. companyId and
     * source "mobile" are sent in every case, and the rest depends on what is already under
     * basePath/engine.
     */
    private RequestBody buildRuntimeRequestBody(String companyId, RuntimeVersionInfo runtimeVersionInfo) {
        RequestBody requestBody = null;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("companyId", companyId);
        builder.add("source", "mobile");
        final String primaryVersion = runtimeVersionInfo.getPrimaryVersion();
        final String runtimeVersion = runtimeVersionInfo.getRuntimeVersion();
        // A dash in runtimeVersion, for example "2.4.0-7", marks the runtime as specific even when
        // the JSON flag was false. This sets the flag on the runtimeVersionInfo object passed in.
        if (runtimeVersion.indexOf("-") != -1) {
            runtimeVersionInfo.setSpecificVersion(true);
        }
        final String enginePath = basePath + File.separator + "engine";
        if (runtimeVersionInfo.isSpecificVersion()) {
            File runtimeFile = new File(enginePath, runtimeVersion);
            // A specific version is requested only when its folder is absent, is not a directory,
            // or File.length returns 0. Otherwise requestBody stays null and no task is created.
            if (!runtimeFile.exists() || !runtimeFile.isDirectory() || runtimeFile.length() == 0) {
                builder.add("primaryVersion", primaryVersion);
                builder.add("specificVersion", runtimeVersion);
                requestBody = builder.build();
            }
        } else {
            // For a primary version a form is always returned; only its fields vary with what is
            // installed.
            File runtimeFile = new File(enginePath, primaryVersion);
            File[] files = runtimeFile.listFiles();
            if (runtimeFile.exists() && null != files && files.length != 0) {
                for (File file : files) {
                    // The installed folder's package.json supplies the current runtime version,
                    // read from its "version" field.
                    if (!file.isDirectory() && file.getName().equals("package.json")) {
                        String packageJson = FileUtils.readFile(file.getAbsolutePath());
                        try {
                            JSONObject packageJo = new JSONObject(packageJson);
                            String curRuntimeVersion = packageJo.optString("version");
                            builder.add("primaryVersion", primaryVersion);
                            if (!TextUtils.isEmpty(curRuntimeVersion)) {
                                for (File file2 : files) {
                                    // runtimeVersion and currentVersion are added only when some
                                    // ".enc" file sits in the same folder. For example,
                                    // primaryVersion "1" with runtimeVersion "1.4" and an
                                    // installed "1.3.2" sends all three. Without such a file, or
                                    // with an empty version, the form holds primaryVersion only.
                                    if (file2.getName().endsWith(".enc")) {
                                        builder.add("runtimeVersion", runtimeVersion);
                                        builder.add("currentVersion", curRuntimeVersion);
                                        return builder.build();
                                    }
                                }
                            }
                            return builder.build();
                        } catch (JSONException e) {
                            // An unparsable package.json falls back to a form with primaryVersion
                            // only. primaryVersion was not yet added, because the JSONObject
                            // constructor threw first.
                            return builder.add("primaryVersion", primaryVersion).build();
                        }
                    }
                }
                // The folder has files but no package.json, so only primaryVersion is sent.
                return builder.add("primaryVersion", primaryVersion).build();
            } else {
                // Nothing is installed for this primary version, so it is requested by primary
                // version alone.
                builder.add("primaryVersion", primaryVersion);
                requestBody = builder.build();
            }
        }
        return requestBody;
    }

    /**
     * Returns false for every runtime, so the check in collectDownloadTasks never skips an entry.
     */
    private boolean isRuntimeIgnored(JSONObject runtimeJo) {
        return false;
    }

    /**
     * Reads the config and emits one list of download tasks, or emits an error when data or
     * data.company is missing. Runtime tasks come first. They are followed either by incremental
     * adapter tasks, when data.datajsApps.incrementalVersions exists, or by the single legacy home
     * task. The list may be empty, and syncAdapters then goes straight to saving.
     */
    private void collectDownloadTasks(FlowableEmitter<List<Flowable<Boolean>>> flowableEmitter) {
        List<Flowable<Boolean>> flowableList = new ArrayList<>();
        JSONObject dataJo = configJson.optJSONObject("data");
        JSONObject companyJo = null;
        if (null != dataJo) {
            companyJo = dataJo.optJSONObject("company");
        }
        if (null != dataJo && null != companyJo) {
            final String companyId = companyJo.optString("companyId");
            final String baseHost = companyJo.optString("managerServer");
            JSONArray runtimeArr = companyJo.optJSONArray("runtimes");
            int runtimeSize = null != runtimeArr ? runtimeArr.length() : 0;
            if (runtimeSize > 0) {
                String webSite = companyJo.optString("website");
                boolean isUseManager = companyJo.optBoolean("useManager", false);
                // With useManager, runtimes come from managerServer through the manager client.
                // Otherwise they come from the host chosen by getHubUrl through the hub client.
                String downLoadRuntimeUrl = isUseManager ? baseHost : getHubUrl(webSite);
                YspLogUtils.p4("runtime download url:" + downLoadRuntimeUrl);
                Retrofit runtimeRetrofit = new Retrofit.Builder()
                        .baseUrl(downLoadRuntimeUrl)
                        .client(isUseManager ? EnterClient.getInstances().getManagerClient() : EnterClient.getInstances().getHubClient())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                EnterApi runtimeGetApi = runtimeRetrofit.create(EnterApi.class);
                for (int i = 0; i < runtimeSize; i++) {
                    JSONObject runRuntimeJo = runtimeArr.optJSONObject(i);
                    if (null != runRuntimeJo && !isRuntimeIgnored(runRuntimeJo)) {
                        Flowable<Boolean> runtimeFlowable = downloadRuntimeVersion(companyId, runtimeGetApi, runRuntimeJo);
                        // Null means the specific runtime is already installed.
                        if (null != runtimeFlowable) {
                            flowableList.add(runtimeFlowable);
                        }
                    }
                }
            } else {
                YspLogUtils.p4("运行时数目为0");
            }
            JSONObject datajsAppsJo = dataJo.optJSONObject("datajsApps");
            JSONObject incrementalVersionsJo = null;
            if (null != datajsAppsJo) {
                incrementalVersionsJo = datajsAppsJo.optJSONObject("incrementalVersions");
            }
            if (null != incrementalVersionsJo) {
                // Incremental mode clears the legacy home version so that it is saved as empty. If
                // a later config falls back to the legacy package, that package is downloaded
                // again.
                lastHomeVersion = "";
                JSONArray appsArr = incrementalVersionsJo.optJSONArray("applications");
                int adapterSize = null != appsArr ? appsArr.length() : 0;
                if (adapterSize > 0) {
                    // All adapter downloads share one Retrofit bound to managerServer.
                    // downloadAdapter receives absolute download URLs, which Retrofit's @Url
                    // handling allows.
                    Retrofit adapterRetrofit = new Retrofit.Builder()
                            .client(EnterClient.getInstances().getManagerClient())
                            .baseUrl(baseHost)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    EnterApi adapterGetApi = adapterRetrofit.create(EnterApi.class);
                    for (int i = 0; i < adapterSize; i++) {
                        JSONObject adapterJo = appsArr.optJSONObject(i);
                        if (null != adapterJo) {
                            Flowable<Boolean> adapterFlowable = downloadAdapter(adapterGetApi, adapterJo);
                            if (null != adapterFlowable) {
                                flowableList.add(adapterFlowable);
                            }
                        }
                    }
                } else {
                    YspLogUtils.p4("适配包数目为0");
                }
            } else {
                //不使用增量更新方式，使用旧版首页适配包
                String homepageUrl = dataJo.optString("homepage");
                if (!TextUtils.isEmpty(homepageUrl)) {
                    // The version is taken from the zip name and also used as the folder name
                    // under web; for example ".../home_20.zip" gives "home_20".
                    String homeVersion = homepageUrl.substring(homepageUrl.lastIndexOf("/") + 1).replace(".zip", "");
                    File homePath = new File(basePath + File.separator + "web", lastHomeVersion);
                    // Downloads when no version was saved, the version changed, or the saved
                    // folder is missing.
                    if (TextUtils.isEmpty(lastHomeVersion) || !homeVersion.equals(lastHomeVersion) || !homePath.exists()) {
                        flowableList.add(downloadHomeAdapter(homepageUrl, homeVersion, baseHost));
                    }
                    // Set even when no download is queued and before any download finishes. It
                    // reaches preferences only if the whole sync succeeds and
                    // saveConfigAndInitialize runs.
                    lastHomeVersion = homeVersion;
                } else {
                    YspLogUtils.p4("不使用增量更新方式，但是也不存在旧版适配包");
                }
            }
            // Emits the single list that syncAdapters consumes. The emitter is not completed here.
            flowableEmitter.onNext(flowableList);
        } else {
            flowableEmitter.onError(new XCloudException("接口缺少必要字段company"));
        }
    }

    /**
     * Writes the sync result to preferences and initialises the SDK, then emits one AdapterBundle
     * holding the config and the menus found on disk. It runs after every download has succeeded,
     * and it persists latestAdapters and lastHomeVersion as the installed state that the
     * constructor reads on the next run.
     */
    @SuppressLint("CommitPrefEdits")
    private Flowable<AdapterBundle> saveConfigAndInitialize() {
        return Flowable.create(new FlowableOnSubscribe<AdapterBundle>() {
            @Override
            public void subscribe(FlowableEmitter<AdapterBundle> flowableEmitter) throws Exception {
                JSONObject dataJo = configJson.optJSONObject("data");
                JSONObject companyJo = null;
                if (null != dataJo) {
                    companyJo = dataJo.optJSONObject("company");
                }
                if (null != dataJo && null != companyJo) {
                    String companyId = companyJo.optString("companyId");
                    String created = companyJo.optString("created");
                    String baseHost = companyJo.optString("managerServer");
                    boolean privateDeployment = companyJo.optBoolean("privateDeployment");
                    String webSite = companyJo.optString("website");
                    try {
                        //保存秘钥
                        JSONArray cacheAdapterJson = new JSONArray();
                        // latestAdapters becomes the new installed list, in the same appId,
                        // version and pac_name shape the constructor parses.
                        Iterator<Map.Entry<String, KeyValuePair>> iterator = latestAdapters.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, KeyValuePair> entry = iterator.next();
                            String appId = entry.getKey();
                            KeyValuePair pair = entry.getValue();
                            cacheAdapterJson.put(new JSONObject().put("appId", appId).put("version", pair.getKey()).put("pac_name", pair.getValue()));
                        }
                        String filePath = basePath + File.separator;
                        JSONObject cacheKeyInfo = new JSONObject().put("filepath", filePath).
                                put("_id", companyId).
                                put("created", created).
                                put("managerServer", baseHost).
                                put("privateDeployment", privateDeployment).
                                put("website", webSite);
                        // commit writes synchronously on the calling thread, so the stored state
                        // is in place before initialisation starts.
                        prefs.edit()
                                .putString("sp_enterplorer_secret_key", cacheKeyInfo.toString())
                                .putString("enter_adapter_config_info", cacheAdapterJson.toString())
                                .putString("sp_enterplorer_last_old_home_page_version", lastHomeVersion)
                                .commit();

                        // Missing fields default to empty strings or zero, so the check object is
                        // built even when the response lacks them.
                        String token = dataJo.optString("deviceToken", "");
                        int validCount = dataJo.optInt("validCount", 0);
                        long timestamp = dataJo.optLong("timestamp", 0);
                        String sdkSum = dataJo.optString("sdk_sum", "");
                        String uuid = dataJo.optString("uuid", "");
                        JSONObject checkSumJo = new JSONObject();
                        checkSumJo.put("token", token).put("count", validCount).put("timestamp", timestamp).
                                put("sdk_sum", sdkSum).put("deviceId", uuid);
                        // The checkSum result is only logged; it does not stop initialisation.
                        YspLogUtils.p4("checkSum status:" + GURLUtils.checkSum(checkSumJo.toString()));
                        XCloudCheckModel model = new XCloudCheckModel(companyId, token, uuid, baseHost);
                        // Receives basePath, the company and device identifiers and validCount,
                        // and runs before the bundle is emitted.
                        XCloudSDKManager.getInstance().initXCloud2Map(basePath, model, validCount);
                        // Menus are read after downloads and pruning, so they reflect the adapter
                        // folders now on disk.
                        flowableEmitter.onNext(new AdapterBundle(configJson, readAdapterMenus()));
                    } catch (JSONException e) {
                        YspLogUtils.p4("运行时或适配包配置信息失败");
                        // A JSONException while building the cached objects ends the stream with
                        // this error instead of a bundle.
                        flowableEmitter.onError(new XCloudException("适配配置信息错误"));
                    }
                } else {
                    flowableEmitter.onError(new XCloudException("接口数据异常,请联系管理员..."));
                }

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Walks each folder in web/xcloud2json and parses its config.json. It returns one model per
     * "menu" item that has a non-empty name, app_id and url. Unreadable folders, empty files and
     * malformed JSON are skipped, so the list may be empty but is never null.
     */
    private List<XCloudAdapterModel> readAdapterMenus() {
        List<XCloudAdapterModel> menuList = new ArrayList<>();
        File rootFile = new File(basePath + File.separator + "web" + File.separator + "xcloud2json");
        File[] apps = rootFile.listFiles();
        if (null != apps) {
            for (File file : apps) {
                file.getName();
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (null != files) {
                        for (File subFile : files) {
                            String subFileName = subFile.getName();
                            if ("config.json".equals(subFileName)) {
                                String config = FileUtils.readFile(subFile.getAbsolutePath());
                                if (!TextUtils.isEmpty(config)) {
                                    try {
                                        JSONObject configJo = new JSONObject(config);
                                        JSONArray menuArr = configJo.optJSONArray("menu");
                                        if (null != menuArr) {
                                            for (int i = 0, size = menuArr.length(); i < size; i++) {
                                                JSONObject menuJo = menuArr.optJSONObject(i);
                                                String name = menuJo.optString("name", "");
                                                String appId = menuJo.optString("app_id", "");
                                                String url = menuJo.optString("url", "");
                                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url)) {
                                                    menuList.add(new XCloudAdapterModel(name, appId, url));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return menuList;
    }

    /**
     * Entry point for a sync. Collection runs when the result is subscribed, on the caller's
     * chosen thread. With no tasks, saving runs directly. Otherwise all tasks are zipped, each
     * running on an IO thread, and the zip emits once every task has emitted. Any task error ends
     * the sync with that error and skips pruning and saving.
     */
    Flowable<AdapterBundle> syncAdapters() {
        return Flowable.create(new FlowableOnSubscribe<List<Flowable<Boolean>>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Flowable<Boolean>>> flowableEmitter) throws Exception {
                collectDownloadTasks(flowableEmitter);
            }
        },BackpressureStrategy.BUFFER)
                .flatMap(new Function<List<Flowable<Boolean>>, Publisher<AdapterBundle>>() {
                    @Override
                    public Publisher<AdapterBundle> apply(
                            List<Flowable<Boolean>> flowableList) throws Exception {
                        final int count = flowableList.size();
                        // For example, when every adapter is current, every specific runtime is
                        // present and no legacy download is due, count is 0 and no pruning
                        // happens.
                        if (0 == count) {
                            return saveConfigAndInitialize();
                        } else {
                            return Flowable.zip(flowableList, new Function<Object[],
                                    Boolean>() {
                                @Override
                                public Boolean apply(Object[] results) throws Exception {
                                    boolean success = false;
                                    if (results.length == count) {
                                        success = true;
                                        //校验之前保存的适配包和现在的是否一致，不一致进行删除
                                        Iterator<Map.Entry<String, KeyValuePair>> iterator = latestAdapters.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry<String, KeyValuePair> entry = iterator.next();
                                            String appId = entry.getKey();
                                            if (installedAdapters.containsKey(appId)) {
                                                installedAdapters.remove(appId);
                                            }
                                        }
                                        Iterator<Map.Entry<String, KeyValuePair>> deleteAdapters = installedAdapters.entrySet().iterator();
                                        while (deleteAdapters.hasNext()) {
                                            Map.Entry<String, KeyValuePair> entry = deleteAdapters.next();
                                            KeyValuePair keyValuePair = entry.getValue();
                                            String pacName = keyValuePair.getValue();
                                            // Entries with no pac_name have no known folder and
                                            // stay on disk.
                                            if (!TextUtils.isEmpty(pacName)) {
                                                FileUtils.deletePathReal(basePath + File.separator + "web" +
                                                        File.separator + "xcloud2json" + File.separator + pacName);
                                            }
                                        }
                                    }
                                    return success;
                                }
                            }).flatMap(new Function<Boolean, Publisher<AdapterBundle>>() {
                                @Override
                                public Publisher<AdapterBundle> apply(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // Saving happens only after pruning, so the stored adapter
                                        // list and the folders on disk agree.
                                        return saveConfigAndInitialize();
                                    } else {
                                        return Flowable.error(new XCloudException("未知错误..."));
                                    }
                                }
                            });
                        }
                    }
                });
    }
}

/*
 * Turns a saved login reply into a MainExtraBean, first making sure the web home page package
 * under the app file path is current. prepareHomePackage reads the reply's incremental version
 * data and emits one HomePageDownloadData: status 1 means a download is needed, 2 means the stored
 * copy or plain data is enough. Status 1 leads to dealHomePagePackage, which downloads and unpacks
 * the zip from the manager server and then calls dealMainData; status 2 goes to dealMainData
 * directly. dealMainData parses the reply with Gson and stores token, user, company and mail
 * settings in the shared preferences held by mPreferences.
 */
package com.dravevo.common;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravevo.common.net.CommonServiceApi;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.AppData;
import com.dravevo.model.Company;
import com.dravevo.model.EnterMailData;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.EncUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class EnterUserDataHandler {

    /**
     * Full login reply; its data object supplies both the home page version info and the fields
     * dealMainData stores.
     */
    private JSONObject mResultObject;

    /**
     * Base folder; home page packages live in its web subfolder as homePage<version> folders and
     * homePage<version>.zip files.
     */
    private String mAppFilePath;

    private SharedPreferences mPreferences;

    public EnterUserDataHandler(JSONObject mResultObject, String mAppFilePath) {
        this.mResultObject = mResultObject;
        this.mAppFilePath = mAppFilePath;
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
    }

    /**
     * Emits one MainExtraBean on success or an XCloudException-based error; the version check runs
     * only when the returned Flowable is subscribed.
     */
    public Flowable<MainExtraBean> prepareHomePackage() {
        return Flowable.create(new FlowableOnSubscribe<HomePageDownloadData>() {
            @Override
            public void subscribe(FlowableEmitter<HomePageDownloadData> e) throws Exception {
                String homePageUrl = "";
                String homePageVersion = "";
                String oldHomePageUrl = "";
                JSONObject incrementalVersionsObject = null;
                // Every lookup is optional, so a missing level leaves the defaults: empty strings
                // and a null incrementalVersionsObject.
                JSONObject dataObject = mResultObject.optJSONObject("data");
                if (dataObject != null) {
                    oldHomePageUrl = dataObject.optString("homepage");
                    JSONObject dataJsAppsObject = dataObject.optJSONObject("datajsApps");
                    if (dataJsAppsObject != null) {
                        incrementalVersionsObject = dataJsAppsObject.optJSONObject("incrementalVersions");
                        if (incrementalVersionsObject != null) {
                            JSONObject homepageObj = incrementalVersionsObject.optJSONObject("enterplorerHomepage");
                            if (homepageObj != null) {
                                homePageVersion = homepageObj.optString("incrementalVersion");
                                homePageUrl = homepageObj.optString("downloadUrl");
                            }
                        }
                    }
                }
                // A non-null incrementalVersionsObject selects the versioned path; without it,
                // only the plain homepage field decides whether a home page exists.
                if (incrementalVersionsObject != null) {
                    if (TextUtils.isEmpty(homePageUrl) || TextUtils.isEmpty(homePageVersion)) {
                        e.onError(new XCloudException("首页包接口数据异常"));
                        return;
                    }
                    String webPath = mAppFilePath + File.separator + "web";
                    // The version comes from the server and is joined into file names, so both
                    // names must resolve to entries directly inside web. A version like 5 passes,
                    // while one containing separators or .. steps out of web and is rejected.
                    if (!isDirectChild(webPath, "homePage" + homePageVersion)
                            || !isDirectChild(webPath, "homePage" + homePageVersion + ".zip")) {
                        e.onError(new XCloudException("首页包接口数据异常"));
                        return;
                    }
                    // The last stored version is reused only when it equals the offered one and
                    // its unpacked folder exists; an empty stored value always leads to a
                    // download.
                    String lastHomePageVersion = mPreferences.getString("version_ysp_home_page", "");
                    boolean useOld = false;
                    if (!TextUtils.isEmpty(lastHomePageVersion)) {
                        if (homePageVersion.equals(lastHomePageVersion)) {
                            String homePagePath = mAppFilePath + File.separator + "web" + File.separator + "homePage" + homePageVersion;
                            if (new File(homePagePath).exists()) {
                                mPreferences.edit().putString("version_ysp_home_page", homePageVersion).apply();
                                e.onNext(new HomePageDownloadData(2));
                                useOld = true;
                            }
                        }
                    }
                    if (!useOld) {
                        // Reached only when incrementalVersionsObject is non-null, which requires
                        // dataObject to be non-null as well.
                        String managerServer = dataObject.optJSONObject("company").optString("managerServer", "");
                        e.onNext(new HomePageDownloadData(1, homePageVersion, managerServer, homePageUrl));
                    }
                } else {
                    if (TextUtils.isEmpty(oldHomePageUrl)) {
                        e.onError(new XCloudException("首页包不存在"));
                    } else {
                        // Clearing the stored version means that if versioned data arrives later,
                        // the first check forces a download.
                        mPreferences.edit().putString("version_ysp_home_page", "").apply();
                        e.onNext(new HomePageDownloadData(2));
                    }
                }
            }
        }, BackpressureStrategy.BUFFER).flatMap(new Function<HomePageDownloadData, Publisher<MainExtraBean>>() {
            @Override
            public Publisher<MainExtraBean> apply(HomePageDownloadData data) throws Exception {
                Flowable<MainExtraBean> flowable;
                // Status 1 carries the version, server and URL set by the second constructor;
                // status 2 carries none of them and needs none.
                if (data.status == 1) {
                    // The version is saved before downloading; reuse at the next run also needs
                    // the homePage<version> folder to exist, so a failed unpack that removes the
                    // folder leads to another download.
                    mPreferences.edit().putString("version_ysp_home_page", data.homePageVersion).apply();
                    flowable = dealHomePagePackage(data.homePageVersion, data.managerServer, data.homePageUrl);
                } else {
                    flowable = dealMainData();
                }
                return flowable;
            }
        });
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. Example: root /a/web
     * with name homePage7 gives /a/web/homePage7, whose parent is the root, so true; name
     * ../homePage7 gives /a/homePage7, so false.
     */
    private static boolean isDirectChild(String rootPath, String name) throws IOException {
        File root = new File(rootPath).getCanonicalFile();
        File target = new File(root, name).getCanonicalFile();
        return root.equals(target.getParentFile());
    }

    /**
     * A Retrofit instance is built per call because the base URL is the manager server taken from
     * the reply.
     */
    private Flowable<MainExtraBean> dealHomePagePackage(final String homePageVersion, String managerServer, String homePageUrl) {
        CommonServiceApi commonServiceApi = new Retrofit.Builder()
                .client(EnterClient.getInstances().getManagerClient())
                .baseUrl(managerServer)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(CommonServiceApi.class);
        String downLoadUrl = managerServer + "/" + homePageUrl;
        return commonServiceApi.commonDownload(downLoadUrl).flatMap(new Function<Response<ResponseBody>, Publisher<MainExtraBean>>() {
            @Override
            public Publisher<MainExtraBean> apply(Response<ResponseBody> response) throws Exception {
                Flowable<MainExtraBean> flowable;
                int code = response.code();
                // Any status other than 200, including other 2xx codes, ends in an error carrying
                // that code.
                if (200 == code) {
                    String rootPath = mAppFilePath + File.separator + "web";
                    String zipName = "homePage" + homePageVersion + ".zip";
                    boolean isWriteStoredSuccess = FileUtils.writeToFile(rootPath, zipName, response.body().byteStream());
                    if (isWriteStoredSuccess) {
                        // After the new zip is written, every unpacked homePage folder is removed
                        // while zips are kept; e.g. with homePage3 and homePage4.zip present, only
                        // homePage3 is deleted before unpacking.
                        File[] allFiles = new File(rootPath).listFiles();
                        for (File tempFile : allFiles) {
                            String name = tempFile.getName();
                            if (name.startsWith("homePage") && !name.endsWith(".zip")) {
                                FileUtils.deleteFile(tempFile);
                            }
                        }
                        File zipFile = new File(rootPath + File.separator + zipName);
                        boolean isUnCompressedSuccess = FileUtils.unZipRes(zipFile);
                        // The zip is removed whether unpacking worked or not, so only the unpacked
                        // folder remains.
                        FileUtils.deleteFile(zipFile);
                        if (isUnCompressedSuccess) {
                            flowable = dealMainData();
                        } else {
                            // A failed unpack may leave a partial folder; removing it keeps a
                            // later version check from treating it as a usable package.
                            FileUtils.deletePathReal(rootPath + File.separator + "homePage" + homePageVersion);
                            flowable = Flowable.error(new XCloudException("首页包加压失败，请重试..."));
                        }
                    } else {
                        // A failed write may leave a partial zip, which is removed before the
                        // error is emitted.
                        FileUtils.deleteFile(rootPath + File.separator + zipName);
                        flowable = Flowable.error(new XCloudException("首页包写入失败，请重试..."));
                    }
                } else {
                    flowable = Flowable.error(new XCloudException("首页包请求出错，错误码:" + code));
                }
                return flowable;
            }
        });
    }

    /**
     * Runs when subscribed and emits a single MainExtraBean built from the reply; the preference
     * writes are collected on one editor and committed together at the end.
     */
    @SuppressLint("CommitPrefEdits")
    private Flowable<MainExtraBean> dealMainData() {
        return Flowable.create(new FlowableOnSubscribe<MainExtraBean>() {
            @Override
            public void subscribe(FlowableEmitter<MainExtraBean> e) throws Exception {
                String result = mResultObject.toString();
                Gson gson = new Gson();
                AppData appData = gson.fromJson(result, AppData.class);
                AppData.Data data = appData.data;
                SharedPreferences.Editor preferenceEditor = mPreferences.edit();
                // The data object is assumed present here; datajsApps is stored only when the
                // reply has it.
                JSONObject dataJs = mResultObject.optJSONObject("data").optJSONObject("datajsApps");
                if (dataJs != null) {
                    preferenceEditor.putString("ysp_data_js", dataJs.toString());
                }
                // initState 0 stores true, any other value false.
                preferenceEditor.putBoolean("passwordresetstate", data.initState == 0);
                Company company = data.company;
                UserInfo userInfo = data.userInfo;
                // These puts sit on the editor until the commit at the end, so none is visible to
                // other readers before then.
                preferenceEditor.putString("TOKEN", data.token)
                        .putString("topId", data.topId)
                        .putString("uuid", userInfo.getUuid())
                        .putString("departmentId", data.userInfo.getDepartmentId())
                        .putString("companyId", data.userInfo.getCompanyId())
                        .putString("dravevo_email_address", data.userInfo.getEmail())
                        .putString("dravevo_email_nickname", data.userInfo.getName())
                        .putBoolean(Globals.ENABLE_CAPTURE, company.isEnableCapture())
                        .putBoolean("use_manager_runtimes", company.useManagerDownloadRunTimes);
                UserLoginDataParser userLoginDataParser = new UserLoginDataParser();
                MainExtraBean mainExtraBean = userLoginDataParser.parse(data);
                boolean emailAvaliable = false;
                // Only the first home app with the mail URL is checked; the loop breaks there even
                // without mail data, which leaves email_available false.
                for (HomeAppsBean homeAppsBean : mainExtraBean.getHomeApps()) {
                    if (homeAppsBean.getAppURL().equals("enterplorer://email/")) {
                        EnterMailData enterMailData = homeAppsBean.getEnterMailData();
                        if (enterMailData != null) {
                            emailAvaliable = true;
                            preferenceEditor.putString("dravevo_email_type", enterMailData.getEmailType());
                            preferenceEditor.putString("dravevo_email_incoming", enterMailData.getGetServer());
                            preferenceEditor.putBoolean("dravevo_email_incoming_ssl", enterMailData.isUseSSLGet());
                            preferenceEditor.putInt("dravevo_email_incoming_port", enterMailData.getGetPort());
                            preferenceEditor.putString("dravevo_email_outgoing", enterMailData.getSendServer());
                            preferenceEditor.putInt("dravevo_email_outgoing_port", enterMailData.getSendPort());
                            preferenceEditor.putBoolean("dravevo_email_outgoing_ssl", enterMailData.isUseSSLSend());
                            preferenceEditor.putBoolean("dravevo_email_use_at", enterMailData.isUseAt());
                        }
                        break;
                    }
                }
                preferenceEditor.putBoolean("email_available", emailAvaliable);
                preferenceEditor.putBoolean("ysp_has_contacts_func", company.isUseContacts());
                preferenceEditor.putString("ysp_sso_login_obj", gson.toJson(mainExtraBean.getSsosModels()));
                // The whole reply is saved through EncUtils.encrypt with the user's uuid as its
                // first argument; commit writes every put on this editor synchronously before the
                // bean is emitted.
                preferenceEditor.putString("enterplorer_login_data", EncUtils.encrypt(userInfo.getUuid(), result.getBytes())).commit();
                e.onNext(mainExtraBean);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Internal message from the version check to the flatMap that chooses between download and
     * plain data handling.
     */
    private static final class HomePageDownloadData {

        int status = 0;//状态: 1 -> 需要下载; 2 -> 不需要下载

        String homePageVersion;

        String homePageUrl;

        String managerServer;

        /**
         * Used for status 2, where no download fields are needed and they stay null.
         */
        HomePageDownloadData(int status) {
            this.status = status;
        }

        HomePageDownloadData(int status, String homePageVersion, String managerServer, String homePageUrl) {
            this.status = status;
            this.homePageVersion = homePageVersion;
            this.managerServer = managerServer;
            this.homePageUrl = homePageUrl;
        }
    }

}

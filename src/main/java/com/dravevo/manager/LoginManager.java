/*
 * Drives sign-in through a singleton that keeps the device info, files path and preferences set up
 * by init. init reads a bundled release metadata asset for the company name, manager address and
 * optional proxy, and configures the HTTP clients with them. login then chains Retrofit calls on
 * the shared OkHttp clients: a company check that stores the company id, host and theme code, then
 * user authentication, then preparation of the returned data into a MainExtraBean. On a first run
 * with no web directory and no saved adapter config, adapter downloads run in parallel and app
 * info is saved before the data is prepared. init must run before the other methods, since they
 * read the fields and Context it fills.
 */
package com.dravevo.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.EnterApplication;
import com.dravevo.common.EnterUserDataHandler;
import com.dravevo.common.exception.UserAuthException;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.net.HubInterfaceApi;
import com.dravevo.common.net.LoginAuthApi;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.XCloudCheckModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.model.HubDataModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.utils.APPInitUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * 登录管理类
 */
public class LoginManager extends XCloudSDKManager {

    private DeviceInfo mDeviceInfo;
    private String mAppFilePath;
    private SharedPreferences mPreferences;
    /**
     * Both stay empty until init finds them in the metadata asset, and login uses them as they
     * are.
     */
    private String mCompanyName = "";
    private String mManagerAddress = "";
    private HubDataModel hubDataModel;

    /**
     * Hub base addresses; generateHubServer chooses between them from the company name.
     */
    private static final String HUB_SERVER  ="https://hub.enterplorer.com";
    private static final String HUB_TEST_SERVER  ="https://hubtest.enterplorer.com";

    /**
     * Kept from init; initAppsInfo and ishaveOldAdapters read assets and preferences through it,
     * so they need init to have run.
     */
    private Context context;

    /**
     * Instances come only from getInstance, so every caller shares the state init sets.
     */
    private LoginManager() {}

    @Override
    public void init(Context context) {
        this.context = context;
        mDeviceInfo = new DeviceInfo(context);
        mAppFilePath = context.getFilesDir().getPath();
        mPreferences = context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE);

        /*获取Assert文件下面metadata文件 上面有相关的配置信息内容*/
        mAppFilePath = context.getFilesDir().getPath();
        mPreferences = context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE);
        mDeviceInfo = new DeviceInfo(context);

        // An empty or missing asset leaves the company name and address empty and skips all client
        // setup below.
        String content = FileUtils.readAssertResource(context, "config.metadata.release");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                mCompanyName = jsonObject.optString("companyName", "");
                mManagerAddress = jsonObject.optString("managerServer", "");
                HttpMethods.getInstance().initManagerServer(mManagerAddress);
                String managerProxy = jsonObject.optString("managerProxy", "");//公司的代理服务器
                String proxyIP = "";
                int proxyPort = 0;
                if (!TextUtils.isEmpty(managerProxy)) {
                    if (managerProxy.startsWith("http://")) {
                        managerProxy = managerProxy.replace("http://", "");
                    }
                    if (managerProxy.startsWith("https://")) {
                        managerProxy = managerProxy.replace("https://", "");
                    }
                    if (managerProxy.endsWith("/")) {
                        managerProxy = managerProxy.replace("/", "");
                    }
                    if (managerProxy.indexOf(":") != -1) {
                        String[] split = managerProxy.split(":");
                        proxyIP = split[0];
                        // A non-numeric port throws NumberFormatException, caught below, so
                        // initManagerClient is then not called at all.
                        proxyPort = Integer.parseInt(split[1]);
                    }
                }
                // The manager client is pointed at the manager address with the "/v2/newLogin"
                // path appended.
                EnterClient.getInstances().initManagerClient(mManagerAddress + "/v2/newLogin", proxyIP, proxyPort);

            } catch (Exception e) {
                // Any failure here is only logged; fields assigned before it keep their values.
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录分为如下几个步骤、其一
     */
    public Flowable<JSONObject> requestManagerServer(String companyName) {
        // Step one: asks the hub server chosen from the company name for the company's details,
        // using the shared hub client.
        String url = generateHubServer(companyName);
        OkHttpClient hubClient = EnterClient.getInstances().getHubClient();
        return createRetrofit(hubClient, url)
                .create(HubInterfaceApi.class)
                .authHub(companyName);
    }

    //其二  校验公司
    public Flowable<JSONObject> loginCompanyName(String companyName,String URL) {
        // Step two: checks the company name against the given manager URL with the shared manager
        // client.
        OkHttpClient managerClient = EnterClient.getInstances().getManagerClient();
        return createRetrofit(managerClient,URL)
                .create(LoginAuthApi.class)
                .authCompany(companyName);
    }

    /**
     * 其三  开始用户的登录
     * 通过flatMap 将登录接口和获取主页的接口结合起来,并且通过zip操作符把应用和appAdapter合起来
     *
     * @param companyID 公司ID
     * @param username  用户名
     * @param password  用户密码
     */
    public Flowable<MainExtraBean> loginUser(String mangerServer, String companyID, String username, String password) {
        OkHttpClient managerClient = EnterClient.getInstances().getManagerClient();

        // The same timestamp goes to getCheckSum and to the authUser request.
        long timestamp = System.currentTimeMillis();
        getCheckSum(companyID, username, timestamp);
        // The chain runs authentication, then status handling and optional first-run setup, then
        // EnterUserDataHandler, so a failure at any stage ends the Flowable with that error.
        return createRetrofit(managerClient,mangerServer)
                .create(LoginAuthApi.class)
                .authUser(companyID, username, password, timestamp, mDeviceInfo.allInfo(), "")
                .flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(final JSONObject jsonObject) throws Exception {
                        YspLogUtils.p4(jsonObject.toString());
                        // Status 1 is success and falls through to the setup below; 0 is an auth
                        // error carrying the server message; anything else, including a missing
                        // status (read as -1), is a generic login error.
                        switch (jsonObject.optInt("status", -1)) {
                            case 1:
                                // Expects data.user and data.datajsApps to be present; if either
                                // is missing the chained call throws and the Flowable ends in an
                                // error.
                                String myAccount = jsonObject.optJSONObject("data").optJSONObject("user").optString("myAccount");
                                YspPreferences.getInstance().getSharedPreferences().edit()
                                        .putString("myAccount",myAccount)
                                        .apply();
                                // Only a true prevLoad writes "leader" = "1"; false leaves any
                                // earlier value in place.
                                boolean isPreLoad = jsonObject.optJSONObject("data").optJSONObject("datajsApps").optBoolean("prevLoad");
                                if (isPreLoad){
                                    YspPreferences.getInstance().getSharedPreferences().edit()
                                            .putString("leader","1")
                                            .apply();
                                }

                                break;
                            case 0:
                                return Flowable.error(new UserAuthException(jsonObject.optString("message", "未知接口异常，请联系管理员")));
                            default:
                                return Flowable.error(new XCloudException("登录接口错误..."));
                        }
                        try {

                                // An empty value means the first-run adapter setup has not yet
                                // completed on this install.
                                isFirstInit = YspPreferences.getInstance().getSharedPreferences().getString("isFirstInit", "");


                                String rootPath = mAppFilePath + File.separator + "web";
                                // Adapters are downloaded only when three things hold: no
                                // first-init flag, no "web" directory under the files dir, and no
                                // saved adapter config (ishaveOldAdapters true); otherwise the
                                // data is prepared at once.
                                if (TextUtils.isEmpty(isFirstInit) && !new File(rootPath).exists() && ishaveOldAdapters()){

                                    /*适配的适配器并行下载*/
                                    List<Flowable<Boolean>> flowables = new APPInitUtils().initAPPDate(context);
                                    // zip waits until each download Flowable has emitted once; the
                                    // combiner is true whenever one value arrived per source, so
                                    // the individual boolean results are not inspected.
                                    return Flowable.zip(flowables, new Function<Object[], Boolean>() {
                                        @Override
                                        public Boolean apply(Object[] objects) throws Exception {
                                            return objects.length == flowables.size();
                                        }
                                    }).flatMap(new Function<Boolean, Publisher<JSONObject>>() {
                                        @Override
                                        public Publisher<JSONObject> apply(Boolean aBoolean) throws Exception {
                                            if (aBoolean){
                                                // commit writes the flag synchronously before
                                                // initAppsInfo runs, so later logins take the direct
                                                // path.
                                                YspPreferences.getInstance().getSharedPreferences().edit().putString("isFirstInit","1").commit();
                                                /*此方法初始化应用信息*/
                                                initAppsInfo(jsonObject);

                                                // Prepares the login JSON using the files path and
                                                // xCloud_config preferences from init.
                                                return prepareXCloudData(jsonObject, mAppFilePath, mPreferences);
                                            }

                                            return Flowable.error(new XCloudException("未知错误..."));

                                        }
                                    });
                                }else {
                                    return prepareXCloudData(jsonObject, mAppFilePath, mPreferences);
                                }
                            } catch (Exception e) {
                                // Any exception in this block becomes an XCloudException carrying
                                // the server message, or the exception message if there is none.
                                return Flowable.error(new XCloudException(jsonObject.optString("message", e.getMessage())));
                            }


                    }
                })
                .flatMap(new Function<JSONObject, Flowable<MainExtraBean>>() {
                    @Override
                    public Flowable<MainExtraBean> apply(JSONObject jsonObject) throws Exception {
                        // Last stage: builds the home package from the prepared JSON under the app
                        // files path.
                        return new EnterUserDataHandler(jsonObject, mAppFilePath).prepareHomePackage();
                    }
                })
                ;
    }

    @Override
    public void initXCloud2Map(String filePath, XCloudCheckModel xCloud, int index) {
        super.initXCloud2Map(filePath, xCloud, index);
    }

    /**
     * hubCompanyName 域名 携带公司
     * hubServer  测试 和正式环境
     */
    private String generateHubServer(String hubCompanyName) {
        String hubServer = HUB_TEST_SERVER;
        if (TextUtils.isEmpty(hubCompanyName)) {
            hubServer = HUB_SERVER;
        } else if (hubCompanyName.startsWith("ysptest-") || hubCompanyName.startsWith("www.ysptest-")) {
            hubServer = HUB_TEST_SERVER;
        } else {
            hubServer = HUB_SERVER;
        }
        return hubServer;
    }

    @Override
    public String generateError(Throwable throwable) {
        return super.generateError(throwable);
    }


    /**
     * Holds the last first-init flag read in loginUser; an empty string means setup has not
     * completed.
     */
    private String isFirstInit = "";

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    private static final class LoginManageHolder {
        private final static LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManageHolder.instance;
    }

    public Flowable<MainExtraBean> login(String username, String password) {

        // Calls initManagerClient again with the "/v2/newLogin" path, an empty proxy host and port
        // 0.
        EnterClient.getInstances()
                .initManagerClient(mManagerAddress + "/v2/newLogin", "", 0);

        // Company check against the name and address read by init; its result decides whether user
        // login runs.
        return loginCompanyName(mCompanyName,mManagerAddress)
                .flatMap(new Function<JSONObject, Flowable<MainExtraBean>>() {
                    @Override
                    public Flowable<MainExtraBean> apply(JSONObject jsonObject) throws Exception {
                        // A missing status defaults to 0 here, so it takes the server-message
                        // path, unlike loginUser, which defaults to -1.
                        switch (jsonObject.optInt("status", 0)) {
                            case 1:
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {//公司请求成功
                                    String companyID = jsonObject.optJSONObject("data").optString("companyId");

                                    // sp_company_id is written here and again just below; both
                                    // commits store the same companyId.
                                    EnterApplication.getApp().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("sp_enterplorer_hub_get_server", mManagerAddress)//manager
                                            .putString("sp_company_id", companyID)
                                            .commit();

                                    String themeCode = jsonObject.optJSONObject("data").optString("themeCode");
                                    SharedPreferences.Editor edit = EnterApplication.getApp().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit();
                                    edit.putString("sp_company_id", companyID);
                                    edit.putString("sp_company_host", mCompanyName);
                                    edit.putString("sp_company_theme_code",themeCode);
                                    edit.commit();
                                    // User login reuses the manager address from init and the
                                    // companyId returned by the check.
                                    return loginUser(mManagerAddress, companyID, username, password);// 登陆
                                } else {
                                    // Status 1 without a data object is still reported as an
                                    // error.
                                    return Flowable.error(new XCloudException("接口异常，请联系管理员"));
                                }
                            case 0:
                                String message = jsonObject.optString("message", "未知服务器错误");
                                return Flowable.error(new XCloudException(message));
                            default:
                                return Flowable.error(new XCloudException("未知错误，请联系管理员"));
                        }
                    }
                });
    }

    /**
     * Builds the adapter package config from the bundled appsjson asset and commits it to
     * xCloud_config, where ishaveOldAdapters later finds it. Each entry keeps appId, version and a
     * package name taken from the last path segment of downloadUrl minus ".zip"; e.g.
     * ".../pkgs/mail.zip" gives "mail".
     */
    public void initAppsInfo(JSONObject jsonObject) {
        String KEY_ADAPTER_CFG = "appId";
        String VALUE_ADAPTER_CFG = "version";
        String VALUE_ADAPTER_Name = "pac_name";
        String SP_KEY_ADAPTER_PKG_CONFIG_NAME = "enter_adapter_config_info";
        String appsjson = "appsjson.metadata";
        String contentInfo = com.dravevo.utils.FileUtils.readAssertResource(context, appsjson);
        JSONArray appsJsonArray = null;
        try {
            // Content that is not a JSON array throws JSONException, handled at the end, so
            // nothing is saved.
            appsJsonArray = new JSONArray(contentInfo);
            JSONArray adapterPackageInfoArray = new JSONArray();
            for (int i = 0; i < appsJsonArray.length(); i++) {
                JSONObject appsObject = appsJsonArray.getJSONObject(i);
                String downloadUrl = appsObject.optString("downloadUrl");

                // With no slash this is -1, so substring(0) keeps the whole URL before ".zip" is
                // removed.
                int i1 = downloadUrl.lastIndexOf("/");

                String pckName = downloadUrl.substring(i1+1).replace(".zip","");


                JSONObject adapterPackageInfoItem = new JSONObject()
                        .put(KEY_ADAPTER_CFG, appsObject.optString("appId"))
                        .put(VALUE_ADAPTER_CFG, appsObject.optString("version"))
                        .put(VALUE_ADAPTER_Name, pckName);

                adapterPackageInfoArray.put(adapterPackageInfoItem);
            }

            // Company fields are read from data.company of the login response.
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONObject company = null;
            if (dataObject != null){
                company= dataObject.optJSONObject("company");
            }
            String companyId = company.optString("companyId");
            String created = company.optString("created");
            String managerServer = company.optString("managerServer");
            boolean privateDeployment = company.optBoolean("privateDeployment");
            String website = company.optString("website");


            String result =  new JSONObject().put("filepath",mAppFilePath + File.separator)
                    .put("_id",companyId)
                    .put("created",created)
                    .put("managerServer",managerServer)
                    .put("privateDeployment",privateDeployment)
                    .put("website",website)
                    .toString();

            // commit writes synchronously, so the config exists before the login chain continues.
            context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE).edit()
                    .putString(SP_KEY_ADAPTER_PKG_CONFIG_NAME, adapterPackageInfoArray.toString())
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * true 是没有有效适配器
     */
    private boolean ishaveOldAdapters() {
        // True when nothing is stored under this key, i.e. before initAppsInfo has saved an
        // adapter config.
        String SP_KEY_ADAPTER_PKG_CONFIG_NAME = "enter_adapter_config_info";
        String xCloud_config = context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE).getString(SP_KEY_ADAPTER_PKG_CONFIG_NAME, "");
        return TextUtils.isEmpty(xCloud_config);
    }
}

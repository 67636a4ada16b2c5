/*
 * Sets up each process of the app when it starts: onCreate installs the crash handler, then
 * initialize() restores the saved manager server and proxy from the "enter_no_clear_sp"
 * preferences, builds the shared HTTP client, routes Glide image loads through it, and starts
 * login, theme, database and logging. Rong IM and push registration then run only in the main
 * process or the push process, and the chat event, extension, message-type and long-click setup
 * run only in the main process. getApp() returns the instance once initialize() has stored it.
 * onTerminate logs out of IM, broadcasts a finish-all action and ends the process 800 ms later.
 */
package com.dravevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.ViewTarget;
import com.dravevo.common.CrashHandler;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.LoginManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.utils.BaseUtil;

import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.action.CustomlongClickAction;
import io.rong.app.module.MyExtensionModule;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.push.RongPushClient;
import io.rong.sight.message.SightMessage;
import io.rong.sight.message.SightMessageItemProvider;

import java.io.InputStream;
import java.util.List;

import org.xwalk.core.XWalkCookieManager;

public class EnterApplication extends MultiDexApplication {
  /**
   * Set at the start of initialize(); getApp() returns null before that.
   */
  private static EnterApplication mApp;
  /**
   * Not final: onCreate overwrites this before initialize() compares it with the current process
   * name, so the value given here is never the one compared.
   */
  private static String NAME_ENTERPLORER_PROCESS = "com.dravevo.enterplorer";
  private static final String NAME_RONG_IM_PROCESS = "io.rong.push";

  public static EnterApplication getApp(){
    return mApp;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    NAME_ENTERPLORER_PROCESS = "com.dravevo.enterplorer.yili";
    CrashHandler crashHandler = CrashHandler.getInstance();
    crashHandler.init(getApplicationContext());
    initialize();
  }

  private void initialize() {
    // Stored first, so getApp() already returns this instance while the rest of initialize() runs.
    mApp = this;

    // Glide keeps its request under the glide_tag id rather than the view's plain tag, so adapters
    // can still use setTag for view holders or ids on views that Glide loads into.
    ViewTarget.setTagId(R.id.glide_tag);
    YspPreferences.getInstance().init(this);
    SharedPreferences preferences = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
    // The last used URL wins; the hub's server is the fallback. If both are empty, managerServer
    // stays "" and the login URL below is just "/v2/newLogin".
    String managerServer = preferences.getString("enterplorer_last_url","");
    if(TextUtils.isEmpty(managerServer)){
      managerServer = preferences.getString("sp_enterplorer_hub_get_server","");
    }
    String proxy = preferences.getString("enterplorer_last_proxy","");
    int port = preferences.getInt("enterplorer_last_proxy_port",0);
    // The proxy host and port are only used as a pair: if either is missing, both are taken from
    // the hub's pair.
    if(TextUtils.isEmpty(proxy) || port == 0){
      proxy = preferences.getString("sp_enterplorer_hub_get_proxy_ip","");
      port = preferences.getInt("sp_enterplorer_hub_get_proxy_port",0);
    }
    // The login endpoint is the server plus "/v2/newLogin", so a server value S gives
    // S/v2/newLogin.
    EnterClient.getInstances().initManagerClient(managerServer+"/v2/newLogin",proxy,port);
    HttpMethods.getInstance().initManagerServer(managerServer);
    // Glide fetches GlideUrl images through the manager client built just above, so image loads go
    // through the same proxy host and port.
    OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory( EnterClient.getInstances().getManagerClient());
    Glide.get(this).register(GlideUrl.class, InputStream.class, factory);

    LoginManager.getInstance().init(this);
    // Theme code defaults to "1" when none is saved.
    String themeCode = preferences.getString("sp_company_theme_code","1");
    EnterConfig.getInstance().setGlobalColor(themeCode);
    EnterDbManager.getInstances().init(this);
    // Debug logging follows the saved "isDebug" flag, which is false when absent; this reads
    // YspPreferences, which was initialised above.
    YspLogUtils.config(false, YspPreferences.getInstance().getSharedPreferences().getBoolean("isDebug", false));
    String currentProcess = BaseUtil.getCurProcessName(this);
    // An empty process name, or any process other than these two, skips all Rong setup.
    if (!TextUtils.isEmpty(currentProcess) && (NAME_ENTERPLORER_PROCESS.equals(currentProcess) || NAME_RONG_IM_PROCESS.equals(currentProcess))) {
      RongIM.setServerInfo("im.example:80", "im.example:8080");

      try {
        // A failure to register Huawei push is printed and swallowed, so the Mi push registration
        // and IM init below still run.
        RongPushClient.registerHWPush(this);

      } catch (Exception e) {
        e.printStackTrace();
      }

      RongPushClient.registerMiPush(this, "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");

      RongIM.init(this);

      // The process name is read again; only the main process gets the chat setup below, and the
      // push process does not.
      if (NAME_ENTERPLORER_PROCESS.equals(BaseUtil.getCurProcessName(this))) {
                /*
                 * 融云SDK初始化
                 * Rong Cloud SDK initialization
                 */
        DemoContext.init(this);
        RongCloudEvent.init(this);
        setMyExtensionModule();

        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());
                /* 添加自定义长按item */
        RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions().add(CustomlongClickAction.forWardAction);

      }
    }
  }

  /*
   * Replaces the default extension module with the custom one.
   */
  public void setMyExtensionModule(){
    // If this list is null or holds no DefaultExtensionModule, nothing is unregistered and
    // MyExtensionModule is not added. Only the first default module found is swapped out.
    List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
    IExtensionModule defaultModule = null;
    if(moduleList != null){
      for(IExtensionModule module : moduleList){
        if(module instanceof DefaultExtensionModule){
          defaultModule = module;
          break;
        }
      }
      if(defaultModule != null){
        RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
        RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
      }
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Logout and the finish-all broadcast happen at once; the kill waits 800 ms on a Handler bound
    // to the calling thread's looper.
    RongIM.getInstance().logout();
    sendBroadcast( new Intent("action.finish.all.activity"));
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Process.killProcess(Process.myPid());
        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        mCookieManager.removeAllCookie();
      }
    }, 800);

  }
}

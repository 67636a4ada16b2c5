/*
 * Decides at launch whether to log in again in the background or send the user to the login
 * screen. It reads the stored server address, company id, account, password and cached login data,
 * decrypting the last two with the stored uuid. A successful login saves the user's name and
 * encoded user info, applies the theme and manager server, then opens the main screen with any
 * push-message extra. When the multi-device flag is set, it goes straight to the login screen.
 * Helper methods build SSO setting models from stored JSON and check or configure the first one
 * through a result-returning detail screen whose answer lands in onActivityResult.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravevo.common.UserLoginDataParser;
import com.dravevo.common.exception.UserAuthException;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.LoginManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.utils.StringUtilSub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
  private WaitDialog    mWaitingDialog;
  private XCloudSignDao mXCloudSignDao;
  private XCloudSign    mXCloudSign;
  /**
   * Login data handed to toMainActivity when the SSO configuration screen returns RESULT_OK.
   */
  private MainExtraBean currentBean;
  /**
   * Push-message extra read in onCreate and forwarded to the main screen as its notify URL; null
   * when the launching intent has no such extra.
   */
  private String        pushCode;

  /**
   * Filled by initSSOData; isConfigOA and startConfigOA look only at the first entry.
   */
  private List<SSOSettingModel> mSsoSettingModels = new ArrayList<>();

  /**
   * Request code tying startConfigOA's launch to its branch in onActivityResult.
   */
  private final int CONFIGSSOS = 1000;

  @SuppressLint("CommitPrefEdits") @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPreferences sp = YspPreferences.getInstance().getSharedPreferences();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.splash);
    // With the multi-device flag set, the whole auto-login is skipped and the else branch calls
    // reLogin.
    if (!sp.getBoolean("sp_multi_devices", false)) {
      SharedPreferences enterplorerSP = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
      String mManagerServer           = enterplorerSP.getString("enterplorer_last_url", "");
      if (TextUtils.isEmpty(mManagerServer)) {
        //没有最后使用的地址时，取记录的服务器地址
        mManagerServer = enterplorerSP.getString("sp_enterplorer_hub_get_server", "");
      }
      //0、获取基础信息
      String mCompanyId       = enterplorerSP.getString("sp_company_id", "");
      // The uuid is the decryption key for both the password and the cached login data; if it is
      // empty both stay empty.
      String mAndroidId       = sp.getString("uuid", "");
      String temp             = "";
      String mAccount         = sp.getString("account", "");
      String mPassword        = "";
      String mEnLoginCacheObj = "";
      if (!TextUtils.isEmpty(mAndroidId)) {
        temp = sp.getString("password", "");
        if (!TextUtils.isEmpty(temp)) mPassword = EncUtils.decrypt(mAndroidId, temp);
        temp = sp.getString("enterplorer_login_data", "");
        if (!TextUtils.isEmpty(temp)) mEnLoginCacheObj = EncUtils.decrypt(mAndroidId, temp);
      }
      //1、没有必要 登录信息
      if ((TextUtils.isEmpty(mManagerServer) || TextUtils.isEmpty(mCompanyId) ||
          TextUtils.isEmpty(mAccount) || TextUtils.isEmpty(mPassword)) && TextUtils.isEmpty(mEnLoginCacheObj)) {
        // Reached only when at least one of server, company, account or password is empty and
        // there is also no cached login data; a non-empty cache lets the flow go on even with a
        // missing credential.
        reLogin();
        return;
      }
      //2、解析缓存的登录信息
      MainExtraBean newCache = new UserLoginDataParser().parse(mEnLoginCacheObj);
      // The cache must parse into a bean, but only the null check uses it; the bean passed on
      // comes from the live login below.
      if (newCache == null) {
        reLogin();
        return;
      }
      //3、走登录流程
      pushCode = getIntent().getStringExtra("com.dravevo.enterplorer.splash.main.push.msg");
      // Created lazily and not cancelable, so the user cannot dismiss it while the login is
      // pending.
      if (mWaitingDialog == null) {
        mWaitingDialog = DialogHelper.getNoCancelableWaitDialog(this, getString(R.string.login_loading_message));
      }
      mWaitingDialog.show();
      final LoginManager manager = LoginManager.getInstance();

      // The login runs on the IO scheduler and delivers results on the main thread, so both
      // callbacks can show toasts and start activities.
      manager.loginUser(mManagerServer, mCompanyId, mAccount, mPassword)
          .subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<MainExtraBean>() {
            @SuppressLint("CommitPrefEdits") @Override public void accept(MainExtraBean bean) throws Exception {
              // commit writes synchronously, so the name and base64 user info are stored before
              // toMainActivity runs.
              YspPreferences.getInstance().getSharedPreferences().edit()
                  .putString("yili_ch_name", bean.getUserInfo().getName())
                  .putString("userInfo", StringUtilSub.base64(bean.getUserInfo()))
                  .commit();
              toMainActivity(bean);
            }
          }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
              mWaitingDialog.dismiss();
              ToastUtils.showToast(manager.generateError(throwable));
              // An authentication failure opens the login screen; any other error only closes the
              // splash screen after the toast.
              if (throwable instanceof UserAuthException) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
              } else {
                finish();
              }
            }
          });
    } else reLogin();
  }

  private void reLogin() {
    // Deletes the app_xwalkcore directory before handing over to the login screen.
    clearXWalkCache();
    startActivity(new Intent(this, LoginActivity.class));
    finish();
  }

  private void clearXWalkCache() {
    File   ff    = getFilesDir();
    String delAt = ff.getPath();
    // Derives a sibling of the files directory by text replacement, e.g. ".../files" becomes
    // ".../app_xwalkcore"; every occurrence of "files" in the path is replaced.
    String ot    = delAt.replace("files", "app_xwalkcore");
    BaseUtil.deletePathReal(ot);
  }

  /**
   * @param data 登录资料
   */
  private void toMainActivity(MainExtraBean data) {
    String UUID = data.getUserInfo().getUuid();
    SharedPreferences mCNSP = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
    // The theme code is stored in the non-cleared preferences and applied globally before the main
    // screen starts.
    mCNSP.edit().putString("sp_company_theme_code", data.getThemeCode()).commit();
    EnterConfig.getInstance().setGlobalColor(data.getThemeCode());
    // The manager server is reset from the last used URL, with the same hub fallback used in
    // onCreate.
    String mManagerServer = mCNSP.getString("enterplorer_last_url", "");
    if (TextUtils.isEmpty(mManagerServer)) {
      mManagerServer = mCNSP.getString("sp_enterplorer_hub_get_server", "");
    }
    HttpMethods.getInstance().initManagerServer(mManagerServer);
    startActivity(new MainActivity.MainIntentBuilder(this)
        .setAutoLogin(false)
        .setPushNotifyURL(pushCode)
        .setData(data).getIntent());
    // Relies on mWaitingDialog having been created in onCreate; it is dismissed only after the
    // main screen has been started.
    mWaitingDialog.dismiss();
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case CONFIGSSOS:
        if (resultCode == RESULT_OK) {
          // RESULT_OK from SSO configuration continues with currentBean; any other result closes
          // the splash screen.
          toMainActivity(currentBean);
        } else {
          mWaitingDialog.dismiss();
          finish();
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void startConfigOA() {
    // Expects at least one SSO model; get(0) throws on an empty list.
    SSOSettingModel ssoSettingModel = mSsoSettingModels.get(0);
    SSOSettingDetailActivity.SSOSettingDetailIntentBuilder builder = new SSOSettingDetailActivity.SSOSettingDetailIntentBuilder(this)
        .setSSOModel(ssoSettingModel);
    startActivityForResult(builder.getIntent(), CONFIGSSOS);
  }

  private boolean isConfigOA() {
    // True when there are no SSO models; otherwise true only if a stored sign record matches the
    // first model's host, and any exception from the lookup leaves it false.
    boolean result = true;
    if (mSsoSettingModels.size() > 0) {
      result = false;
      try {
        mXCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
        SSOSettingModel ssoModel = mSsoSettingModels.get(0);
        mXCloudSign = mXCloudSignDao.queryBuilder()
            .where(XCloudSignDao.Properties.Host.eq(ssoModel.getHost()))
            .build()
            .unique();
        result = mXCloudSign != null;
      } catch (Exception e) {
      }
    }
    return result;
  }

  private void initSSOData() {
    SharedPreferences mSP = YspPreferences.getInstance().getSharedPreferences();
    // Expected to hold a JSON array of SSO systems; an empty string builds no models.
    String dataJsonSource = mSP.getString("ysp_sso_login_obj", "");
    if (!TextUtils.isEmpty(dataJsonSource)) {
      String dataString = dataJsonSource;
      List<SSOSModel> ssoDatas = new Gson().fromJson(dataString, new TypeToken<List<SSOSModel>>() {}.getType());
      if (ssoDatas != null) {
        XCloudSignDao xDao = EnterDbManager.getInstances().getXCloudSignDao();
        File assets = new File(getFilesDir() + File.separator + "web");
        File[] fNames = assets.listFiles();
        if (fNames != null) {
          for (File f : fNames) {
            if (!f.getName().equals("xcloud2json")) {
              String filepath = f.getPath();
              break;
            }
          }
        }
        for (SSOSModel ssos : ssoDatas) {
          // The address's host is the lookup key, and a model is marked available only when a sign
          // record exists for that host.
          Uri ssoUri = Uri.parse(ssos.getAddress());
          if (ssoUri != null) {
            String host = ssoUri.getHost();
            XCloudSign xCloudSign = null;
            try {
              xCloudSign = xDao.queryBuilder()
                  .where(XCloudSignDao.Properties.Host.eq(host))
                  .build()
                  .unique();
            } catch (Exception e) {
            }
            SSOSettingModel model = new SSOSettingModel();
            model.setUrl(ssos.getAddress());
            model.setHost(host);
            model.setName(ssos.getSystemName());
            model.setAvailable(xCloudSign != null);
            model.setImgUrl(ssos.getImgUrl());
            mSsoSettingModels.add(model);
          }
        }
      }
    }
  }
}

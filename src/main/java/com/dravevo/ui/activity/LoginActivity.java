/*
 * Signs a user in with account and password and hands the result to the main screen. onCreate
 * reads two preference stores: the one from YspPreferences for the remembered account, and the
 * private "enter_no_clear_sp" file for the chosen company's name, id and manager server. login
 * checks the input, then picks one of two LoginManager calls depending on whether a company id and
 * manager server are saved. It runs the call on the io scheduler and handles the result on the
 * main thread. On success the credentials are written before toMainActivity saves the theme,
 * points HttpMethods at the server again and opens MainActivity; on failure the wait dialog closes
 * and a toast shows the error.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.LoginManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.utils.StringUtilSub;

/**
 * Account and password log-in. It logs in to the company saved by CompanyNameLoginActivity, or to
 * the bundled company when none was saved, stores what SplashActivity needs to log in again on
 * the next start and opens the main screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCompanyNameTv;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private YspButton mLoginBtn;
    private WaitDialog mWaitDialog;
    /**
     * Preferences from YspPreferences; holds the remembered account, the encrypted password, the
     * user name and the user info written after a successful login.
     */
    private SharedPreferences mPreferences;
    /**
     * Private "enter_no_clear_sp" file; read here for the company name, id and manager server, and
     * written with the theme code after login.
     */
    private SharedPreferences mNoClearSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        mNoClearSP = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);

        mCompanyNameTv = (TextView) findViewById(R.id.tv_login_company_name);
        mAccountEt = (EditText) findViewById(R.id.et_login_account);
        mPasswordEt = (EditText) findViewById(R.id.et_login_password);
        mLoginBtn = (YspButton) findViewById(R.id.btn_login);
        mLoginBtn.setBtnText(getString(R.string.login_btn));
        mLoginBtn.setTopTvClickListener(this);
        findViewById(R.id.tv_login_change_company).setOnClickListener(this);
        findViewById(R.id.tv_login_forget_password).setOnClickListener(this);

        // The saved company host value is shown as the company name; it is an empty string when no
        // company was saved.
        mCompanyNameTv.setText(mNoClearSP.getString("sp_company_host", ""));
        // The forgotten-password screens call the manager server chosen for this company.
        HttpMethods.getInstance().initManagerServer(getManagerServer());
        // The account survives a log-out (ExitApps writes it back), so it is offered again here.
        String account = mPreferences.getString("account", "");
        mAccountEt.setText(account);
        // Puts the cursor after the last character of the restored account.
        mAccountEt.setSelection(account.length());
    }

    @Override
    public void onClick(View v) {
        // Only three views get this listener, so the default case is the login button's top text
        // registered in onCreate.
        switch (v.getId()) {
            case R.id.tv_login_change_company:
                startActivity(new Intent(this, CompanyNameLoginActivity.class));
                // Finishing here makes the company picker replace this screen instead of stacking
                // on top of it.
                finish();
                break;
            case R.id.tv_login_forget_password:
                startActivity(new Intent(this, UserNameInputActivity.class)
                        .putExtra(UserNameInputActivity.EXTRA_COMPANY_ID, mNoClearSP.getString("sp_company_id", "")));
                break;
            default:
                login();
                break;
        }
    }

    private void login() {
        BaseUtil.hideKeyBoard(this);
        // The account is trimmed, but the password is used exactly as typed, so spaces around it
        // are kept.
        final String account = mAccountEt.getText().toString().trim();
        final String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getString(R.string.login_empty_account));
            return;
        }
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(getString(R.string.net_no_connect));
            return;
        }
        // The dialog is created once and reused across attempts. It cannot be cancelled, so only
        // the error handler, toMainActivity or onDestroy close it.
        if (mWaitDialog == null) {
            mWaitDialog = DialogHelper.getNoCancelableWaitDialog(this, getString(R.string.login_loading_message));
        }
        mWaitDialog.show();

        final LoginManager manager = LoginManager.getInstance();
        String companyId = mNoClearSP.getString("sp_company_id", "");
        String managerServer = getManagerServer();
        // A company chosen by name has its id and manager server saved; without them the
        // company bundled with the app is used.
        Flowable<MainExtraBean> flowable = TextUtils.isEmpty(companyId) || TextUtils.isEmpty(managerServer)
                ? manager.login(account, password)
                : manager.loginUser(managerServer, companyId, account, password);
        // The request runs on the io scheduler, and both callbacks run on the main thread because
        // they touch views and dialogs.
        flowable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MainExtraBean>() {
                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void accept(MainExtraBean bean) throws Exception {
                        // The login data and the uuid were stored by the login itself; the
                        // password is kept encrypted with that uuid, as SplashActivity reads it.
                        String uuid = bean.getUserInfo().getUuid();
                        // commit writes synchronously, so these values are stored before the main
                        // screen is started; the multi-device flag is reset to false on every
                        // manual login.
                        mPreferences.edit()
                                .putString("account", account)
                                .putString("password", EncUtils.encrypt(uuid, password.getBytes()))
                                .putString("yili_ch_name", bean.getUserInfo().getName())
                                .putString("userInfo", StringUtilSub.base64(bean.getUserInfo()))
                                .putBoolean("sp_multi_devices", false)
                                .commit();
                        toMainActivity(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mWaitDialog.dismiss();
                        // The text shown comes from manager.generateError for the failed call.
                        ToastUtils.showToast(manager.generateError(throwable));
                    }
                });
    }

    private String getManagerServer() {
        // Prefers "enterplorer_last_url" and falls back to "sp_enterplorer_hub_get_server". It
        // returns an empty string when neither is set, which login treats as the bundled company.
        String managerServer = mNoClearSP.getString("enterplorer_last_url", "");
        if (TextUtils.isEmpty(managerServer)) {
            managerServer = mNoClearSP.getString("sp_enterplorer_hub_get_server", "");
        }
        return managerServer;
    }

    @SuppressLint("CommitPrefEdits")
    private void toMainActivity(MainExtraBean data) {
        // The theme code is saved and applied through EnterConfig before MainActivity is started.
        mNoClearSP.edit().putString("sp_company_theme_code", data.getThemeCode()).commit();
        EnterConfig.getInstance().setGlobalColor(data.getThemeCode());
        // Re-reads the same two keys used in onCreate, so HttpMethods is pointed at the manager
        // server the login used.
        HttpMethods.getInstance().initManagerServer(getManagerServer());
        // setAutoLogin(false) marks this as a manual login; the login result travels in the
        // intent.
        startActivity(new MainActivity.MainIntentBuilder(this)
                .setAutoLogin(false)
                .setData(data).getIntent());
        mWaitDialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity goes away, for example during a pending
        // request, is closed here so its window is not leaked.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        super.onDestroy();
    }
}

/*
 * Edits the saved username and password for one single-sign-on setting and stores them encrypted
 * in an XCloudSign row keyed by host. onCreate takes the SSOSettingModel from the launching intent
 * and looks up the row for its host. It decrypts any saved values into the three fields and
 * attaches watchers that enable the confirm button only while all three fields are non-empty. The
 * click listener checks the input and encrypts it with a key built from the logged-in user's uuid.
 * It then updates or inserts the row together with a paired OA row, and for OA-like settings also
 * writes preference entries and extra rows from a stored JSON list, before returning a host as its
 * result and finishing.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;
import com.dravevo.utils.encryption.Aes;

import io.rong.app.utils.StringUtilSub;

import java.util.List;

import org.xwalk.core.XWalkCookieManager;

public class SSOSettingDetailActivity extends BaseActivity {

    /**
     * Required by onCreate, which casts this extra to SSOSettingModel and calls getName on it at
     * once, so launch through SSOSettingDetailIntentBuilder.setSSOModel.
     */
    public static final String EXTRA_SSO_MODEL = "sso_model";
    /**
     * Carries the host of whichever XCloudSign row the click listener built last, which after the
     * pairing and list steps need not be the setting's own host.
     */
    public static final String EXTRA_RESULT_DATA = "sso_result_data_host";

    @Bind(R.id.et_title_bar)
    protected EnterplorerTitleBar mTitleBar;

    @Bind(R.id.et_sso_user_name)
    protected EditText etUserName;

    @Bind(R.id.et_sso_password)
    protected EditText etPassword;

    @Bind(R.id.et_sso_confrim_password)
    protected EditText etConfirmPassword;

    @Bind(R.id.btn_sso_confirm)
    protected TextView tvSSOConfirm;

    @Bind(R.id.tv_sso_user_name)
    TextView tv_sso_user_name;

    @Bind(R.id.tv_sso_password)
    TextView tv_sso_password;

    private SSOSettingModel mSsoSettingModel;
    /**
     * The stored credentials row for the setting's host, or null when none exists; onCreate reads
     * it for prefill, and the click listener later reassigns it to each row it writes.
     */
    private XCloudSign mXCloudSign;
    private XCloudSignDao mXCloudSignDao;

    private UserInfo mUserInfo;

    /**
     * Each flag tracks whether its field is non-empty; the confirm listener is attached only when
     * all three are true, and emptying any field detaches it again.
     */
    private boolean userNameAvailable = false;
    private boolean passwordAvailable = false;
    private boolean confirmPasswordAvailable = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssosetting_detail);
        ButterKnife.bind(this);

        // The uuid of this decoded user is the input to Aes.generateKey both for prefill and for
        // saving, which is what lets saved values decrypt on the next visit.
        mUserInfo = (UserInfo) StringUtilSub.getEncodeBase64(YspPreferences.getInstance().getSharedPreferences().getString("userInfo", ""));
        mSsoSettingModel = (SSOSettingModel) getIntent().getSerializableExtra(EXTRA_SSO_MODEL);
        mTitleBar.setTitle(mSsoSettingModel.getName());
        mXCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
        // unique() yields null when no row matches the host, and the click listener uses that null
        // to choose insert rather than update.
        mXCloudSign = mXCloudSignDao.queryBuilder().where(XCloudSignDao.Properties
                .Host.eq(mSsoSettingModel.getHost())).build().unique();

        // Starts disabled, with no click listener and a faded 0.6 alpha, though already in the
        // theme colour that enabling reapplies.
        tvSSOConfirm.setOnClickListener(null);
        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        tvSSOConfirm.setAlpha(0.6f);

        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field disables the button at once; typing only enables it when the
                // other two flags are already set, so the last field filled is the one that turns
                // it on.
                if (TextUtils.isEmpty(s)){
                    userNameAvailable = false;
                    tvSSOConfirm.setAlpha(0.6f);
                    tvSSOConfirm.setOnClickListener(null);
                }else {
                    userNameAvailable = true;
                    if (passwordAvailable && confirmPasswordAvailable){
                        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
                        tvSSOConfirm.setAlpha(1.0f);
                        tvSSOConfirm.setOnClickListener(clickListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the username watcher, applied to the password's own flag.
                if (TextUtils.isEmpty(s)){
                    passwordAvailable = false;
                    tvSSOConfirm.setAlpha(0.6f);
                    tvSSOConfirm.setOnClickListener(null);
                }else {
                    passwordAvailable = true;
                    if (userNameAvailable && confirmPasswordAvailable){
                        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
                        tvSSOConfirm.setAlpha(1.0f);
                        tvSSOConfirm.setOnClickListener(clickListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule again for the confirmation field; only the three flags decide here,
                // and the two passwords are not compared until the click.
                if (TextUtils.isEmpty(s)){
                    confirmPasswordAvailable = false;
                    tvSSOConfirm.setAlpha(0.6f);
                    tvSSOConfirm.setOnClickListener(null);
                }else {
                    confirmPasswordAvailable = true;
                    if (passwordAvailable && userNameAvailable){
                        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
                        tvSSOConfirm.setAlpha(1.0f);
                        tvSSOConfirm.setOnClickListener(clickListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefill runs only when a row exists and the key is non-empty. setText fires the watchers
        // above: filling the username sets its flag, the password sets its own, and filling the
        // confirmation last finds both set and enables the button, so a fully saved entry opens
        // ready to confirm.
        String key = Aes.generateKey(mUserInfo.getUuid());
        if (mXCloudSign != null && !TextUtils.isEmpty(key)) {
            userNameAvailable = true;
            String userName = mXCloudSign.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                String realUserName = "";
                try {
                    // A decryption failure is swallowed and leaves an empty string, which setText
                    // then pushes through the watcher as an empty field.
                    realUserName = new String(Aes.decrypt(Aes.decodeBase64(userName), key));
                } catch (Exception e) {
                }
                int len = realUserName.length();
                etUserName.setText(realUserName);
                etUserName.setSelection(len);
            }
            String password = mXCloudSign.getPassword();
            if (!TextUtils.isEmpty(password)) {
                String realPassword = "";
                try {
                    realPassword = new String(Aes.decrypt(Aes.decodeBase64(password), key));
                } catch (Exception e) {
                }
                int len = realPassword.length();
                etPassword.setText(realPassword);
                etPassword.setSelection(len);
                // The saved password fills both password fields, since only one copy is stored.
                etConfirmPassword.setText(realPassword);
                etConfirmPassword.setSelection(len);
            }
        }

        // The label choice is case-sensitive and checks OA before BI, so a name holding both gets
        // the OA labels; any other name keeps the layout's labels.
        if(mSsoSettingModel.getName().contains("OA")){
            tv_sso_user_name.setText("OA用户名");
            tv_sso_password.setText("OA密码");
        }else if(mSsoSettingModel.getName().contains("BI")){
            tv_sso_user_name.setText("BI用户名");
            tv_sso_password.setText("BI密码");
        }

    }

    /**
     * Runs only while all three fields are non-empty, yet re-checks after trimming: a username of
     * two spaces passes the watcher but trims to empty and shows the empty-input toast. The
     * trimmed values are the ones saved.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userName = etUserName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String confirmPassword = etConfirmPassword.getText().toString().trim();
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                ToastUtils.showToast("用户名或密码不能为空");
            } else if (!confirmPassword.equals(password)) {
                ToastUtils.showToast("密码不一致");
            } else {

                // Uses the same key derivation as the prefill in onCreate. If either encryption
                // throws, its string stays empty and the method returns with no message, leaving
                // the screen open.
                String key = Aes.generateKey(mUserInfo.getUuid());
                String encUserName = "";
                try {
                    encUserName = Aes.encodeBase64(Aes.encrypt(userName.getBytes(), key));
                } catch (Exception e) {}
                String encPassword = "";
                try {
                    encPassword = Aes.encodeBase64(Aes.encrypt(password.getBytes(), key));
                } catch (Exception e) {}

                if (TextUtils.isEmpty(encUserName) || TextUtils.isEmpty(encPassword)) {
                    return;
                }

                // The two paired OA hosts share one set of credentials
                if (mXCloudSign != null) {
                    // The comparison is on the encrypted text; when it differs from the stored
                    // value, all XWalk cookies are removed, dropping any web session made with the
                    // previous name.
                    if (!encUserName.equals(mXCloudSign.getUserName())) {
                        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
                        xWalkCookieManager.removeAllCookie();
                    }
                    mXCloudSign.setUserName(encUserName);
                    mXCloudSign.setPassword(encPassword);
                    mXCloudSignDao.update(mXCloudSign);

                    // The host is checked for m1 first. Either branch writes a new row for the
                    // other host with the same encrypted values, and an update failure there is
                    // only logged.
                    if (mXCloudSign.getHost().contains("m1")) {
                        mXCloudSign = new XCloudSign(Uri.parse("http://oa.company.example/seeyon/index.jsp").getHost(),
                                encUserName, encPassword, "", "", "");
                        try {
                            mXCloudSignDao.update(mXCloudSign);
                        } catch (Exception e) {
                            Log.d("SSOSettingDetail", e.toString());
                        }
                    } else if (mXCloudSign.getHost().contains("oa.company.example")) {
                        mXCloudSign = new XCloudSign(Uri.parse("http://m1.example").getHost(),
                                encUserName, encPassword, "", "", "");
                        try {
                            mXCloudSignDao.update(mXCloudSign);
                        } catch (Exception e) {
                            Log.d("SSOSettingDetail", e.toString());
                        }
                    }

                } else {
                    // No row existed, so one is inserted for the setting's host and then mirrored
                    // to the paired host the same way; insert failures on the mirror row are
                    // ignored.
                    mXCloudSign = new XCloudSign(mSsoSettingModel.getHost(),
                            encUserName, encPassword, "", "", "");
                    mXCloudSignDao.insert(mXCloudSign);

                    if (mXCloudSign.getHost().contains("m1")) {
                        mXCloudSign = new XCloudSign(Uri.parse("http://oa.company.example/seeyon/index.jsp").getHost(),
                                encUserName, encPassword, "", "", "");
                        try {
                            mXCloudSignDao.insert(mXCloudSign);
                        } catch (Exception e) {}
                    } else if (mXCloudSign.getHost().contains("oa.company.example")) {
                        mXCloudSign = new XCloudSign(Uri.parse("http://m1.example").getHost(),
                                encUserName, encPassword, "", "", "");
                        try {
                            mXCloudSignDao.insert(mXCloudSign);
                        } catch (Exception e) {}
                    }

                }



                // OA-like settings are recognised by one of three fixed URLs, or by a lower-cased
                // name containing oa or m1, so a name such as "OA Portal" matches through the
                // lowercase check.
                if ("http://oa.company.example/seeyon/index.jsp".equals(mSsoSettingModel.getUrl())
                    ||mSsoSettingModel.getName().toLowerCase().contains("oa")
                        || mSsoSettingModel.getName().toLowerCase().contains("m1")
                        || "http://m1.example".equals(mSsoSettingModel.getUrl())
                        || "http://oa-test.company.example/seeyon/index.jsp".equals(mSsoSettingModel.getUrl())) {
                    // Preferences keep a second copy encrypted with EncUtils under the uuid, not
                    // the Aes form stored in the rows; commit writes synchronously before the list
                    // step.
                    YspPreferences.getInstance().getSharedPreferences().edit()
                            .putString("oa_username", EncUtils.encrypt(mUserInfo.getUuid(), userName.getBytes()))
                            .putString("oa_password", EncUtils.encrypt(mUserInfo.getUuid(), password.getBytes())).commit();

                    // An empty ysp_sso_login_obj, or JSON parsing to null, skips the list writes.
                    String sso = YspPreferences.getInstance().getSharedPreferences().getString("ysp_sso_login_obj", "");
                    List<SSOSModel> list = null;
                    if (!TextUtils.isEmpty(sso))
                        list = new Gson().fromJson(sso, new TypeToken<List<SSOSModel>>() {
                        }.getType());

                    if (list != null)
                    for (SSOSModel sSOSModel : list) {
                        // Only list entries whose own name or address matches an OA system get a row.
                        if (sSOSModel.getSystemName().toLowerCase().contains("oa")
                                || sSOSModel.getSystemName().toLowerCase().contains("m1") || "http://m1.example".equals(sSOSModel.getAddress())
                                || "http://oa-test.company.example/seeyon/index.jsp".equals(sSOSModel.getAddress())
                                || "http://oa.company.example/seeyon/index.jsp".equals(sSOSModel.getAddress())
                                ) {
                            // Each matching entry gets a row for the host parsed from its address,
                            // with the same encrypted values. Each insert has its own try, so one
                            // failing insert does not stop the rest of the loop.
                            mXCloudSign = new XCloudSign(Uri.parse(sSOSModel.getAddress()).getHost(),
                                    encUserName, encPassword, "", "", "");
                            try {
                                mXCloudSignDao.insert(mXCloudSign);
                            } catch (Exception e) {}
                        }
                    }
                }
                // The result host comes from the last row built, not from the setting: saving a
                // setting whose host contains m1, with no list matches, returns the paired OA
                // host.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_DATA, mXCloudSign.getHost());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Builds the launch intent for this screen; setSSOModel returns the builder for chaining and
     * must be called, since onCreate reads the model without a check.
     */
    public static final class SSOSettingDetailIntentBuilder extends BaseIntentBuilder {

        public SSOSettingDetailIntentBuilder(Context context) {
            super(context);
        }

        public SSOSettingDetailIntentBuilder setSSOModel(SSOSettingModel ssoModel){
            getIntent().putExtra(EXTRA_SSO_MODEL, ssoModel);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return SSOSettingDetailActivity.class;
        }
    }
}

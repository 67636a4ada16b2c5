/*
 * Login screen where the user enters a company domain, which is checked against a pattern and
 * resolved through a manager server before LoginActivity opens. onCreate restores the last host
 * and the domain history from preferences, and it watches the root layout's height to adjust the
 * form when the keyboard opens or closes. The next button starts loginCompanyName, which runs
 * configFlowable on an io thread. It then writes the company details, hub settings and history
 * back to preferences and switches to the main thread to open LoginActivity. The history fragment
 * calls back into itemSelected and closeItem to fill the field or drop an entry.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.LoginManager;
import com.dravevo.model.HubDataModel;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.fragment.CompanyNameHistoryFragment;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class CompanyNameLoginActivity extends AppCompatActivity implements CompanyNameHistoryFragment.OnFragmentInteraction {
    @Bind(R.id.et_company_name)
    protected EditText mCompanyNameEt;
    @Bind(R.id.tv_app_viersion)
    protected TextView mAppVersionTv;
    @Bind(R.id.fl_more_company_name)
    protected FrameLayout mCompanyNameHisFl;
    @Bind(R.id.rl_root_view)
    protected RelativeLayout mRootLoginFl;
    @Bind(R.id.rl_company_login_content_edit)
    protected RelativeLayout mContentEditRl;
    @Bind(R.id.iv_clear_company_name)
    protected ImageView mClearTextImg;
    @Bind(R.id.iv_show_more_company_name)
    protected ImageView mShowCompanyNameIv;
    @Bind(R.id.btn_next)
    protected Button mNextBtn;

    /**
     * Read for the saved host, history and configured server, and written with the company data
     * after a successful login.
     */
    private SharedPreferences mPreferences;
    /**
     * Shown through the history fragment; it is written back to preferences only when a successful
     * login adds a new name, so removals in closeItem stay in memory until then.
     */
    private Set<String> mCompanyNameHistory;
    /**
     * The trimmed field text captured when next is pressed; it is read later on the background
     * chain by both loginCompanyName and configFlowable.
     */
    private String mCompanyName;
    /**
     * Created on the first press of next and reused; both subscribers of loginCompanyName dismiss
     * it.
     */
    private WaitDialog mWaitDialog;
    /**
     * Assigned only in configFlowable's lookup branch; when a saved server URL is used it stays
     * null, and loginCompanyName then stores an empty server and proxy and port 0.
     */
    private HubDataModel hubDataModel; //hub数据模型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_name_login);
        ButterKnife.bind(this);

        mPreferences = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        // An empty default set is returned when nothing was saved, which hides the show-more icon
        // below.
        mCompanyNameHistory = mPreferences.getStringSet("my_old_domain_name", new HashSet<String>());
        if (mCompanyNameHistory.size() == 0) {
            mShowCompanyNameIv.setVisibility(View.GONE);
        }
        String companyName = mPreferences.getString("sp_company_host","");
        mCompanyNameEt.setText(companyName);
        // Places the caret after the restored host, or at 0 when nothing was saved.
        mCompanyNameEt.setSelection(TextUtils.isEmpty(companyName) ? 0 : companyName.length());

        mAppVersionTv.setText("3.9.8");

        // Threshold for telling a keyboard change from an ordinary relayout: on a 1920 px tall
        // display it is 640, so only a height change larger than 640 px counts.
        final int keyHeight = getWindowManager().getDefaultDisplay().getHeight() /3; //通过内容布局高度的差值判断
        mRootLoginFl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are skipped so the first layout pass, where the old bounds are
                // still 0, is not mistaken for the keyboard opening. Shrinking past the threshold
                // means the keyboard opened: top padding is dropped, the edit block is pinned to
                // the bottom and the version is hidden.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    mRootLoginFl.setPadding(0, 0, 0, 0);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentEditRl.getLayoutParams();
                    // getRules holds 0 for a rule that is not set, so the rule is added only when
                    // it is missing.
                    if (params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    // Reassigning the params makes the changed rule take effect in the next
                    // layout.
                    mContentEditRl.setLayoutParams(params);

                    mAppVersionTv.setVisibility(View.INVISIBLE);

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    mRootLoginFl.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.login_root_padding), 0, 0);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentEditRl.getLayoutParams();
                    if (params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    mContentEditRl.setLayoutParams(params);

                    mAppVersionTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * One handler for four views, chosen by view id.
     */
    @OnClick({R.id.iv_clear_company_name, R.id.iv_show_more_company_name, R.id.btn_next, R.id.tv_set_server})
    protected void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_company_name:
                // Clearing the text fires onTextChanged, which hides this icon and disables the
                // next button.
                mCompanyNameEt.setText("");
                break;
            case R.id.iv_show_more_company_name:
                BaseUtil.hideKeyBoard(this);
                // Does nothing when the history is empty.
                if (mCompanyNameHistory.size() > 0) {
                    // The fragment is looked up by its class-name tag, the same tag it is added
                    // with, so repeated taps reuse one instance instead of adding duplicates.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(CompanyNameHistoryFragment.class.getName());
                    if (fragment == null) {
                        fragment = CompanyNameHistoryFragment.newInstance();
                    }
                    final CompanyNameHistoryFragment companyNameHistoryFragment = (CompanyNameHistoryFragment) fragment;
                    if (!fragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_more_company_name, companyNameHistoryFragment, companyNameHistoryFragment.getClass().getName()).commit();
                    }

                    // Only VISIBLE and GONE are toggled; any other visibility is left as it is.
                    if (mCompanyNameHisFl.getVisibility() == View.VISIBLE) {
                        mCompanyNameHisFl.setVisibility(View.GONE);
                    } else if (mCompanyNameHisFl.getVisibility() == View.GONE) {
                        mCompanyNameHisFl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_next:
                BaseUtil.hideKeyBoard(this);
                // The network is checked before the name is validated, so with no connection only
                // the network toast appears.
                if (!NetUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(getString(R.string.net_no_connect));
                    return;
                }
                mCompanyName = mCompanyNameEt.getText().toString().trim();
                //这里做正则校验，防止网址错误
                String pattern = "^([a-z0-9]+[a-z0-9\\-]*?\\.)+(com|cn|net|org|gov|info|la|cc|co)$";
                boolean isUseful = mCompanyName.matches(pattern); //判断正则是否正确
                if (!isUseful){
                    ToastUtils.showToast(getString(R.string.useless_company_code));
                    return;
                }
                if (mWaitDialog == null) {
                    mWaitDialog = DialogHelper.getNoCancelableWaitDialog(this, "正在验证企业域名,请稍候...");
                }
                mWaitDialog.show();
                // The request runs asynchronously; the dialog stays up until one of its
                // subscribers dismisses it.
                loginCompanyName();
                break;
            case R.id.tv_set_server:
                startActivity(new Intent(this, EnterplorerURLActivity.class));
                break;
        }
    }

    /**
     * Chains configFlowable with a step that accepts only status 1. That step stores the response
     * data, the hub settings and the history, then emits success, while any other status becomes
     * an error carrying the server's message or a default text.
     */
    private void loginCompanyName() {
        configFlowable().flatMap(new Function<JSONObject, Publisher<Boolean>>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public Publisher<Boolean> apply(JSONObject jsonObject) throws Exception {
                Flowable<Boolean> flowable;
                if (jsonObject.optInt("status", 0) == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String companyID = data.optString("companyId");
                    String companyLogo = data.optString("iconUrl");
                    String placeHolder = data.optString("placeHolder");
                    String themeCode = data.optString("themeCode");
                    // All values are staged on one editor and saved together by the commit below.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("sp_company_id", companyID)
                            .putString("sp_company_logo", companyLogo)
                            .putString("sp_company_host", mCompanyName)
                            .putString("sp_company_theme_code", themeCode)
                            .putString("sp_company_place_holder", placeHolder);
                    String httpProxy = hubDataModel == null ? "" : hubDataModel.getProxy();
                    int httpPort = hubDataModel == null ? 0 : hubDataModel.getProxyPort();
                    editor.putString("sp_enterplorer_hub_get_server", hubDataModel == null ? "" : hubDataModel.getManagerServer());
                    editor.putString("sp_enterplorer_hub_get_proxy_ip", httpProxy);
                    editor.putInt("sp_enterplorer_hub_get_proxy_port", httpPort);
                    // A name already in the set is not added again, and the set is written only
                    // when it changes.
                    if (!mCompanyNameHistory.contains(mCompanyName)) { //若是没有存储到SP中，则存入SP
                        mCompanyNameHistory.add(mCompanyName);
                        editor.putStringSet("my_old_domain_name", mCompanyNameHistory);
                    }
                    // commit writes synchronously before true is emitted, so LoginActivity starts
                    // with these values already stored.
                    editor.commit();
                    // Emits a single true without completing; the success consumer acts on that
                    // one item.
                    flowable = Flowable.create(new FlowableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                            e.onNext(true);
                        }
                    }, BackpressureStrategy.BUFFER);
                } else {
                    flowable = Flowable.error(new XCloudException(jsonObject.optString("message", "接口异常，请联系管理员...")));
                }
                return flowable;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mWaitDialog.dismiss();
                        startActivity(new Intent(CompanyNameLoginActivity.this, LoginActivity.class));
                        // Finishing removes this screen, so going back from LoginActivity does not
                        // return here.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mWaitDialog.dismiss();
                        // Network failures, a non-1 status and hub errors all arrive here and are
                        // turned into a toast message by LoginManager.
                        ToastUtils.showToast(LoginManager.getInstance().generateError(throwable));
                    }
                });
    }

    /**
     * Chooses how the company login request is made. A saved server URL sends the request straight
     * to that server, and the client is set up with the saved proxy. Without one, the company's
     * manager server is first looked up by requestManagerServer.
     */
    private Flowable<JSONObject> configFlowable() {
        String configManagerServer = mPreferences.getString("enterplorer_last_url", "");
        final String configIP = mPreferences.getString("enterplorer_last_proxy", "");
        final int configPort = mPreferences.getInt("enterplorer_last_proxy_port", 0);
        final LoginManager manager = LoginManager.getInstance();
        if (!TextUtils.isEmpty(configManagerServer)) {
            // As the hub branch does, the manager client gets the saved server and proxy before loginCompanyName.
            EnterClient.getInstances().initManagerClient(configManagerServer + "/v2/newLogin", configIP, configPort);
        }
        // The lookup branch runs only when no server URL is saved; otherwise the saved URL is used
        // directly.
        return TextUtils.isEmpty(configManagerServer) ? manager.requestManagerServer(mCompanyName).flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
            @Override
            public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                Flowable<JSONObject> flowable;
                String managerServer = jsonObject.optString("manager_url");
                if (!TextUtils.isEmpty(managerServer)) {
                    String tempIP = jsonObject.optString("manager_proxy", "");
                    String ip = "";
                    int port = 0;
                    if (!TextUtils.isEmpty(tempIP) && tempIP.indexOf(":") != -1) {
                        String[] tempIPs = tempIP.split(":");
                        ip = tempIPs[0];
                        port = Integer.parseInt(tempIPs[1]);
                    }
                    // A saved proxy wins only when both its IP is set and its port is nonzero;
                    // hubDataModel then records an empty proxy and port 0, although the client
                    // uses the saved one.
                    if (!TextUtils.isEmpty(configIP) && configPort != 0) {
                        //用户助手配置了，则使用助手的
                        ip = configIP;
                        port = configPort;
                        hubDataModel = new HubDataModel(managerServer, "", 0);
                    } else {
                        hubDataModel = new HubDataModel(managerServer, ip, port);
                    }
                    // The client is set up before the login request, so the request goes through
                    // the chosen server and proxy.
                    EnterClient.getInstances().initManagerClient(managerServer + "/v2/newLogin", ip, port);
                    flowable = manager.loginCompanyName(mCompanyName, managerServer);
                } else {
                    // An empty manager_url fails the chain with the hub's message or a default
                    // text.
                    flowable = Flowable.error(new XCloudException(jsonObject.optString("message", "未知hub错误")));
                }
                return flowable;
            }
        }) : manager.loginCompanyName(mCompanyName, configManagerServer); //若配置了enterplorer界面保存的URL，则直接访问

    }

    /**
     * The clear icon, button opacity and enabled state follow the raw text length: empty text
     * gives a hidden icon and a disabled button at 0.6 alpha. Text of only spaces still enables
     * the button but fails the pattern after trimming.
     */
    @OnTextChanged(R.id.et_company_name)
    protected void onTextChanged(Editable editable) {
        mClearTextImg.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
        mNextBtn.setAlpha(editable.length() > 0 ? 1f : 0.6f);
        mNextBtn.setEnabled(editable.length() > 0);
    }

    /**
     * A touch on the root or the field closes the history list, but only a root touch hides the
     * keyboard, so tapping the field keeps typing possible. Returning false leaves the touch to
     * normal handling.
     */
    @OnTouch({R.id.rl_root_view, R.id.et_company_name})
    protected boolean rootViewTouchEvent(View view) {
        if (mCompanyNameHisFl.getVisibility() == View.VISIBLE) {
            mCompanyNameHisFl.setVisibility(View.GONE);
        }

        switch (view.getId()) {
            case R.id.rl_root_view:
                BaseUtil.hideKeyBoard(this);
                break;
        }
        return false;
    }

    /**
     * Fills the field with the chosen name, puts the caret at its end and closes the list.
     */
    @Override
    public void itemSelected(String companyName) {
        mCompanyNameEt.setText(companyName);
        mCompanyNameEt.setSelection(companyName.length());
        mCompanyNameHisFl.setVisibility(View.GONE);
    }

    /**
     * Removes the name from the in-memory set and hides the show-more icon once the last name is
     * gone.
     */
    @Override
    public void closeItem(String companyName) {
        mCompanyNameHistory.remove(companyName);
        if (mCompanyNameHistory.size() == 0) {
            mShowCompanyNameIv.setVisibility(View.GONE);
        }
    }
}

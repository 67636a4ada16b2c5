/*
 * Hosts the main screen: a drawer layout whose content area stacks a home navigation fragment over
 * a browser fragment, with a collection drawer on the left and a tab-list drawer on the right.
 * Login data comes from the intent or is decrypted from preferences. On auto-login the data is
 * fetched again from the server in onResumeFragments and the fragments are rebuilt. URLs from
 * fragments, push extras, new intents and EventBus events all pass through openWebApp, which sends
 * custom schemes to native handlers and checks a stored SSO sign for OA-style hosts before showing
 * the page in the browser fragment. Flags such as shouldOpen, processBackStack, isAutoLogin and
 * mLastWebAppUrl carry state from one lifecycle or drawer callback to the next.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.ExitApps;
import com.dravevo.common.UserLoginDataParser;
import com.dravevo.common.exception.UserAuthException;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.common.ContentValues;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.HomeWebViewClient;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.LoginManager;
import com.dravevo.manager.UpdateManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.AutoLoginConfigData;
import com.dravevo.model.BrowserDataBean;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.XCloud2MapModel;
import com.dravevo.model.YspEvent;
import com.dravevo.service.EnterplorerStatisticService;
import com.dravevo.shortcutbadger.ShortcutBadger;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.fragment.BaseNavFragment;
import com.dravevo.ui.fragment.BrowserFragment;
import com.dravevo.ui.fragment.CollectionFragment;
import com.dravevo.ui.fragment.HomeFragment;
import com.dravevo.ui.fragment.LabelFragment;
import com.dravevo.ui.fragment.NavigationFragment;
import com.dravevo.ui.fragment.NoContactsNavigationFragment;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.EnterProtocolUtils;
import com.dravevo.utils.ThreadUtils;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.reactivestreams.Publisher;
import org.xwalk.core.XWalkCookieManager;

/**
 * Implements the listener interfaces of the hosted fragments so each of them can call back into
 * this activity. The lint suppressions cover the hard-coded LEFT/RIGHT gravities and the
 * preference edits used below.
 */
@SuppressLint({"RtlHardcoded", "CommitPrefEdits"})
public class MainActivity extends BaseActivity
        implements HomeFragment.OnFragmentInteractionListener,
        NavigationFragment.NavigationInteractionListener,
        CollectionFragment.CollectionShowInteractionListener,
        LabelFragment.OnLabelInteractionListener,
        BrowserFragment.BrowserInteractionListener {

    // Intent extra keys read by initActivity and written by MainIntentBuilder: the serialized
    // login bean, the auto-login flag and a push URL to open once the fragments are resumed.
    public static final String EXTRA_MAIN_DATA = "com.enterplorer.main_data";
    public static final String EXTRA_IS_AUTO_LOGIN = "com.enterplorer.is_auto_login";
    public static final String EXTRA_PUSH_MSG = "com.enterplorer.push.message";
    // Put on the relaunch intent by the StartBrowserEvent handler and read back in onNewIntent
    // into mLastWebAppUrl.
    private static final String EXTRA_NEW_WEB_APP_URL = "extra_new_web_app_url";

    // Bound by ButterKnife in onCreate. initUnVisibleData adds the drawer listener to it, so
    // binding has to happen before initActivity runs.
    @Bind(R.id.main_drawer_layout)
    protected DrawerLayout mDrawerLayout;

    // Holds either a NavigationFragment or a NoContactsNavigationFragment, depending on
    // isUseContacts. It is always tagged with the BaseNavFragment class name so that a restored
    // instance can find it whichever subclass it is.
    private BaseNavFragment mBaseNavFragment;

    private BrowserFragment mBrowserFragment;

    private CollectionFragment mCollectionFragment;

    private LabelFragment mLabelFragment;
    private SharedPreferences mPreferences;

    // Current login data. It is replaced when loadDataFromNet succeeds, and every URL rewrite and
    // fragment factory reads from it.
    private MainExtraBean mMainExtraBean;
    private SharedPreferences mNoClearSP;
    // Latch that makes onDrawerSlide do its capture and refresh work once per opening. Slide
    // callbacks fire on every frame of a drag; onDrawerClosed sets the latch back to true.
    private boolean shouldOpen = true;
    // True only on a fresh start launched with EXTRA_IS_AUTO_LOGIN. onResumeFragments clears it
    // and then calls loadDataFromNet.
    private boolean isAutoLogin = false;

    private WaitDialog mWaitDialog;
    // Private and group conversation types, used both to clear conversations and to scope the
    // unread-count listener.
    public static final Conversation.ConversationType[] CONVERSATION_TYPES = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
    private String currentUrl;
    // Boolean extra that marks a relaunch after this account was kicked offline by another client;
    // onNewIntent shows the multi-device dialog when it is set.
    private static final String ACTION_DEVICES_OFFLINE_EVENT = "extra_devices_offline_event";
    // Key in the no-clear preferences for the Base64 form of the last ClearDevicesEvent handled,
    // used to skip repeats of the same event.
    private static final String PREFERENCES_CLEAR_DEVICES1 = "clear_devices_data1";
    private Dialog oaLoginDialog;

    // Filled once by initSSOData from preferences. startConfigOA, startConfigBI and isConfigBI
    // search it for the setting screen of a host.
    private List<SSOSettingModel> mSsoSettingModels = new ArrayList<>();
    // Reassigned on every isConfigOA or isConfigBI call; mXCloudSign keeps the row found by the
    // last lookup, or null.
    private XCloudSignDao mXCloudSignDao;
    private XCloudSign mXCloudSign;

    private String sendUser;
    // Request codes for the SSO setting screens and the m1 flow. onActivityResult branches on them
    // to decide what to reopen after a successful configuration.
    private final int CONFIGBI = 1001;
    private final int CONFIGSSOS = 1000;
    private final int CONFIGM1 = 1002;
    private final int CONFIGOA = 1003;
    // Set at the end of initActivity and used as prefixes in openWebApp; a URL starting with
    // either one needs a stored sign for its host before it opens in the browser.
    private String oaDBUrl;
    private String oaTodoUrl;
    // Set when a leader's OA to-do page is opened automatically. RefreshRunner compares tab start
    // URLs against it.
    private String preOpenOaUrl;
    private Thread thread;
    // Stop flag for RefreshRunner's loop, set in onPause.
    private boolean isStop = false;
    // The "leader" preference, where "1" means leader. It gates the automatic OA to-do opening and
    // the position shift in onTabHistoryItemClick.
    private String isLeader = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding comes before initActivity because initUnVisibleData uses mDrawerLayout. EventBus
        // registration is undone in onDestroy through resetSingleton.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        SystemUtils.getDevicesName();
        initActivity(savedInstanceState);
    }

    private void initActivity(Bundle savedInstanceState) {
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        mNoClearSP = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        // A bean passed by the launcher wins; without one, the encrypted copy kept in preferences
        // is used.
        Serializable serializable = getIntent().getSerializableExtra(EXTRA_MAIN_DATA);
        // Runs first so that mSsoSettingModels is filled before any URL can be opened.
        initSSOData();
        if (serializable != null) {
            mMainExtraBean = (MainExtraBean) serializable;
        } else {
            // The stored login data is decrypted with the stored "uuid" value as key and parsed
            // into a MainExtraBean.
            String data = YspPreferences.getInstance().getSharedPreferences().getString("enterplorer_login_data", "");
            String result = EncUtils.decrypt(mPreferences.getString("uuid", ""), data);
            UserLoginDataParser parser = new UserLoginDataParser();
            mMainExtraBean = parser.parse(result);
        }
        // Saves the user's OA account, code, uuid and home resource directory. commit() writes
        // synchronously, so later reads of these keys see the new values.
        YspPreferences.getInstance().getSharedPreferences().edit()
                .putString("oa_elioncode", mMainExtraBean.getUserInfo().getElionCode())
                .putString("oa_uuid", mMainExtraBean.getUserInfo().getUuid())
                .putString("oa_account", mMainExtraBean.getUserInfo().getOaAccount())
                .putString("home_dir", mMainExtraBean.getHomeResDir())
                .commit();
        isLeader = YspPreferences.getInstance().getSharedPreferences().getString("leader", "0");
        // A null state means a fresh start, so new fragments are built. Otherwise the
        // FragmentManager has already recreated them and they are only looked up.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            isAutoLogin = getIntent().getBooleanExtra(EXTRA_IS_AUTO_LOGIN, false);
            // On auto-login no fragments are built here; loadDataFromNet builds them once the
            // fresh login data arrives.
            if (!isAutoLogin) {
                initHolderView();
                initUnVisibleData(mMainExtraBean);
                boolean currentUseContacts = mMainExtraBean.isUseContacts();
                // The stored contacts mode is 1 when the last seen data used contacts and 2 when
                // it did not. For example, a stored 1 with currentUseContacts false calls
                // showSwitchIMMsg(false), which shows the alert and stores 2, so the alert is not
                // shown again for the same state.
                int contactsStatus = mNoClearSP.getInt("ysp_no_clear_contacts_model", 0);
                if (contactsStatus == 1 && !currentUseContacts) {
                    showSwitchIMMsg(false);
                } else if (contactsStatus == 2 && currentUseContacts) {
                    showSwitchIMMsg(true);
                }
                // A push URL is only stored here; onResumeFragments opens it after the fragments
                // are attached.
                mLastWebAppUrl = getIntent().getStringExtra(EXTRA_PUSH_MSG);
            }

        } else {
            // Restoring never triggers auto-login. The lookups use the tags that initFragment
            // assigned, and the screen is always reset to home: the browser is hidden and the
            // navigation fragment shown.
            isAutoLogin = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mBaseNavFragment = (BaseNavFragment) fm.findFragmentByTag(BaseNavFragment.class.getName());
            mBrowserFragment = (BrowserFragment) fm.findFragmentByTag(BrowserFragment.class.getName());
            mCollectionFragment = (CollectionFragment) fm.findFragmentByTag(CollectionFragment.class.getName());
            mLabelFragment = (LabelFragment) fm.findFragmentByTag(LabelFragment.class.getName());
            if (mBrowserFragment != null && !mBrowserFragment.isHidden()) {
                ft.hide(mBrowserFragment);
            }
            if (mBaseNavFragment != null && mBaseNavFragment.isHidden()) {
                ft.show(mBaseNavFragment);
            }
            ft.commit();
            // Initialises the XCloud2 map in LoginManager from the files directory and the bean's
            // check model and valid count, the same call the offline path makes.
            XCloud2MapModel xCloud2MapModel = mMainExtraBean.getXCloud2MapModel();
            LoginManager.getInstance().initXCloud2Map(
                    getFilesDir().getPath(),
                    xCloud2MapModel.getXCloudCheckModel(),
                    xCloud2MapModel.getValidCount());
            initUnVisibleData(mMainExtraBean);
        }
        // Fixed OA addresses that openWebApp matches by prefix.
        oaDBUrl = "http://oa.corp.example/seeyon/main.do?method=main";
        oaTodoUrl = "http://oa.corp.example/seeyon/index.jsp";
    }

    private void initHolderView() {
        initFragment();
    }

    // Creates all four fragments from mMainExtraBean. replace on fl_main_content removes what was
    // there before (such as an earlier browser fragment) and inserts the browser; the navigation
    // fragment is then added above it. executePendingTransactions attaches them at once, so code
    // that runs right after, such as openWebApp from onResumeFragments or the success callback of
    // loadDataFromNet, can use them synchronously.
    private void initFragment() {
        mCollectionFragment = CollectionFragment.newInstances();
        mLabelFragment = LabelFragment.newInstances(mMainExtraBean);
        mBrowserFragment = BrowserFragment.newInstances(new BrowserDataBean(
                mMainExtraBean.getHomeApps(),
                mMainExtraBean.getVpnInfos(),
                mMainExtraBean.getSsosModels(),
                mMainExtraBean.getUserInfo(),
                mMainExtraBean.getDocSetting()),
                mMainExtraBean.isUseContacts(),
                mMainExtraBean);
        mBaseNavFragment = mMainExtraBean.isUseContacts() ?
                NavigationFragment.newInstances(mMainExtraBean) :
                NoContactsNavigationFragment.newInstance(mMainExtraBean);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_left_collection_container,
                mCollectionFragment,
                mCollectionFragment.getClass().getName())
                .add(R.id.main_right_collection_container,
                        mLabelFragment,
                        mLabelFragment.getClass().getName())
                .replace(R.id.fl_main_content,
                        mBrowserFragment,
                        mBrowserFragment.getClass().getName())
                .add(R.id.fl_main_content,
                        mBaseNavFragment,
                        BaseNavFragment.class.getName())
                .commit();
        fm.executePendingTransactions();
    }

    private void loadDataFromNet() {
        // Without a network, the cached bean from initActivity is used through
        // loadDataFromNetError and a toast is shown; no login call is made.
        if (!NetUtils.isNetworkAvailable(this)) {
            loadDataFromNetError(mMainExtraBean);
            ToastUtils.showToast(getString(R.string.net_no_connect));
        } else {
            showLoadingMsg(getString(R.string.load_data_from_net));
            final LoginManager manager = LoginManager.getInstance();
            Flowable.create(new FlowableOnSubscribe<AutoLoginConfigData>() {
                @Override
                public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<AutoLoginConfigData> e) throws Exception {
                    // The server is the last URL used, falling back to the hub server. The
                    // password is decrypted with the stored "uuid" key. If any of the four values
                    // is empty, a UserAuthException is emitted and the error consumer sends the
                    // user back to LoginActivity.
                    final SharedPreferences preferences = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
                    String managerServer = preferences.getString("enterplorer_last_url", "");
                    if (TextUtils.isEmpty(managerServer)) {
                        managerServer = preferences.getString("sp_enterplorer_hub_get_server", "");
                    }
                    String companyID = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).getString("sp_company_id", "");
                    String userName = mPreferences.getString("account", "");
                    String password = EncUtils.decrypt(mPreferences.getString("uuid", ""), mPreferences.getString("password", ""));
                    if (TextUtils.isEmpty(managerServer) || TextUtils.isEmpty(companyID)
                            || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                        e.onError(new UserAuthException("数据异常,请重新登录..."));
                    } else {
                        e.onNext(new AutoLoginConfigData(managerServer, companyID, userName, password));
                    }
                }
            }, BackpressureStrategy.BUFFER)
                    .flatMap(new Function<AutoLoginConfigData, Publisher<MainExtraBean>>() {
                        @Override
                        public Publisher<MainExtraBean> apply(AutoLoginConfigData autoLoginConfigData) throws Exception {
                            return manager.loginUser(autoLoginConfigData.managerServer, autoLoginConfigData.companyId,
                                    autoLoginConfigData.userName, autoLoginConfigData.password);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MainExtraBean>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull MainExtraBean mainExtraBean) throws Exception {
                            // The contacts mode is compared before mMainExtraBean is replaced,
                            // because the old value is needed to detect a switch.
                            MainExtraBean temp = mMainExtraBean;
                            boolean lastUseContacts = temp.isUseContacts();
                            boolean currentUseContacts = mainExtraBean.isUseContacts();
                            if (lastUseContacts != currentUseContacts) {
                                showSwitchIMMsg(currentUseContacts);
                            }
                            mMainExtraBean = mainExtraBean;
                            getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit().
                                    putString("sp_company_theme_code", mainExtraBean.getThemeCode()).apply();
                            // HomeWebViewClient.isFirst is set back to true before the fragments
                            // are rebuilt from the new bean.
                            HomeWebViewClient.isFirst = true;
                            initHolderView();
                            initUnVisibleData(mainExtraBean);
                            dismissLoadingDialog();
                        }
                    }, new Consumer<Throwable>() {
                        // Any failure, including the UserAuthException above, closes both dialogs,
                        // shows the error message as a toast and ends this activity in favour of
                        // LoginActivity.
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            if (oaLoginDialog != null) oaLoginDialog.dismiss();
                            dismissLoadingDialog();
                            ToastUtils.showToast(throwable.getMessage());
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
        }
    }

    // Offline fallback. It resets IM on any existing navigation fragment, then adds new
    // collection, label and browser fragments; the browser is added to the content area and hidden
    // in a second transaction, which leaves the navigation fragment on top. The fragments are
    // built from mMainExtraBean, while the XCloud2 map comes from the parameter; the caller passes
    // that same bean.
    private void loadDataFromNetError(MainExtraBean mainExtraBean) {
        if (mBaseNavFragment != null) {
            mBaseNavFragment.resetIM();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mCollectionFragment = CollectionFragment.newInstances();
        mLabelFragment = LabelFragment.newInstances(mMainExtraBean);
        mBrowserFragment = BrowserFragment.newInstances(new BrowserDataBean(
                mMainExtraBean.getHomeApps(),
                mMainExtraBean.getVpnInfos(),
                mMainExtraBean.getSsosModels(),
                mMainExtraBean.getUserInfo(),
                mMainExtraBean.getDocSetting()),
                mMainExtraBean.isUseContacts(),
                mMainExtraBean);
        ft.add(R.id.main_left_collection_container,
                mCollectionFragment,
                mCollectionFragment.getClass().getName())
                .add(R.id.main_right_collection_container,
                        mLabelFragment,
                        mLabelFragment.getClass().getName())
                .add(R.id.fl_main_content,
                        mBrowserFragment,
                        mBrowserFragment.getClass().getName())
                .commit();
        getSupportFragmentManager().beginTransaction().hide(mBrowserFragment).commit();
        XCloud2MapModel xCloud2MapModel = mainExtraBean.getXCloud2MapModel();
        LoginManager.getInstance().initXCloud2Map(
                getFilesDir().getPath(),
                xCloud2MapModel.getXCloudCheckModel(),
                xCloud2MapModel.getValidCount());
        initUnVisibleData(mainExtraBean);
    }

    // Shows the licence-change alert for the new mode and stores 1 (contacts used) or 2 (not used)
    // in the no-clear preferences, which initActivity compares against on the next start.
    private void showSwitchIMMsg(boolean currentUseContacts) {
        String message;
        if (currentUseContacts) {
            message = getString(R.string.re_use_contacts);
        } else {
            message = getString(R.string.re_un_use_contacts);
        }
        DialogHelper.showLicenseChangeAlert(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mNoClearSP.edit().putInt("ysp_no_clear_contacts_model", currentUseContacts ? 1 : 2).commit();
    }

    // Adds the drawer listener and shows the home introduction dialog while the no-clear flag is
    // true; the flag defaults to true when absent.
    private void initUnVisibleData(MainExtraBean mainExtraBean) {
        mDrawerLayout.addDrawerListener(mDrawerListener);
        if (getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).getBoolean("shoule_show_introduce_view", true)) {
            DialogHelper.showHomeIntroduceDialog(this);
        }
    }

    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.SimpleDrawerListener() {

        // When the left drawer opens, the right one is locked closed and the collection star state
        // is refreshed: null on the home screen, otherwise the collection data of the current
        // browser page. When the right drawer opens, the left one is locked closed. onDrawerClosed
        // unlocks both.
        @Override
        public void onDrawerOpened(View drawerView) {
            // 打开的时候禁止联动
            if (mDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                if (!mBaseNavFragment.isHidden()) {
                    mCollectionFragment.updateStarState(null);
                } else {
                    mCollectionFragment.updateStarState(mBrowserFragment.getCollectionData());
                }
            }
            if (mDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            }
        }

        // Once per opening, closes any open menu and captures a snapshot of the current tab or the
        // home web view for the tab list. For the right drawer the label list is refreshed at the
        // selected row: row 0 is home, so browser tab index n is row n+1. For example, tab index 2
        // refreshes row 3.
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (shouldOpen) {
                shouldOpen = false;
                EventBus.getDefault().post(new YspEvent.CloseMenuEvent());
                if (mBaseNavFragment.isHidden()) {
                    mBrowserFragment.captureCurrentTab();
                } else {
                    EventBus.getDefault().post(new YspEvent.CaptureHomeWebViewEvent());
                }

                if (mDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                    if (mBaseNavFragment.isHidden()) {
                        TabFragment tabFragment = mBrowserFragment.getCurrentFragment();
                        if (tabFragment != null) {
                            int pos = TabManager.getInstance().getTabPosition(tabFragment.getStartURL());
                            mLabelFragment.onRefresh(pos + 1);
                        }
                    } else {
                        mLabelFragment.onRefresh(0);
                    }
                }
            }
        }

        // Resets the once-per-open latch, unlocks both drawers and asks listeners to update the
        // tab count.
        @Override
        public void onDrawerClosed(View drawerView) {
            shouldOpen = true;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            EventBus.getDefault().post(new YspEvent.UpdateTabCount());
        }
    };

    /**************************** Fragment Interaction Begin *********************************/


    @Override
    public void openWebApp(String url) {
        currentUrl = url;
        if (url.startsWith("enterplorer://email/")) {
            statisticNativeApp(url);
            EnterProtocolUtils.openEmailClient(this, "mailto:");
        } else if (url.startsWith("enterplorer://todo/")) {
            statisticNativeApp(url);
            EnterProtocolUtils.launchWarnFunc(this);
        } else if (url.startsWith("enterplorer://bluetooth/")) {
            statisticNativeApp(url);
            EnterProtocolUtils.launchSignIn(this);
        } else if (url.startsWith("enterplorer://launcher/")) {
            statisticNativeApp(url);
            url = CommonUtils.removeParams(url, new String[]{"_ysp_appid", "_ysp_appname"});
            String pack = url.substring("enterplorer://launcher/".length(), url.length() - 1);
            EnterProtocolUtils.launchNativeApp(this, pack);
        } else if (url.startsWith("eliondetails://")) {

            String newUrl = "file://" + getFilesDir().getPath() + File.separator +
                    "web" + File.separator + mMainExtraBean.getHomeResDir() + File.separator +
                    url.substring("eliondetails://".length(), url.length());
            Intent intent = new HomeExtendActivity.HomeExtendIntentBuilder(this)
                    .setTitle("详情")
                    .setUrl(newUrl)
                    .getIntent();
            startActivityForResult(intent, HomeFragment.HOME_EXTEND_REQUEST_CODE);

        } else {
            // These fixed OA list URLs carry placeholder account, code and pscode values. Each one
            // is swapped for the current user's value, or removed when the user's value is empty.
            // If the account is empty, "?loginname=…&code=…" becomes "?&code=…", and the final
            // replace turns that into "?code=…".
            if (url.startsWith("http://oa.corp.example/YL_SYS/pendingMore.jsp?loginname=demouser&code=10200130&pscode=10000157") ||
                    url.startsWith("http://oa.corp.example/YL_SYS/doneMore.jsp?loginname=demouser&code=10200130&pscode=10000157") ||
                    url.startsWith("http://oa.corp.example/YL_SYS/doneList.jsp?loginname=demouser&code=10200130&pscode=10000157")) {
                url = url.replace("loginname=demouser", TextUtils.isEmpty(mMainExtraBean.getUserInfo().getOaAccount()) ? "" : "loginname=" + mMainExtraBean.getUserInfo().getOaAccount()).
                        replace("&code=10200130", TextUtils.isEmpty(mMainExtraBean.getUserInfo().getElionCode()) ? "" : "&code=" + mMainExtraBean.getUserInfo().getElionCode()).
                        replace("&pscode=10000157", TextUtils.isEmpty(mMainExtraBean.getUserInfo().getUuid()) ? "" : "&pscode=" + mMainExtraBean.getUserInfo().getUuid()).
                        replace("?&", "?");
            }
            // The workflow list URL gets the stored myAccount value inserted right after
            // "erpusercode=".
            if (url.startsWith("https://www.fdccloud.com/workflow-micro/TENANT_ID/workflow/process-list/index?kindType=5&__from=third&erpusercode")) {
                String newUrl = url.replace("erpusercode=", "erpusercode=" +
                        YspPreferences.getInstance().getSharedPreferences().getString("myAccount", ""));
                url = newUrl;
            }
            // m1 and OA URLs need a stored sign for their host. Without one, the SSO setting
            // screen opens for the matching host. On RESULT_OK, CONFIGM1 launches the external app
            // and CONFIGOA reposts currentUrl as a ShowBrowserFragment event.
            if (url.startsWith("http://m1.com")) {//m1
                if (!isConfigOA(url)) {
                    startConfigOA(url, CONFIGM1);
                } else {
                    startAPP();
                }
            } else if (url.startsWith(oaDBUrl)) {//oa待办
                if (!isConfigOA(url)) {
                    startConfigOA(url, CONFIGOA);
                } else {
                    openBrowser(url);
                }
            } else if (url.startsWith(oaTodoUrl)) {//oa待办
                if (!isConfigOA(url)) {
                    startConfigOA(url, CONFIGOA);
                } else {
                    openBrowser(url);
                }
            } else {
                // A workflow URL for a user with no myAccount shows a toast instead of opening;
                // every other URL goes to the browser.
                String myCount = mMainExtraBean.getUserInfo().getMyAccount();
                if (TextUtils.isEmpty(myCount) && url.startsWith("https://www.fdccloud.com/workflow-micro/TENANT_ID/workflow/process-list/index?kindType=5&__from=third&erpusercode")) {
                    ToastUtils.showToast("没有明源账号，请联系地产ERP管理员开通");
                } else {
                    openBrowser(url);
                }
            }
        }

    }

    // Captures the home web view first so the tab list has a snapshot of it, then switches to the
    // browser. commitAllowingStateLoss lets this run from event handlers after the state has been
    // saved. When mBrowserFragment is still null, as during auto-login before data arrives,
    // nothing is shown.
    private void openBrowser(String url) {
        EventBus.getDefault().post(new YspEvent.CaptureHomeWebViewEvent());
        BaseUtil.modifyStatusBarColor(this, getResources().getColor(R.color.main_color));
        if (mBrowserFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mBaseNavFragment)
                    .show(mBrowserFragment)
                    .commitAllowingStateLoss();
            mBrowserFragment.handleApps(url);
        }
    }

    // Reads the _ysp_appid and _ysp_appname query values and hands a statistics task to the
    // single-thread pool, so reports are sent off the main thread, one after another in submission
    // order.
    private void statisticNativeApp(String url) {
        UserInfo userInfo = mMainExtraBean.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(url)) {
            String appID = "";
            String appName = "";
            Uri uri = Uri.parse(url);
            if (uri != null) {
                appID = uri.getQueryParameter("_ysp_appid");
                appName = uri.getQueryParameter("_ysp_appname");
            }
            ThreadUtils.getSinglePool().execute(new EnterplorerStatisticService.StatisticsTask(userInfo, url, appID, appName));
        }
    }

    @Override
    public void onDrawerOpen(int gravity) {
        // Lets fragments open the drawer at the given gravity.
        mDrawerLayout.openDrawer(gravity);
    }

    /**************************** Fragment Interaction End *********************************/

    /**************************** EventBus Begin *********************************/

    /**
     * 清除多端登录数据
     *
     * @param event
     */

    public void onEventMainThread(YspEvent.ClearDevicesEvent event) {
        // Skips the event when the stored one names a different non-empty device id, or has the
        // same GUID (already handled). For example, stored GUID g1 and incoming GUID g1 returns at
        // once. Otherwise the event is stored, private and group conversations are cleared and the
        // account is logged out through ExitApps.
        SharedPreferences clearDevicesPreferences = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        String clearData = clearDevicesPreferences.getString(PREFERENCES_CLEAR_DEVICES1, "");
        if (!TextUtils.isEmpty(clearData)) {
            Object object = StringUtilSub.getEncodeBase64(clearData);
            if (object != null) {
                YspEvent.ClearDevicesEvent clearDevicesEvent = (YspEvent.ClearDevicesEvent) object;
                String devicesId = clearDevicesEvent.getDeviceId();
                if ((!TextUtils.isEmpty(devicesId) && !devicesId.equals(event.getDeviceId()))
                        || clearDevicesEvent.getGUID().equals(event.getGUID())) {
                    return;
                }
            }
        }
        clearDevicesPreferences.edit().putString(PREFERENCES_CLEAR_DEVICES1, StringUtilSub.base64(event)).apply();
        RongIMClient.getInstance().clearConversations(CONVERSATION_TYPES);
        ExitApps exitApps = new ExitApps(this);
        exitApps.exitApps(mPreferences.getString("account", ""));
    }

    // Unlocks the drawers and starts this activity again with the URL as EXTRA_NEW_WEB_APP_URL;
    // onNewIntent reads that extra into mLastWebAppUrl.
    public void onEventMainThread(YspEvent.StartBrowserEvent event) {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        String url = event.getUrl();
        startActivity(new Intent(this, MainActivity.class).
                putExtra(EXTRA_NEW_WEB_APP_URL, url));
    }

    public static final String ACTION_DMEO_AGREE_REQUEST = "action_demo_agree_request";
    public static final String ACTION_DMEO_GROUP_MESSAGE = "action_demo_group_message";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean deviceOffline = intent.getBooleanExtra(ACTION_DEVICES_OFFLINE_EVENT, false);
        if (deviceOffline) {
            DialogHelper.showMultiDevicesError(this);
        }
        mLastWebAppUrl = intent.getStringExtra(EXTRA_NEW_WEB_APP_URL);

        Uri data = intent.getData();
        if (data != null && mBrowserFragment != null && !"javascript".equalsIgnoreCase(data.getScheme())) {
            String url = data.toString();
            Uri uri = Uri.parse(url);
            Set<String> key = uri.getQueryParameterNames();
            Iterator<String> iterator = key.iterator();
            List<String> listParamsKey = new ArrayList<>();
            String newUrl = uri.getScheme() + "://" + uri.getHost() + uri.getPath() + "?";
            while (iterator.hasNext()) {
                listParamsKey.add(iterator.next());
            }
            for (int i = listParamsKey.size() - 1; i >= 0; i--) {
                newUrl += "&" + listParamsKey.get(i) + "=" + uri.getQueryParameter(listParamsKey.get(i));
            }
            url = newUrl.replace("?&", "?");
            TabFragment currentTab = mBrowserFragment.getCurrentFragment();
            if (currentTab != null) {
                currentTab.loadJSApi(url);
            }
        }
    }

    // Pending URL from a push extra or a new intent. onResumeFragments opens it once fragments are
    // resumed and clears it.
    private String mLastWebAppUrl = "";

    @Override
    protected void onResumeFragments() {
        // Runs after the fragments have resumed, so they are attached. Auto-login takes priority
        // over a pending URL. The URL is cleared before openWebApp so it is opened exactly once.
        super.onResumeFragments();
        if (isAutoLogin) {//重新登录
            isAutoLogin = false;
            loadDataFromNet();
        } else if (!TextUtils.isEmpty(mLastWebAppUrl)) {//打开 Url
            String url = mLastWebAppUrl;
            mLastWebAppUrl = "";
            openWebApp(url);
        }
    }

    public void onEventMainThread(YspEvent.StartHomeEvent event) {
        // Returns to home: restores the global status bar colour, hides the browser and shows the
        // navigation fragment, then asks for a tab count update.
        BaseUtil.modifyStatusBarColor(this, EnterConfig.getInstance().getStatusBarGlobalColor());
        getSupportFragmentManager().beginTransaction()
                .hide(mBrowserFragment)
                .show(mBaseNavFragment)
                .commitAllowingStateLoss();
        EventBus.getDefault().post(new YspEvent.UpdateTabCount());
    }

    // The special login index URL opens the first home app whose lower-cased name contains the OA
    // to-do label. This happens only for leaders whose host already has a stored sign, after 200
    // ms, followed by backHome; that URL is also recorded in preOpenOaUrl. Any other non-empty URL
    // opens in the browser after 300 ms.
    public void onEventMainThread(YspEvent.ShowBrowserFragment event) {
        String openUrl = event.getUrl();
        String oaToDoUrl = "";
        if (mBrowserFragment != null && !TextUtils.isEmpty(openUrl)) {
            if (openUrl.startsWith("enterplorer://login/local/index.html")) {
                List<HomeAppsBean> mHomeApps = mMainExtraBean.getHomeApps();
                if (mHomeApps != null && mHomeApps.size() > 0) {
                    // 查找第一个 OA 待办应用
                    for (HomeAppsBean homeAppsBean : mHomeApps) {
                        if (homeAppsBean.getAppName().toLowerCase().contains("oa待办")) {
                            oaToDoUrl = homeAppsBean.getAppURL();
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(oaToDoUrl) && isConfigOA(oaToDoUrl) && "1".equals(isLeader)) {
                    preOpenOaUrl = oaToDoUrl;
                    final String finalOaToDoUrl = oaToDoUrl;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(mBaseNavFragment)
                                    .show(mBrowserFragment)
                                    .commit();
                            mBrowserFragment.handleApps(finalOaToDoUrl);
                            mBrowserFragment.backHome();
                        }
                    }, 200);
                }
            } else {
                final String url = openUrl;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().beginTransaction()
                                .hide(mBaseNavFragment)
                                .show(mBrowserFragment)
                                .commit();
                        mBrowserFragment.handleApps(url);
                    }
                }, 300);
            }
        }
    }

    // The dialog is created lazily, cannot be cancelled, and returns true for the back key to
    // consume it, so the user cannot dismiss it during the login call; dismissLoadingDialog closes
    // it.
    private void showLoadingMsg(String message) {
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this);
            mWaitDialog.setCancelable(false);
            mWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        mWaitDialog.setMessage(message);
        mWaitDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * 账号在其他设备登录时重新打开并提示
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // Records the multi-device flag and starts this activity with the offline extra, which
        // onNewIntent turns into an error dialog.
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            mPreferences.edit().putBoolean("sp_multi_devices", true).commit();
            startActivity(new Intent(this, MainActivity.class).putExtra(ACTION_DEVICES_OFFLINE_EVENT, true));
        }
    }

    // Every unread-count increase is posted as a MessageNumEvent and applied as the launcher badge
    // on the UI thread; the class lock keeps badge updates from overlapping.
    public void onEventMainThread(YspEvent.ConnectEvent event) {
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(final int count) {
                EventBus.getDefault().post(new YspEvent.MessageNumEvent(count));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MainActivity.class) {
                            ShortcutBadger.applyCount(MainActivity.this, count);
                        }
                    }
                });
            }
        }, CONVERSATION_TYPES);
    }

    // The OA user name and password saved in preferences are decrypted with the user's uuid and
    // passed to an external login activity through an implicit action. Any exception, such as
    // having no activity to handle the action, shows a toast instead.
    private void startAPP() {
        try {
            String encUserName = YspPreferences.getInstance().getSharedPreferences().getString("oa_username", "");
            String encPassword = YspPreferences.getInstance().getSharedPreferences().getString("oa_password", "");
            String username = EncUtils.decrypt(mMainExtraBean.getUserInfo().getUuid(), encUserName);
            String password = EncUtils.decrypt(mMainExtraBean.getUserInfo().getUuid(), encPassword);

            Intent intent = new Intent("com.seeyon.m1.activity.Login");
            intent.putExtra("username", username); //用户名 字符串 非空
            intent.putExtra("password", password); //密码 字符串 非空
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "权限封印中，期待六月底，暂时请移步PC端登陆OA", Toast.LENGTH_LONG).show();
        }
    }

    // A full-screen, non-cancellable wait dialog is created once and reused; onPause, the OA login
    // result and the error path all dismiss it.
    private void showOALogin() {
        if (oaLoginDialog == null) {
            oaLoginDialog = new Dialog(this, R.style.Dialog_Fullscreen);
            oaLoginDialog.setCancelable(false); //防止dialog一直点击转圈圈
            oaLoginDialog.setContentView(R.layout.dialog_full_screen_wait);
        }
        oaLoginDialog.show();
    }

    // State "1" shows a wrong-password dialog whose button reopens the OA setting screen for the
    // event's URL. State "2" brings this activity to the top with clear-top and offers two
    // choices: exit, which clears cookies, finishes and kills the process, or log in again, which
    // posts OALoginOnOtherDevice. Any other state only closes the wait dialog.
    public void onEventMainThread(YspEvent.OALoginResultEvent event) {
        String state = event.getState();
        currentUrl = event.getCurrentUrl();
        if (oaLoginDialog != null) {
            oaLoginDialog.dismiss();
        }
        switch (state) {
            case "1"://弹框子
                showWarnDialog("您配置的密码有误，请重新输入", "确定", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startConfigOA(currentUrl, CONFIGOA);
                        dialog.dismiss();
                    }
                }, null);

                break;
            case "2"://重新登陆
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                showWarnDialog("您的帐号已在其他设备登录", "退出", "重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearXwalk();
                        dialog.dismiss();
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new YspEvent.OALoginOnOtherDevice());
                    }
                });
                break;
        }
    }

    public void onEventMainThread(YspEvent.BILoginResultEvent event) {
        // On a wrong BI password, the last tab is removed before the BI setting screen opens.
        String state = event.getState();
        if ("1".equals(state)) {
            showWarnDialog("您配置的密码有误，请重新输入", "确定", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TabManager tabManager = TabManager.getInstance();
                    int size = tabManager.getSize();
                    tabManager.removeView(size - 1);
                    startConfigBI(CONFIGBI);
                    dialog.dismiss();
                }
            }, null);
        }
    }

    public void onEventMainThread(YspEvent.SendEmial event) {
        // A new recipient replaces sendUser, and an empty one keeps the last recipient. The
        // mailbox tab is detected by its start URL. If that tab is open and a send was requested,
        // a compose page with the stored sid and the recipient is opened in the last tab.
        // Otherwise the request flag is set and the mailbox home app opens, so the next SendEmial
        // event reaches the compose branch.
        boolean isOpenEmial = false;
        TabManager tabManager = TabManager.getInstance();
        if (!TextUtils.isEmpty(event.getToUser())) {
            sendUser = event.getToUser();
        }
        int size = tabManager.getSize();
        for (int i = 0; i < size; i++) {
            if (tabManager.getFragment(i).getStartURL().contains("https://exmail.qq.com")) {
                isOpenEmial = true;
            }
        }
        YspPreferences.getInstance().getSharedPreferences().edit().putString("yili_to", sendUser).commit();
        if (isOpenEmial && ContentValues.IS_REQUEST_SEND_EMAIL) {
            if (mBrowserFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(mBaseNavFragment).show(mBrowserFragment).commitAllowingStateLoss();
                String sid = YspPreferences.getInstance().getSharedPreferences().getString("yili_sid", "");
                String url = "http://m.exmail.qq.com/cgi-bin/readtemplate?midsend=&t=compose&folderid=&sid=" + sid + "&to=" + sendUser;
                // 转义后放入 JS 单引号字符串，避免注入
                String jsUrl = url.replace("\\", "\\\\").replace("'", "\\'");

                TabFragment tabFragment = tabManager.getFragment(size - 1);
                tabFragment.loadJSApi("javascript: yspUser.openWindow('" + jsUrl + "');");
                if (tabFragment != null) {
                    mBrowserFragment.attachTabFragment(tabFragment, true);
                }
                // Clearing the flag makes the next SendEmial event reopen the mailbox app instead
                // of composing again.
                ContentValues.IS_REQUEST_SEND_EMAIL = false;
            }
        } else {
            ContentValues.IS_REQUEST_SEND_EMAIL = true;
            List<HomeAppsBean> mHomeApps = mMainExtraBean.getHomeApps();
            if (mHomeApps != null && mHomeApps.size() > 0) {
                for (HomeAppsBean homeAppsBean : mHomeApps) {
                    //暂时写死，分开验证
                    if (homeAppsBean.getAppName().equals("企业邮箱")) {
                        String url = homeAppsBean.getAppURL();
                        openBrowser(url);
                    }
                }
            }
        }
    }

    /**************************** EventBus End *********************************/

    //配置SSO模块代码begin

    private void initSSOData() {
        // Parses the JSON list of SSO systems and builds one setting model per address. A model is
        // marked available when its host has a stored sign; a query exception, such as more than
        // one row for the host, leaves it unavailable.
        String sso = YspPreferences.getInstance().getSharedPreferences().getString("ysp_sso_login_obj", "");
        if (!TextUtils.isEmpty(sso)){
            List<SSOSModel> ssoModels = new Gson().fromJson(sso, new TypeToken<List<SSOSModel>>(){}.getType());
            if(ssoModels != null) {
                XCloudSignDao dao = EnterDbManager.getInstances().getXCloudSignDao();
                File file = new File(getFilesDir() + File.separator + "web");
                File[] files = file.listFiles();
                if (files != null) {
                    for (File temp : files) {
                        if (!temp.getName().equals("xcloud2json")) {
                            String path = temp.getPath();
                            break;
                        }
                    }
                }
                for (SSOSModel ssosModel : ssoModels) {
                    Uri uri = Uri.parse(ssosModel.getAddress());
                    if (uri != null) {
                        String host = uri.getHost();
                        XCloudSign xCloudSign = null;
                        try {
                            xCloudSign = dao.queryBuilder()
                                    .where(XCloudSignDao.Properties.Host.eq(host))
                                    .build().unique();
                        } catch (Exception e) {
                        }

                        SSOSettingModel ssoSettingModel = new SSOSettingModel();
                        ssoSettingModel.setUrl(ssosModel.getAddress());
                        ssoSettingModel.setHost(host);
                        ssoSettingModel.setName(ssosModel.getSystemName());
                        ssoSettingModel.setAvailable(xCloudSign != null);
                        ssoSettingModel.setImgUrl(ssosModel.getImgUrl());
                        mSsoSettingModels.add(ssoSettingModel);
                    }
                }
            }
        }
    }

    //判断oa或者m1是否配置过cookie
    private boolean isConfigOA(String url) {
        // Looks the URL's host up in the sign table. Any exception, including a duplicate row or
        // an unparsable URL, counts as not configured. Also updates mXCloudSignDao and mXCloudSign
        // as a side effect.
        boolean isConfigured = false;
        try {
            mXCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
            mXCloudSign = mXCloudSignDao.queryBuilder()
                    .where(XCloudSignDao.Properties.Host.eq(Uri.parse(url).getHost()))
                    .build()
                    .unique();
            isConfigured = mXCloudSign != null;
        } catch (Exception e) {
            isConfigured = false;
        }
        return isConfigured;
    }

    // Uses the host of the second SSO model (index 1). With fewer than two models, the index error
    // is caught and the result is false.
    private boolean isConfigBI() {
        boolean isConfigured = false;
        try {
            mXCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
            mXCloudSign = mXCloudSignDao.queryBuilder()
                    .where(XCloudSignDao.Properties.Host.eq(mSsoSettingModels.get(1).getHost()))
                    .build()
                    .unique();
            isConfigured = mXCloudSign != null;
        } catch (Exception e) {
            isConfigured = false;
        }
        return isConfigured;
    }

    // Shows a non-cancellable dialog. A null positive listener falls back to a plain dismiss, and
    // the negative button is only added when its label is non-empty. Returns the shown dialog.
    private Dialog showWarnDialog(String message, String positiveButton,
                                  String negativeButton,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle("提示");
        commonDialog.setMessage(message);
        commonDialog.setCancelable(false);
        if (positiveListener == null) {
            commonDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    commonDialog.dismiss();
                }
            });
        } else {
            commonDialog.setPositiveButton(positiveButton, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            if (negativeListener == null) {
                commonDialog.setNegativeButton(negativeButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                commonDialog.dismiss();
                            }
                        });
            } else {
                commonDialog.setNegativeButton(negativeButton, negativeListener);
            }
        }
        commonDialog.show();
        return commonDialog;
    }

    // Opens the setting screen for each model whose name equals "BI", ignoring case. The request
    // code comes back through onActivityResult.
    private void startConfigBI(int requestCode) {
        for (SSOSettingModel ssoSettingModel : mSsoSettingModels) {
            if (ssoSettingModel.getName().equalsIgnoreCase("BI")) {
                startActivityForResult(new SSOSettingDetailActivity
                        .SSOSettingDetailIntentBuilder(this)
                        .setSSOModel(ssoSettingModel)
                        .getIntent(), requestCode);
            }
        }
    }

    // Opens the setting screen for the first model whose URL host matches the given URL's host;
    // when none matches, nothing opens.
    private void startConfigOA(String url, int requestCode) {
        for (SSOSettingModel ssoSettingModel : mSsoSettingModels) {
            if (android.net.Uri.parse(ssoSettingModel.getUrl()).getHost().equals(Uri.parse(url).getHost())) {
                startActivityForResult(new SSOSettingDetailActivity
                        .SSOSettingDetailIntentBuilder(this)
                        .setSSOModel(ssoSettingModel)
                        .getIntent(), requestCode);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONFIGSSOS:
                if (resultCode == RESULT_OK) {
                    oaLoginDialog.dismiss();
                    EventBus.getDefault().post(new YspEvent.ShowBrowserFragment("enterplorer://login/local/index.html"));
                }
                break;
            case CONFIGM1:
                if (resultCode == RESULT_OK) {
                    startAPP();
                }
                break;
            case CONFIGBI:
            case CONFIGOA:
                if (resultCode == RESULT_OK) {
                    EventBus.getDefault().post(new YspEvent.ShowBrowserFragment(currentUrl));
                }
                break;
        }
    }

    public void onEventMainThread(YspEvent.CloseTopTabFragment event) {
        // Removes the last tab, refreshes the label list at the home row and asks for a tab count
        // update.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabManager.getInstance().removeView(TabManager.getInstance().getSize() - 1);
                mLabelFragment.onRefresh(0);
                EventBus.getDefault().post(new YspEvent.UpdateTabCount());
            }
        });
    }

    public void onEventMainThread(YspEvent.OALoginOnOtherDevice event) {
        // Logs out of the OA session: cookies are cleared, the navigation fragment's onDestroy is
        // called directly, and the app restarts from SplashActivity.
        HomeWebViewClient.isFirst = true;
        Intent intent = new Intent(this, SplashActivity.class);
        clearXwalk();
        mBaseNavFragment.onDestroy();
        startActivity(intent);
        finish();
    }

    private void clearXwalk() {
        // Removes every cookie from the XWalk cookie store. Called from onDestroy, from onPause
        // while finishing, and from the logout paths.
        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
        xWalkCookieManager.removeAllCookie();
    }

    //配置SSO模块代码end

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close any open drawer; on the home screen, start the
        // statistics service, move the task to the background and set processBackStack so the next
        // onResume runs its restart checks again; otherwise let the browser handle back.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
        } else if (!mBaseNavFragment.isHidden()) {
            startService(new Intent(getApplicationContext(), EnterplorerStatisticService.class));
            moveTaskToBack(true);
            processBackStack = true;
        } else {
            mBrowserFragment.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void closeAllTabs() {
        // Returns to home if the browser is showing, removes every tab from TabManager and closes
        // the drawers.
        if (mBaseNavFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().
                    hide(mBrowserFragment).show(mBaseNavFragment).commit();
        }
        TabManager.getInstance().removeAllViews();
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onTabHistoryItemClick(boolean isClose, int position) {
        // Position 0 is home, and position n is tab index n-1. For leaders while the OA tab is not
        // shown, positions above 0 are shifted up by one; for example, 2 becomes 3, which is tab
        // index 2.
        if ("1".equals(isLeader)
                && !BrowserFragment.isShowOA) {
            if (position == 0) {
                position = 0;
            } else {
                position++;
            }
        }
        if (mBaseNavFragment.isHidden()) {
            mBrowserFragment.onTabHistoryItemClick(isClose, position);
        } else {
            if (position == 0) {//首页
                mDrawerLayout.closeDrawers();
            } else {//浏览框
                // Closing the mailbox tab clears the send-email request flag, so the next
                // SendEmial event opens the mailbox app again.
                if (isClose) {
                    TabFragment tabFragment = TabManager.getInstance().getFragment(position - 1);
                    if (tabFragment != null && !TextUtils.isEmpty(tabFragment.getStartURL())) {
                        if (tabFragment.getStartURL().contains("https://exmail.qq.com")) {
                            ContentValues.IS_REQUEST_SEND_EMAIL = false;
                        }
                    }
                    TabManager.getInstance().removeView(position - 1);
                    mLabelFragment.onRefresh(0);
                } else {
                    TabFragment tabFragment = TabManager.getInstance().getFragment(position - 1);
                    if (tabFragment != null) {
                        String url = tabFragment.getStartURL();
                        if (!TextUtils.isEmpty(url)) {
                            openWebApp(url);
                        }
                    }
                    mDrawerLayout.closeDrawers();
                }
            }
        }
    }

    @Override
    public String getHomeWebViewCaptureURL() {
        // Gives the browser fragment the capture URL of the home web view, as produced by the
        // navigation fragment.
        return mBaseNavFragment.captureHomeWebView();
    }

    @Override
    public void onCollectionItemClick(String url) {
        // Drawers are closed before the URL is opened.
        mDrawerLayout.closeDrawers();
        openWebApp(url);
    }

    @Override
    public void closeDrawers() {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void refreshTabDrawer(int position) {
        // Refreshes the label list at the given row, where row 0 is home.
        mLabelFragment.onRefresh(position);
    }

    @Override
    public void lockDrawer(int model) {
        // Applies the given lock mode to both drawers.
        mDrawerLayout.setDrawerLockMode(model);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetSingleton();
        clearXwalk();
    }

    /**
     * 重置单例
     */
    private void resetSingleton() {
        // The matching unregister for the register call in onCreate; without it the bus would keep
        // calling this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        TabManager.getInstance().destroy();
    }

    // 返回到前台，防止重复动作
    private boolean processBackStack = true;

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver(this);
        if (processBackStack) {
            processBackStack = false;
            if (!NetUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(getString(R.string.net_no_connect));
            } else {
                startService(new Intent(getApplicationContext(), EnterplorerStatisticService.class));
                UserInfo userInfo = mMainExtraBean.getUserInfo();
                if (userInfo != null) {
                    HttpMethods.getInstance().processRestart(userInfo.getCompanyId(), userInfo.getName(), userInfo.getUuid());
                    if (mPreferences.getBoolean("sp_check_update_auto", true)) {
                        UpdateManager mUpdateManager = new UpdateManager(this, false, true);
                        mUpdateManager.checkUpdate(userInfo.getCompanyId());
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver(this);
        //关闭OA授权弹框
        if (oaLoginDialog != null) {
            oaLoginDialog.dismiss();
        }
        if (isFinishing()) {
            clearXwalk();
        }
        isStop = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        int badgeNum = mPreferences.getInt("sp_badge_num", 0);//消息条数
    }

    // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home key is
    // pressed, among other causes.
    private void registerHomeKeyReceiver(Context context) {
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        context.unregisterReceiver(mHomeKeyReceiver);
    }

    // Only the "homekey" reason counts: it marks processBackStack so the next onResume runs the
    // restart checks, and starts the statistics service.
    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    processBackStack = true;
                    startService(new Intent(context.getApplicationContext(), EnterplorerStatisticService.class));
                }
            }
        }
    };

    // Loops until isStop is set. Each pass refreshes, on the UI thread, every tab whose start URL
    // equals preOpenOaUrl while the browser fragment is hidden, then sleeps 60 seconds.
    private class RefreshRunner implements Runnable {

        @Override
        public void run() {
            while (!isStop) {
                if (mBrowserFragment != null) {
                    TabManager tabManager = TabManager.getInstance();
                    final int size = tabManager.getSize();
                    for (int i = 0; i < size; i++) {
                        final TabFragment tabFragment = tabManager.getFragment(i);
                        if (tabFragment.getStartURL().equals(preOpenOaUrl) && mBrowserFragment.isHidden()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tabFragment.refresh();
                                }
                            });
                        }
                    }
                }
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // Builds the intent that starts this activity, carrying the extras that initActivity reads.
    public static final class MainIntentBuilder extends BaseIntentBuilder {

        public MainIntentBuilder(Context context) {
            super(context);
        }

        /**
         * The bean, read back on a fresh start in place of the encrypted copy kept in preferences.
         */
        public MainIntentBuilder setData(MainExtraBean mainExtraBean) {
            getIntent().putExtra(EXTRA_MAIN_DATA, mainExtraBean);
            return this;
        }

        /**
         * When true, the fragments are built only after loadDataFromNet succeeds.
         */
        public MainIntentBuilder setAutoLogin(boolean isAutoLogin) {
            getIntent().putExtra(EXTRA_IS_AUTO_LOGIN, isAutoLogin);
            return this;
        }

        /**
         * URL opened by onResumeFragments once the fragments are ready.
         */
        public MainIntentBuilder setPushNotifyURL(String url) {
            getIntent().putExtra(EXTRA_PUSH_MSG, url);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return MainActivity.class;
        }
    }
}

/*
 * Hosts the browser area of the main screen: a child MenuFragment for navigation and one
 * TabFragment at a time, which TabManager keeps as the set of open tabs. handleApps is the main
 * entry: it reuses an open tab for a URL or fetches a login token for known hosts before addNewTab
 * builds a tab, then configProxy and attachTabFragment switch the proxy and the shown fragment.
 * Tab callbacks (auth prompts, downloads, progress, special URL schemes) arrive through the
 * TabFragment listener methods. EventBus events and a document-saved broadcast drive the download
 * and document upload flows. The listeners registered in onCreate are released in onDestroy.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.dravevo.common.EnterXWalkDownloadListener;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.common.ContentValues;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.db.green.YspProxy;
import com.dravevo.db.green.YspProxyDao;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.MyTabFragment;
import com.dravevo.inter.MenuClickCallBack;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.BrowserDataBean;
import com.dravevo.model.CollectionItemData;
import com.dravevo.model.Company;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.VPNInfo;
import com.dravevo.model.XPs;
import com.dravevo.model.YspEvent;
import com.dravevo.service.EnterplorerStatisticService;
import com.dravevo.ui.activity.DocOperateActivity;
import com.dravevo.ui.activity.NoContactsSettingsActivity;
import com.dravevo.ui.activity.SSOActivity;
import com.dravevo.ui.activity.SettingsActivity;
import com.dravevo.ui.activity.ShareActivity;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.EnterProtocolUtils;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.ThreadUtils;
import com.dravevo.utils.ToastUtils;
import com.dravevo.wps.DocumentSaved;
import com.dravevo.wps.WPSManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.activity.ToastUtil;
import io.rong.eventbus.EventBus;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.chromium.net.ProxyChangeListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.extension.XDownloadModel;

/**
 * getCurrentFragment depends on every shown tab being added under the TabFragment class-name tag,
 * which attachTabFragment always uses.
 */
public class BrowserFragment extends Fragment implements TabFragment.OnFragmentInteractionListener{
    private static final String ARGS_BROWSER_DATA = "com.enterplorer.browser.data";
    private static final String ARGS_BROWSER_USE_CONTACTS = "com.enterplorer.browser.use_contacts";
    private static final String ARGS_MAIN_DATA = "com.enterplorer.main.data";
    /**
     * Request code for the camera intent; onActivityResult handles only this code.
     */
    private static final int REQUEST_CODE_SEND_IMAGE = 300;
    /**
     * Static, so every instance of this fragment shares it. addNewTab clears it for a leader
     * opening a matching OA-style app, and handleApps sets it back when a leader's existing OA tab
     * is refreshed.
     */
    public static boolean isShowOA = true;
    private String currentUrl;
    private TabManager mTabManager;
    private Context mContext;
    @Bind(R.id.fl_menu_more)
    protected View mMenuView;
    @Bind(R.id.tab_progress_bar)
    protected ProgressBar mProgressBar;
    private MenuFragment mMenuFragment;
    private BrowserInteractionListener mInteractionListener;
    private WaitDialog mWaitingDialog;
    /**
     * One dialog reused by the post-download flow and the document upload flow; each caller sets
     * its own message before showing it, because the text of the previous use would otherwise
     * remain.
     */
    private WaitDialog mDownloadWaitingDialog;
    private VPNInfo mCurrentVPN;
    /**
     * Maps a host to the four XPaths for its login form; built once in onCreate and read by the
     * auto-login listener for each page.
     */
    private Map<String, XPs> mXPsMap = new HashMap<>();
    private XCloudSignDao mXCloudSignDao;
    private XCloudSign mXCloudSign;
    private BrowserDataBean mBrowserDataBean;
    private SharedPreferences mPreferences;
    private MainExtraBean mMainExtraBean;
    private boolean isUseContacts = true;
    /**
     * Target file of the current camera capture; set in startCamera and read, then deleted, in
     * onActivityResult.
     */
    private File mTempFile;
    private List<SSOSettingModel> mSsoSettingModels = new ArrayList<>();
    private final int CONFIGBI = 1001;
    private final int CONFIGSSOS = 1000;
    private String hrURL;
    private WPSManager mWPSManager;
    private Dialog oaLoginDialog;
    public BrowserFragment() {
    }
    private String osType;
    private String token;
    /**
     * Holds the last mail URL the server returned. handleApps uses it to find the tab already
     * opened for mail.
     */
    private String emailUrl = "";
    /**
     * tokenUrl is the URL resolved from a "(_)" template and tokenTemplateUrl the template it came
     * from; handleApps uses the pair to find the tab already open for that template.
     */
    private String tokenUrl = "";
    private String tokenTemplateUrl = "";
    /**
     * Returned to page scripts by the isOpenOA bridge method; addNewTab reads it when an OA-style
     * app is opened.
     */
    private String isOpenOaSystem = "-1";
    /**
     * Read from preferences in onCreate as "1" or the default "0"; only the value "1" changes the
     * OA display flag.
     */
    private String isLeader = "0";
    private DocumentSaved mDocumentSaved;
    private DocumentSaved.DocumentOperatedCallback mDocumentOperatedCallback = new DocumentSaved.DocumentOperatedCallback() {
        @Override
        public void onSuccess() {
            // Both callbacks dismiss the shared dialog, which mDocFileSaveReceiver always creates
            // and shows before starting an upload.
            mDownloadWaitingDialog.dismiss();
            ToastUtils.showToast("文档保存上传成功...");
        }

        @Override
        public void onFailure() {
            mDownloadWaitingDialog.dismiss();
            ToastUtils.showToast("文档保存上传失败...");
        }
    };
    private BroadcastReceiver mDocFileSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The saved document's path comes from the "CurrentPath" extra; the DocumentSaved
            // helper and the dialog are created on first use and kept for later saves.
            String savePath = intent.getExtras().getString("CurrentPath");
            if (mDocumentSaved == null) {
                mDocumentSaved = new DocumentSaved(mDocumentOperatedCallback);
            }
            if (mDownloadWaitingDialog == null) {
                mDownloadWaitingDialog = DialogHelper.getWaitDialog(mContext, "文件上传中，请稍候...");
            }
            mDownloadWaitingDialog.setMessage("文件上传中，请稍候...");
            mDownloadWaitingDialog.show();
            mDocumentSaved.uploadFile(savePath);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BrowserFragment.
     */
    public static BrowserFragment newInstances(BrowserDataBean browserDataBean,
                                               boolean useContacts, MainExtraBean mainExtraBean) {
        // Values go into the arguments Bundle instead of fields so that they survive the fragment
        // being recreated; onCreate reads them back.
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_BROWSER_DATA, browserDataBean);
        args.putBoolean(ARGS_BROWSER_USE_CONTACTS, useContacts);
        args.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface the listener stays null, and
        // onTabHistoryItemClick calls it without a null check, so the host activity must implement
        // it.
        if (context instanceof BrowserInteractionListener) {
            mInteractionListener = (BrowserInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        // getArguments must be non-null here, which holds only when the fragment was built through
        // newInstances.
        isUseContacts = getArguments().getBoolean(ARGS_BROWSER_USE_CONTACTS);
        mBrowserDataBean = (BrowserDataBean) getArguments().getSerializable(ARGS_BROWSER_DATA);
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_DATA);
        // For each SSO model whose address yields a host, stores its XPaths under that host. A
        // later model with the same host replaces an earlier one, because HashMap.put overwrites.
        // Models whose host is empty are skipped.
        if (mBrowserDataBean != null) {
            List<SSOSModel> ssoModels = mBrowserDataBean.getSsosModels();
            if (ssoModels != null) {
                for (int i = 0; i < ssoModels.size(); i++) {
                    SSOSModel ssosModel = ssoModels.get(i);
                    String host = CommonUtils.getHost(ssosModel.getAddress());
                    if (!TextUtils.isEmpty(host)) {
                        mXPsMap.put(host, new XPs(ssosModel.getUserNameXPath(),
                                ssosModel.getPasswordXPath(), ssosModel.getCertXPath(),
                                ssosModel.getLoginBtnXPath()));
                    }
                }
            }
        }
        // The EventBus registration and the broadcast receiver set up here are paired with the
        // unregister calls in onDestroy; both must stay in this pair of callbacks or events reach
        // a destroyed fragment.
        EventBus.getDefault().register(this);
        mTabManager = TabManager.getInstance();
        mContext.registerReceiver(mDocFileSaveReceiver, new IntentFilter(
                "cn.wps.moffice.broadcast.AfterSaved"));
        mWPSManager = new WPSManager(mContext);
        mWPSManager.init();
        // HR-portal prefix used by handleApps to choose the HR token branch.
        hrURL = "http://hr.corp.example/psp/HR92PRD/EMPLOYEE/HRMS";
        isLeader = YspPreferences.getInstance().getSharedPreferences().getString("leader", "0");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds mMenuView and mProgressBar from this layout, so both are null until
        // this method has run.
        View view = inflater.inflate(R.layout.activity_dravevo_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * getCurrentFragment returns null when no tab is attached, for instance after onHiddenChanged
     * removed it, so callers must have a shown tab.
     */
    public void loadUrl(String urlStr) {
        getCurrentFragment().loadUrl(urlStr);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // After a recreation the child FragmentManager restores the MenuFragment under its tag, so
        // the old instance is reused rather than added twice. initMenuFragment runs in both paths
        // because the click callback is not saved with the fragment.
        Fragment fragment = fragmentManager.findFragmentByTag(MenuFragment.class.getName());
        if (fragment == null) {
            mMenuFragment = MenuFragment.newInstance(mBrowserDataBean.getUserInfo());
            initMenuFragment();
            fragmentManager.beginTransaction().add(R.id.fl_menu_more,
                    mMenuFragment, MenuFragment.class.getName()).commit();
        } else {
            mMenuFragment = (MenuFragment) fragment;
            initMenuFragment();
        }
    }

    private void initMenuFragment() {
        // Hooks the menu buttons to this fragment; navigation goes through TabManager and the
        // current tab, while home, message and collection requests are posted on EventBus for the
        // host to handle.
        mMenuFragment.setClickCallBack(new MenuClickCallBack() {
            @Override
            public void goForward() {
                // With no open tabs there is nothing to go forward in, so the home page is shown
                // instead.
                if (mTabManager.getSize() == 0) {
                    showHomePage();
                } else {
                    getCurrentFragment().forward();
                }
            }

            @Override
            public void goBack() {
                browserBack();
            }

            @Override
            public void refresh() {
                TabFragment currentTab = getCurrentFragment();
                if (currentTab != null) {
                    currentTab.refresh();
                }
            }

            @Override
            public void home() {
                backHome();
                // Index 0 of TabChangeEvent selects the home page tab and index 1 the message tab,
                // after the current tab has been captured by backHome.
                EventBus.getDefault().post(new YspEvent.TabChangeEvent(0));
            }

            @Override
            public void message() {
                backHome();
                EventBus.getDefault().post(new YspEvent.TabChangeEvent(1));
            }

            @Override
            public void openPC() {
                TabFragment currentTab = getCurrentFragment();
                if (currentTab != null) {
                    String adapterTargetUrl = currentTab.getOpenPCURL();
                    // An empty URL means the page has no desktop form, so only a toast is shown.
                    if (TextUtils.isEmpty(adapterTargetUrl)) {
                        ToastUtils.showToast(R.string.pc_loading_such_func);
                    } else {
                        // 让URL链接上带上电脑模式的参数
                        if(!adapterTargetUrl.contains("&") && !adapterTargetUrl.contains("?"))
                            adapterTargetUrl += "?_ysp_forcepc=1";
                        else
                            adapterTargetUrl += "&_ysp_forcepc=1";
                        // The flag is joined with "?" when the URL has neither "?" nor "&", else
                        // with "&". For example, ".../a" becomes ".../a?_ysp_forcepc=1" and
                        // ".../a?x=1" becomes ".../a?x=1&_ysp_forcepc=1". handleApps then opens it
                        // like any other app URL.
                        handleApps(adapterTargetUrl);
                    }
                }
            }

            @Override
            public void addCollection() {
                CollectionItemData collectionItemData = getCollectionData();
                if (collectionItemData == null) {
                    ToastUtils.showToast("该页面不支持收藏...");
                } else {
                    EventBus.getDefault().post(new YspEvent.CollectionApp(collectionItemData));
                }
            }

            @Override
            public void settings() {
                if (isUseContacts) {
                    startActivity(new SettingsActivity.SettingsIntentBuilder(getActivity())
                            .setUserInfo(mBrowserDataBean.getUserInfo()).getIntent());
                } else {
                    startActivity(new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(mContext)
                            .setUserInfo(mBrowserDataBean.getUserInfo()).getIntent());
                }

            }

            @Override
            public void share(View v) {
                // Sharing needs the network; when there is a connection but no current tab or
                // address, getShareInfo returns null and nothing happens.
                if (NetUtils.isNetworkAvailable(mContext)) {
                    ShareInfoModel shareInfoModel = getShareInfo();
                    if (shareInfoModel != null) {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("shareInfo", shareInfoModel);
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("shareInfo", mBundle);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(R.string.net_unavailable);
                }
            }

            @Override
            public void onMoreMenuHide(boolean isGone) {
                // When the menu is being hidden, isGone is true and the defaults (share on,
                // desktop mode off) are applied without asking the tab; otherwise the tab decides
                // both. Ysp web apps cannot be shared.
                boolean supportOpenPC = false;
                boolean supportShare = true;
                if (!isGone) {
                    TabFragment tabFragment = getCurrentFragment();
                    if (tabFragment != null) {
                        supportOpenPC = tabFragment.isCurrentPageSupportOpenPC();
                        supportShare = !tabFragment.isCurrentYspWebApp();
                    }
                }
                mMenuFragment.setShareBtnEnable(supportShare);
                mMenuFragment.setOpenPCBtnEnable(supportOpenPC);
            }
        });
    }

    /**
     * Returns null when no tab is shown or its address bar is empty. The captured image is
     * referenced through the tab's avatar name instead of being copied here.
     */
    private ShareInfoModel getShareInfo() {
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            String url = tabFragment.getURLFromAddrBar();
            if (!TextUtils.isEmpty(url)) {
                // 需要把现在的WebView的截屏先截下来
                tabFragment.captureWebView();
                ShareInfoModel shareInfo = new ShareInfoModel();
                shareInfo.setUrl(url);
                shareInfo.setHtmlTitle(getTopWebViewTitle(tabFragment));
                shareInfo.setImageUri(tabFragment.getTabAvatarName());
                return shareInfo;
            }
        }
        return null;
    }

    private String getTopWebViewTitle(TabFragment tabFragment) {
        // Result falls back to this default label whenever no name is found. Pages not served
        // through an adapter use the web view title. Adapter pages are matched against the home
        // app list by the _ysp_appid of the top page's origin URL. Without that id, the tab's
        // start URL gives the parent app, and a child app whose URL equals the top page's origin
        // URL supplies the name.
        String appName = "无标题";
        List<HomeAppsBean> mHomeApps = mBrowserDataBean.getHomeAppsBeen();
        if (!tabFragment.isTopWebViewAdapter()) {
            appName = tabFragment.getTopItemWebViewTitle();
        } else {
            if (mHomeApps != null) {
                String mUrl = tabFragment.getTopItemOriginUrl();
                String appId = CommonUtils.getUrlParams(mUrl, "_ysp_appid");
                if (!TextUtils.isEmpty(appId)) {
                    for (HomeAppsBean homeAppsBean : mHomeApps) {
                        if (appId.equals(homeAppsBean.getAppId())) {
                            appName = homeAppsBean.getAppName();
                            return appName;
                        }
                    }
                } else {
                    String appParentId = CommonUtils.getUrlParams(tabFragment.getStartURL(), "_ysp_appid");
                    if (!TextUtils.isEmpty(appParentId)) {
                        for (HomeAppsBean homeAppsBean : mHomeApps) {
                            if (appParentId.equals(homeAppsBean.getAppId())) {
                                List<HomeAppsBean> childApps = homeAppsBean.getHomeAppsBeans();
                                if (childApps != null) {
                                    for (HomeAppsBean childHomeApp : childApps) {
                                        if (mUrl.equals(childHomeApp.getAppURL())) {
                                            appName = childHomeApp.getAppName();
                                            return appName;
                                        }
                                    }
                                }
                                // Only the first parent with the matching id is searched, so the
                                // loop stops after it even when no child matched.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return appName;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInteractionListener = null;
    }

    public void onEventMainThread(YspEvent.FileDownload fileDownload) {
        // docSecurity is fixed at 1 here, so the switch always builds a DocOperateActivity intent
        // with the company's document conversion server. Values 0 and 3 would instead start the
        // download service through an intent limited to this package.
        XDownloadModel xDownloadModel = fileDownload.getxDownloadModel();
        Company.DocSetting docSetting = mBrowserDataBean.getDocSetting();
        int docSecurity = 1;
        switch (docSecurity) {
            case 0:
            case 3:
                Intent downloadIntent = new Intent("android.intent.action.ENTERPLORER_DOWNLOAD_SERVICES");
                downloadIntent.setPackage(mContext.getPackageName());
                downloadIntent.putExtra("downloadModel", xDownloadModel);
                mContext.startService(downloadIntent);
                break;
            case 1:
                startActivity(new DocOperateActivity.DocOperateActivityIntentBuilder(mContext)
                        .setSecurity(docSecurity)
                        .setDownloadModel(xDownloadModel)
                        .setDocConvertServer(docSetting.serverAddress)
                        .getIntent());
                break;
        }
    }

    public void onEventMainThread(YspEvent.WPSEditDocument wpsEditDocument) {
        // The waiting dialog left showing by adapterPostDownload is closed before the file is
        // handed to WPSManager to open.
        String fileURL = wpsEditDocument.getFileName();
        if (!TextUtils.isEmpty(fileURL)) {
            if (mDownloadWaitingDialog != null) {
                if (mDownloadWaitingDialog.isShowing()) {
                    mDownloadWaitingDialog.dismiss();
                }
            }
            mWPSManager.openFile(fileURL);
        }
    }

    public void attachTabFragment(TabFragment tabFragment, boolean isFromTabs) {
        if (isFromTabs) {
            // A tab that was already open gets its proxy set here; addNewTab sets the proxy itself
            // and passes false.
            configProxy(tabFragment.getStartURL());
        }
        FragmentManager fm = getChildFragmentManager();
        // commitAllowingStateLoss lets a switch that comes after onSaveInstanceState go through
        // instead of throwing; executePendingTransactions makes the new tab visible to
        // getCurrentFragment at once, which statisticApp and later callers need.
        fm.beginTransaction().replace(R.id.fl_browser_content, tabFragment, TabFragment.class.getName()).commitAllowingStateLoss();
        fm.executePendingTransactions();
        statisticApp(tabFragment);
    }

    private void configProxy(String urlStr) {
        // Chooses the first VPN entry of type "yspvpn" whose host list contains the URL's host.
        // mCurrentVPN is reset first, so a URL without a match leaves it null, and
        // onReceivedHttpAuthRequest then stops using VPN credentials.
        mCurrentVPN = null;
        String domain = CommonUtils.getHost(urlStr);
        if (!TextUtils.isEmpty(domain)) {
            List<VPNInfo> vpnInfos = mBrowserDataBean.getVpnInfos();
            if (vpnInfos != null && vpnInfos.size() > 0) {
                for (VPNInfo tempVPN : vpnInfos) {
                    if ("yspvpn".equals(tempVPN.getVpnType()) && tempVPN.getHosts().contains(domain)) {
                        mCurrentVPN = tempVPN;
                        break;
                    }
                }
            }
        }
        // Without a matching VPN the proxy config receives an empty address, port -1 and a null
        // host list; with one it gets the VPN address, port and all of its hosts.
        String ip = "";
        int port = -1;
        String[] matcherHost = null;
        if (mCurrentVPN != null) {
            ip = mCurrentVPN.getVpnAddress();
            port = mCurrentVPN.getVpnPort();
            List<String> hosts = mCurrentVPN.getHosts();
            matcherHost = hosts.toArray(new String[hosts.size()]);
        }
        ProxyChangeListener.setProxyConfig(ip, port, null, matcherHost);
    }

    /**
     * 应用机构统计
     *
     * @param tabFragment
     */
    private void statisticApp(TabFragment tabFragment) {
        // Sends one statistics task per attached tab with the _ysp_appid and _ysp_appname
        // parameters of its start URL. The single-thread pool keeps the network work off the main
        // thread and runs tasks in submission order. The address-bar URL is passed as the loadTime
        // argument.
        UserInfo userInfo = mBrowserDataBean.getUserInfo();
        if (userInfo != null) {
            String urlStr = tabFragment.getStartURL();
            if (!TextUtils.isEmpty(urlStr)) {
                String appID = "";
                String appName = "";
                Uri uri = Uri.parse(urlStr);
                if (uri != null) {
                    appID = uri.getQueryParameter("_ysp_appid");
                    appName = uri.getQueryParameter("_ysp_appname");
                }
                String loadTime = tabFragment.getURLFromAddrBar();
                ThreadUtils.getSinglePool().execute(new EnterplorerStatisticService.StatisticsTask(userInfo, loadTime, appID, appName));
            }
        }
    }

    public void captureCurrentTab() {
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            tabFragment.captureWebView();
        }
    }

    /**
     * Returns null when no tab is shown or its address bar is empty; the toolbar's addCollection
     * turns that null into an "unsupported page" toast.
     */
    public CollectionItemData getCollectionData() {
        CollectionItemData collectionItemData = null;
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            String url = tabFragment.getURLFromAddrBar();
            if (!TextUtils.isEmpty(url)) {
                collectionItemData = new CollectionItemData();
                collectionItemData.url = url;
                collectionItemData.title = getTopWebViewTitle(tabFragment);
                collectionItemData.imageUrl = getTabIcon(tabFragment);
            }
        }
        return collectionItemData;
    }

    private String getTabIcon(TabFragment tabFragment) {
        // The icon is the image URL of the home app whose id equals the start URL's _ysp_appid; an
        // empty string is returned when there is no id or no match. The home app list must be
        // non-null when an id is present, since it is iterated without a check.
        String tabIcon = "";
        String urlStr = tabFragment.getStartURL();
        if (!TextUtils.isEmpty(urlStr)) {
            String parentID = CommonUtils.getUrlParams(urlStr, "_ysp_appid");
            if (!TextUtils.isEmpty(parentID)) {
                List<HomeAppsBean> homeApps = mBrowserDataBean.getHomeAppsBeen();
                for (HomeAppsBean homeAppsBean : homeApps) {
                    String id = homeAppsBean.getAppId();
                    if (!TextUtils.isEmpty(id) && parentID.equals(id)) {
                        tabIcon = homeAppsBean.getAppImgUrl();
                        break;
                    }
                }
            }
        }
        return tabIcon;
    }

    public TabFragment getCurrentFragment() {
        // Finds the tab by the tag attachTabFragment uses; it returns null after onHiddenChanged
        // removes the tab.
        return (TabFragment) getChildFragmentManager().findFragmentByTag(TabFragment.class.getName());
    }

    public void onBackPressed() {
        // With the menu container gone, back only hides the keyboard. Otherwise an open more-menu
        // is closed first, and only then does back move within the browser.
        if (mMenuView.getVisibility() == View.GONE) {
            BaseUtil.hideKeyBoard(mContext);
        } else {
            if (mMenuFragment.isMoreMenuVisible()) {
                mMenuFragment.hideMoreMenu(true);
            } else {
                browserBack();
            }
        }
    }

    public void browserBack() {
        // TabManager size decides the branch: no tabs means go home; otherwise the tab handles its
        // own back history, so getCurrentFragment is expected to be non-null whenever tabs exist.
        if (mTabManager.getSize() == 0) {
            showHomePage();
        } else {
            getCurrentFragment().onTabBack();
        }
    }

    public void backHome() {
        // The tab is captured before leaving so its snapshot matches the page the user last saw.
        TabFragment currentTab = getCurrentFragment();
        if (currentTab != null) {
            currentTab.captureWebView();
        }
        showHomePage();
    }

    public void showHomePage() {
        EventBus.getDefault().post(new YspEvent.StartHomeEvent());
    }

    public void handleApps(String mUrl) {
        // 判断当前显示的是否是需要打开的应用
        if (!isHidden()) {
            TabFragment tabFragment = getCurrentFragment();
            if (tabFragment != null && mUrl.equals(tabFragment.getStartURL())) {
                return;
            }
        }
        // url is the lookup key for an open tab and mUrl the original request. The steps below
        // rewrite url for the BI login, the mail host and the HR portal before the lookup.
        String url = mUrl;
        //Report
        if (mUrl.startsWith("http://bi.corp.example:9000/bi/esmain/login.do")) {
            url = "http://bi.corp.example:9000/bi/esmain/loginsso.do?token=";
        }
        if (mUrl.startsWith("http://mail.corp.example")) {
            url = emailUrl;
        }
        // HR URLs without the "(_)" template marker are all reduced to one key, so any HR entry
        // reuses a single HR tab.
        if ((mUrl.startsWith("http://hr.corp.example/psc/HR92PRD/EMPLOYEE/HRMS") || mUrl.startsWith("http://hr.corp.example/psp/HR92PRD/EMPLOYEE/HRMS")) && !mUrl.contains("(_)")) {
            url = "http://hr.corp.example/psp/HR92PRD/EMPLOYEE/HRMS/s";
        }
        // A template URL that was resolved earlier is mapped to its resolved form, because tabs
        // are stored under the URL they were opened with.
        if (url.contains("(_)") && url.contains("(") && url.contains(")") && !TextUtils.isEmpty(tokenUrl) && url.equals(tokenTemplateUrl))
            url = tokenUrl;
        TabFragment tabFragment = mTabManager.getTabFragment(url);
        // If the resolved URL has no open tab any more, the original template is used again, so
        // the template branch below fetches a fresh token.
        if (url.equals(tokenUrl) && tabFragment == null)
            url = mUrl;
        if (tabFragment != null) {
            attachTabFragment(tabFragment, true);
            // 针对OA的特别处理
            if (tabFragment.getStartURL().contains(ContentValues.OATODOURL1) || tabFragment.getStartURL().contains(ContentValues.OATODOURL2)) {
                // An already open OA to-do tab is refreshed only when the tab class reports the
                // load finished and the OA page was flagged hidden; for a leader the flag is set
                // back first.
                if (TabFragment.isLoadFinish && !isShowOA) {
                    if (isLeader.equals("1")) {
                        isShowOA = true;
                    }
                    tabFragment.refresh();
                }
            }
        } else {
            // Each known-host branch shows a wait dialog, asks HttpMethods for a token on the io
            // scheduler and handles the reply on the main thread: success opens a new tab with the
            // token in its URL, failure closes the dialog and calls browserBack.
            if (mUrl.startsWith("http://bi.corp.example:9000/bi/esmain/login.do")) {
                WaitDialog dialog = new WaitDialog(getActivity());
                dialog.setMessage("请稍等");
                dialog.show();
                // The "ht" system code and the user's elion code, uuid and OA account identify the
                // token request; mMainExtraBean must carry user info.
                HttpMethods.getInstance().getToken("ht", mMainExtraBean.getUserInfo().getElionCode(), mMainExtraBean.getUserInfo().getUuid(), mMainExtraBean.getUserInfo().getOaAccount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject jsonObject) throws Exception {
                                String token = jsonObject.optJSONObject("data").optString("token");
                                String newUrl = "http://bi.corp.example:9000/bi/esmain/loginsso.do?token=" + token;
                                dialog.dismiss();
                                addNewTab(newUrl);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dialog.dismiss();
                                browserBack();
                            }
                        });
            } else if (mUrl.startsWith("http://mail.corp.example")) {
                // Mail access requires an email address on the user profile; without one only a
                // no-permission toast is shown and no tab opens.
                String email = mBrowserDataBean.getUserInfo().getEmail();

                if (TextUtils.isEmpty(email)) {
                    ToastUtil.show(getContext(), "您没有权限！");
                } else {
                    WaitDialog dialog = new WaitDialog(getActivity());
                    dialog.setMessage("请稍等");
                    dialog.show();
                    HttpMethods.getInstance().getEmailUrl(email).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<JSONObject>() {
                                @Override
                                public void accept(JSONObject jsonObject) throws Exception {

                                    dialog.dismiss();
                                    String s = jsonObject.optJSONObject("data").optString("url");
                                    if (!TextUtils.isEmpty(s)) {
                                        // The returned mail URL is remembered so a later mail
                                        // request maps to this tab in the lookup above.
                                        emailUrl = s;
                                        addNewTab(s);
                                    } else {
                                        ToastUtil.show(getActivity(), "请求失败");
                                        browserBack();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    dialog.dismiss();
                                    ToastUtil.show(getActivity(), "请求失败");
                                    browserBack();
                                }
                            });
                }
            } else if (url.startsWith(hrURL)) {
                // The HR branch tests the rewritten url, so the HR prefix check covers both HR
                // portal paths handled earlier.
                WaitDialog dialog = new WaitDialog(getActivity());
                dialog.setMessage("请稍等");
                dialog.show();
                HttpMethods.getInstance().getToken("ehr", mMainExtraBean.getUserInfo().getElionCode(), mMainExtraBean.getUserInfo().getUuid(), mMainExtraBean.getUserInfo().getOaAccount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject jsonObject) throws Exception {
                                String token = jsonObject.optJSONObject("data").optString("token");
                                String newUrl = "http://hr.corp.example/psp/HR92PRD/EMPLOYEE/HRMS/s/WEBLIB_HR_WEB.FUNCLIB_01.FieldFormula.IScript_HomePage?OA_token=" + token + "&languageCd=ZHS";
                                dialog.dismiss();
                                addNewTab(newUrl);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dialog.dismiss();
                                browserBack();
                            }
                        });
            } else if (url.contains("/ebidding/SSOLoginAction.do?method=AvoidLogin")) {
                // The e-bidding branch asks for a token with the same "ehr" code as the HR branch
                // and puts it into the e-bidding login URL.
                WaitDialog dialog = new WaitDialog(getActivity());
                dialog.setMessage("请稍等");
                dialog.show();
                HttpMethods.getInstance().getToken("ehr", mMainExtraBean.getUserInfo().getElionCode(), mMainExtraBean.getUserInfo().getUuid(), mMainExtraBean.getUserInfo().getOaAccount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject jsonObject) throws Exception {
                                String token = jsonObject.optJSONObject("data").optString("token");
                                String newUrl = "http://192.168.200.194:8080/ebidding/SSOLoginAction.do?method=AvoidLogin&token=" + token;
                                dialog.dismiss();
                                addNewTab(newUrl);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dialog.dismiss();
                                browserBack();
                            }
                        });
            } else if (url.contains("(_)") && url.contains("(") && url.contains(")")) {
                // Reads the code and tokenName parameters that follow the "(_)" marker. Tracing
                // "...(_)code=ab&tokenName=tn&k=v": the tail after the first "(" is
                // "_)code=ab&tokenName=tn&k=v", code becomes "code=ab" and code2 "ab". The URL
                // must have "code=" before the first "&" after the marker, or substring throws.
                int tokenIndex = url.indexOf("(_)");
                String token = url.substring(tokenIndex + 1, url.length());
                int tokenIndex2 = token.indexOf("code=");
                int tokenIndex3 = token.indexOf("&");
                String code = token.substring(tokenIndex2, tokenIndex3);
                final String code2 = code.replace("code=", "");
                int tokenIndex4 = token.indexOf("tokenName=");
                int tokenIndex5;
                try {
                    // When a second "&" exists, tokenName is cut up to it; with no second "&" it
                    // runs from just after the first "&" to the end. Both give "tokenName=tn" for
                    // the example above.
                    tokenIndex5 = token.indexOf("&", tokenIndex3 + 1);
                    if (tokenIndex5 > 0) {
                        tokenIndex3 = tokenIndex5;
                    } else {
                        tokenIndex4 = token.indexOf("&") + 1;
                        tokenIndex3 = token.length();
                    }
                } catch (Exception e) {
                    tokenIndex4 = token.indexOf("&") + 1;
                    tokenIndex3 = token.length();
                }
                // start and end are set as the smaller and larger index so substring never gets
                // them reversed.
                int start = tokenIndex4 > tokenIndex3 ? tokenIndex3 : tokenIndex4;
                int end = tokenIndex4 > tokenIndex3 ? tokenIndex4 : tokenIndex3;
                String tokenName = token.substring(start, end);
                final String tokenName2 = tokenName.replace("tokenName=", "");
                WaitDialog dialog = new WaitDialog(getActivity());
                dialog.setMessage("请稍等");
                dialog.show();
                final String finalUrl = url;
                HttpMethods.getInstance().getToken(code2, mMainExtraBean.getUserInfo().getElionCode(), mMainExtraBean.getUserInfo().getUuid(), mMainExtraBean.getUserInfo().getOaAccount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject jsonObject) throws Exception {
                                String token = jsonObject.optJSONObject("data").optString("token");
                                // The template is filled in: "(tokenName)" becomes the parsed
                                // name, "(tokenValue)" the fetched token, the "(_)" marker is
                                // dropped and the "code=ab&tokenName=tn" text is removed. The
                                // result and its template are stored for the lookup at the top of
                                // handleApps.
                                final String realUrl = finalUrl.replace("(tokenName)", tokenName2).replace("(tokenValue)", token)
                                        .replace("(_)", "").replace(code + "&" + tokenName, "");
                                tokenUrl = realUrl;
                                tokenTemplateUrl = finalUrl;
                                dialog.dismiss();
                                addNewTab(realUrl);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dialog.dismiss();
                                browserBack();
                            }
                        });
            } else {
                // Any other URL opens directly in a new tab.
                addNewTab(mUrl);
            }
        }
    }

    private void addNewTab(String mUrl) {
        String url = mUrl;
        List<HomeAppsBean> mHomeApps = mBrowserDataBean.getHomeAppsBeen();
        // An app whose URL equals the request and whose lowercased name contains one of the listed
        // OA or feedback markers affects the OA flags; the loop stops at the first such app.
        if (mHomeApps != null && mHomeApps.size() > 0) {
            for (HomeAppsBean homeAppsBean : mHomeApps) {
                if (homeAppsBean.getAppURL().equals(mUrl)) {
                    if (homeAppsBean.getAppName().toLowerCase().contains("oatodo") ||
                            homeAppsBean.getAppName().toLowerCase().contains("oa待办") ||
                            homeAppsBean.getAppName().toLowerCase().contains("oa已办") ||
                            homeAppsBean.getAppName().toLowerCase().contains("oatodo") ||
                            homeAppsBean.getAppName().toLowerCase().contains("员工心声") ||
                            homeAppsBean.getAppName().toLowerCase().contains("ygx")) {
                        // With isOpenOaSystem still at "-1", a leader has isShowOA cleared, which
                        // handleApps later uses to decide on refreshing the OA tab.
                        if (isOpenOaSystem == "-1") {
                            if ("1".equals(isLeader)) {
                                isShowOA = false;
                            }
                        } else {
                            isOpenOaSystem = "0";
                        }
                        break;
                    }
                }
            }
        }
        TabFragment tabFragment = MyTabFragment.newInstance(url);
        if(url.startsWith("enterplorer://")) {
            String menu = "";
            String id = CommonUtils.getUrlParams(mUrl, "_ysp_appid");
            if(mHomeApps != null && mHomeApps.size() > 0) {
                for (HomeAppsBean homeAppsBean : mHomeApps) {
                    if(homeAppsBean.getAppId().equals(id)) {
                        List<HomeAppsBean> homeAppsBeans = homeAppsBean.getHomeAppsBeans();
                        if(homeAppsBeans != null)
                            menu = new Gson().toJson(homeAppsBeans);
                    }
                }
            }
            tabFragment.setMenu(menu);
        }
        tabFragment.setDownloadListener(new EnterXWalkDownloadListener(mContext));
        // Methods of this object are exposed to page scripts under the name "yspCheckIn". Each
        // carries both the Android and the XWalk JavascriptInterface annotation so that either web
        // view engine exposes it. Bridge calls arrive off the main thread, so UI work is posted
        // with runOnUiThread.
        tabFragment.setXCloudJsModel(new XCloudJsModel(new Object()
        {
            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void locationBegin()
            {
                BrowserFragment.this.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                });
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void openCamera()
            {
                // The camera must be started on the UI thread; its result comes back in
                // onActivityResult, which sends the image to the page.
                BrowserFragment.this.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startCamera();
                    }
                });
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String checkInServerAddress()
            {
                String server = "";
                Uri uri = Uri.parse(url);
                if (uri != null)
                {
                    String schema = uri.getScheme();
                    String host = uri.getHost();
                    int port = uri.getPort();
                    server = schema + "://" + host + (port == -1 ? "" : (":" + port));
                }
                return server;
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String getUserInfo()
            {
                // The profile holds the log-in key, so only a page of the site this tab was
                // opened on gets it, not one that a link led to.
                FutureTask<String> pageUrl = new FutureTask<String>(new Callable<String>()
                {
                    @Override
                    public String call()
                    {
                        return tabFragment.getURLFromAddrBar();
                    }
                });
                // The address bar must be read on the UI thread, so the task is posted there and
                // get() blocks this bridge call until it has run.
                BrowserFragment.this.getActivity().runOnUiThread(pageUrl);
                try
                {
                    Uri page = Uri.parse(pageUrl.get());
                    Uri start = Uri.parse(url);
                    if (!TextUtils.equals(page.getScheme(), start.getScheme())
                            || !TextUtils.equals(page.getHost(), start.getHost()) || page.getPort() != start.getPort())
                    {
                        return "";
                    }
                }
                catch (Exception e)
                {
                    return "";
                }
                com.dravevo.model.UserInfo userInfo = mBrowserDataBean.getUserInfo();
                String s = new com.google.gson.Gson().toJson(userInfo);
                return s;
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String isOpenOA()
            {
                return isOpenOaSystem;
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void loginSucess() {
                // A page reporting a successful login resets the auto-fill countdown to 4, under
                // the listener's lock.
                if (mYspAutoLoginInteractionListener != null) {
                    synchronized (mYspAutoLoginInteractionListener) {
                        count = 4;
                    }
                }
            }
        }, "yspCheckIn"));
        // The same listener is shared by all tabs, so the count countdown and the XPath map are
        // shared across tabs too.
        tabFragment.setYspAutoLoginInteractionListener(mYspAutoLoginInteractionListener);
        SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        // Preference defaults are web view mode on and debug off; the global runtime version is
        // read only in debug mode and is otherwise passed as an empty string.
        tabFragment.setOpen2WebViewMode(preferences.getBoolean("web_view_mode", true));
        boolean isDebug = preferences.getBoolean("isDebug", false);
        tabFragment.setDebugModeOpen(isDebug);
        String globalRT = "";
        if (isDebug) {
            globalRT = preferences.getString("global_runtime_version", "");
        }
        tabFragment.setGlobalRTVersion(globalRT);
        // Order matters: the tab is registered with TabManager, the proxy is set for its URL, then
        // it is attached; attachTabFragment is told not to repeat the proxy step.
        mTabManager.addView(tabFragment);
        configProxy(url);
        attachTabFragment(tabFragment, false);
        // Posted after the tab is added so listeners read the new tab count.
        EventBus.getDefault().post(new YspEvent.UpdateTabCount());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the EventBus registration, the document-saved receiver and the WPSManager
        // binding made in onCreate.
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(mDocFileSaveReceiver);
        mWPSManager.unBindWPS();
    }

    private void startCamera() {
        // The file is named by the current time in milliseconds under the image cache directory;
        // the camera writes to it through the "output" extra.
        String fileName = System.currentTimeMillis() + ".jpg";
        mTempFile = new File(FileUtils.getEnterImgCachePath(), fileName);
        Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        openCameraIntent.putExtra("output", Uri.fromFile(mTempFile));
        startActivityForResult(openCameraIntent, REQUEST_CODE_SEND_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEND_IMAGE) {
            // Returns without action when no capture file exists, for example when the camera was
            // cancelled; the result code is not checked.
            if (mTempFile == null || !mTempFile.exists()) {
                return;
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first decode reads only the size, so the returned bitmap is null; the second
            // decode uses the computed sample size.
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(mTempFile.getAbsolutePath(), newOpts);
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            int fitMax = 640;
            int be = 1;
            // Scales by the longer side to about 640 pixels. For a 3000×2000 photo, be =
            // (int)(3000/640) = 4, so the decoder returns about 750×500. A square image takes
            // neither branch and keeps be = 1, so it decodes at full size.
            if (w > h && w > fitMax) {
                be = (int) (newOpts.outWidth / (float) fitMax);
            } else if (w < h && h > fitMax) {
                be = (int) (newOpts.outHeight / (float) fitMax);
            }
            if (be <= 0) {
                be = 1;
            }
            newOpts.inSampleSize = be;
            newOpts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(mTempFile.getAbsolutePath(), newOpts);
            // The compressed bytes are sent Base64-encoded to the page's setImageData function,
            // and the temporary file is deleted afterwards even if no tab is shown.
            byte[] bytes = FileUtils.compressImage(bitmap);
            String result = Base64.encodeToString(bytes, Base64.DEFAULT);
            TabFragment tabFragment = getCurrentFragment();
            if (tabFragment != null && !TextUtils.isEmpty(result)) {
                tabFragment.loadJSApi("javascript: setImageData('" + result + "');");
            }
            mTempFile.delete();
        }
    }

    /**
     * Counts down the auto-fill attempts in getUserName: starting at 4, four calls fill the user
     * name, and the fifth finds 0, opens SSOActivity with a password error, returns home, closes
     * the top tab and sets the counter to 3. loginSucess sets it back to 4.
     */
    public volatile int count = 4;
    private JavascriptInterfaceModel.AutoFillContentInteractionListener mYspAutoLoginInteractionListener  = new JavascriptInterfaceModel.AutoFillContentInteractionListener()
    {
        @Override
        public String getUserNameElementXPath(String url)
        {
            // URI.create throws IllegalArgumentException on a malformed URL. A host with no XPaths
            // entry gets the literal string "null", not a Java null; the other XPath getters
            // follow the same rule.
            URI uri = URI.create(url);
            XPs xPs = mXPsMap.get(uri.getHost());
            if (xPs != null)
            {
                return xPs.getUXPath();
            }
            else{
                return "null";
            }
        }


        @Override
        public String getCertElementXPath(String url)
        {
            URI uri = URI.create(url);
            XPs xPs = mXPsMap.get(uri.getHost());
            if (xPs != null)
            {
                return xPs.getCXPath();
            }
            else{
                return "null";
            }
        }

        @Override
        public String getPasswordElementXPath(String url)
        {
            URI uri = URI.create(url);
            XPs xPs = mXPsMap.get(uri.getHost());
            if (xPs != null)
            {
                return xPs.getPXPath();
            }
            else{
                return "null";
            }
        }

        @Override
        public String getSubmitElementXPath(String url)
        {
            URI uri = URI.create(url);
            XPs xPs = mXPsMap.get(uri.getHost());
            if (xPs != null)
            {
                return xPs.getBXPath();
            }
            else{
                return "null";
            }
        }

        @Override
        public String getUserName(String url)
        {
            String userName = "";
            // The post-decrement compares the old value, so the error path runs when count was 0
            // and leaves it at -1 before it is set to 3.
            if (count-- == 0) {
                Intent intent = new Intent(mContext, SSOActivity.class);
                intent.putExtra("passwordError", "1");
                mContext.startActivity(intent);
                backHome();
                EventBus.getDefault().post(new YspEvent.CloseTopTabFragment());
                count = 3;
            } else {
                URI uri = URI.create(url);
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host))
                {
                    // Credentials are looked up by host in the XCloudSign table; with no row the
                    // result is an empty string, and stored values are decrypted with the user's
                    // uuid as the key.
                    XCloudSignDao dao = EnterDbManager.getInstances().getXCloudSignDao();
                    XCloudSign xCloudSign = dao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(host)).build().unique();
                    userName = xCloudSign == null ? "" : EncUtils.decrypt(mBrowserDataBean.getUserInfo().getUuid(), xCloudSign.getUserName());

                }
            }
            return userName;
        }

        @Override
        public String getPassword(String url)
        {
            // Unlike getUserName, the password lookup does not touch the attempt counter.
            String password = "";
            URI uri = URI.create(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host))
            {
                XCloudSignDao dao = EnterDbManager.getInstances().getXCloudSignDao();
                XCloudSign xCloudSign = dao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(host)).build().unique();
                password = xCloudSign == null ? "" : EncUtils.decrypt(mBrowserDataBean.getUserInfo().getUuid(), xCloudSign.getPassword());
            }
            return password;
        }

        @Override
        public boolean isEnableAutoLogin(String url)
        {
            // Auto login is enabled only when the host has XPaths configured and its stored row
            // has both a non-empty user name and a non-empty password.
            boolean isEnableAutoLogin = false;
            String host = CommonUtils.getHost(url);
            if (!TextUtils.isEmpty(host))
            {
                if (mXPsMap.containsKey(host))
                {
                    XCloudSignDao dao = EnterDbManager.getInstances().getXCloudSignDao();
                    XCloudSign xCloudSign = dao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(host)).build().unique();
                    isEnableAutoLogin = xCloudSign != null && (!TextUtils.isEmpty(xCloudSign.getUserName())
                            && !TextUtils.isEmpty(xCloudSign.getPassword()));
                }
            }
            return isEnableAutoLogin;
        }

    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding removes the shown tab from the container, but the tab stays in TabManager and can
        // be attached again later; getCurrentFragment returns null until then.
        if(hidden) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_browser_content);
            if(fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void onTabHistoryItemClick(boolean isClose, int position) {
        // Drawer position 0 is the home entry; other positions are one more than the TabManager
        // index, so they are decremented here and incremented again when sent to refreshTabDrawer.
        if (position == 0) {
            showHomePage();
            mInteractionListener.refreshTabDrawer(0);
            mInteractionListener.closeDrawers();
        } else {
            position--;
            if (isClose) {
                TabFragment tabFragment = getCurrentFragment();
                TabFragment clickTabFragment = mTabManager.getFragment(position);
                if (tabFragment != null && clickTabFragment != null) {
                    if (tabFragment == clickTabFragment) {
                        //close current tab
                        int next = mTabManager.removeView(position);
                        if (next != -1) {
                            TabFragment nextTabFragment = mTabManager.getFragment(next);
                            if (nextTabFragment != null) {
                                attachTabFragment(nextTabFragment, true);
                                mInteractionListener.refreshTabDrawer(next + 1);
                            } else {
                                mInteractionListener.closeDrawers();
                                showHomePage();
                                mInteractionListener.refreshTabDrawer(0);
                            }
                        } else {
                            mInteractionListener.closeDrawers();
                            showHomePage();
                            mInteractionListener.refreshTabDrawer(0);
                        }
                    } else {
                        //close other tab
                        mTabManager.removeView(position);
                        // Closing a background tab keeps the current one, so only the drawer
                        // highlight is moved to the current tab's new position.
                        TabFragment tab = getCurrentFragment();
                        if (tab != null) {
                            mInteractionListener.refreshTabDrawer(mTabManager.getTabPosition(tab.getStartURL()) + 1);
                        }
                    }
                }
            } else {
                // Selecting a tab attaches it with isFromTabs true, so its proxy is set up again;
                // selecting the tab already shown only closes the drawer.
                mInteractionListener.closeDrawers();
                TabFragment tabFragment = getCurrentFragment();
                TabFragment clickTab = mTabManager.getFragment(position);
                if (tabFragment != null && clickTab != null) {
                    if (tabFragment != clickTab) {
                        //切换tab
                        attachTabFragment(clickTab, true);
                    }
                }
            }
        }
    }


    @Override
    public void backTop() {
        backHome();
    }

    @Override
    public void webViewUrlChanged(String newUrl) {

    }

    @Override
    public void adapterPostDownload(String postDownloadData) {
        if (mDownloadWaitingDialog == null) {
            mDownloadWaitingDialog = DialogHelper.getWaitDialog(mContext, "文件下载中，请稍候...");
        }
        mDownloadWaitingDialog.setMessage("文件下载中，请稍候...");
        mDownloadWaitingDialog.show();
        try {
            // The raw request JSON is also saved in preferences under "ysp_post_download_data".
            // Missing fields become empty strings and the method defaults to GET. The model is
            // posted as a FileDownload event, handled by onEventMainThread above.
            YspPreferences.getInstance().getSharedPreferences().edit().putString("ysp_post_download_data", postDownloadData).apply();
            JSONObject jsonObject = new JSONObject(postDownloadData);
            String downloadURL = jsonObject.optString("downloadUrl");
            String fileName = jsonObject.optString("docName");
            String mimeType = jsonObject.optString("docType");
            String httpMethod = jsonObject.optString("downloadType", "GET");
            String cookie = "";
            JSONObject headerObjs = jsonObject.optJSONObject("downloadHttpHeaders");
            if (headerObjs != null) {
                cookie = headerObjs.optString("cookie", "");
            }
            JSONArray params = jsonObject.optJSONArray("downloadHttpParams");
            String requestParams = "";
            if (params != null) {
                requestParams = params.toString();
            }
            XDownloadModel xDownloadModel = new XDownloadModel(downloadURL, httpMethod, cookie, mimeType, fileName, requestParams);
            EventBus.getDefault().post(new YspEvent.FileDownload(xDownloadModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts automatic proceeds with stored proxy credentials so repeated auth failures fall back
     * to the login dialog.
     */
    private int authorCount = 0;

    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onReceivedHttpAuthRequest(final XWalkView view, final XWalkHttpAuthHandler handler, final String host, String realm) {
        // Credentials of the current VPN are used first. Next come stored proxy credentials for
        // the host, then a login dialog; true is returned in each case.
        String configUserName = "";
        String configPassword = "";
        if (mCurrentVPN != null) {
            configUserName = mCurrentVPN.getUserName();
            configPassword = mCurrentVPN.getPassword();
        }
        if (!TextUtils.isEmpty(configUserName) && !TextUtils.isEmpty(configPassword)) {
            handler.proceed(configUserName, configPassword);
        } else {
            final String uuid = mBrowserDataBean.getUserInfo().getUuid();
            final YspProxyDao yspProxyDao = EnterDbManager.getInstances().getYspProxyDao();
            final YspProxy yspProxy = yspProxyDao.queryBuilder().where(YspProxyDao.Properties.Host.eq(host)).build().unique();
            if (yspProxy != null) {
                String userName = EncUtils.decrypt(uuid, yspProxy.getUserName());
                String password = EncUtils.decrypt(uuid, yspProxy.getPassword());
                // Each automatic proceed adds 2 to authorCount (the check's post-increment plus
                // the increment below). From 0: the first request proceeds and leaves 2, the
                // second proceeds and leaves 4, and the third sees 4 > 2, resets to 0 and shows
                // the dialog. Empty stored values also reset and show the dialog.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || authorCount++ > 2) {
                    authorCount = 0;
                } else {
                    handler.proceed(userName, password);
                    authorCount++;
                    return true;
                }
            }
            DialogHelper.showLoginVPN(view.getContext(), "企业VPN", new VPNLoginRequest() {
                @Override
                public void loginRequest(String userName, String password) {
                    // The entered credentials go to the handler first; they are stored encrypted
                    // with the user's uuid only if both encryptions give non-empty text, updating
                    // the host's row or inserting a new one.
                    handler.proceed(userName, password);
                    String encUserName = EncUtils.encrypt(uuid, userName.getBytes());
                    String encPassword = EncUtils.encrypt(uuid, password.getBytes());
                    if (TextUtils.isEmpty(encUserName) || TextUtils.isEmpty(encPassword)) {
                        return;
                    }
                    if (yspProxy != null) {
                        yspProxy.setUserName(encUserName);
                        yspProxy.setPassword(encPassword);
                        yspProxyDao.update(yspProxy);
                    } else {
                        YspProxy yspProxy = new YspProxy(host, encUserName, encPassword, "");
                        yspProxyDao.insert(yspProxy);
                    }
                }

                @Override
                public void errorData() {
                    handler.cancel();
                }
            });
        }
        return true;
    }

    @Override
    public boolean shouldInterceptOtherFunc(final XWalkView view, final String url, boolean shouldOverride) {
        // tel, sms/smsto and mailto links are confirmed in a dialog posted to the view's thread,
        // and the pay scheme is handled only when shouldOverride is true; true means the URL was
        // handled here and false lets the web view continue.
        if (url.startsWith("tel:")) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    confirmCallSms(view.getContext(), url, "拨打", true);
                }
            });
        } else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    confirmCallSms(view.getContext(), url, "发短信", false);
                }
            });
        } else if (url.startsWith("mailto:")) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    confirmEmail(view.getContext(), url, "发送");
                }
            });
        } else if (shouldOverride && url.startsWith("weixin://wap/pay?")) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        // startActivity throws when no app handles the pay link, and the catch
                        // turns that into a toast.
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "您还没有安装微信，请安装后再支付", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void tabProgressChanged(int newProgress) {
        // Both 0 and 100 hide the bar and reset it, so it shows only while a load is in progress.
        if (newProgress == 0 || newProgress == 100) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public void backPreWebView(boolean isCloseCurrent) {

    }

    @Override
    public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url) {
        return false;
    }

    @Override
    public boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(XWalkView webView, String url) {
        return false;
    }

    @Override
    public void oaLoginDone(String result) {
        // The last tab in TabManager is taken as the one that ran the OA login; any result other
        // than "0" removes the re-login tabs before going home and posting the result with that
        // tab's start URL.
        int index = TabManager.getInstance().getSize();
        String currentUrl = TabManager.getInstance().getFragment(index - 1).getStartURL();
        if (!result.equals("0"))
        {
            TabManager.getInstance().removeReLoginViews();
        }
        backHome();
        EventBus.getDefault().post(new YspEvent.OALoginResultEvent(result, currentUrl));
    }

    @Override
    public void biLoginDone(String result) {
        // Only the result "1" returns home; every result is posted for listeners.
        if (result.equals("1")) {
            backHome();
        }
        EventBus.getDefault().post(new YspEvent.BILoginResultEvent(result));
    }

    @Override
    public void loadSendEmailUrl() {
        EventBus.getDefault().post(new YspEvent.SendEmial(""));
    }

    private void confirmCallSms(Context mContext, String url, String confirmMsg, boolean isCall) {
        confirmCallSms(mContext, url, "当前号码", confirmMsg, isCall, false);
    }

    private void confirmEmail(Context mContext, String url, String confirmMsg) {
        confirmCallSms(mContext, url, "当前邮箱", confirmMsg, false, true);
    }

    private void confirmCallSms(final Context mContext, final String url, String contentTitle, String confirmMsg, final boolean isCall, final boolean isEmail) {
        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle("确认提示");
        // The text after the first colon is shown, so "tel:123" displays "123".
        commonDialog.setMessage(contentTitle + "：<br>" + url.substring(url.indexOf(":") + 1));
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setPositiveButton(confirmMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commonDialog.dismiss();
                if (isEmail) {
                    EnterProtocolUtils.openEmailClient(mContext, url);
                } else if (isCall) {
                    Intent intent = new Intent();
                    // ACTION_CALL places the call directly and needs the platform CALL_PHONE
                    // permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else {
                    // Both sms: and smsto: links are rebuilt as smsto: with the same number and an
                    // empty message body.
                    Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf(":") + 1));
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                    sendIntent.putExtra("sms_body", "");
                    mContext.startActivity(sendIntent);
                }
            }
        });
        commonDialog.show();
    }

    /**
     * Implemented by the host activity to close and update the tab drawer; onAttach picks it up.
     */
    public interface BrowserInteractionListener {
        void closeDrawers();

        void refreshTabDrawer(int position);
    }

    /**
     * Callback from the VPN login dialog: loginRequest passes entered credentials on to the auth
     * handler, and errorData cancels the request.
     */
    public interface VPNLoginRequest {
        void loginRequest(String userName, String pwd);

        void errorData();
    }

}

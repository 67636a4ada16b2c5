/*
 * Keeps a stack of web pages (WebTabItem) in one container, where the last item in mTabItems is
 * the visible page and each page beneath it was set INVISIBLE when a new one was pushed over it.
 * Opening a page pushes a new item and hides the old top. Closing or going back takes the top view
 * out at once, destroys it 200 ms later and shows the page beneath. The fragment is each item's
 * WebTabItemListener: it answers settings queries from its fields and passes login, progress, URL
 * and interception callbacks to an OnFragmentInteractionListener taken from the host activity or
 * parent fragment. A connectivity receiver registered in onCreate and unregistered in onDestroy
 * reports network changes to the top page.
 */
package com.dravevo.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravevo.core.R;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.manager.AdapterStorageManager;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.model.NativeEvent;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.ScreenShotUtils;

import java.util.LinkedList;

import org.chromium.net.ProxyChangeListener;
import org.chromium.ui.widget.Toast;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

/**
 * Tab fragment
 */

public class TabFragment extends Fragment implements WebTabItem.WebTabItemListener {
    /**
     * Bundle key under which newInstance stores the start URL and onCreate reads it back.
     */
    private static final String ARGS_START_URL = "com.enterplorer.start.url";
    /**
     * Asset image that captureWebView records as the tab thumbnail when the top page failed to
     * load, in place of a screenshot.
     */
    private static final String WEB_APP_LOAD_FAILED_RES = "file:///android_asset/web_load_failed.png";
    /**
     * Request code that links the chooser started in onOpenFileChooser to the result handled in
     * onActivityResult.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 5173;

    /**
     * Parent of every page's content view; views are added in the same order as mTabItems.
     */
    private FrameLayout mWebViewContainer;

    /**
     * Thumbnail path last chosen by captureWebView and read through getTabAvatarName; release sets
     * it to null.
     */
    private String mCaptureName = "";
    private String mStartUrl = "";
    /**
     * Cached root view; onCreateView returns it unchanged when non-null, so the page stack
     * survives view recreation.
     */
    private View mContent;
    protected Context mContext;
    private XCloudJsModel mXCloudJsModel;
    /**
     * Page stack: peekLast is the visible top page, and index 0 is the first page built in
     * onCreateView.
     */
    private LinkedList<WebTabItem> mTabItems = new LinkedList<WebTabItem>();
    /**
     * Set in onAttach from the activity, then replaced in onCreate by the parent fragment when
     * that implements the interface; every forwarding call checks it for null first.
     */
    private OnFragmentInteractionListener mTabFragmentInteractionListener;
    private String mMenu = "";
    private boolean isOpen2WebViewMode = true;
    private boolean isDebugModeOpen = false;

    private CookieModel mCookieModel;
    private long mLastSSOLoginTimeStamp = 0; // 最近一次单点登录成功时间戳
    private XWalkDownloadListener mXWalkDownloadListener;
    private String mGlobalRTVersion = "";
    public static boolean isLoadFinish = false;
    /**
     * When true, optLastSSOTime reports 0 instead of the stored timestamp.
     */
    private boolean enableAlwaysAutoLogin = false;
    private JavascriptInterfaceModel.AutoFillContentInteractionListener mAutoFillContentInteractionListener;

    /**
     * Maps connectivity changes onto the top page only: Wi-Fi gives notifyNetworkChanged(true, true),
     * other connected networks give (true, false), and no usable network gives (false, false).
     */
    private BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                WebTabItem webTabItem = getTopTabItem();

                if (null != webTabItem) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
                        if (netStateFlag) {
                            netStateFlag = false;
                        } else {
                            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                webTabItem.notifyNetworkChanged(true, true);
                            } else {
                                webTabItem.notifyNetworkChanged(true, false);
                            }
                        }
                    } else {
                        // A lost connection clears the skip flag, so the next connected broadcast
                        // is reported to the page.
                        netStateFlag = false;
                        webTabItem.notifyNetworkChanged(false, false);
                    }
                }
            }
        }
    };
    /**
     * Reset to true in onCreate before the receiver is registered, so each registration skips
     * its first broadcast only when that one is connected.
     */
    private boolean netStateFlag = true;

    public void setOpen2WebViewMode(boolean set) {
        this.isOpen2WebViewMode = set;
    }

    public TabFragment() {
        super();
    }

    /**
     * Passes the start URL through the arguments so onCreate can read it; onCreateView builds the
     * first page from it.
     */
    public static TabFragment newInstance(String startUrl) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_START_URL, startUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public void setXCloudJsModel(XCloudJsModel model) {
        mXCloudJsModel = model;
    }

    public void setGlobalRTVersion(String version) {
        mGlobalRTVersion = version;
    }

    public void setDownloadListener(XWalkDownloadListener downloadListener) {
        mXWalkDownloadListener = downloadListener;
    }

    public void setYspAutoLoginInteractionListener(JavascriptInterfaceModel.AutoFillContentInteractionListener l) {
        mAutoFillContentInteractionListener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements the listener is used; otherwise the field stays unset
        // until onCreate checks the parent fragment.
        if (context instanceof OnFragmentInteractionListener) {
            mTabFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        netStateFlag = true;
        mStartUrl = bundle.getString(ARGS_START_URL);
        Fragment parentFragment = getParentFragment();
        // A parent fragment that implements the listener takes precedence over the activity set in
        // onAttach.
        if (parentFragment != null && parentFragment instanceof OnFragmentInteractionListener) {
            mTabFragmentInteractionListener = (OnFragmentInteractionListener) parentFragment;
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy, which uses the same context and receiver.
        mContext.registerReceiver(mNetChangeReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();

        // The proxy is opened only when a config exists with a non-empty host and a non-zero port.
        if(null != proxyConfig && !TextUtils.isEmpty(proxyConfig.mHost) && proxyConfig.mPort != 0) {
            ProxyChangeListener.openYspProxy(mContext);
        }

        // A view kept from an earlier call is handed back, so the existing pages and their web
        // views are not rebuilt.
        if (null != mContent) {
            return mContent;
        }
        mContent = inflater.inflate(R.layout.fragment_tab, container, false);
        mWebViewContainer = (FrameLayout) mContent
                .findViewById(R.id.fl_web_view_container);

        // The first page loads the start URL and becomes index 0 of the stack, which
        // loadAdapterAction and postNativeEvent rely on.
        WebTabItem tab = new WebTabItem(mContext, mStartUrl, this);
        mTabItems.add(tab);
        tab.createView();
        mWebViewContainer.addView(tab.getContentView());

        return mContent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销被添加的接收者 , 防止内存泄露
        mContext.unregisterReceiver(mNetChangeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        WebTabItem webTabItem = getTopTabItem();
        if (null != webTabItem) {
            // Clears the top page's loading state when the view is torn down; the pages stay in
            // mTabItems for the cached view.
            webTabItem.onLoading(false,"");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Only chooser results are passed on, and they go to whatever page is on top.
            openFileChooser(data);
        }
    }

    /**
     * Pops the given page: its view leaves the container at once, while destroy is posted on the
     * container with a 200 ms delay. The page now on top is made visible, and backPreWebView is
     * called only when a page remains.
     */
    private void showPreviousTabItem(final WebTabItem tab, boolean animate) {
        mWebViewContainer.removeView(tab.getContentView());
        mTabItems.remove(tab);

        mWebViewContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                tab.destroy();
            }
        }, 200);
        WebTabItem lastTabItem = getTopTabItem();
        if (null != lastTabItem) {
            lastTabItem.getContentView().setVisibility(View.VISIBLE);
            // the pending list page is reloaded when it becomes visible again
            String url = lastTabItem.getUrl();
            if (url.startsWith("http://oa.customer.example/sys/pendingMore.jsp")) {
                lastTabItem.refresh();
            }

            if (null != mTabFragmentInteractionListener) {
                mTabFragmentInteractionListener.backPreWebView(animate);
            }
        }
    }

    @Override
    public void onWebViewUrlChanged(String url, WebTabItem tab) {
        if (null != mTabFragmentInteractionListener) {
            mTabFragmentInteractionListener.webViewUrlChanged(url);
        }
    }

    @Override
    public void updateProgress(WebTabItem tab, int progress) {
        WebTabItem current = getTopTabItem();

        if (null != mTabFragmentInteractionListener) {
            // Only the top page's progress is passed on; e.g. a hidden page reporting 60 is sent
            // as 0, and a null tab is too.
            if (tab == null || current != tab) {
                progress = 0;
            }

            mTabFragmentInteractionListener.tabProgressChanged(progress);
        }
    }

    /**
     * 企业BI登录完成
     */
    @Override
    public void biLoginDone(String param) {
        if (null != mTabFragmentInteractionListener) {
            mTabFragmentInteractionListener.biLoginDone(param);
        }
    }

    /**
     * OA登录完成
     */
    @Override
    public void oaLoginDone(String param) {
        if (null != mTabFragmentInteractionListener) {
            mTabFragmentInteractionListener.oaLoginDone(param);
        }
    }

    /**
     * loadSendEmail
     */
    @Override
    public void loadSendEmailUrl() {
        if (null != mTabFragmentInteractionListener) {
            mTabFragmentInteractionListener.loadSendEmailUrl();
        }
    }

    /**
     * Returns the last item, or null when the stack is empty.
     */
    public WebTabItem getTopTabItem() {
        return mTabItems.peekLast();
    }

    /**
     * Records a thumbnail for the top page and returns whether one is available. A failed page
     * reuses the asset image and returns true; otherwise a screenshot is written to the cache
     * history dir, named by the current time in milliseconds plus ".jpg", and captureScreen's
     * result is returned. With no page it returns false and keeps the old name.
     */
    public boolean captureWebView() {
        boolean result = false;
        WebTabItem tab = getTopTabItem();
        if (tab != null) {
            if (tab.isRefreshFailed()) {
                mCaptureName = WEB_APP_LOAD_FAILED_RES;
                result = true;
            } else {
                String filePath = ScreenShotUtils.getCacheHistoryDir(mContext) + String.valueOf(System.currentTimeMillis()) + ".jpg";
                mCaptureName = filePath;
                result = tab.captureScreen(filePath);
            }
        }

        return result;
    }

    public void onTabBack() {
        // A page in adapter mode does not navigate back here; its loading state is cleared and it
        // is asked to handle the back itself. Other pages get a normal back press.
        if (mTabItems.size() == 0) return;
        WebTabItem tab = getTopTabItem();
        if (tab != null) {
            if (tab.isAdapterMode()) {
                tab.onLoading(false, "");
                tab.requestPageBack();
            } else {
                tab.handleBackPress();
            }
        }
    }

    /**
     * With no network only a toast is shown. Otherwise the URL opens a new page on top, replaces
     * the top page, or is handed to the listener, depending on its markers and on whether an
     * adapter path is found.
     */
    @Override
    public void onOpenNewTabItem(String url, String path) {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            WebTabItem item = getTopTabItem();
            if (item != null) {
                //判断是否是新起页面
                if (!TextUtils.isEmpty(path) || url.contains("_ysp_forcepc=1")) {
                    // A non-empty path or the "_ysp_forcepc=1" marker always pushes a new page;
                    // the path is passed only when one was given.
                    item.getContentView().setVisibility(View.INVISIBLE);
                    WebTabItem newItem;
                    if (TextUtils.isEmpty(path)) {
                        newItem = new WebTabItem(mContext, url, this);
                    } else {
                        newItem = new WebTabItem(mContext, url, path, this);
                    }
                    newItem.createView();
                    mTabItems.add(newItem);
                    mWebViewContainer.addView(newItem.getContentView());
                    return;

                } else {
                    // The "_ysp_target=self" parameter is removed in its "?" or "&" form; e.g.
                    // "a.jsp?id=1&_ysp_target=self" gives target "a.jsp?id=1". An empty target
                    // means neither form was present.
                    String target = "";
                    if (url.contains("?_ysp_target=self")) {
                        target = url.replace("?_ysp_target=self", "");
                    } else if (url.contains("&_ysp_target=self")) {
                        target = url.replace("&_ysp_target=self", "");
                    }

                    // The adapter lookup uses the stripped target when there is one, else the full
                    // URL.
                    String newPath = "";
                    if (!TextUtils.isEmpty(target)) {
                        /*--去掉单点参数再取一遍--*/
                        newPath = AdapterStorageManager.getInstance().findAdapterPath(target);
                    } else {
                        newPath = AdapterStorageManager.getInstance().findAdapterPath(url);
                    }

                    /*--这里是加载pc url的地方，需要填入新的path--*/
                    if (!TextUtils.isEmpty(newPath)) {
                        if (!TextUtils.isEmpty(target)) {
                            // With the marker and a match, the top page (the last item, the same
                            // object as item) is replaced: the new page is pushed first, then the
                            // old one is removed and destroyed after 200 ms, so the stack depth
                            // stays the same.
                            int size = mTabItems.size();
                            final WebTabItem tab = mTabItems.get(size - 1);
                            item.getContentView().setVisibility(View.INVISIBLE);
                            final WebTabItem newItem = new WebTabItem(mContext, target, newPath, this);
                            newItem.createView();
                            mTabItems.add(newItem);
                            mWebViewContainer.addView(newItem.getContentView());

                            mWebViewContainer.removeView(tab.getContentView());
                            mTabItems.remove(tab);
                            mWebViewContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tab.destroy();
                                }
                            }, 200);
                        } else {
                            // Without the marker, a matched URL is pushed on top with the path
                            // that was found.
                            item.getContentView().setVisibility(View.INVISIBLE);
                            WebTabItem tab = new WebTabItem(mContext, url, newPath, this);
                            tab.createView();
                            mTabItems.add(tab);
                            mWebViewContainer.addView(tab.getContentView());
                        }
                    } else if (null != mTabFragmentInteractionListener && mTabFragmentInteractionListener.shouldHandleNoMatcherUrlFromOpenWindow(url)) {
                        // handled by the listener
                    } else {
                        // With no match, and no listener that takes the URL, it is pushed as an
                        // ordinary page with no path.
                        item.getContentView().setVisibility(View.INVISIBLE);
                        WebTabItem tab = new WebTabItem(mContext, url, this);
                        tab.createView();
                        mTabItems.add(tab);
                        mWebViewContainer.addView(tab.getContentView());
                    }
                }
            }
        }
    }

    /**
     * Starts the system chooser for any openable content type; the answer comes back through
     * onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    @Override
    public void onOpenFileChooser() {
        Intent chooserIntent;
        chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("*/*");

        Intent wrapperIntent = Intent.createChooser(chooserIntent,
                getString(R.string.file_chooser));
        startActivityForResult(wrapperIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Passes the chooser result to the top page; nothing happens when the stack is empty.
     */
    public void openFileChooser(Intent data) {
        WebTabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.handleFileChooserResult(data);
        }
    }

    @Override
    public void onOpenDocumentFile(String url) {
        if (null != mTabFragmentInteractionListener) {
            mTabFragmentInteractionListener.adapterPostDownload(url);
        }
    }

    /**
     * Closing the last page removes the whole fragment: the removal is committed and run at once,
     * TabManager drops it, release destroys all pages, and backTop is sent. With two or more pages
     * only the given page is popped, with animation.
     */
    @Override
    public void onCloseWindow(WebTabItem tabItem) {
        if (mTabItems.size() <= 1) {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().remove(this).commit();
            fm.executePendingTransactions();
            TabManager.getInstance().removeView(this);
            this.release();
            if (null != mTabFragmentInteractionListener) {
                mTabFragmentInteractionListener.backTop();
            }
        } else {
            showPreviousTabItem(tabItem, true);
        }

    }

    public boolean isCurrentYspWebApp() {
        boolean isYspWebApp = false;

        WebTabItem topTabItem = getTopTabItem();
        if (topTabItem != null && topTabItem.isEnterplorerPage()) {
            isYspWebApp = true;
        }

        return isYspWebApp;
    }

    /**
     * True only when a top page exists and is in adapter mode, the same test as
     * isTopWebViewAdapter.
     */
    public boolean isCurrentPageSupportOpenPC() {
        boolean isCurrentPageSupportOpenPC = false;

        WebTabItem topTabItem = getTopTabItem();
        if (topTabItem != null && topTabItem.isAdapterMode()) {
            isCurrentPageSupportOpenPC = true;
        }

        return isCurrentPageSupportOpenPC;
    }

    @Override
    public String getGlobalRTVersion() {
        return mGlobalRTVersion;
    }

    @Override
    public boolean isDebugMode() {
        return isDebugModeOpen;
    }

    @Override
    public boolean isOpen2WebView() {
        return isOpen2WebViewMode;
    }

    @Override
    public XWalkDownloadListener getDownloadListener() {
        return mXWalkDownloadListener;
    }

    @Override
    public XCloudJsModel getXCloudJsModel() {
        return mXCloudJsModel;
    }

    /**
     * With one page, back calls the listener's backTop and keeps the page; with more, the page is
     * popped without animation.
     */
    @Override
    public void tabItemBack(WebTabItem tab) {
        if (mTabItems.size() == 0) return;
        if (mTabItems.size() == 1) {
            if (null != mTabFragmentInteractionListener) {
                mTabFragmentInteractionListener.backTop();
            }
        } else {
            showPreviousTabItem(tab, false);
        }
    }

    /**
     * With no listener the request is not handled and false is returned.
     */
    @Override
    public boolean onEnterHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        if (null != mTabFragmentInteractionListener) {
            return mTabFragmentInteractionListener.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        return false;
    }

    /**
     * Reads the top page's getCurrentUrl, or gives an empty string when there is no page.
     */
    public String getURLFromAddrBar() {
        String url = "";
        WebTabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            url = topTabItem.getCurrentUrl();
        }

        return url;
    }

    public boolean isTopWebViewAdapter() {
        WebTabItem webTabItem = getTopTabItem();

        return null != webTabItem ? webTabItem.isAdapterMode() : false;
    }


    public void setMenu(String menu) {
        mMenu = menu;
    }

    @Override
    public String getMenu() {
        return mMenu;
    }

    /**
     * Uses getUrl of the top page, the same value showPreviousTabItem checks before refreshing.
     */
    public String getTopItemOriginUrl() {
        WebTabItem topTabItem = getTopTabItem();
        return topTabItem != null ? topTabItem.getUrl() : "";
    }

    public String getTopItemWebViewTitle() {
        WebTabItem tab = getTopTabItem();
        return null != tab ? tab.getWebView().getTitle() : "";
    }

    public String getTabAvatarName() {
        return mCaptureName;
    }

    public String getStartURL() {
        return mStartUrl;
    }

    /**
     * Destroys every page at once, unlike the 200 ms delay used when popping one, then empties the
     * stack and container and nulls the cached view and fields. After this, getMenu, getStartURL
     * and getTabAvatarName return null rather than empty strings.
     */
    public void release() {
        for (WebTabItem tabItem : mTabItems) {
            tabItem.destroy();
        }
        mTabItems.clear();
        if (null != mWebViewContainer) {
            mWebViewContainer.removeAllViews();
            mWebViewContainer = null;
        }
        mMenu = null;
        mContent = null;
        mCaptureName = null;
        mStartUrl = null;
        mXCloudJsModel = null;
        mGlobalRTVersion = null;
        mXWalkDownloadListener = null;
        mAutoFillContentInteractionListener=null;
    }

    /**
     * Refreshes only the top page, and only when a network is available; otherwise a toast is
     * shown.
     */
    public void refresh() {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            WebTabItem tab = getTopTabItem();
            if (tab != null) {
                tab.refresh();
            }
        }
    }

    public String getOpenPCURL() {
        String result = "";
        WebTabItem tab = getTopTabItem();
        if (null != tab) {
            // Returns the navigated URL only for adapter-mode pages that have one. A screenshot
            // is taken first so the tab thumbnail in getTabAvatarName matches the page being
            // switched from.
            if (tab.isAdapterMode() && !TextUtils.isEmpty(tab.getNavigatedUrl())) {
                this.captureWebView();
                result = tab.getNavigatedUrl();
            }
        }

        return result;
    }

    /**
     * Returns false with no listener; otherwise the listener's shouldInterceptOtherFunc decides.
     */
    @Override
    public boolean isExtraProtocol(XWalkView view, String configFileUrl, boolean sonUrl){
        boolean result = false;
        if (null != mTabFragmentInteractionListener) {
            result = mTabFragmentInteractionListener.shouldInterceptOtherFunc(view, configFileUrl, sonUrl);
        }
        return result;
    }

    public void setCookieModel(CookieModel model) {
        mCookieModel = model;
    }

    @Override
    public CookieModel getCookieModel() {
        return mCookieModel;
    }

    /**
     * Gives the time stored by updateLastSSOTime, or 0 while enableAlwaysAutoLogin is set.
     */
    @Override
    public long optLastSSOTime() {
        if(enableAlwaysAutoLogin){
            return 0;
        }
        return mLastSSOLoginTimeStamp;
    }

    @Override
    public void updateLastSSOTime(long timestamp) {
        mLastSSOLoginTimeStamp = timestamp;
    }

    public void setDebugModeOpen(boolean open) {
        isDebugModeOpen = open;
    }

    public void forward() {
        WebTabItem webTabItem = getTopTabItem();

        if (null != webTabItem) {
            // Moves the top page's web view forward.
            webTabItem.goForward();
        }
    }

    /**
     * Returns false with no listener; otherwise the listener decides whether the web view loads
     * the URL itself.
     */
    @Override
    public boolean shouldWebLoadUrlSelf(XWalkView view, String url) {
        boolean result = false;
        if (null != mTabFragmentInteractionListener) {
            result = mTabFragmentInteractionListener.shouldInterceptWebViewShouldOverrideUrlLoadingMethod(view, url);
        }
        return result;
    }

    public void loadAdapterAction(String url) {//移除除第一个以外的所有webview
        // Pages are removed from the highest index down to 1, so each get(i) still refers to a
        // page not yet visited; e.g. with 3 pages i runs 2, then 1. Each view leaves at once and
        // is destroyed 200 ms later.
        int count = mTabItems.size();
        if (count > 1) {
            for (int i = count - 1; i > 0; i--) {
                final WebTabItem tab = mTabItems.get(i);
                mWebViewContainer.removeView(tab.getContentView());
                mTabItems.remove(tab);
                mWebViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tab.destroy();
                    }
                }, 200);
            }
        }
        // The first page, hidden when others were pushed over it, is made visible again and
        // receives the URL as a native event.
        if (mTabItems.size() == 1) {
            WebTabItem tab = mTabItems.get(0);
            View v = tab.getContentView();
            if (v.getVisibility() == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            tab.sendNativeEvent(url);
        }
    }

    /**
     * Native events go to the first page, not the top one.
     */
    @Override
    public void postNativeEvent(NativeEvent e) {
        WebTabItem tabItem = mTabItems.get(0);
        if (tabItem != null) {
            tabItem.sendNativeEvent(e.getData());
        }
    }

    /**
     * Loads the URL into the top page; does nothing when the stack is empty.
     */
    public void loadJSApi(String url) {
        WebTabItem tabItem = getTopTabItem();
        if (tabItem != null) {
            tabItem.loadUrl(url);
        }
    }

    /**
     * Callbacks the host implements. TabFragment passes page events to them and asks them whether
     * to intercept URL loads, extra protocols and HTTP auth requests.
     */
    public interface OnFragmentInteractionListener  {
        /**
         * 企业BI登录完成
         */
        void biLoginDone(String param);

        /**
         * OA登录完成
         */
        void oaLoginDone(String param);

        /**
         * 已发邮件列表不要，重新加载
         */
        void loadSendEmailUrl();

        /**
         * Called when the only page goes back or when the last page closes.
         */
        void backTop();

        /**
         * Its result is what shouldWebLoadUrlSelf returns.
         */
        boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(XWalkView view, String url);

        void tabProgressChanged(int progress);

        /**
         * Called after a page is popped and one remains: true from onCloseWindow, false from
         * tabItemBack.
         */
        void backPreWebView(boolean animate);

        void webViewUrlChanged(String url);

        /**
         * Receives the config URL and sonUrl flag passed through isExtraProtocol.
         */
        boolean shouldInterceptOtherFunc(XWalkView view, String url, boolean sonUrl);

        boolean onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm);

        /**
         * Receives the URL given to onOpenDocumentFile.
         */
        void adapterPostDownload(String filePath);

        /**
         * this will handle the cases which url with completely tag and open with self.
         * but can not find any configuration in local adapter.
         * @param url
         * @return
         */
        public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url);
    }

    public void loadUrl(String url) {
        WebTabItem tabItem = getTopTabItem();
        tabItem.loadUrl(url);
    }

    /**
     * Read by optLastSSOTime, which then reports 0.
     */
    public void setEnableAlwaysAutoLogin(boolean enable) {
        this.enableAlwaysAutoLogin = enable;
    }

    @Override
    public JavascriptInterfaceModel.AutoFillContentInteractionListener getAutoFillContentInteractionListener() {
        return mAutoFillContentInteractionListener;
    }
}

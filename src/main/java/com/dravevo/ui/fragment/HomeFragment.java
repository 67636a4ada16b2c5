/*
 * Hosts the home page in a HomeWebView under a toolbar and routes user actions and bus events.
 * onCreate picks the home URL, applies any stored proxy and registers on EventBus. onViewCreated
 * then styles the toolbar, wires the web view clients and the JavaScript bridge, clears cookies
 * and loads the page. EventBus events open the search or extend activities, reload the page,
 * update the tab count, capture a screenshot or slide the toolbar. Drawer clicks and app URLs go
 * to the host activity through OnFragmentInteractionListener, and onDestroy unregisters from the
 * bus and destroys the web view.
 */
package com.dravevo.ui.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.utils.ScreenShotUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.HomeWebChromeClient;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.enterplorer.browser.HomeWebViewClient;
import com.dravevo.inter.JsInterface.HomeJsObject;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.HomeProxyModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.HomeExtendActivity;
import com.dravevo.ui.activity.HomeSearchActivity;
import com.dravevo.utils.BaseUtil;

import io.rong.eventbus.EventBus;

import java.io.File;

import org.chromium.net.ProxyChangeListener;
import org.xwalk.core.XWalkCookieManager;

/**
 * Implements HomeWebViewCallback so the HomeWebViewClient created in onViewCreated can hand app
 * URLs back through handleAppUrl.
 */
public class HomeFragment extends Fragment implements HomeWebViewClient.HomeWebViewCallback {
    /**
     * Bundle key under which newInstance stores the MainExtraBean that onCreate reads back.
     */
    private static final String ARGS_HOME_DATA = "com.enterplorer.home.data";
    @Bind(R.id.web_view_home)
    protected HomeWebView mWebView;
    @Bind(R.id.tl_home)
    protected Toolbar mToolbar;
    @Bind(R.id.home_tab_num)
    protected TextView tabCount;
    @Bind(R.id.rootview)
    protected FrameLayout rootView;
    @Bind(R.id.search_field)
    TextView search_field;

    private Context mContext;
    private MainExtraBean mMainExtraBean;
    private HomeWebViewClient mWebViewClient;

    /**
     * Type strings compared against HomeFragmentEvent.getType in onEventMainThread; any other type
     * does nothing.
     */
    public static final String URL_TYPE_SEARCH = "ENTERPLORER_SEARCH";
    public static final String URL_TYPE_EXTEND = "ENTERPLORER_EXTEND";
    public static final String URL_TYPE_REFRESH = "ENTERPLORER_REFRESH";
    /**
     * Request codes passed to startActivityForResult for the search and extend screens.
     */
    public static final int HOME_SEARCH_REQUEST_CODE = 500;
    public static final int HOME_EXTEND_REQUEST_CODE = 501;
    /**
     * Path of the last successful screenshot; it stays empty until captureWebView succeeds.
     */
    private String mHomeWebViewCaptureURL = "";
    /**
     * Value of the "leader" preference read in onCreate; "1" together with
     * BrowserFragment.isShowOA being false makes updateTabCount leave out one tab.
     */
    private String isLeader = "0";

    /**
     * The page loaded into the web view; its directory part is also the base for URLs carried by
     * HomeFragmentEvent.
     */
    private String mHomeURL;
    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * The bean travels in the fragment arguments rather than a field, so onCreate can read it back
     * when the framework recreates the fragment.
     */
    public static HomeFragment newInstance(MainExtraBean mainExtraBean) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_HOME_DATA, mainExtraBean);
        homeFragment.setArguments(args);
        return homeFragment;
    }

    private String mIMEI;
    private HomeProxyModel mHomeProxyModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null unless the host activity implements the interface, and
        // onClickEvent and handleAppUrl call it without a check.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_HOME_DATA);
        mIMEI = SystemUtils.getDevicesID(mContext);
        String _onlineUrl = mMainExtraBean.getOnLineHome();
        if (!TextUtils.isEmpty(_onlineUrl)){
            mHomeURL = _onlineUrl;
        } else {
            mHomeURL = "file://" + mContext.getFilesDir().getPath() + File.separator + "web" + File.separator + mMainExtraBean.getHomeResDir() + File.separator + "index.html";
        }
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        SharedPreferences enterPref = mContext.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);

        String proxy = enterPref.getString("enterplorer_last_proxy","");
        int proxyPort = enterPref.getInt("enterplorer_last_proxy_port",0);

        // The last saved proxy is preferred; the hub proxy pair is used only when the saved host
        // is empty or its port is 0.
        if (TextUtils.isEmpty(proxy) || proxyPort == 0) {
            proxy = enterPref.getString("sp_enterplorer_hub_get_proxy_ip", "");
            proxyPort = enterPref.getInt("sp_enterplorer_hub_get_proxy_port", 0);
        }

        // A proxy model exists only when both a host and a non-zero port were found, so
        // configYspProxy otherwise does nothing. The manager server address is passed as the
        // model's pac array.
        if (!TextUtils.isEmpty(proxy) && proxyPort != 0) {
            mHomeProxyModel = new HomeProxyModel(proxy, proxyPort, new String[]{HttpMethods.getInstance().getManagerServer()});
        }

        configYspProxy();
        isLeader = YspPreferences.getInstance().getSharedPreferences().getString("leader", "0");
    }

    /**
     * Pushes the stored host, port and pac array to ProxyChangeListener; it is a no-op when
     * onCreate found no complete proxy.
     */
    public void configYspProxy() {
        if (mHomeProxyModel != null) {
            ProxyChangeListener.setProxyConfig(mHomeProxyModel.getProxy(), mHomeProxyModel.getPort(), null, mHomeProxyModel.getPacArray());
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Runs the generated view binder, filling the @Bind fields and the click handlers that
        // onViewCreated relies on.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = mMainExtraBean.getCompanyTitle();
        // A null or empty title becomes "" on the toolbar, while the search field receives the raw
        // value.
        mToolbar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        mToolbar.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        search_field.setText(title);
        tabCount.setTextColor(EnterConfig.getInstance().getGlobalColor());
        // Relies on tabCount being bound and on isLeader having been read in onCreate.
        updateTabCount();

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The toolbar has no height before layout, so its height is read in the first pre-draw
        // pass. The listener removes itself so this runs once, and returning true lets that draw
        // go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                int toolbarHeight = mToolbar.getHeight();
                mWebView.setToolbarHeight(toolbarHeight);

                return true;
            }
        });

        // Exposes HomeJsObject to page scripts as "enterplorer_home"; it is added before loadUrl
        // so the page can use it.
        mWebView.addJavascriptInterface(new HomeJsObject(), "enterplorer_home");
        // The client receives the home URL, the web view and this fragment as its callback for
        // handleAppUrl.
        mWebViewClient = new HomeWebViewClient(mContext, mHomeURL, mWebView, this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new HomeWebChromeClient(mWebView));
        // The proxy is opened and all cookies are removed before the first load below.
        ProxyChangeListener.openYspProxy(mContext);
        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
        xWalkCookieManager.removeAllCookie();
        mWebView.loadUrl(mHomeURL);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(YspEvent.HomeFragmentEvent event) {
        String mURL = mHomeURL.substring(0, mHomeURL.lastIndexOf("/") + 1) + event.getUrl();
        if (URL_TYPE_SEARCH.equals(event.getType())) {
            Intent intent = new HomeSearchActivity.HomeSearchIntentBuilder(getActivity())
                    .setURL(mURL)
                    .getIntent();
            startActivityForResult(intent, HOME_SEARCH_REQUEST_CODE);
        } else if (URL_TYPE_EXTEND.equals(event.getType())) {
            Intent intent = new HomeExtendActivity.HomeExtendIntentBuilder(getActivity())
                    .setTitle(event.getTitle())
                    .setUrl(mURL)
                    .getIntent();
            startActivityForResult(intent, HOME_EXTEND_REQUEST_CODE);
        } else if (URL_TYPE_REFRESH.equals(event.getType())) {
            mWebView.reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the app_xwalkcore directory next to the files directory by swapping the path
        // text, e.g. /data/data/pkg/files becomes /data/data/pkg/app_xwalkcore.
        BaseUtil.deletePathReal(
                mContext.getFilesDir().getPath().replace("files", "app_xwalkcore"));
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.onDestroy();
            // Clearing the field makes a later refresh skip the reload.
            mWebView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentInteractionListener = null;
    }

    public void captureWebView() {
        // The name combines the cache history directory, "WebView", the current milliseconds and
        // ".jpg", so captures taken at different milliseconds never share a file.
        String mCaptureName = ScreenShotUtils.getCacheHistoryDir(getActivity())
                + "WebView" + String.valueOf(System.currentTimeMillis())
                + ".jpg";

        boolean success = ScreenShotUtils
                .captureWebView(getActivity(), mCaptureName, mWebView, mToolbar.getHeight());
        // Only a successful capture replaces the stored path, so a failed capture keeps the
        // previous screenshot.
        if (success) {
            mHomeWebViewCaptureURL = mCaptureName;
        }
    }

    public void updateTabCount() {
       // Counts open tabs plus one for the home page. With leader "1", isShowOA false and 3 tabs
       // the count is 3; with 0 tabs it is 0, and the check below raises it to 1.
       int count = TabManager.getInstance().getSize() + 1;
        if ("1".equals(isLeader) && !BrowserFragment.isShowOA) {
           count = TabManager.getInstance().getSize();
       }
        if (count == 0) {
          count = 1;
       }
        tabCount.setText(String.valueOf(count));
    }

    public void onEventMainThread(YspEvent.UpdateTabCount event) {
        updateTabCount();
    }

    public void onEventMainThread(YspEvent.CaptureHomeWebViewEvent event) {
        captureWebView();
    }
    @OnClick({R.id.left_collection_icon, R.id.right_tab_icon, R.id.search_field})
    public void onClickEvent(View view) {
        // Search field clicks also arrive here but match no case, so they do nothing.
        switch (view.getId()) {
            case R.id.left_collection_icon:
                onFragmentInteractionListener.onDrawerOpen(Gravity.LEFT);
                break;
            case R.id.right_tab_icon:
                onFragmentInteractionListener.onDrawerOpen(Gravity.RIGHT);
                break;
        }

    }

    /**
     * Slides the toolbar from its current offset to minus its height, so a hide that starts during
     * a show does not jump.
     */
    private void hideToolbarAnim() {
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(mToolbar, "translationY", mToolbar.getTranslationY(), -mToolbar.getHeight());
        objectAnimator.start();
    }

    private void showToolbarAnim() {
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(mToolbar, "translationY", mToolbar.getTranslationY(), 0);
        objectAnimator.start();
    }

    public void onEventMainThread(YspEvent.ToolbarModelEvent event) {
        if (event.isShouldShow()) {
            showToolbarAnim();
        }else {
            hideToolbarAnim();
        }
    }

    /**
     * Guarded because onDestroy sets mWebView to null.
     */
    public void refresh(){
        if (mWebView != null)
        mWebView.reload();
    }

    /**
     * Returns the last screenshot path, or "" if no capture has succeeded yet.
     */
    public String getHomeWebViewCaptureURL() {
        return mHomeWebViewCaptureURL;
    }

    /**
     * Forwards an app URL from the web view client to the host activity's openWebApp.
     */
    @Override
    public void handleAppUrl(String url) {
        onFragmentInteractionListener.openWebApp(url);
    }

    /**
     * Implemented by the host activity; onDrawerOpen receives Gravity.LEFT or Gravity.RIGHT from
     * the two toolbar icons.
     */
    public interface OnFragmentInteractionListener {

        void onDrawerOpen(int gravity);

        void openWebApp(String url);
    }

}

/*
 * Robolectric tests of the browser's web layer. Each test logs in through AppDriver.openMain
 * against a fresh local server. It opens web apps by passing their URLs to the home WebView's
 * client shouldOverrideUrlLoading, as a tap on a home-page link would. The opened tab's inner
 * WebView is the first child of the XWalkWebView found in the tab's view tree. The tests call that
 * view's WebViewClient and WebChromeClient callbacks directly, then check progress views, toasts,
 * the tab manager and exposed JavaScript objects through Robolectric shadows. browser() finds the
 * BrowserFragment among the activity's support fragments, and currentTab asks it for the tab in
 * front.
 */
package com.dravevo.core;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dravevo.core.manager.AdapterStorageManager;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.ui.web.XWalkWebView;
import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.inter.JsInterface.HomeJsObject;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.fragment.BrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;


import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's web core on the Crosswalk stand-in: apps opened from the home page run in tabs,
 * the tab's clients get the WebView's callbacks, bridges are exposed and the adapter package from
 * the log-in is used.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * PORTAL has no adapter package, while OA has one installed by the log-in; the tests compare
     * the two.
     */
    private static final String PORTAL = "http://portal.demo.example.com/";
    private static final String OA = "http://oa.demo.example.com/";

    private StandInServer server;
    /**
     * Built in setUp after log-in, so every test starts with the home page showing.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        main = AppDriver.openMain(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homePageAppOpensInBrowserTab() {
        // Opens the app as a tap would and returns the tab's WebView, whose last loaded URL is
        // checked next.
        WebView page = openFromHomePage(PORTAL);
        assertEquals(PORTAL, shadowOf(page).getLastLoadedUrl());

        // an app whose token cannot be had opens no tab and leaves the open one
        server.stop();
        WebView home = homeWebView();
        // Calls the home client directly, as a tap on this link would.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://bi.corp.example:9000/bi/esmain/login.do");
        // The request shows a dialog while it runs; the dialog closing marks the failure.
        AppDriver.waitFor("the token request to fail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The tab count stays at 1 and the earlier tab remains, so a failed token opens nothing
        // and closes nothing.
        assertEquals(1, TabManager.getInstance().getSize());
        assertNotNull(TabManager.getInstance().getTabFragment(PORTAL));
    }

    @Test
    public void loginInstallsAdapterPackageThatTabsRun() {
        AdapterStorageManager adapters = AdapterStorageManager.getInstance();
        // A bare app address maps to its index model; a subpage with a query maps to that page's
        // own model file.
        assertEquals("adapter://oa/index.json", adapters.getModelUrl(OA));
        assertEquals("adapter://oa/todo.json", adapters.getModelUrl(OA + "todo?id=7"));
        // An address with no adapter gives an empty string rather than null.
        assertEquals("", adapters.getModelUrl(PORTAL));
        assertEquals("1.2.0", adapters.getRuntimeVersion("oa"));

        String loaded = shadowOf(openFromHomePage(OA)).getLastLoadedUrl();
        // The tab loads the adapter engine of the installed runtime version, 1.2.0, under the
        // app's own site, with the model path passed in the query.
        assertTrue(loaded, loaded.startsWith(OA + "engine/1.2.0/app.html?"));
        assertTrue(loaded, loaded.contains("&modelURL=xcloud2json/oa/index.json&"));
    }

    @Test
    public void webViewCallbacksReachTabClients() throws IOException {
        WebView page = openFromHomePage(OA);
        // A request under the engine path is answered from the installed package, not from the
        // network.
        WebResourceResponse model = shadowOf(page).getWebViewClient()
                .shouldInterceptRequest(page, OA + "engine/1.2.0/xcloud2json/oa/todo.json");
        assertTrue(read(model.getData()).contains("待办"));

        View progress = main.findViewById(R.id.tab_progress_bar);
        // A progress of 40 reports a load in progress, so the tab's bar is shown.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Finishing the page hides the bar completely (GONE, not INVISIBLE).
        shadowOf(page).getWebViewClient().onPageFinished(page, OA);
        assertEquals(View.GONE, progress.getVisibility());

        // Error code -2 with a name-resolution message produces a toast and makes the tab's
        // failure-and-refresh layout visible.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", OA);
        assertEquals("域名解析失败，请检查服务器", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, currentTab().getView()
                .findViewById(com.dravevo.core.R.id.rl_web_view_load_failure_refresh).getVisibility());

        // A page closing its own window closes the tab, and the browser is left with no current
        // fragment.
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        assertNull(browser().getCurrentFragment());
    }

    @Test
    public void bridgeObjectsAreExposed() throws Exception {
        // The home page's WebView carries the home bridge under the name enterplorer_home.
        assertTrue(shadowOf(homeWebView()).getJavascriptInterface("enterplorer_home") instanceof HomeJsObject);

        WebView page = openFromHomePage(OA);
        JavascriptInterfaceModel user = (JavascriptInterfaceModel) shadowOf(page).getJavascriptInterface("yspUser");
        // The model JSON escapes slashes as \/ , so the expected text includes the escapes.
        assertTrue(user.getModel().contains("\"modelURL\":\"xcloud2json\\/oa\\/index.json\""));
        assertTrue(user.getAdapterInfo().contains("OA办公"));
        assertNotNull(shadowOf(page).getJavascriptInterface("yspCheckIn"));

        // the user's profile goes to a page of the tab's own site, not to one a link led to
        WebView portal = openFromHomePage(PORTAL);
        Object checkIn = shadowOf(portal).getJavascriptInterface("yspCheckIn");
        // getUserInfo is reached by reflection on the bridge object's runtime class; setAccessible
        // allows the call even if that class is not public.
        Method getUserInfo = checkIn.getClass().getMethod("getUserInfo");
        getUserInfo.setAccessible(true);
        assertTrue(((String) getUserInfo.invoke(checkIn)).contains("\"uuid\":\"u1001\""));
        // After navigating to another site, the bridge returns an empty string instead of the
        // profile.
        portal.loadUrl("http://other.example.org/");
        assertEquals("", getUserInfo.invoke(checkIn));
    }

    /** Follows a link on the home page, as a tap does; returns the WebView of the tab it opens. */
    private WebView openFromHomePage(String url) {
        WebView home = homeWebView();
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, url));
        shadowOf(Looper.getMainLooper()).idle();
        TabFragment tab = currentTab();
        assertEquals(url, tab.getStartURL());
        // The engine's actual WebView is the first child of the XWalkWebView wrapper.
        return (WebView) find(tab.getView(), XWalkWebView.class).getChildAt(0);
    }

    private WebView homeWebView() {
        return (WebView) find(main.getWindow().getDecorView(), HomeWebView.class).getChildAt(0);
    }

    private TabFragment currentTab() {
        return browser().getCurrentFragment();
    }

    /**
     * Throws AssertionError rather than returning null, so a missing fragment fails the test at
     * this point.
     */
    private BrowserFragment browser() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowserFragment) {
                return (BrowserFragment) f;
            }
        }
        throw new AssertionError("no BrowserFragment");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns 0 or -1, then closes the stream and decodes the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

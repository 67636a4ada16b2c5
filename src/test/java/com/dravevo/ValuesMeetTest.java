package com.dravevo;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevo.base.BaseActivity;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.receiver.PushNotificationReceiver;
import com.dravevo.testing.AppDriver;
import com.dravevo.manager.LoginManager;
import com.dravevo.ui.activity.CompanyNameLoginActivity;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SettingsActivity;
import com.dravevo.ui.activity.ShareActivity;
import com.dravevo.ui.activity.SplashActivity;
import com.dravevo.ui.fragment.BrowserFragment;
import com.dravevo.ui.activity.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.activity.SearchGroupMessageActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValuesMeetTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        RongIM.getInstance().logout();
        server.stop();
    }

    /** MainActivity as the log-in starts it, once its message tab has stored the groups and connected the IM. */
    private MainActivity startMain() {
        MainActivity main = AppDriver.openMain(server);
        AppDriver.waitFor("the IM connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YspPreferences.getInstance().getSharedPreferences().getBoolean("RCSconnectStatus", false);
            }
        });
        return main;
    }

    @Test
    public void groupChatSearchFindsTheOnlyMatch() {
        startMain();
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "g1001",
                TextMessage.obtain("周五发版"), null, null, null, null);
        Intent group = new Intent(RuntimeEnvironment.getApplication(), GroupMainPageActivity.class)
                .putExtra("INTENT_GROUP", new DatabaseUtil().findGroupById("g1001"));
        GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class, group).setup().get();
        page.findViewById(R.id.search_messges).performClick();
        final SearchGroupMessageActivity search = Robolectric.buildActivity(SearchGroupMessageActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("发版");
        AppDriver.waitFor("a search result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) search.findViewById(R.id.message_history)).getCount() > 0;
            }
        });
    }

    @Test
    public void beaconCheckInSendsTheCompanyAndShowsTheUser() {
        MainActivity main = AppDriver.openMain(server);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        main.openWebApp("enterplorer://bluetooth/");
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        BluetoothAdapter adapter = ((BluetoothManager) signIn.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The data file's beacon (major 10001, minor 1) as its advertisement is heard.
        byte[] record = new BigInteger("010201061AFF4C000215FDA50693A4E24FB1AFCFC6EB0764782527110001C5", 16).toByteArray();
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(null, -50, Arrays.copyOfRange(record, 1, record.length));
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals("签到人:  张伟", ((TextView) signIn.findViewById(io.rong.sight.R.id.name)).getText().toString());
        signIn.findViewById(R.id.ok).performClick();
        AppDriver.waitFor("the check-in answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("签到");
            }
        });
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSharedFromTheMenuReachesTheGroupPicker() {
        MainActivity main = startMain();
        main.openWebApp(server.url() + "/files/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_menu_share).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView choices = (ListView) share.findViewById(R.id.conversation_list);
        AppDriver.waitFor("the share choices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choices.getCount() > 1;
            }
        });
        choices.performItemClick(null, 1, 1);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.de_group_list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.url() + "/files/page.html", ((TextView) dialog.findViewById(R.id.share_url)).getText().toString());
    }

    @Test
    public void pushedLinkOpensAfterTheStart() {
        AppDriver.logInFresh(server);
        String link = server.url() + "/files/notice.html";
        new PushNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra(PushNotificationReceiver.PUSH_URL, link));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppDriver.waitForStart(splash, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment browser = (BrowserFragment) main.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        assertEquals(link, browser.getCurrentFragment().getURLFromAddrBar());
    }

    @Test
    public void proxyFoundByTheHubCarriesTheNextStartsLogIn() {
        // As CompanyNameLoginActivity keeps a company whose manager server the hub names behind a proxy.
        RuntimeEnvironment.getApplication().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("sp_company_id", "c1001")
                .putString("sp_enterplorer_hub_get_server", "http://manager.invalid")
                .putString("sp_enterplorer_hub_get_proxy_ip", "127.0.0.1")
                .putInt("sp_enterplorer_hub_get_proxy_port", server.port()).commit();
        RuntimeEnvironment.getApplication().onCreate();
        Intent main = AppDriver.logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
                AppDriver.ACCOUNT, AppDriver.PASSWORD);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** The company and manager server a company's build bundles in config.metadata.release (this build has none). */
    private static void bundleCompany(String companyName, String managerServer) throws Exception {
        String[][] fields = {{"mCompanyName", companyName}, {"mManagerAddress", managerServer}};
        for (String[] field : fields) {
            Field f = LoginManager.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(LoginManager.getInstance(), field[1]);
        }
    }

    @Test
    public void bundledCompanysLogInKeepsTheCompanyForTheCompanyScreen() throws Exception {
        bundleCompany(AppDriver.DOMAIN, server.url());
        try {
            Intent main = AppDriver.logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
                    AppDriver.ACCOUNT, AppDriver.PASSWORD);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        } finally {
            bundleCompany("", "");
        }
        CompanyNameLoginActivity company = Robolectric.buildActivity(CompanyNameLoginActivity.class).setup().get();
        assertEquals(AppDriver.DOMAIN, ((EditText) company.findViewById(R.id.et_company_name)).getText().toString());
    }

    @Test
    public void logOutKeepsTheCompanyForTheNextLogIn() {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_menu_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ArrayList<View> confirm = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The log-out's finish-all broadcast: Robolectric hands receivers the sender's context, not
        // the Activity that registered them as Android does, so BaseActivity's cast would fail.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() == BaseActivity.class) {
                RuntimeEnvironment.getApplication().unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        confirm.get(confirm.size() - 1).performClick();
        AppDriver.waitFor("the wipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YspPreferences.getInstance().getSharedPreferences().getAll().keySet().toString().equals("[account]");
            }
        });
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        assertEquals(MainActivity.class.getName(), AppDriver.logIn(login, AppDriver.ACCOUNT, AppDriver.PASSWORD).getComponent().getClassName());
    }
}

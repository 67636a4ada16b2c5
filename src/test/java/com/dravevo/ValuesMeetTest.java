/*
 * Runs multi-screen flows against a StandInServer: group chat search, a beacon check-in, sharing a
 * page to a group and a colleague, a pushed link, proxy and bundled-company log-ins, and log-out.
 * setUp starts the server, and tearDown logs the IM client out before stopping it, so no
 * connection outlives the test. startMain waits until the IM connection is recorded in
 * preferences, which the chat and share tests need. sendShare and assertSharedPage hold the steps
 * both share targets repeat, and bundleCompany writes LoginManager's private fields, which must be
 * undone in a finally.
 */
package com.dravevo;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.receiver.PushNotificationReceiver;
import com.dravevo.testing.AppDriver;
import com.dravevo.manager.LoginManager;
import com.dravevo.ui.activity.CompanyNameLoginActivity;
import com.dravevo.ui.activity.EnterplorerURLActivity;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.activity.SettingsActivity;
import com.dravevo.ui.activity.ShareActivity;
import com.dravevo.ui.activity.SplashActivity;
import com.dravevo.ui.fragment.BrowserFragment;
import com.dravevo.ui.activity.SignInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.activity.SearchGroupMessageActivity;
import io.rong.app.activity.DemoActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
                // RCSconnectStatus is only read here; true is taken as the IM being connected, and
                // false is the default until it is written.
                return YspPreferences.getInstance().getSharedPreferences().getBoolean("RCSconnectStatus", false);
            }
        });
        return main;
    }

    @Test
    public void groupChatSearchFindsTheOnlyMatch() {
        startMain();
        // The message goes into group g1001's history so the search has something to find.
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
        // the next character typed rebinds the shown row before its own search answers
        ListView history = (ListView) search.findViewById(R.id.message_history);
        ((EditText) search.findViewById(R.id.search_edit)).setText("发版了");
        // With no convertView the adapter builds row 0 anew from what it holds at this moment, and
        // its content must still end with the sent text.
        View row = history.getAdapter().getView(0, null, history);
        assertTrue(((TextView) row.findViewById(R.id.history_content)).getText().toString().endsWith("周五发版"));
    }

    @Test
    public void beaconCheckInSendsTheCompanyAndShowsTheUser() {
        MainActivity main = AppDriver.openMain(server);
        // BLE is reported as present before the sign-in screen starts.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        main.openWebApp("enterplorer://bluetooth/");
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        BluetoothAdapter adapter = ((BluetoothManager) signIn.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The data file's beacon (major 10001, minor 1) as its advertisement is heard.
        byte[] record = new BigInteger("010201061AFF4C000215FDA50693A4E24FB1AFCFC6EB0764782527110001C5", 16).toByteArray();
        // Calls the first scan callback the screen registered, with no device and an RSSI of -50.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(null, -50, Arrays.copyOfRange(record, 1, record.length));
        // Advances the main looper's clock six seconds so work the screen delays within that time
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals("签到人:  张伟", ((TextView) signIn.findViewById(io.rong.sight.R.id.name)).getText().toString());
        signIn.findViewById(R.id.ok).performClick();
        AppDriver.waitFor("the check-in answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast starting with 签到, then checks it is the success one, so a
                // failure toast fails the assertion instead of timing out.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("签到");
            }
        });
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSharedFromTheMenuReachesTheGroupPicker() throws Exception {
        MainActivity main = startMain();
        String page = server.url() + "/files/page.html";
        // The page is opened in the browser and the main looper idled so its opening completes
        // before the share menu is used.
        main.openWebApp(page);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_menu_share).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView choices = (ListView) share.findViewById(R.id.conversation_list);
        AppDriver.waitFor("the share choices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one choice is needed, since item 1 is clicked next.
                return choices.getCount() > 1;
            }
        });
        // Choice 1 leads to the group picker, and choice 0, below, to the contact search.
        choices.performItemClick(null, 1, 1);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.de_group_list);
        // Picking group row 0 opens the share dialog, which shows the page URL and the title later
        // checked in the sent message.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page, ((TextView) dialog.findViewById(R.id.share_url)).getText().toString());
        String title = ((TextView) dialog.findViewById(R.id.html_title)).getText().toString();
        sendShare(dialog);
        assertSharedPage(title, page, RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, "g1001"));

        // The same share screen is reused for the second target.
        choices.performItemClick(null, 0, 0);
        SeekContactsActivity contacts = Robolectric.buildActivity(SeekContactsActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        ((EditText) contacts.findViewById(R.id.et_seek_search)).setText("李");
        // Searching 李 narrows the contacts, and the first row is the one shared with.
        shadowOf((ListView) contacts.findViewById(R.id.lv_seek_contacts)).performItemClick(0);
        sendShare(ShadowDialog.getLatestDialog());

        // 李娜 finds the page when she logs in, and her tap on it opens it in a browser tab.
        RongIM.getInstance().logout();
        // The IM client was logged out so this log-in connects as 李娜; her ActivityController is
        // kept for the newIntent step.
        ActivityController<MainActivity> hers = Robolectric.buildActivity(MainActivity.class,
                AppDriver.logIn(AppDriver.chooseCompany(AppDriver.DOMAIN), "13800000002", AppDriver.PASSWORD)).setup();
        AppDriver.waitFor("李娜's IM connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // u1002 as the current IM user shows her connection is up.
                return "u1002".equals(RongIMClient.getInstance().getCurrentUserId());
            }
        });
        // Her private conversation with u1001 must hold the same two messages.
        assertSharedPage(title, page, RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u1001"));
        Uri conversation = Uri.parse("rong://" + main.getPackageName() + "/conversation/private?targetId=u1001");
        DemoActivity chat = Robolectric.buildActivity(DemoActivity.class, new Intent(Intent.ACTION_VIEW, conversation)).setup().get();
        ArrayList<View> shared = new ArrayList<View>();
        // findViewsWithText matches views containing the text, case-insensitively; the first view
        // holding the page URL is tapped.
        chat.getWindow().getDecorView().findViewsWithText(shared, page, View.FIND_VIEWS_WITH_TEXT);
        shared.get(0).performClick();
        // MainActivity is singleTask: the browser intent comes back to it between a pause and a resume.
        hers.pause().newIntent(shadowOf(hers.get()).getNextStartedActivity()).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The browser fragment is found by its class-name tag, and its current tab's address bar
        // must show the page.
        BrowserFragment browser = (BrowserFragment) hers.get().getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        assertEquals(page, browser.getCurrentFragment().getURLFromAddrBar());
    }

    /** Types a note into the share dialog and confirms it; the sender is told that it was sent. */
    private static void sendShare(Dialog dialog) {
        ((EditText) dialog.findViewById(R.id.send_content)).setText("请看");
        ArrayList<View> confirm = new ArrayList<View>();
        // Several views may contain 确定, so the last match is the one clicked.
        dialog.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(confirm.size() - 1).performClick();
        // Idling runs the send so the 已发送 toast is showing before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
    }

    /** The conversation holds the shared page (its title and url) and then the typed note. */
    private static void assertSharedPage(String title, String page, List<Message> messages) throws Exception {
        assertEquals(2, messages.size());
        // The first message is a RichContentMessage whose encode() bytes are UTF-8 JSON holding
        // title and url.
        JSONObject shared = new JSONObject(new String(((RichContentMessage) messages.get(0).getContent()).encode(), "UTF-8"));
        assertEquals(title, shared.getString("title"));
        assertEquals(page, shared.getString("url"));
        // The second message is the note typed in sendShare.
        assertEquals("请看", ((TextMessage) messages.get(1).getContent()).getContent());
    }

    @Test
    public void pushedLinkOpensAfterTheStart() {
        AppDriver.logInFresh(server);
        String link = server.url() + "/files/notice.html";
        // The receiver gets the link directly; the activity it starts is built as SplashActivity,
        // and the MainActivity the splash then starts must open the link.
        new PushNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra(PushNotificationReceiver.PUSH_URL, link));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppDriver.waitForStart(splash, MainActivity.class)).setup().get();
        // Idling lets the pushed link open before the address bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment browser = (BrowserFragment) main.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        assertEquals(link, browser.getCurrentFragment().getURLFromAddrBar());
    }

    @Test
    public void proxyTypedInTheSettingsOrFoundByTheHubCarriesTheLogIn() {
        // Typed in the server settings, the proxy carries the company lookup and the log-in at once.
        EnterplorerURLActivity settings = Robolectric.buildActivity(EnterplorerURLActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.et_enterplorer_url)).setText("http://manager.demo.example.com");
        ((EditText) settings.findViewById(R.id.et_enterplorer_proxy_url)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.et_enterplorer_proxy_port)).setText(String.valueOf(server.port()));
        settings.findViewById(R.id.tv_back).performClick();
        assertEquals(MainActivity.class.getName(), AppDriver.logIn(AppDriver.chooseCompany(AppDriver.DOMAIN),
                AppDriver.ACCOUNT, AppDriver.PASSWORD).getComponent().getClassName());

        // As CompanyNameLoginActivity keeps a company whose manager server the hub names behind a
        // proxy, with nothing typed in the settings; the next start logs in through it.
        RuntimeEnvironment.getApplication().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("enterplorer_last_url", "").putString("enterplorer_last_proxy", "")
                .putString("sp_company_id", "c1001")
                .putString("sp_enterplorer_hub_get_server", "http://manager.invalid")
                .putString("sp_enterplorer_hub_get_proxy_ip", "127.0.0.1")
                .putInt("sp_enterplorer_hub_get_proxy_port", server.port()).commit();
        // The hub's server, manager.invalid, cannot resolve because the .invalid domain is
        // reserved, so the log-in can only succeed through the saved proxy; commit() has written
        // the values synchronously before onCreate runs again as a new start would.
        RuntimeEnvironment.getApplication().onCreate();
        Intent main = AppDriver.logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
                AppDriver.ACCOUNT, AppDriver.PASSWORD);
        // LoginActivity is started directly, without the company screen, relying on the kept
        // company.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** The company and manager server a company's build bundles in config.metadata.release (this build has none). */
    private static void bundleCompany(String companyName, String managerServer) throws Exception {
        // Each pair is a LoginManager field name and the value written into its singleton.
        String[][] fields = {{"mCompanyName", companyName}, {"mManagerAddress", managerServer}};
        for (String[] field : fields) {
            Field f = LoginManager.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(LoginManager.getInstance(), field[1]);
        }
    }

    @Test
    public void bundledCompanysLogInKeepsTheCompanyForTheCompanyScreen() throws Exception {
        // Set only around the log-in: LoginManager's singleton is not among what
        // TestEnterApplication clears, so the finally resets it even if the log-in fails.
        bundleCompany(AppDriver.DOMAIN, server.url());
        try {
            Intent main = AppDriver.logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
                    AppDriver.ACCOUNT, AppDriver.PASSWORD);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        } finally {
            bundleCompany("", "");
        }
        CompanyNameLoginActivity company = Robolectric.buildActivity(CompanyNameLoginActivity.class).setup().get();
        // After the log-in, the company screen must show the bundled company's name.
        assertEquals(AppDriver.DOMAIN, ((EditText) company.findViewById(R.id.et_company_name)).getText().toString());
    }

    @Test
    public void logOutKeepsTheCompanyForTheNextLogIn() {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_menu_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ArrayList<View> confirm = new ArrayList<View>();
        // The last view containing 确定 in the confirm dialog is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(confirm.size() - 1).performClick();
        AppDriver.waitFor("the wipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wipe is done when YspPreferences holds only the account key, whose key set
                // prints as "[account]".
                return YspPreferences.getInstance().getSharedPreferences().getAll().keySet().toString().equals("[account]");
            }
        });
        // Both screens must be finishing once the wipe is over.
        assertTrue(main.isFinishing() && settings.isFinishing());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the session wiped, the splash sends the user to LoginActivity, and that log-in
        // succeeds with the kept company.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), AppDriver.logIn(login, AppDriver.ACCOUNT, AppDriver.PASSWORD).getComponent().getClassName());
    }
}

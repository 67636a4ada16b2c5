package com.dravevo;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.receiver.PushNotificationReceiver;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.activity.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.activity.SearchGroupMessageActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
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
        server.stop();
    }

    @Test
    public void groupChatSearchFindsTheOnlyMatch() {
        Robolectric.buildActivity(MainActivity.class, AppDriver.logInFresh(server)).setup();
        AppDriver.waitFor("the IM connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RongIMClient.getInstance().getCurrentUserId() != null;
            }
        });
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppDriver.logInFresh(server)).setup().get();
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppDriver.logInFresh(server)).setup().get();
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
}

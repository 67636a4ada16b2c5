/*
 * Robolectric tests that drive the app from log-in through MainActivity into chat screens. Each
 * test gets a fresh server from AppDriver, and the IM session is logged out and the server stopped
 * after it. The helpers find fragments through nested child fragment managers and walk view trees
 * to pick out widgets and collect their texts. The tests cover four cases: a sent text appearing
 * in the conversation list, connecting with the log-in token, fetching a missing token again even
 * after its screen is destroyed, and notifications for messages that arrive while the receiver is
 * away.
 */
package io.rong.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.fragment.BaseNavFragment;
import com.dravevo.ui.fragment.MessageFragment;
import com.dravevo.ui.fragment.YspConversationListFragment;

import io.rong.app.activity.DemoActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /**
     * Created anew in setUp for every test and stopped in tearDown, so no test sees another's
     * server state.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // RongIM is reached through a shared instance, so its session is ended here before the
        // server it talks to goes away; otherwise the next test would start already connected.
        RongIM.getInstance().logout();
        server.stop();
    }

    /** Starts MainActivity as the log-in does and waits until its message tab shows the conversation list. */
    private MainActivity startMain(Intent main) {
        // setup() drives the activity through create, start and resume. The conversation list is
        // attached later, so it is polled for instead of read at once.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppDriver.waitFor("the conversation list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stays false until the nested fragments have been committed into the message tab.
                return conversationList(activity) != null;
            }
        });
        return activity;
    }

    private static Fragment messageTab(MainActivity activity) {
        // The nav fragment is tagged with its class name, and the message tab is the child tagged
        // with index 1.
        Fragment nav = activity.getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
        return nav.getChildFragmentManager().findFragmentByTag("com.enterplorer.nav.tab.1");
    }

    private static YspConversationListFragment conversationList(MainActivity activity) {
        FragmentManager fm = messageTab(activity).getChildFragmentManager();
        // Returns null until the list fragment sits in its container, which startMain waits for.
        return (YspConversationListFragment) fm.findFragmentById(R.id.fl_conversion_content);
    }

    private static String titleOf(DemoActivity chat) {
        // The title TextView is nested inside the title bar and takes its id from the core
        // module's R.
        return ((TextView) chat.findViewById(R.id.title_bar).findViewById(com.dravevo.core.R.id.title)).getText().toString();
    }

    /** Checks that the intent is served by DemoActivity and opens it. */
    private static DemoActivity openConversation(Intent intent) {
        // Resolving through the package manager checks that the manifest routes this intent to
        // DemoActivity, not only that the test can build it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DemoActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
    }

    /** The texts of a view and its children, in order. */
    private static String textsOf(View view) {
        // A TextView, which includes Button and EditText, adds its text followed by "|". A row
        // with a name view and a text view therefore yields "name|text|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // This is a depth-first search in child order, so the first match wins and the view itself
        // is checked before its children.
        if (type.isInstance(view)) {
            return type.cast(view);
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

    @Test
    public void sentTextIsListedAndOpensItsConversation() {
        MainActivity main = startMain(AppDriver.logInFresh(server));
        // The contact u1002 is read from the local database that the fresh log-in filled.
        UserInfo contact = new DatabaseUtil().queryUserInfoByid("u1002");
        DetailContactsActivity detail = Robolectric.buildActivity(DetailContactsActivity.class,
                new Intent().putExtra("userInfo", contact)).setup().get();
        // The chat button starts the conversation through an intent, which the shadow records
        // instead of launching it.
        detail.findViewById(R.id.tv_detail_chat).performClick();
        DemoActivity chat = openConversation(shadowOf(detail).getNextStartedActivity());
        View conversation = chat.getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName()).getView();
        // This relies on tree order: the first EditText is the input and the first Button is the
        // send button.
        find(conversation, EditText.class).setText("明天开会");
        find(conversation, Button.class).performClick();
        // Runs the main-looper tasks posted by sending, so the conversation list has updated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = find(conversationList(main).getView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The contact's name and the message text must be adjacent TextViews. The full row text is
        // the failure message.
        assertTrue(textsOf(row), textsOf(row).contains("李娜|明天开会|"));

        // Clicking the row makes MainActivity start the conversation. The started intent is
        // checked to resolve to DemoActivity again.
        list.performItemClick(row, 0, 0);
        DemoActivity reopened = openConversation(shadowOf(main).getNextStartedActivity());
        assertEquals("李娜", titleOf(reopened));
    }

    @Test
    public void connectsWithTheLogInToken() {
        startMain(AppDriver.logInFresh(server));
        assertEquals("u1001", RongIMClient.getInstance().getCurrentUserId());
        // MainActivity records a successful connect under this preference key.
        assertTrue(YspPreferences.getInstance().getSharedPreferences().getBoolean("RCSconnectStatus", false));
    }

    @Test
    public void missingTokenIsFetchedAgainAndConnects() throws Exception {
        Intent intent = AppDriver.logInFresh(server);
        ((MainExtraBean) intent.getSerializableExtra(MainActivity.EXTRA_MAIN_DATA)).setToken("");
        startMain(intent);
        assertEquals("u1001", RongIMClient.getInstance().getCurrentUserId());

        // the user leaves the main screen while the token is fetched: it still connects, and
        // nothing fails on the screen that is gone
        RongIM.getInstance().logout();
        final SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        // With the stored token removed as well, the second MainActivity must fetch again instead
        // of reusing it.
        preferences.edit().remove("TOKEN").commit();
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The private counter is read by reflection. The loop below runs main-looper tasks one at
        // a time until the counter turns nonzero or 20 seconds pass, and sleeps so background work
        // can progress.
        Field refetches = MessageFragment.class.getDeclaredField("tokenIncorrectCount");
        refetches.setAccessible(true);
        long end = System.currentTimeMillis() + 20000;
        while (refetches.getInt(messageTab(left.get())) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // A reference to the tab is kept before destroy, so the test can later check that it was
        // detached.
        Fragment messages = messageTab(left.get());
        left.pause().stop().destroy();
        final List<Throwable> errors = new ArrayList<Throwable>();
        // The app's RxJava global error handler is swapped for a collector while the fetch
        // finishes after destroy. The finally block puts the app's handler back even if waitFor
        // fails.
        Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                errors.add(error);
            }
        });
        try {
            AppDriver.waitFor("the new token", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // This is the same token that later connects u1001 directly.
                    return "im:u1001".equals(preferences.getString("TOKEN", ""));
                }
            });
        } finally {
            RxJavaPlugins.setErrorHandler(appHandler);
        }
        assertFalse(messages.isAdded());
        // An empty list prints as "[]", so any error delivered after destroy fails here and shows
        // itself.
        assertEquals("[]", errors.toString());
        assertEquals("u1001", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void messageFromAnotherUserIsNotifiedWhenItsReceiverConnects() {
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // This test logs in through chooseCompany instead of logInFresh, so the manager server
        // address is pointed at this test's server first.
        AppDriver.setManagerServer(server.url());
        // Logs in as a second account, which sends a private text to u1001.
        startMain(AppDriver.logIn(AppDriver.chooseCompany(AppDriver.DOMAIN), "13800000002", AppDriver.PASSWORD));
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "u1001", TextMessage.obtain("下午三点见"),
                null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The sender receives no notification for its own message.
        assertEquals(0, notifications.size());
        // Logging out means u1001 connects only after the message is waiting.
        RongIM.getInstance().logout();

        MainActivity main = startMain(AppDriver.logIn(AppDriver.chooseCompany(AppDriver.DOMAIN),
                AppDriver.ACCOUNT, AppDriver.PASSWORD));
        // The notification appears asynchronously once the receiver has connected, so it is polled
        // for.
        AppDriver.waitFor("a notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() == 1;
            }
        });
        Notification notification = notifications.getAllNotifications().get(0);
        // The text is the sender's contact name, a colon, and the message.
        assertEquals("李娜:下午三点见", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        TextView badge = (TextView) main.findViewById(R.id.tv_nav_message_num);
        // The message tab badge shows one unread message.
        assertEquals("1", badge.getText().toString());

        DemoActivity chat = openConversation(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("李娜", titleOf(chat));

        // A new colleague who is not in the contacts yet writes while the receiver is away.
        RongIM.getInstance().logout();
        // Connects straight from a token without any log-in screen. IgnoreConnect is the connect
        // callback.
        RongIM.connect("im:u9999", new AppDriver.IgnoreConnect());
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "u1001", TextMessage.obtain("您好，我是新同事"),
                null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        RongIM.getInstance().logout();
        RongIM.connect("im:u1001", new AppDriver.IgnoreConnect());
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 must now carry the newer message.
        notification = notifications.getAllNotifications().get(0);
        // This sender has no contact entry, so unlike the earlier notification the text has no
        // name prefix.
        assertEquals("您好，我是新同事", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        chat = openConversation(shadowOf(notification.contentIntent).getSavedIntent());
        // The conversation intent carries the sender's id as the targetId query parameter of its
        // data URI.
        assertEquals("u9999", chat.getIntent().getData().getQueryParameter("targetId"));
    }
}

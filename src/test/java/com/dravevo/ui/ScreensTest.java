/*
 * Robolectric tests that enter the app through AppDriver's log-in against a StandInServer, then
 * click through the app's screens and check which activity or fragment each tap opens and what it
 * shows. Each test gets its own server in setUp, stopped in tearDown, so server state changed by
 * one test, such as a new password or a removed colleague, never reaches another. Started
 * activities are not launched automatically: a test takes each intent with getNextStartedActivity,
 * checks its class and builds the activity from it. Private helpers locate the navigation
 * fragment, the shown tab, the reminder parts and the lists the IM kit builds.
 */
package com.dravevo.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.common.Globals;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.UserInfo;
import com.dravevo.testing.AppDriver;
import com.dravevo.testing.ScreenPrinter;
import com.dravevo.ui.activity.AboutActivity;
import com.dravevo.ui.activity.AboutDetailActivity;
import com.dravevo.ui.activity.AlarmSetActivity;
import com.dravevo.ui.activity.AuthCodeGetedAcitivity;
import com.dravevo.ui.activity.CompanyNameLoginActivity;
import com.dravevo.ui.activity.ContactsAvatarActivity;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.NoContactsSettingsActivity;
import com.dravevo.ui.activity.NotifiDetailActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.activity.SetNewPasswardActivity;
import com.dravevo.ui.activity.SettingsActivity;
import com.dravevo.ui.activity.UserNameInputActivity;
import com.dravevo.ui.fragment.BaseNavFragment;
import com.dravevo.ui.fragment.CustomerFragment;
import com.dravevo.ui.fragment.DestoryNotifiListFragment;
import com.dravevo.ui.fragment.HomeFragment;
import com.dravevo.ui.fragment.MessageFragment;
import com.dravevo.ui.fragment.NavigationFragment;
import com.dravevo.ui.fragment.NoContactsNavigationFragment;
import com.dravevo.ui.fragment.NotifiContextEditFragment;
import com.dravevo.ui.fragment.RepetitionFragment;
import com.dravevo.ui.fragment.TimeFragment;
import com.dravevo.ui.fragment.YspConversationListFragment;
import com.dravevo.ui.view.wheelview.WheelView;

import io.rong.app.activity.DemoActivity;
import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.activity.LocationMapActivity;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.activity.NewFriendListActivity;
import io.rong.app.adapter.ImageAdapter;
import io.rong.app.activity.RealTimeLocationActivity;
import io.rong.app.fragment.ContactsFragment;
import io.rong.app.model.GroupCreateInfo;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.LocationMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own screens, reached from the launcher's log-in the way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A fresh folder per test, removed afterwards, holding the edited data file that
     * companyWithoutContactsHasHomeAndMeOnly starts its server from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * companyWithoutContactsHasHomeAndMeOnly replaces this field, so tearDown stops whichever
     * server the test ended with.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BaseNavFragment nav(MainActivity main) {
        // The lookup uses BaseNavFragment's class name as the tag, and the cast covers both
        // NavigationFragment and NoContactsNavigationFragment, which the tests tell apart with
        // instanceof.
        return (BaseNavFragment) main.getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
    }

    /** The fragment of the navigation's tabs that is shown. */
    private static Fragment shownTab(BaseNavFragment nav) {
        // Hidden tabs stay in the child fragment manager, so the shown tab is the single fragment
        // that is not hidden. A second visible fragment fails the assertion, and when none is
        // visible the method returns null.
        Fragment shown = null;
        for (Fragment fragment : nav.getChildFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertEquals("one tab shown", null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void navigationTabsShowTheirFragments() {
        MainActivity main = AppDriver.openMain(server);
        BaseNavFragment nav = nav(main);
        assertTrue(nav instanceof NavigationFragment);
        assertTrue(shownTab(nav) instanceof HomeFragment);
        // The two arrays pair by index: clicking tabs[i] must show fragments[i]. Home comes last,
        // so the loop also checks the return to the tab the screen opened on.
        int[] tabs = {R.id.tv_nav_message, R.id.tv_nav_contacts, R.id.tv_nav_customer, R.id.tv_nav_home};
        Class<?>[] fragments = {MessageFragment.class, ContactsFragment.class, CustomerFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.getView().findViewById(tabs[i]).performClick();
            // Tab clicks commit fragment transactions that run later on the main thread; without
            // executing them here, shownTab would still see the previous tab.
            nav.getChildFragmentManager().executePendingTransactions();
            assertEquals(fragments[i], shownTab(nav).getClass());
        }
    }

    @Test
    public void browserMenuOpensSettingsAboutAndItsPages() {
        MainActivity main = AppDriver.openMain(server);
        main.openWebApp("http://portal.demo.example.com/");
        // The browser screen arrives through a transaction that has to run before its menu views
        // can be found and clicked.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.tv_menu_more).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu_more).getVisibility());
        main.findViewById(R.id.tv_menu_settings).performClick();
        // The intent is taken off Robolectric's record of started activities, and SettingsActivity
        // is then built by hand from it.
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fl_settings) instanceof CustomerFragment);
        settings.findViewById(R.id.rl_settings_version).performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        ((ViewGroup) about.findViewById(R.id.ll_about_container)).getChildAt(3).performClick();
        Intent detail = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutDetailActivity.class.getName(), detail.getComponent().getClassName());
        AboutDetailActivity page = Robolectric.buildActivity(AboutDetailActivity.class, detail).setup().get();
        assertEquals("https://docs.vendor.example/feature_android.html",
                shadowOf((WebView) page.findViewById(R.id.wv_about_detail)).getLastLoadedUrl());

        // The taps on the logo only set AboutActivity's result. Robolectric does not hand that
        // result back by itself, so receiveResult delivers it to SettingsActivity, which then
        // shows its developer row.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.tv_enterplorer_logo).performClick();
        }
        shadowOf(settings).receiveResult(aboutIntent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_settings_developer).getVisibility());
    }

    @Test
    public void companyWithoutContactsHasHomeAndMeOnly() throws Exception {
        // The default server is stopped and a new one is started from an edited copy of the data
        // file. The replace must match the exact text, with one space after the colon; if the file
        // is formatted otherwise, nothing changes and the NoContactsNavigationFragment assertion
        // fails.
        server.stop();
        File data = tmp.newFile("data.json");
        String json = new String(Files.readAllBytes(new File("stubs/standin/server/data.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"useContacts\": true", "\"useContacts\": false").getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        MainActivity main = AppDriver.openMain(server);
        BaseNavFragment nav = nav(main);
        assertTrue(nav instanceof NoContactsNavigationFragment);
        nav.getView().findViewById(R.id.tv_nav_customer).performClick();
        nav.getChildFragmentManager().executePendingTransactions();
        assertEquals(CustomerFragment.class, shownTab(nav).getClass());
        // After one tab change the child manager holds exactly two fragments: the tab first shown
        // and CustomerFragment.
        assertEquals(2, nav.getChildFragmentManager().getFragments().size());

        main.openWebApp("http://portal.demo.example.com/");
        // Without contacts, the browser menu hides its message entry, and the settings entry opens
        // NoContactsSettingsActivity instead of SettingsActivity.
        assertEquals(View.GONE, main.findViewById(R.id.tv_menu_message).getVisibility());
        main.findViewById(R.id.tv_menu_settings).performClick();
        assertEquals(NoContactsSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginLinksChangeCompanyAndSetANewPassword() {
        // The log-in screen is built by hand instead of through AppDriver.logIn, so that its two
        // links can be clicked before any log-in happens.
        AppDriver.setManagerServer(server.url());
        Intent loginIntent = AppDriver.chooseCompany(AppDriver.DOMAIN);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.tv_login_forget_password).performClick();
        // Intents come off in the order they were started, so the forgot-password intent has to be
        // read before the change-company click records another.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        // The company id taken from the server's answer must travel on to the password reset
        // screens.
        assertEquals("c1001", forgot.getStringExtra(UserNameInputActivity.EXTRA_COMPANY_ID));
        login.findViewById(R.id.tv_login_change_company).performClick();
        assertEquals(CompanyNameLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        UserNameInputActivity name = Robolectric.buildActivity(UserNameInputActivity.class, forgot).setup().get();
        ((EditText) name.findViewById(R.id.input_username)).setText(AppDriver.ACCOUNT);
        name.findViewById(R.id.tv_top_view).performClick();
        // Submitting the account waits on the server, so the code screen's intent arrives later.
        Intent codeIntent = AppDriver.waitForStart(name, AuthCodeGetedAcitivity.class);
        AuthCodeGetedAcitivity code = Robolectric.buildActivity(AuthCodeGetedAcitivity.class, codeIntent).setup().get();
        code.findViewById(R.id.get_auth_code).performClick();
        final SharedPreferences prefs = YspPreferences.getInstance().getSharedPreferences();
        // When the server answers, the app stores the code in its preferences under
        // Globals.AUTHCODE. The test reads it from there, and an empty string means no answer yet.
        AppDriver.waitFor("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs.getString(Globals.AUTHCODE, "").isEmpty();
            }
        });
        ((EditText) code.findViewById(R.id.auth_code)).setText(prefs.getString(Globals.AUTHCODE, ""));
        code.findViewById(R.id.tv_top_view).performClick();
        Intent newIntent = shadowOf(code).getNextStartedActivity();
        assertEquals(SetNewPasswardActivity.class.getName(), newIntent.getComponent().getClassName());

        final SetNewPasswardActivity password = Robolectric.buildActivity(SetNewPasswardActivity.class, newIntent).setup().get();
        ((EditText) password.findViewById(R.id.et_new_password)).setText("new789");
        ((EditText) password.findViewById(R.id.et_confirm_password)).setText("new789");
        password.findViewById(R.id.tv_top_view).performClick();
        AppDriver.waitFor("the new password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.isFinishing();
            }
        });
        // The result code set on finishing is checked first. The earlier LoginActivity intent is
        // then reused, and reaching MainActivity with the new password shows that the server
        // stored it.
        assertEquals(1, shadowOf(password).getResultCode());
        Intent main = AppDriver.logIn(loginIntent, AppDriver.ACCOUNT, "new789");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void contactOpensDetailsAvatarAndSearch() {
        MainActivity main = AppDriver.openMain(server);
        BaseNavFragment nav = nav(main);
        nav.getView().findViewById(R.id.tv_nav_contacts).performClick();
        nav.getChildFragmentManager().executePendingTransactions();
        final View contacts = shownTab(nav).getView();
        // The colleague list is filled from the server after the tab appears, so the test waits
        // for its three rows; on the first passes the list may not exist yet.
        AppDriver.waitFor("the colleagues", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
                return list != null && list.getAdapter().getCount() == 3;
            }
        });
        final ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
        // Row 1 is the colleague whose name the detail page is then expected to show.
        shadowOf(list).performItemClick(1);
        final DetailContactsActivity detail = Robolectric.buildActivity(DetailContactsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("李娜", ((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
        final TextView colleague = (TextView) detail.findViewById(R.id.tv_detail_colleague);
        // The button's label first has to reflect the colleague's current state on the server.
        // After the click, the label must switch and the contacts tab's list must shrink from
        // three rows to two.
        AppDriver.waitFor("the colleague state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return colleague.getText().toString().equals("移出常用联系人");
            }
        });
        colleague.performClick();
        AppDriver.waitFor("the colleague removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return colleague.getText().toString().equals("添加为常用联系人") && list.getAdapter().getCount() == 2;
            }
        });
        detail.findViewById(R.id.iv_detail_avatar).performClick();
        Intent avatar = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactsAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        // The avatar screen is only built, which shows that it starts from this intent.
        Robolectric.buildActivity(ContactsAvatarActivity.class, avatar).setup();

        // The search icon belongs to the contacts tab, so the SeekContactsActivity intent is read
        // from MainActivity.
        contacts.findViewById(R.id.iv_right_icon).performClick();
        SeekContactsActivity seek = Robolectric.buildActivity(SeekContactsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) seek.findViewById(R.id.et_seek_search)).setText("刘");
        // The filter runs as the text changes, so the count is checked straight after setText, and
        // the single match's UserInfo must travel in the next intent.
        ListView found = (ListView) seek.findViewById(R.id.lv_seek_contacts);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        Intent next = shadowOf(seek).getNextStartedActivity();
        assertEquals("刘洋", ((UserInfo) next.getSerializableExtra("userInfo")).getName());
    }

    /**
     * WarnActivity itself waits for the speech engines (native libraries), so the detail page and
     * the history are opened with the intents WarnActivity builds for them.
     */
    @Test
    public void reminderPartsGiveTheDetailPageItsData() {
        // openMain is called only for its log-in and its effect on the app's state; the activity
        // it returns is not used.
        AppDriver.openMain(server);
        // The newest reminder was deleted before this one is added.
        DatabaseUtil reminders = new DatabaseUtil();
        reminders.deleteNotifi(reminders.insertAlarm(new NotifyInfo()));
        // The first page gets "form" true and no notifiInfo extra, and saving it creates the
        // record. The later page gets false and the saved NotifyInfo, and edits that record.
        NotifiDetailActivity detail = Robolectric.buildActivity(NotifiDetailActivity.class,
                new Intent().putExtra("form", true)).setup().get();
        ((CheckBox) detail.findViewById(R.id.shake_check)).setChecked(false);
        detail.findViewById(R.id.time_set).performClick();
        AlarmSetActivity date = openAlarmPart(detail, TimeFragment.class);
        // Turning the year wheel one row forward must move the detail page's date into next year,
        // which shows that the date part writes back to its caller.
        turnOneItemDown((WheelView) date.findViewById(R.id.wv_year));
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertTrue(text(detail, R.id.date_str).startsWith(nextYear + "-"));

        detail.findViewById(R.id.repetition_time).performClick();
        AlarmSetActivity repetition = openAlarmPart(detail, RepetitionFragment.class);
        ((CheckBox) repetition.findViewById(R.id.cb_every_day)).setChecked(true);
        // The detail page's label changes through a message on the main looper, so the looper is
        // idled before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("每天", text(detail, R.id.repetition_text));

        ((EditText) detail.findViewById(R.id.edit_notifi_context)).setText("周会");
        // Tapping the title bar saves the reminder and finishes the page. The record is then read
        // back under the uuid kept in YspPreferences, and exactly one must exist, because the row
        // inserted above was deleted.
        detail.findViewById(R.id.extras_title).performClick();
        assertTrue(detail.isFinishing());
        String uuid = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        List<NotifyInfo> saved = new DatabaseUtil().queryNotifiAll(true, uuid);
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).getShake());
        NotifiDetailActivity edit = Robolectric.buildActivity(NotifiDetailActivity.class,
                new Intent().putExtra("form", false).putExtra("notifiInfo", saved.get(0))).setup().get();
        edit.findViewById(R.id.notifi_event).performClick();
        AlarmSetActivity content = openAlarmPart(edit, NotifiContextEditFragment.class);
        ((EditText) content.findViewById(R.id.et_notifi_context)).setText("季度总结会");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("季度总结会", text(edit, R.id.notifi_context));
        // Saving scheduled an alarm with AlarmManager, and deleting the reminder from the edit
        // page must cancel that alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) edit.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.peekNextScheduledAlarm());
        edit.findViewById(R.id.delete_notifi).performClick();
        assertNull(alarms.peekNextScheduledAlarm());

        // The history screen is reached through a data URI instead of an intent from a caller, and
        // AlarmSetActivity picks DestoryNotifiListFragment from its path.
        Uri history = Uri.parse("Enterplorer://" + edit.getPackageName()).buildUpon().appendPath("Destory").build();
        AlarmSetActivity past = Robolectric.buildActivity(AlarmSetActivity.class, new Intent().setData(history)).setup().get();
        assertTrue(past.getSupportFragmentManager().findFragmentById(R.id.de_content) instanceof DestoryNotifiListFragment);
    }

    /** Drags the wheel up by one row, slowly (no fling), and lets go. */
    private static void turnOneItemDown(WheelView wheel) {
        // For example, a wheel 700 px high gives y = 350 and row = 100, so the finger moves from y
        // 350 to 250, one row up. The events are half a second apart so that the release speed
        // stays low.
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float row = wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y - row, 0));
        // The wheel settles on the row in its drawing frames.
        for (int i = 0; i < 50; i++) {
            // computeScroll normally runs while the view draws, so it is called by hand after each
            // 20 ms step; fifty steps give the scroller about a second to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            wheel.computeScroll();
        }
    }

    private static AlarmSetActivity openAlarmPart(Activity caller, Class<?> part) {
        // Every part opens in AlarmSetActivity, and the fragment's class must match the one asked
        // for exactly, not merely extend it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AlarmSetActivity.class.getName(), intent.getComponent().getClassName());
        AlarmSetActivity alarm = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();
        assertEquals(part, alarm.getSupportFragmentManager().findFragmentById(R.id.de_content).getClass());
        return alarm;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException when the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationScreensOpenFromTheirMessages() {
        MainActivity main = AppDriver.openMain(server);
        BaseNavFragment nav = nav(main);
        nav.getView().findViewById(R.id.tv_nav_message).performClick();
        nav.getChildFragmentManager().executePendingTransactions();
        final MessageFragment messages = (MessageFragment) shownTab(nav);
        // The test waits until the conversation list fragment is in place before reading its list.
        AppDriver.waitFor("the conversation list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getChildFragmentManager().findFragmentById(R.id.fl_conversion_content) instanceof YspConversationListFragment;
            }
        });

        // 李娜 (u1002), on her own device, offers to share her location, then sends a contact notice.
        RongIM.connect("im:u1002", new AppDriver.IgnoreConnect());
        // The offer and the notice are made while connected as u1002 and addressed to u1001. The
        // app's own token from MainActivity's intent is connected afterwards, so its conversation
        // list then shows them.
        RongIMClient.getInstance().startRealTimeLocation(Conversation.ConversationType.PRIVATE, "u1001");
        shadowOf(Looper.getMainLooper()).idle();
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "u1001",
                new ContactNotificationMessage("{\"message\":\"李娜请求添加你为好友\"}".getBytes(StandardCharsets.UTF_8)), null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        RongIM.connect(((MainExtraBean) main.getIntent().getSerializableExtra(MainActivity.EXTRA_MAIN_DATA)).getToken(), new AppDriver.IgnoreConnect());
        shadowOf(Looper.getMainLooper()).idle();

        ListView conversations = listIn(messages.getChildFragmentManager().findFragmentById(R.id.fl_conversion_content).getView());
        // The first conversation is the contact notice's, and it opens NewFriendListActivity
        // instead of a chat.
        shadowOf(conversations).performItemClick(0);
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(NewFriendListActivity.class.getName(), notices.getComponent().getClassName());
        NewFriendListActivity friends = Robolectric.buildActivity(NewFriendListActivity.class, notices).setup().get();
        ListView noticeList = (ListView) friends.findViewById(R.id.lv_new_friend);
        // The row is built straight from the adapter with no recycled view, so its texts can be
        // read without laying out the list.
        View notice = noticeList.getAdapter().getView(0, null, noticeList);
        assertEquals(Arrays.asList("李娜", "李娜请求添加你为好友"), ScreenPrinter.visibleTexts(notice));

        DemoActivity chat = openConversation(main, Conversation.ConversationType.PRIVATE, "u1002");
        // The second-latest message of the private chat is tapped, and the dialog it opens is
        // accepted before the chat starts RealTimeLocationActivity.
        tapMessage(chat, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent location = shadowOf(chat).getNextStartedActivity();
        RealTimeLocationActivity sharing = Robolectric.buildActivity(RealTimeLocationActivity.class, location).setup().get();
        assertEquals("正在共享位置", text(sharing, R.id.tv_real_time_location_status));

        DemoActivity group = openConversation(main, Conversation.ConversationType.GROUP, "g1001");
        // The group's name from the server must appear among the texts visible on the conversation
        // screen.
        assertTrue(ScreenPrinter.visibleTexts(group.getWindow().getDecorView()).contains("研发讨论组"));
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "g1001",
                new LocationMessage("{\"latitude\":39.9,\"longitude\":116.4,\"poi\":\"总部大楼\"}".getBytes(StandardCharsets.UTF_8)), null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The location message just sent is the latest, so position 1 opens LocationMapActivity
        // with that message's point of interest.
        tapMessage(group, 1);
        LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
        assertEquals("总部大楼", text(map, R.id.tv_location_poi));
        group.findViewById(R.id.extras_title).performClick();
        Intent settings = shadowOf(group).getNextStartedActivity();
        assertEquals("g1001", ((GroupCreateInfo) settings.getSerializableExtra("INTENT_GROUP")).getId());
        GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class, settings).setup().get();
        page.findViewById(R.id.group_member_total).performClick();
        SeekContactsActivity members = Robolectric.buildActivity(SeekContactsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) members.findViewById(R.id.lv_seek_contacts)).getAdapter().getCount());

        // adding members: a search offers only colleagues not in the group, by name or phone number
        GridView grid = (GridView) page.findViewById(R.id.avatar_grid);
        // Position getSize() is one past the ImageAdapter's own items, and clicking it makes the
        // group page start FriendListActivity.
        shadowOf(grid).performItemClick(((ImageAdapter) grid.getAdapter()).getSize());
        final FriendListActivity pick = Robolectric.buildActivity(FriendListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView candidates = (ListView) pick.findViewById(R.id.country_lvcountry);
        // FriendListActivity sets its adapter only after loading the colleagues, so the adapter
        // stays null until then.
        AppDriver.waitFor("the colleagues to add", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return candidates.getAdapter() != null;
            }
        });
        // Two colleagues remain once group members are left out. Filtering by the name character
        // leaves none, and filtering by the phone number leaves one.
        assertEquals(2, candidates.getAdapter().getCount());
        ((EditText) pick.findViewById(R.id.filter_edit)).setText("李");
        assertEquals(0, candidates.getAdapter().getCount());
        ((EditText) pick.findViewById(R.id.filter_edit)).setText("13800000003");
        assertEquals(1, candidates.getAdapter().getCount());
    }

    /** Opens a conversation as the chat lists do; the rong:// URI must lead to DemoActivity. */
    private static DemoActivity openConversation(Activity from, Conversation.ConversationType type, String targetId) {
        // startConversation starts an implicit intent. Resolving it against the manifest checks
        // that DemoActivity is the screen it reaches, and naming that class explicitly lets
        // Robolectric build it. setClassName changes the intent itself.
        RongIM.getInstance().startConversation(from, type, targetId, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ResolveInfo target = from.getPackageManager().resolveActivity(intent, 0);
        assertEquals(DemoActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(DemoActivity.class, intent.setClassName(from, target.activityInfo.name)).setup().get();
    }

    /** Taps the content of a message in the conversation screen, counted from the latest (1). */
    private static void tapMessage(DemoActivity chat, int fromLatest) {
        ListView list = listIn(chat.getSupportFragmentManager().findFragmentById(R.id.fl_conversation_content).getView());
        // For example, with five rows and fromLatest 2, the row at position 3 is built; its child
        // at index 1 is taken as the message content and clicked.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - fromLatest, null, list);
        row.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of a screen the IM kit builds in code. */
    private static ListView listIn(View view) {
        // The search is depth first and the first ListView found wins. A leaf that is not a
        // ListView fails the loop's instanceof check and returns null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}

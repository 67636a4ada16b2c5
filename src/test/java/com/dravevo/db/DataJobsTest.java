/*
 * Robolectric tests checking that data a log-in or a screen writes is stored by the app's code and
 * read back by it: contacts and groups, reminder alarms, SSO and proxy credentials, visit
 * statistics, and a database upgrade from version 2. reopenStore sets EnterDbManager's init field
 * to false and calls init again, as the next app start does, so later reads must come from the
 * database file. reboot cancels every scheduled alarm and calls each BOOT_COMPLETED receiver
 * directly, so only the stored reminders are armed again. The other helpers post forms to the
 * server, walk view trees, and write a changed data file for a new server.
 */
package com.dravevo.db;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dravevo.EnterApplication;
import com.dravevo.db.green.AppStatisticsDao;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.db.green.YspProxy;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.SortModel;
import com.dravevo.service.EnterplorerStatisticService;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.AlarmSetActivity;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.NotifiDetailActivity;
import com.dravevo.ui.activity.SSOActivity;
import com.dravevo.ui.activity.SSOSettingDetailActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.view.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import io.rong.app.model.GroupCreateInfo;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The records a log-in brings are stored by the app's code and read back by the app's code:
 * contacts and groups, reminders, SSO and proxy credentials, statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /**
     * One test replaces this server with one started on changed data; tearDown then stops the
     * replacement.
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

    @Test
    public void logInSyncsContactsAndGroupsThatTheScreensShow() {
        Intent main = AppDriver.logInFresh(server);
        // left from an earlier session: a group the user has left and an outdated copy of one
        final DatabaseUtil db = new DatabaseUtil();
        db.insertGroup(group("g0999", "旧群"));
        db.insertGroup(group("g1001", "旧名字"));
        // Building MainActivity starts the group sync that the wait below observes.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AppDriver.waitFor("the group sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sync is treated as finished once the group missing from the server has been
                // deleted.
                return db.findGroupById("g0999") == null;
            }
        });

        SeekContactsActivity seek = Robolectric.buildActivity(SeekContactsActivity.class).setup().get();
        ((EditText) seek.findViewById(R.id.et_seek_search)).setText("李");
        ListAdapter found = ((ListView) seek.findViewById(R.id.lv_seek_contacts)).getAdapter();
        assertEquals(1, found.getCount());
        assertEquals("产品经理", ((SortModel) found.getItem(0)).getUserInfo().getPosition());

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListAdapter shown = ((ListView) groups.findViewById(R.id.de_group_list)).getAdapter();
        // Only one group is listed, with the server's name, so the stale rows were removed or
        // overwritten rather than shown.
        assertEquals(1, shown.getCount());
        assertEquals("研发讨论组", ((GroupCreateInfo) shown.getItem(0)).getName());
    }

    @Test
    public void reminderSavedOnTheDetailScreenIsArmedAgainAfterReboot() throws Exception {
        AppDriver.logInFresh(server);
        Calendar when = Calendar.getInstance();
        // Opens the new-reminder screen with tomorrow at 9:30 chosen, and sets when to that same
        // moment.
        NotifiDetailActivity detail = newReminderTomorrowAtNineThirty(when);
        ((EditText) detail.findViewById(R.id.edit_notifi_context)).setText("交周报");
        // This view saves the reminder, after which the screen finishes.
        detail.findViewById(R.id.extras_title).performClick();
        assertTrue(detail.isFinishing());

        // The alarm is read after a simulated reboot, so it must come from the stored reminder,
        // not from the one armed on saving.
        ShadowAlarmManager.ScheduledAlarm armed = reboot().get(0);
        assertEquals(when.getTimeInMillis(), armed.triggerAtTime);
        // The alarm's intent carries the reminder as a serializable under "speech", inside a
        // bundle under "speech1".
        NotifyInfo reminder = (NotifyInfo) shadowOf(armed.operation).getSavedIntent()
                .getBundleExtra("speech1").getSerializable("speech");
        assertEquals("交周报", reminder.getSpeechRecognition().getContent());
    }

    @Test
    public void reminderRepeatedOnChosenWeekdaysRingsOnEachOfThem() throws Exception {
        AppDriver.logInFresh(server);
        Calendar when = Calendar.getInstance();
        NotifiDetailActivity detail = newReminderTomorrowAtNineThirty(when);
        // Opens the repetition screen, which is built from the intent the detail screen started.
        detail.findViewById(R.id.repetition_time).performClick();
        AlarmSetActivity repetition = Robolectric.buildActivity(AlarmSetActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((CheckBox) repetition.findViewById(R.id.cb_monday)).setChecked(true);
        ((CheckBox) repetition.findViewById(R.id.cb_wednesday)).setChecked(true);
        // Idling runs the work the checkbox changes posted before the reminder is saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) detail.findViewById(R.id.edit_notifi_context)).setText("晨会");
        detail.findViewById(R.id.extras_title).performClick();
        assertTrue(detail.isFinishing());

        // a weekly alarm from the first Monday and one from the first Wednesday, also after a reboot
        List<Long> expected = new ArrayList<Long>();
        // For each chosen weekday, steps forward one day at a time from when until the weekday
        // matches. If when falls on a Friday, Monday comes 3 days later and Wednesday 5.
        for (int day : new int[]{Calendar.MONDAY, Calendar.WEDNESDAY}) {
            Calendar first = (Calendar) when.clone();
            while (first.get(Calendar.DAY_OF_WEEK) != day) {
                first.add(Calendar.DAY_OF_MONTH, 1);
            }
            expected.add(first.getTimeInMillis());
        }
        // Sorted, because the order of scheduled alarms is not relied on.
        Collections.sort(expected);
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Copied before reboot() runs, since reboot cancels the alarms it finds.
        List<ShadowAlarmManager.ScheduledAlarm> saved = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
                shadowOf(alarmManager).getScheduledAlarms());
        // The same check runs on the alarms armed on saving and on those re-armed after a reboot.
        for (List<ShadowAlarmManager.ScheduledAlarm> alarms : Arrays.asList(saved, reboot())) {
            List<Long> times = new ArrayList<Long>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
                // Weekly repeat: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
                assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.interval);
                times.add(alarm.triggerAtTime);
            }
            Collections.sort(times);
            assertEquals(expected, times);
        }

        // deleting the reminder cancels both
        NotifyInfo stored = new DatabaseUtil().queryNotifiAll(true,
                YspPreferences.getInstance().getSharedPreferences().getString("uuid", "")).get(0);
        // "form" set to false with the stored reminder opens the screen for editing instead of for
        // a new reminder.
        NotifiDetailActivity edit = Robolectric.buildActivity(NotifiDetailActivity.class,
                new Intent().putExtra("form", false).putExtra("notifiInfo", stored)).setup().get();
        edit.findViewById(R.id.delete_notifi).performClick();
        // Deleting cancels both weekday alarms, so none are left scheduled.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /** The new-reminder screen with tomorrow 9:30 chosen, which it sets in when. */
    private NotifiDetailActivity newReminderTomorrowAtNineThirty(Calendar when) {
        Intent add = new Intent(app(), NotifiDetailActivity.class).putExtra(NotifiDetailActivity.FORM, true);
        NotifiDetailActivity detail = Robolectric.buildActivity(NotifiDetailActivity.class, add).setup().get();
        // tomorrow, chosen on the date screen the detail screen opens
        detail.findViewById(R.id.time_set).performClick();
        AlarmSetActivity dateScreen = Robolectric.buildActivity(AlarmSetActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Moves when to tomorrow before its fields are copied into the message.
        when.add(Calendar.DAY_OF_MONTH, 1);
        // Sends the date screen's own handler a DATETIME message, as if a date had been picked
        // there.
        Message picked = dateScreen.handler.obtainMessage(AlarmSetActivity.DATETIME);
        picked.getData().putString("year", String.valueOf(when.get(Calendar.YEAR)));
        // Calendar months count from 0, so 1 is added and the result padded to two digits: March,
        // month 2, becomes "03".
        picked.getData().putString("month", String.format("%02d", when.get(Calendar.MONTH) + 1));
        picked.getData().putString("day", String.format("%02d", when.get(Calendar.DAY_OF_MONTH)));
        picked.sendToTarget();
        // Idling delivers the message before the time wheels are set.
        shadowOf(Looper.getMainLooper()).idle();
        // at 9:30; the hour wheel starts at 0
        ((WheelView) detail.findViewById(R.id.min)).setCurrentItem(9);
        ((WheelView) detail.findViewById(R.id.sec)).setCurrentItem(30);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        // Seconds and milliseconds are cleared so that when matches the alarm's trigger time
        // exactly.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return detail;
    }

    /** A reboot leaves no alarm; the boot receiver arms the stored reminders again. */
    private List<ShadowAlarmManager.ScheduledAlarm> reboot() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Cancels every alarm, as a reboot clears them all.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Finds the manifest's receivers for BOOT_COMPLETED, creates each by class name and calls
        // onReceive directly, as the system would after start-up.
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(boot, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), boot);
        }
        // Runs work the receivers posted to the main looper before the re-armed alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    @Test
    public void ssoCredentialsSavedOnTheSettingScreenAreStoredEncryptedAndReadBack() throws Exception {
        server.stop();
        // Restarts the server with data whose "ssos" entry lists one system with a login address.
        server = StandInServer.start(0, dataWith("ssos",
                "[{\"appName\":\"报表系统\",\"loginAddress\":\"http://report.demo.example.com/login\",\"appImgUrl\":\"\"}]"));
        AppDriver.logInFresh(server);
        SSOActivity systems = Robolectric.buildActivity(SSOActivity.class).setup().get();
        ListView list = (ListView) systems.findViewById(R.id.list_sso_settings);
        // Item 1 is not available before credentials are saved for it.
        assertFalse(((SSOSettingModel) list.getAdapter().getItem(1)).isAvailable());
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(systems).getNextStartedActivity();
        SSOSettingDetailActivity detail = Robolectric.buildActivity(SSOSettingDetailActivity.class, open).setup().get();
        ((EditText) detail.findViewById(R.id.et_sso_user_name)).setText("zhangwei");
        ((EditText) detail.findViewById(R.id.et_sso_password)).setText("r3port!");
        ((EditText) detail.findViewById(R.id.et_sso_confrim_password)).setText("r3port!");
        detail.findViewById(R.id.btn_sso_confirm).performClick();
        assertTrue(detail.isFinishing());
        // Credentials are keyed by host, so the row is loaded by the login address's host.
        XCloudSign saved = EnterDbManager.getInstances().getXCloudSignDao().load("report.demo.example.com");
        // Neither stored field holds the typed text, so both were encrypted before they were
        // written.
        assertFalse(saved.getUserName().contains("zhangwei") || saved.getPassword().contains("r3port"));

        // Hands the detail screen's result back to the list screen, which then marks the system as
        // available.
        shadowOf(systems).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(((SSOSettingModel) list.getAdapter().getItem(1)).isAvailable());
        reopenStore();
        // After reopening the store, the same intent shows the decrypted values, so they are read
        // from the file.
        SSOSettingDetailActivity again = Robolectric.buildActivity(SSOSettingDetailActivity.class, open).setup().get();
        assertEquals("zhangwei", ((EditText) again.findViewById(R.id.et_sso_user_name)).getText().toString());
        assertEquals("r3port!", ((EditText) again.findViewById(R.id.et_sso_password)).getText().toString());
    }

    @Test
    public void proxyCredentialsTypedOnceAnswerTheNextRequestFromTheStore() {
        MainActivity main = AppDriver.openMain(server);
        // Opens a site in a tab; idling lets the tab and its WebView be created before the search
        // below.
        main.openWebApp("http://portal.demo.example.com/");
        shadowOf(Looper.getMainLooper()).idle();
        // The first WebView in the window is the open tab's page.
        WebView page = find(WebView.class, main.getWindow().getDecorView());
        WebViewClient engine = shadowOf(page).getWebViewClient();
        Answer first = new Answer();
        // The engine reports an auth request for this host and realm; the app answers it with a
        // dialog because nothing is stored yet.
        engine.onReceivedHttpAuthRequest(page, first, "proxy.demo.example.com", "proxy");
        Dialog asked = ShadowDialog.getLatestDialog();
        ((EditText) asked.findViewById(R.id.vpn_user_name)).setText("zhangwei");
        ((EditText) asked.findViewById(R.id.vpn_password)).setText("pr0xy");
        // Confirming the dialog passes the typed values to the handler and stores them.
        withText("确定", asked.getWindow().getDecorView()).performClick();
        assertEquals("zhangwei:pr0xy", first.given);
        YspProxy saved = EnterDbManager.getInstances().getYspProxyDao().load("proxy.demo.example.com");
        assertFalse(saved.getUserName().contains("zhangwei") || saved.getPassword().contains("pr0xy"));

        reopenStore();
        Answer next = new Answer();
        // After reopening the store, a second request for the same host is answered from the
        // stored credentials.
        engine.onReceivedHttpAuthRequest(page, next, "proxy.demo.example.com", "proxy");
        assertEquals("zhangwei:pr0xy", next.given);
        // No new dialog appeared, so the answer came without asking the user.
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void visitsStayStoredUntilTheServerHasTakenThem() throws Exception {
        MainActivity main = AppDriver.openMain(server);
        final AppStatisticsDao visits = EnterDbManager.getInstances().getAppStatisticsDao();
        // The query carries the app id and name that the visit row records.
        main.openWebApp("enterplorer://todo/?_ysp_appid=a1003&_ysp_appname=待办提醒");
        waitForVisits(visits, 1);
        assertEquals("a1003", visits.loadAll().get(0).getAppId());
        // Leaving the app makes it request the statistics service, whose last start request
        // sendVisits then runs.
        main.onBackPressed();
        sendVisits();
        // a visit made while the upload is on its way is kept for the next run
        while (post(server.url() + "/v2/addstatistics", "sobj=[]").getJSONObject("data")
                .getJSONObject("counts").optInt("a1003") == 0) {
            Thread.sleep(20);
        }
        // A visit stored while the upload is still running; it must survive the removal of the
        // uploaded rows.
        EnterplorerStatisticService.insertWebAppInfo("u1001", "c1001", "a1004", "通讯录", "enterplorer://contacts/", "d1");
        waitForVisits(visits, 1);
        assertEquals("a1004", visits.loadAll().get(0).getAppId());
        JSONObject counted = post(server.url() + "/v2/addstatistics", "sobj=[]").getJSONObject("data");
        // The visit to a1003 is counted once, not once per poll.
        assertEquals(1, counted.getJSONObject("counts").getInt("a1003"));

        // unreachable server: the visits are kept for the next run
        main.openWebApp("enterplorer://todo/?_ysp_appid=a1003&_ysp_appname=待办提醒");
        // Two stored visits: the kept a1004 and the new a1003.
        waitForVisits(visits, 2);
        server.stop();
        main.onBackPressed();
        final ServiceController<EnterplorerStatisticService> service = sendVisits();
        AppDriver.waitFor("the service to give up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // With the server unreachable, the service gives up and both visits stay stored.
        assertEquals(2, visits.count());
    }

    @Test
    public void upgradeFromSchemaTwoEncryptsSavedCredentialsAndAddsTheNewTables() {
        AppDriver.logInFresh(server);
        // the store as version 2 of the app left it: credentials in plain text
        File file = enterDbFile(app());
        // Deletes the current database so that an old file can be built in its place.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The statistics table in its old three-column layout, with one row.
        old.execSQL("CREATE TABLE APP_STATISTICS (UUID TEXT, URL TEXT, TIME_STAMP INTEGER)");
        old.execSQL("INSERT INTO APP_STATISTICS VALUES ('u1001', 'http://oa.demo.example.com/', 1)");
        // The credentials table is created by its DAO, then filled with plain-text values.
        XCloudSignDao.createTable(old, false);
        old.execSQL("INSERT INTO XCLOUD_SIGN (HOST, USER_NAME, PASSWORD) VALUES ('oa.demo.example.com', 'zhangwei', 'oa-pass')");
        // Version 2 makes the next open run the upgrade from that version.
        old.setVersion(2);
        old.close();

        // Reopening opens the old file and upgrades it.
        reopenStore();
        XCloudSign upgraded = EnterDbManager.getInstances().getXCloudSignDao().load("oa.demo.example.com");
        // The upgrade encrypted the plain-text credentials already in the table.
        assertFalse(upgraded.getUserName().contains("zhangwei") || upgraded.getPassword().contains("oa-pass"));
        SSOSettingModel oa = new SSOSettingModel();
        oa.setHost("oa.demo.example.com");
        oa.setName("OA办公");
        // The settings screen shows the values decrypted, so the upgraded row reads back
        // correctly.
        SSOSettingDetailActivity detail = Robolectric.buildActivity(SSOSettingDetailActivity.class,
                new SSOSettingDetailActivity.SSOSettingDetailIntentBuilder(app()).setSSOModel(oa).getIntent()).setup().get();
        assertEquals("zhangwei", ((EditText) detail.findViewById(R.id.et_sso_user_name)).getText().toString());
        assertEquals("oa-pass", ((EditText) detail.findViewById(R.id.et_sso_password)).getText().toString());

        // the statistics table is rebuilt in the new layout, the proxy table added
        assertEquals(0, EnterDbManager.getInstances().getAppStatisticsDao().count());
        EnterplorerStatisticService.insertWebAppInfo("u1001", "c1001", "a1001", "OA办公", "http://oa.demo.example.com/", "d2");
        // Storing a row with a department id works, so the rebuilt table has that column.
        assertEquals("d2", EnterDbManager.getInstances().getAppStatisticsDao().loadAll().get(0).getDepartmentId());
        // Inserting into the proxy table works, so the upgrade created it.
        EnterDbManager.getInstances().getYspProxyDao().insert(new YspProxy("proxy.demo.example.com", "a", "b", ""));
        assertEquals(1, EnterDbManager.getInstances().getYspProxyDao().count());
    }

    /**
     * A group row filled with fixed values, used to plant stale groups before the sync.
     */
    private static GroupCreateInfo group(String id, String name) {
        GroupCreateInfo g = new GroupCreateInfo();
        g.setId(id);
        g.setName(name);
        g.setPortraitUri("");
        g.setIntroduce("");
        g.setCreate_user_id("u1001");
        g.setCreate_dateTime("2017-05-02 09:30:00");
        g.setGourpMembers("[\"u1001\",\"u1002\"]");
        return g;
    }

    private static EnterApplication app() {
        return (EnterApplication) RuntimeEnvironment.getApplication();
    }

    /** Opens EnterDbManager's store anew, as the next start of the app does. */
    private static void reopenStore() {
        setStatic(EnterDbManager.class, "init", EnterDbManager.getInstances(), false);
        EnterDbManager.getInstances().init(app());
    }

    /** Runs the statistics service with the last start request the app made. */
    private static ServiceController<EnterplorerStatisticService> sendVisits() {
        // Drains the queue of started services and keeps the last request, which must be for the
        // statistics service.
        Intent start = null;
        for (Intent next = shadowOf(app()).getNextStartedService(); next != null; next = shadowOf(app()).getNextStartedService()) {
            start = next;
        }
        assertEquals(EnterplorerStatisticService.class.getName(), start.getComponent().getClassName());
        // Creates the service and delivers that request with start id 1.
        return Robolectric.buildService(EnterplorerStatisticService.class, start).create().startCommand(0, 1);
    }

    private static void waitForVisits(final AppStatisticsDao visits, final long count) {
        AppDriver.waitFor(count + " stored visits", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the row count until it equals count exactly.
                return visits.count() == count;
            }
        });
    }

    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes the scanner return the whole reply in one token, which is parsed
        // as JSON.
        Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(reply.next());
    }

    /** The engine's handler of an HTTP authentication request; keeps what the app answered. */
    private static class Answer extends HttpAuthHandler {
        String given;

        @Override
        public void proceed(String username, String password) {
            given = username + ":" + password;
        }
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * none is found.
     */
    private static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(String text, View view) {
        // contentEquals compares against the CharSequence directly, so spans or other text types
        // match on their characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(text, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A copy of the stand-in server's data file with one top-level entry replaced. */
    private static File dataWith(String key, String json) throws IOException {
        File original = new File("stubs/standin/server/data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(original.toPath()), "UTF-8")).getAsJsonObject();
        data.add(key, JsonParser.parseString(json));
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes("UTF-8"));
        return copy;
    }

    /** Where EnterDbManager keeps its database. */
    private static File enterDbFile(EnterApplication app) {
        // The database file EnterDbManager uses, under the app's data folder.
        return new File(android.os.Environment.getDataDirectory() + "/data/" + app.getPackageName() + "/extra/app-enter");
    }

    /**
     * Sets a field by reflection on target, and turns any reflection failure into an
     * AssertionError so the test fails at this point.
     */
    private static void setStatic(Class<?> type, String name, Object target, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

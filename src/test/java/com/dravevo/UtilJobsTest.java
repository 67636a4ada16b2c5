/*
 * Robolectric tests that drive the app's own screens against a local HTTP server, which setUp
 * starts fresh for each test and tearDown stops. Each test logs in or builds an activity, then
 * clicks views or feeds it events. Wherever the app works off the main thread, the test polls with
 * AppDriver.waitFor. It then checks dialogs, notifications, started services and sent broadcasts
 * through Robolectric shadows. Two recursive findText helpers locate a TextView by its exact text
 * inside a dialog. addColleague posts a form to the server so that a later contact sync returns
 * more rows.
 */
package com.dravevo;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.adapter.SortAdapter;
import com.dravevo.common.PinyinComparator;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.UpdateManager;
import com.dravevo.model.GroupTabAndContact;
import com.dravevo.model.SortModel;
import com.dravevo.service.DownloadAppService;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.NotifiDetailActivity;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.view.SideBar;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.EncUtils;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Utilities, widgets and dialogs through the app's own screens: contacts sorted by pinyin with the
 * side bar, the wait and common dialogs, the update download's progress, log-out, reminder wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    /**
     * Replaced by a new server in setUp for every test; one test stops it early to make a download
     * fail, and tearDown stops it again.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The Robolectric application, whose shadow records started services and sent broadcasts
        // for the assertions below.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactsAreSortedByPinyinAndTheSideBarMovesTheList() throws Exception {
        // Two more colleagues after the data file's 李娜 and 王芳: the server answers L, W, G, L.
        addColleague("u1000");
        addColleague("u1004");
        // Logs in against this server and returns the intent the log-in produced for MainActivity,
        // so the activity built next starts as after a real log-in.
        Intent mainIntent = AppDriver.logInFresh(server);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Switches the main screen to the contacts page, which loads the colleague list in the
        // background.
        activity.findViewById(R.id.tv_nav_contacts).performClick();
        // Five rows are expected: the group entry at position 0 plus the four colleagues the
        // server now returns.
        AppDriver.waitFor("the colleagues listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
                return list != null && list.getAdapter().getCount() == 5;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        StringBuilder rows = new StringBuilder();
        // Starts at 1 to skip the group entry, so positions 1 to 4 are the four colleagues.
        for (int i = 1; i < 5; i++) {
            SortModel row = (SortModel) list.getAdapter().getItem(i);
            // Each row adds its sort letter, the name and a space, giving a string that checks
            // grouping and order in one assertion.
            rows.append(row.getSortLetters()).append(row.getUserInfo().getName()).append(' ');
        }
        // Rows are ordered by their pinyin initial, G before L before W, and the two L colleagues
        // share one letter.
        assertEquals("G管理员 L李娜 L刘洋 W王芳 ", rows.toString());

        // Touching W on the side bar selects 王芳's row (row 0 is the group entry).
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        // Aims at the vertical middle of W's slot: (index + 0.5) × height / letter count. If the
        // bar had 27 letters, 540 pixels of height and W at index 23, y would be 23.5 × 20 = 470.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf("W") + 0.5f) * sideBar.getHeight() / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the bar reacts to it without a matching up event.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Runs the work the touch posted to the main looper, so the list's selection is applied
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 4 is the W row from the order above: group 0, G 1, L 2, L 3, W 4.
        assertEquals(4, list.getSelectedItemPosition());
        // The overlay text view shows the letter the finger is on while the bar is touched.
        assertEquals("W", ((TextView) activity.findViewById(R.id.dialog)).getText().toString());
    }

    @Test
    public void logInWaitsInAWaitDialogAndTheUpdateIsOfferedInACommonDialog() {
        // The installed version, 3.9.8, is older than the 3.9.9 the stand-in offers.
        AppDriver.setManagerServer(server.url());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppDriver.chooseCompany(AppDriver.DOMAIN)).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(AppDriver.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(AppDriver.PASSWORD);
        // This view submits the log-in form; the wait dialog must be showing at once, before the
        // request answers.
        login.findViewById(R.id.tv_top_view).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDialog && wait.isShowing());
        assertNotNull(findText(wait, login.getString(R.string.login_loading_message)));
        // Blocks until the log-in starts MainActivity, and returns that start intent; by then the
        // wait dialog has been dismissed.
        Intent mainIntent = AppDriver.waitForStart(login, MainActivity.class);
        assertFalse(wait.isShowing());

        // Only building MainActivity is needed; its start runs the update check that shows the
        // dialog.
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        AppDriver.waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CommonDialog;
            }
        });
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertNotNull(findText(update, "发现新版本"));
        assertEquals("是否更新到Enterplorer_3.9.9", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        // Reports external storage as mounted before the update button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        update.findViewById(R.id.btn_update).performClick();
        assertFalse(update.isShowing());
        // Started services come out in start order, and others may have started before the
        // download. The loop skips ahead until it reaches DownloadAppService.
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadAppService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        // The download address is the server's base URL plus the apk path for the offered version.
        assertEquals(server.url() + "/download/apk/3.9.9.apk", download.getStringExtra(UpdateManager.EXTRA_DOWNLOAD_URL));
    }

    @Test
    public void theUpdateDownloadReportsItsProgressAndSavesTheApk() throws Exception {
        // The same address the update dialog handed to the service in the previous test.
        String url = server.url() + "/download/apk/3.9.9.apk";
        // no earlier download of this version in the service's folder (fixed when its class was
        // loaded): an apk of the right length is installed at once
        Field folder = DownloadAppService.class.getDeclaredField("APP_DOWNLOAD_Path");
        folder.setAccessible(true);
        File apk = new File((String) folder.get(null), "Enterplorer_3.9.9.apk");
        // Removing any earlier file forces the service to fetch the apk instead of installing the
        // existing one.
        apk.delete();
        Intent intent = new Intent(app, DownloadAppService.class)
                .putExtra(UpdateManager.EXTRA_DOWNLOAD_APP_VERSION_NAME, "3.9.9")
                .putExtra(UpdateManager.EXTRA_DOWNLOAD_URL, url);
        // Creates the service and delivers the intent with flags 0 and start id 1, as a system
        // start would.
        DownloadAppService service = Robolectric.buildService(DownloadAppService.class, intent).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress listener posts each report to the main looper; they are run one at a time
        // so the notification it shows can be seen before the finished download removes it.
        Notification shown = null;
        // A 20-second deadline keeps the loop from spinning forever if the service never stops
        // itself.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (shown == null) {
                // Notification 4999 is the download's progress notice; it is captured the first
                // time it appears, since it is gone once the download finishes.
                shown = shadowOf(notifications).getNotification(4999);
            }
            // A short sleep lets the download thread make progress and post its next report
            // between looper steps.
            Thread.sleep(5);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(shown);
        assertEquals("Enterplorer_3.9.9.apk", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Once the download has finished, the progress notice is gone.
        assertNull(shadowOf(notifications).getNotification(4999));
        InputStream served = new URL(url).openStream();
        try {
            // The saved file must match the server's bytes exactly, so a partial or altered write
            // fails here.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        } finally {
            served.close();
        }

        // with the server gone, the download ends with a failure notice and the service stops
        server.stop();
        // Start id 2 marks this as a second start command, made after the server was stopped.
        final DownloadAppService failing = Robolectric.buildService(DownloadAppService.class, intent).create().startCommand(0, 2).get();
        AppDriver.waitFor("the failed download to stop the service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(failing).isStoppedBySelf();
            }
        });
        // The failure reuses notification id 4999, now with the failure text in place of progress.
        assertEquals("下载失败", shadowOf(notifications).getNotification(4999).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void logOutDeletesTheMailAccountsAndSetsTheBadgeToZero() {
        // Logs in and returns a running MainActivity with the home page loaded.
        MainActivity main = AppDriver.openMain(server);
        // The home page's mail app (enterplorer://email/) opens the built-in mail accounts,
        // which start with the log-in's mailbox.
        main.openWebApp("enterplorer://email/");
        // Opening the mail app starts the Accounts activity; its intent is taken from the shadow
        // and built by hand.
        Intent accountsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(Accounts.class.getName(), accountsIntent.getComponent().getClassName());
        Accounts accounts = Robolectric.buildActivity(Accounts.class, accountsIntent).setup().get();
        // Item 0 is the log-in's mailbox, shown as display name and address in one string.
        assertEquals("张伟 <zhangwei@demo.example.com>", accounts.getListAdapter().getItem(0));
        // Exactly one mail account exists before logging out, so the later count of 0 shows that
        // log-out deleted it.
        assertEquals(1, Preferences.getPreferences(app).getAccounts().length);

        // The log-out button is reached from this page; idling lets the page switch finish before
        // it is clicked.
        main.findViewById(R.id.tv_nav_customer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier broadcasts so that only the badge update sent by log-out can match below.
        shadowOf(app).clearBroadcastIntents();
        main.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(findText(confirm, "确定安全退出吗?"));
        // Confirms in the dialog; the checks that follow run straight after the click, without
        // waiting.
        findText(confirm, "确定").performClick();
        // Mail and badge are cleared at once, before the local data is wiped in the background.
        assertEquals(0, Preferences.getPreferences(app).getAccounts().length);
        Intent badge = null;
        // Keeps the last badge broadcast in case more than one was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertNotNull(badge);
        // The default of -1 tells a missing extra apart from a real count of 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals("com.dravevo.ui.activity.SplashActivity", badge.getStringExtra("badge_count_class_name"));
        // After confirming, the latest dialog is a wait dialog that stays up while local data is
        // wiped.
        final Dialog wiping = ShadowDialog.getLatestDialog();
        assertTrue(wiping instanceof WaitDialog && wiping.isShowing());
        // The wait dialog closing marks the end of the background wipe.
        AppDriver.waitFor("the wipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wiping.isShowing();
            }
        });
    }

    @Test
    public void aNewReminderShowsItsTimeWheels() {
        // The FORM extra set to true opens the screen for a new reminder.
        NotifiDetailActivity detail = Robolectric.buildActivity(NotifiDetailActivity.class,
                new Intent().putExtra(NotifiDetailActivity.FORM, true)).setup().get();
        // A height above zero shows that both wheels were laid out and shown on the new-reminder
        // screen.
        assertTrue(detail.findViewById(R.id.min).getHeight() > 0);
        assertTrue(detail.findViewById(R.id.sec).getHeight() > 0);
    }

    @Test
    public void sortLettersComeFromPinyinAndNonLettersGoLastUnderHash() {
        CharacterParser parser = CharacterParser.getInstance();
        // Chinese characters become upper-case pinyin with no separators.
        assertEquals("ZHANGWEI", parser.getSelling("张伟"));
        // Digits and ASCII letters pass through unchanged, so the lower-case b stays lower-case.
        assertEquals("3HAOLOUb", parser.getSelling("3号楼b"));
        List<SortModel> contacts = new ArrayList<SortModel>();
        // Letters are given in mixed order, with one duplicate "#", to test the comparator's
        // placing of non-letters and ties.
        for (String letter : new String[]{"#", "W", "@", "#", "A"}) {
            SortModel contact = new SortModel();
            contact.setSortLetters(letter);
            contacts.add(contact);
        }
        Collections.sort(contacts, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel contact : contacts) {
            order.append(contact.getSortLetters());
        }
        // "@" sorts first, then A and W alphabetically, and both "#" entries go last.
        assertEquals("@AW##", order.toString());
        GroupTabAndContact groupTabAndContact = new GroupTabAndContact();
        groupTabAndContact.setmSortList(contacts);
        SortAdapter adapter = new SortAdapter(app, groupTabAndContact);
        // Returns the first position whose sort letter matches: the first "#" is at index 3 of
        // "@AW##".
        assertEquals(3, adapter.getPositionForSection('#'));
        // No entry has B, so the lookup returns -1.
        assertEquals(-1, adapter.getPositionForSection('B'));
    }

    @Test
    public void dataEncryptedUnderTheUuidDecryptsOnlyUnderIt() {
        // The uuid serves as the key; the stored value is a string made from the encrypted bytes.
        String stored = EncUtils.encrypt("u1001", "abc123 张伟".getBytes());
        assertEquals("abc123 张伟", EncUtils.decrypt("u1001", stored));
        // A different uuid must not give the plain text back.
        assertNotEquals("abc123 张伟", EncUtils.decrypt("u1002", stored));
    }

    /**
     * Searches from the dialog window's decor view, so any text inside the dialog's layout can be
     * found.
     */
    private static View findText(Dialog dialog, String text) {
        return findText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds a colleague of 张伟's on the stand-in, with the form DetailContactsActivity sends. */
    private void addColleague(String uuid) throws Exception {
        // Posts the same form fields the contact detail screen sends, so the server stores the
        // colleague for user u1001 in company c1001.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/u/addColleague").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(("uuid=u1001&targetUuid=" + uuid + "&cid=c1001").getBytes("UTF-8"));
        // A 200 reply confirms the server accepted the colleague before the log-in that lists
        // contacts.
        assertEquals(200, connection.getResponseCode());
    }
}

/*
 * Drives the reminder screen end to end under Robolectric against the StandInServer. say() holds
 * the voice button while the Microphone source feeds AudioRecord, and each test then checks the
 * stored rows, the AlarmManager shadow or the AudioTrack output. setUp must run first, since the
 * tests read the alarm shadow and openReminders logs in through the server it starts; tearDown
 * stops that server. The parser and lead-time tests call SpeechXMLParser and NotifyInfo directly,
 * with no screen.
 */
package com.dravevo;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.MotionEvent;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.DateTime;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.SpeechRecognition;
import com.dravevo.parser.SpeechXMLParser;
import com.dravevo.service.AlarmSeceiver;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.AlarmDialogActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.WarnActivity;
import com.dravevo.ui.view.TouchTextView;
import com.dravevo.utils.AlarmSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminders' speech jobs: a reminder said into WarnActivity is understood, stored and
 * scheduled; a fired reminder is spoken through TtsUtil to the audio output.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    private StandInServer server;
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Taken once per test from the application's AlarmManager, so every alarm the app
        // schedules during the test is visible here.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void spokenReminderIsStoredAndScheduled() {
        // The wait ends as soon as any alarm is scheduled; the stored row and its trigger time are
        // checked after it.
        say(openReminders(), "明天下午三点提醒我开会", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.getScheduledAlarms().size() > 0;
            }
        });

        List<NotifyInfo> stored = storedReminders();
        assertEquals(1, stored.size());
        assertEquals("开会", stored.get(0).getSpeechRecognition().getContent());
        // Expected trigger is tomorrow at 15:00:00.000 in the default time zone, so a run on the
        // 20th expects the 21st at 15:00 exactly; seconds and milliseconds are zeroed because
        // triggerAtTime is compared to the millisecond.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void speechNamingNoTimeIsRefused() {
        say(openReminders(), "提醒我开会", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal shows only as this toast, so the wait polls the latest toast text;
                // afterwards neither a row nor an alarm may exist.
                return "提醒设置失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, storedReminders().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void firedReminderIsSpokenToTheAudioOutput() {
        // A one-element array lets the anonymous listener add to the count; it is also the lock,
        // because the listener and the waiting test thread may touch it from different threads.
        final int[] played = new int[1];
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
                synchronized (played) {
                    played[0] += audio.length;
                }
            }
        });
        NotifyInfo reminder = new NotifyInfo();
        reminder.getSpeechRecognition().setContent("开会");
        // The alarm is set a minute ahead, but the test does not wait for it and delivers its
        // saved broadcast intent straight to the receiver.
        new AlarmSet(app).setAlarm(reminder, System.currentTimeMillis() + 60000);
        // the system hands the alarm's broadcast to the receiver the manifest names
        new AlarmSeceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        // The receiver must have started AlarmDialogActivity; the same intent builds the screen,
        // whose speech is then awaited at the audio output.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDialogActivity.class.getName(), dialog.getComponent().getClassName());
        AlarmDialogActivity shown = Robolectric.buildActivity(AlarmDialogActivity.class, dialog).setup().get();
        AppDriver.waitFor("the reminder's speech at the audio output", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (played) {
                    return played[0] > 0;
                }
            }
        });
        // dismissed before its 30 seconds are up, the screen lets the device sleep again
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shown.findViewById(R.id.notifi_refrim).performClick();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void parserReadsTheResultAndRefusesWhatItCannotRead() {
        SpeechRecognition sr = new SpeechXMLParser().parser("<?xml version=\"1.0\" encoding=\"utf-8\"?><result>"
                + "<focus>schedule</focus><speech>明天下午三点提醒我开会</speech><content>开会</content>"
                + "<datetime><date>2030-05-21</date><date_orig>明天</date_orig>"
                + "<time>15:00:00</time><time_orig>下午三点</time_orig></datetime></result>");
        assertEquals("schedule", sr.getFocus());
        assertEquals("开会", sr.getContent());
        assertEquals("明天", sr.getDateTime().getDateOrig());
        assertEquals("下午三点", sr.getDateTime().getTimeOrig());
        // clear() zeroes every field, milliseconds included, so set() gives exactly 2030-05-21
        // 15:00:00.000 local time.
        Calendar at = Calendar.getInstance();
        at.clear();
        at.set(2030, Calendar.MAY, 21, 15, 0, 0);
        assertEquals(at.getTimeInMillis(), sr.getDateTime().getFormatDate());

        // a date said without a time keeps a time of day, the current one
        long dateOnly = new SpeechXMLParser().parser("<result><focus>schedule</focus><datetime>"
                + "<date>2030-05-21</date></datetime></result>").getDateTime().getFormatDate();
        // at still holds 2030-05-21, now at midnight; the date-only result must fall in [midnight,
        // midnight + 86,400,000 ms), whatever the current time of day.
        at.set(Calendar.HOUR_OF_DAY, 0);
        assertTrue(dateOnly >= at.getTimeInMillis() && dateOnly < at.getTimeInMillis() + 24 * 3600 * 1000L);

        // Truncated XML, an empty string and a result without a focus element all yield focus
        // "other" rather than an exception.
        assertEquals("other", new SpeechXMLParser().parser("<result><focus>sched").getFocus());
        assertEquals("other", new SpeechXMLParser().parser("").getFocus());
        assertEquals("other", new SpeechXMLParser().parser("<result><speech>开会</speech></result>").getFocus());
    }

    @Test
    public void alarmLeadTimeFallsBackToTheReminderTimeWhenPast() {
        NotifyInfo reminder = new NotifyInfo();
        DateTime when = reminder.getSpeechRecognition().getDateTime();
        when.setDate("2030-05-21");
        when.setTime("15:00:00");
        reminder.setForwardTime("10");
        // A lead of "10" minutes gives 10 × 60 × 1000 = 600,000 ms before 2030-05-21 15:00, a time
        // still in the future.
        assertEquals(when.getFormatDate() - 10 * 60 * 1000, reminder.countForwardTime());

        // A reminder five minutes away with the same ten-minute lead would fire five minutes in
        // the past, so countForwardTime returns the reminder's own time instead.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // %tF and %tT write yyyy-MM-dd and HH:mm:ss; the milliseconds are dropped, so the expected
        // value is read back through getFormatDate.
        when.setDate(String.format("%tF", soon));
        when.setTime(String.format("%tT", soon));
        assertEquals(when.getFormatDate(), reminder.countForwardTime());
    }

    /** Logs in, opens the reminders as MainActivity does for enterplorer://todo/. */
    private WarnActivity openReminders() {
        MainActivity home = AppDriver.openMain(server);
        // an installed app is signed; the recognizer reads the signature
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Set on the package info before the reminders open, so it is in place when the recognizer
        // reads it.
        info.signatures = new Signature[] { new Signature(new byte[] { 0x30, 0x01 }) };
        home.openWebApp("enterplorer://todo/");
        return Robolectric.buildActivity(WarnActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Holds the voice button, says the words once the recognizer hears, lets go when done. */
    private void say(WarnActivity reminders, String words, Callable<Boolean> done) {
        Microphone mic = new Microphone();
        ShadowAudioRecord.setSource(mic);
        final TouchTextView button = (TouchTextView) reminders.findViewById(R.id.btn_rcd);
        // ACTION_DOWN at (10, 10) presses the button; the matching ACTION_UP below releases it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppDriver.waitFor("the recognizer hearing the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The quiet room's samples of 16 register as a voice level above zero, which shows
                // the recognizer is reading the microphone before any words are given.
                return button.getCurrentVoice() > 0;
            }
        });
        // Words are handed over only now, so the first reads see the quiet room and the words
        // reach a recognizer already listening.
        mic.words = words.getBytes(Charset.forName("UTF-8"));
        AppDriver.waitFor("the recognizer's answer to " + words, done);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private List<NotifyInfo> storedReminders() {
        // Reminders are queried under the uuid kept in YspPreferences.
        String uuid = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        return new DatabaseUtil().queryNotifiAll(true, uuid);
    }

    /**
     * What AudioRecord reads: a quiet room at the pace of real time (16-bit samples of 16) and,
     * once said, the words as UTF-8 bytes, which the recogniser stand-in reads back as text.
     */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile because say() writes it on the test thread while reads may come from another
         * thread.
         */
        volatile byte[] words;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            byte[] said = words;
            if (said != null) {
                // Cleared before copying, so the words are delivered in exactly one read; they
                // must fit in buffer from offset onward, or arraycopy throws.
                words = null;
                System.arraycopy(said, 0, buffer, offset, said.length);
                return said.length;
            }
            try {
                // size / 32 ms keeps real-time pace: a 3,200-byte read sleeps 100 ms, that is 32
                // bytes per millisecond.
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                return 0;
            }
            // Even bytes 16 and odd bytes 0 make each little-endian 16-bit sample read as 16, a
            // faint nonzero level.
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = (byte) (i % 2 == 0 ? 16 : 0);
            }
            return size;
        }
    }
}

/*
 * Shows a full-screen alarm dialog for the NotifyInfo passed in the launching intent. It wakes the
 * screen and lifts the keyguard, then vibrates, speaks and plays a sound according to the flags on
 * that NotifyInfo. A handler runnable counts seconds and shuts the alert down after about thirty
 * of them. The dismiss button only stops the alert, while the delay button also schedules a new
 * alarm through AlarmSet. initData must run before initDialog, because it creates the handler,
 * wake lock, keyguard lock and MediaPlayer that initDialog and its helpers use.
 */
package com.dravevo.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.enterplorer.R;
import com.dravevo.model.NotifyInfo;
import com.dravevo.utils.AlarmSet;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.TtsUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmDialogActivity extends Activity {

	private Vibrator vibrator = null;
	private Uri pickedUri = null;
	private MediaPlayer mp = null;
    private TtsUtil ttsUtil = null;
    private Handler mhandler = null;
    private PowerManager powerManager = null;
    /**
     * Tick counter for runable, which increments it once per second up to 30.
     */
    private int i = 0;
    private PowerManager.WakeLock wakeLock = null;
    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock kl = null;
    private NotifyInfo ni = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_dialog);
		setFinishOnTouchOutside(false);
		// Order matters: initDialog posts to mhandler and uses wakeLock, kl and mp, which stay
		// null until initData runs.
		initData();
		initDialog();

	}

	private void initDialog() {
		// The NotifyInfo must arrive in the bundle extra "bundleObj" under "notifiInfo", because
		// every following line dereferences it.
		ni = (NotifyInfo) getIntent().getBundleExtra("bundleObj").getSerializable("notifiInfo");
		TextView refrim = (TextView) findViewById(R.id.notifi_refrim);
		TextView warn_context = (TextView) findViewById(R.id.notifi_warn_context);
		TextView notifiTime = (TextView) findViewById(R.id.notifi_warn_time);
		LinearLayout delayLayout = (LinearLayout) findViewById(R.id.shake_notifi);

		warn_context.setText(ni.getSpeechRecognition().getContent());
		warn_context.setMovementMethod(ScrollingMovementMethod.getInstance());
		try {
			/**
			 * 此处应该判断是否是重复时间,如果是重复时间就不显示年,如果是确定日期就需要显示年月日
			 */
			if (!StringUtil.isEmpty(ni.getRepetitionTime())) {
				// A repeating reminder shows today's date with the stored time of day. The time is
				// parsed and reformatted, so a stored "8:5:0", such as reSetAlarm writes, is shown
				// as "08:05:00".
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm:ss");
				Date times = sf1.parse(ni.getSpeechRecognition().getDateTime().getTime());
				notifiTime.setText(sf.format(calendar.getTime()) + " " + sf1.format(times));
			} else {
				// A one-off reminder has its full stored date string parsed and reformatted, which
				// pads unpadded fields to two digits.
				SimpleDateFormat allTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date allTime = allTimeFormat.parse(ni.getSpeechRecognition().getDateTime().getDateString());
				notifiTime.setText(allTimeFormat.format(allTime));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Dismiss closes the dialog and stops vibration, sound and the countdown without
		// rescheduling anything.
		refrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				closeNotifi();
				mhandler.removeCallbacks(runable);
			}
		});
		// Delay does the same as dismiss and also reschedules the reminder by its delay time
		// through reSetAlarm.
		delayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				closeNotifi();
				reSetAlarm(ni);
				mhandler.removeCallbacks(runable);
			}
		});
		/**
		 * 打开锁屏
		 */
		openScreenLock();
		/**
		 * 检查是否有声音震动等
		 */
		detectionStatus(ni);

		/**
		 * 在调用Handler之前需要将屏幕亮起或者密码解锁后执行
		 */
		mhandler.post(runable);

		// Music starts immediately only when the reminder's music flag is set.
		if (ni != null && ni.getMusicStatus()) {																		// 设置音乐并且开启
			playMusic(AlarmDialogActivity.this);
		}
	}

	private void initData() {
		// The system's default ringtone is the fallback sound when the reminder carries no music
		// URI.
		pickedUri = RingtoneManager.getActualDefaultRingtoneUri(AlarmDialogActivity.this, RingtoneManager.TYPE_RINGTONE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquire() turn the screen on rather than only keeping it on.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "bright");
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // This keyguard lock is disabled in openScreenLock and re-enabled in closeScreen.
        kl = km.newKeyguardLock("unLock");

		mp = new MediaPlayer();
        ttsUtil = TtsUtil.getInstance();
		mhandler = new Handler();
	}

    /**
     * Reposts itself every 1000 ms while i < 30. Counting from the first post, the runs see i = 0
     * through 30, so stopNotifi fires about 30 seconds later.
     */
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (i < 30) {
                mhandler.postDelayed(runable, 1000);
                i++;
            } else {
                stopNotifi();
            }
        }
    };

    /**
     * The delay is in minutes: "5" gives 5 * 1000 * 60 = 300000 ms, added to now. Only a positive
     * delay lands after the freshly created Date, so "0" or a negative value shows the failure
     * toast. A non-numeric value throws NumberFormatException from parseInt.
     */
    public void reSetAlarm(NotifyInfo ni) {
        AlarmSet alarmSet = new AlarmSet(AlarmDialogActivity.this);
        Log.d("debug delayTime", ni.getDelayTime());
        Integer delayTime = Integer.parseInt(ni.getDelayTime());
        long delay = Long.valueOf(String.valueOf(delayTime * 1000 * 60));
        Calendar calendar = Calendar.getInstance();
        long newAarmTime = calendar.getTimeInMillis() + delay;
        calendar.setTimeInMillis(newAarmTime);
        if (calendar.getTime().after(new Date())) {
            // The new date and time are written back into ni unpadded, for example "9:5:7", before
            // ni and the exact millis are handed to AlarmSet.
            ni.getSpeechRecognition().getDateTime().setDate(calendar.get(Calendar.YEAR) + "-"
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH));
            ni.getSpeechRecognition().getDateTime().setTime(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + calendar.get(Calendar.MINUTE) + ":"
                    + calendar.get(Calendar.SECOND));
            alarmSet.setAlarm(ni, newAarmTime);
            mhandler.removeCallbacks(runable);
        } else {
            Toast.makeText(this, "延迟设置失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used by the buttons; unlike stopNotifi, it leaves the TTS engine alive and removes pending
     * countdown ticks.
     */
    public void closeNotifi() {
        cancelShake();
        stopMusic();
        mhandler.removeCallbacks(runable);
        closeScreen();
    }

    public void startSpeech(String context, TtsUtil.SpeechListener speechListener) {
        TtsUtil ttsUtil = TtsUtil.getInstance();
        ttsUtil.startSpeech(context);
    }

    /**
     * Called when the countdown ends. It silences everything and releases TTS and the screen lock,
     * but leaves the dialog on screen.
     */
    public void stopNotifi() {
        stopSpeech();
        stopMusic();
        cancelShake();
        ttsUtil.destory();
        closeScreen();
    }

    /**
     * The spoken text is the reminder's actual time as "HH:mm" followed by its content, for
     * example "07:30" plus the content text.
     */
    public void detectionStatus(NotifyInfo notifiInfo) {
        if (notifiInfo.getShake()) {
            startShake();
        }
        if (notifiInfo.getVoiceRepore()) {
            DateFormat df = new SimpleDateFormat("HH:mm");
            String timeStr = df.format(notifiInfo.getSpeechRecognition().getDateTime().getInfactDate());
            String speech = timeStr + notifiInfo.getSpeechRecognition().getContent();
            startSpeech(speech, new TtsUtil.SpeechListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    playMusic(AlarmDialogActivity.this);
                }
            });
        }
    }


    public void startShake() {
        // The pattern is wait 100, vibrate 400, wait 100, vibrate 400. Repeat index 2 loops from
        // the third element, so the vibration continues until cancel() is called.
        long pattern[] = {100, 400, 100, 400};
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(pattern, 2);
        }
    }

    public void cancelShake() {
        // The service is fetched again so that cancel works even if startShake never ran.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
    /**
     * 播放音乐
     */
    public void playMusic(Context context) {
        // A non-empty music string on the reminder replaces the default ringtone URI.
        if (ni != null && !TextUtils.isEmpty(ni.getMusic())) {
            pickedUri = Uri.parse(ni.getMusic());
        }
        playMusic(context,pickedUri);
    }

    /**
     * Prepares synchronously on the calling thread. An IOException is only logged and leaves the
     * alarm silent.
     */
    public void playMusic(Context context,Uri pickedUri){
        try {
            if (pickedUri != null) {
                mp.setDataSource(context, pickedUri);
                mp.prepare();
                mp.start();
            } else {
                Log.e("uri is null", "is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止音乐
     */
    public void stopMusic() {
        // stop() is called only while the player is actually playing.
        if (mp.isPlaying()) {
            mp.stop();
        }
    }

    public void speechNotifi(String str) {
        ttsUtil.startSpeech(str);
    }

    public void stopSpeech() {
        ttsUtil.stopSpeech();
    }

    public void destroySpeech() {
        ttsUtil.destory();
    }

    public void openScreenLock(){
        // The wake lock is acquired without a timeout, so it stays held until closeScreen releases
        // it.
        wakeLock.acquire();
        kl.disableKeyguard();
    }

    public void closeScreen(){
        // The isHeld check makes closeScreen idempotent, since both closeNotifi and stopNotifi
        // call it.
        if (wakeLock.isHeld()) {
            kl.reenableKeyguard();
            wakeLock.release();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the TTS engine whenever the activity is destroyed, including after stopNotifi
        // has already done so.
        destroySpeech();
    }

}

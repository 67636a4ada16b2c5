/*
 * Runs the screen that creates a new reminder or edits an existing one. The FORM intent extra
 * picks the mode; it defaults to true, meaning new. Edit mode reads a serialized NotifyInfo from
 * the "notifiInfo" extra. The hour and minute wheels, the checkboxes, the ringtone picker and
 * EventBus events of the DateString, NotifiContextModel, RepetitionStatusModel, DelayEventModel
 * and ForwardTimeModel types all write into the one notifiInfo field. The title bar's save action
 * checks that field, writes it through DatabaseUtil, schedules alarms through AlarmSet, posts it
 * on EventBus and closes the screen. Registering on EventBus in onCreate and unregistering in
 * onDestroy brackets every event handler.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.DateString;
import com.dravevo.model.DelayEventModel;
import com.dravevo.model.ForwardTimeModel;
import com.dravevo.model.NotifiContextModel;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.RepetitionStatusModel;
import com.dravevo.ui.view.wheelview.OnWheelScrollListener;
import com.dravevo.ui.view.wheelview.WheelView;
import com.dravevo.ui.view.wheelview.adapter.NumericWheelAdapter;
import com.dravevo.utils.AlarmSet;
import com.dravevo.utils.FileUriUtils;
import com.dravevo.utils.FileUtils;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 提醒详情页
 */
public class NotifiDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 从哪个页面跳转过来的
	 */
	public static final String FORM = "form";
	/**
	 * Rows used as click targets. showOrGoneTitle switches newInputNotifiInfo, notifiEvent and
	 * delete_notifi between visible and gone by mode.
	 */
	private LinearLayout timeSet, newInputNotifiInfo, notifiEvent, repetitionTime, delaySet, delete_notifi;
	private LayoutInflater inflater = null;
	private RelativeLayout timeLayout;
	private View view = null;
	private Intent intent = null;
	private LinearLayout shake, music, voiceReport;
	private EnterplorerTitleBar mTitleBar;
	/**
	 * min holds the hour (0 to 23, labelled 时) and sec holds the minute (0 to 59, labelled 分).
	 * Both save and the scroll listener read them.
	 */
	private WheelView min, sec;
	/**
	 * True for a new reminder, false when editing. It is read once from the FORM extra, which
	 * defaults to true.
	 */
	private boolean status = false;
	private Bundle bundle = null;
	private DatabaseUtil dbu = null;
	private TextView dateView = null, delayText = null;
	private TextView repetitionText = null;
	private LinearLayout CheckTag1, CheckTag2, CheckTag3;
	private CheckBox shakeCheck, voiceCheck, musicCheck;
	/**
	 * Request code sent with the ringtone picker and matched again in onActivityResult.
	 */
	private static final int RINGTONE_PICKED = 1;
	/**
	 * When non-null, this is parsed as the picker's preselected URI; otherwise the system default
	 * ringtone URI is preselected.
	 */
	private String mCustomRingtone = null;
	private TextView notifiContext = null;
	private EditText editContext = null;

	/**
	 * The reminder being built or edited. Listeners and event handlers only change this object;
	 * nothing reaches the database until save or delete.
	 */
	private NotifyInfo notifiInfo;
	private TextView musicName = null;
	/**
	 * Set only in edit mode, to the stored id plus countForwardTime() narrowed to int. Save
	 * cancels the alarm under this value before scheduling the new one.
	 */
	private int oldAlarmTime = 0;
	private ScrollView scrollView = null;

	/**
	 * The order matters: initView reads the intent and creates or receives notifiInfo, then builds
	 * the wheels. initData needs both the views and notifiInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_notifi_detail);

		dbu = new DatabaseUtil();
		initView();
		initData();
		if (!status) {
			// In edit mode the wheels are set again from the stored date after initData. The hour
			// wheel's index is the hour itself because its adapter starts at 0. For example,
			// 14:05 gives hour item 14 and minute item 5.
			min.setCurrentItem(notifiInfo.getSpeechRecognition().getDateTime().getInfactDate().getHours());
			sec.setCurrentItem(notifiInfo.getSpeechRecognition().getDateTime().getInfactDate().getMinutes());
		}
	}

	/**
	 * Besides binding views, this fixes the mode and notifiInfo. getDataPick runs inside it
	 * because the wheels need status, notifiInfo and the inflater already set.
	 */
	public void initView() {
		// Set the title bars' title and click listener.
		initTitleBar();
		intent = this.getIntent();
		notifiInfo = (NotifyInfo) intent.getSerializableExtra("notifiInfo");
		status = intent.getBooleanExtra(FORM, true);
		// In new mode any "notifiInfo" extra is ignored and a fresh NotifyInfo is used, so the
		// labels below show that object's defaults.
		if (status) {
			notifiInfo = new NotifyInfo();
		} else {
			// Update data at edit notification page.
			oldAlarmTime = (int) (notifiInfo.get_id() + notifiInfo.countForwardTime());
		}
		// Must be assigned before getDataPick, which inflates the wheel layout with it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		timeLayout = (RelativeLayout) findViewById(R.id.timePicker);
		timeLayout.addView(getDataPick());

		timeSet = (LinearLayout) findViewById(R.id.time_set);

		newInputNotifiInfo = (LinearLayout) findViewById(R.id.new_input_notifi_info);
		notifiEvent = (LinearLayout) findViewById(R.id.notifi_event);
		shake = (LinearLayout) findViewById(R.id.shake);
		music = (LinearLayout) findViewById(R.id.music);
		voiceReport = (LinearLayout) findViewById(R.id.voice_report);
		repetitionTime = (LinearLayout) findViewById(R.id.repetition_time);
		delaySet = (LinearLayout) findViewById(R.id.delay_set);
		delete_notifi = (LinearLayout) findViewById(R.id.delete_notifi);

		shakeCheck = (CheckBox) findViewById(R.id.shake_check);
		voiceCheck = (CheckBox) findViewById(R.id.voice_report_check);
		musicCheck = (CheckBox) findViewById(R.id.music_check);

		dateView = (TextView) findViewById(R.id.date_str);
		repetitionText = (TextView) findViewById(R.id.repetition_text);
		delayText = (TextView) findViewById(R.id.delay_text);
		notifiContext = (TextView) findViewById(R.id.notifi_context);
		editContext = (EditText) findViewById(R.id.edit_notifi_context);
		dateView.setText(notifiInfo.getSpeechRecognition().getDateTime().getDate());
		notifiContext.setText(notifiInfo.getSpeechRecognition().getContent());
		repetitionText.setText(notifiInfo.getRepetitionTime());

		scrollView = (ScrollView) findViewById(android.support.design.R.id.scroll);
		musicName = (TextView) findViewById(R.id.music_name);
		// The delay is stored without a unit and shown here with " 分钟" appended.
		delayText.setText(notifiInfo.getDelayTime() + " 分钟");
		timeSet.setOnClickListener(this);
		newInputNotifiInfo.setOnClickListener(this);
		shake.setOnClickListener(this);
		music.setOnClickListener(this);
		voiceReport.setOnClickListener(this);
		repetitionTime.setOnClickListener(this);
		delaySet.setOnClickListener(this);
		notifiEvent.setOnClickListener(this);
		delete_notifi.setOnClickListener(this);
		// Called last so that its mode-specific title replaces the "提醒" title set in initTitleBar.
		showOrGoneTitle(status);

	}

	/**
	 * Set the title bar of notifi detail page.
	 */
	private void initTitleBar() {
		// The extra "保存" button is the only save path; the back action leaves notifiInfo unsaved.
		mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);

		mTitleBar.setTitle("提醒");
		mTitleBar.setExtrasTitle("保存");
		mTitleBar.setExtraClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * Status true:NewInputNotifiInfo,false:NotifiEvent
				 */
				if (status) {
					// The stored time is "hour:minute:00" with no zero padding. For example, hour
					// item 9 and minute item 5 give "9:5:00".
					notifiInfo.getSpeechRecognition().getDateTime().setTime(min.getCurrentItem() + ":" + sec.getCurrentItem() + ":00");
					Log.d("ma", min.getCurrentItem() + ":" + sec.getCurrentItem() + ":00");
					notifiInfo.getSpeechRecognition().getDateTime().setTimeOrig(computeTime(min.getCurrentItem()) + sec.getCurrentItem() + "分");
					Log.d("ma", computeTime(min.getCurrentItem()) + sec.getCurrentItem() + "分");
					// The && short-circuits, so a bad time shows only the time toast and skips the
					// content check. getEditContext also copies the typed text into the content.
					if (checkNotifiTime(notifiInfo) && getEditContext(notifiInfo)) {
						// The maximum id is read before the insert, and the new alarm is
						// registered under that value plus one. For example, a maximum of 7 gives
						// alarm id 8.
						int id = dbu.findMaxValueforId();
						dbu.insertAlarm(notifiInfo);
						setAlarm(notifiInfo, id + 1);
						EventBus.getDefault().post(notifiInfo);
						finish();
					}
				} else {

					// Edit mode does not read the wheels here; it relies on the scroll listener
					// having updated the time. It also skips the content check.
					if (checkNotifiTime(notifiInfo)) {
						// The alarm under the old value is cancelled first so the earlier time
						// does not fire as well as the rescheduled one.
						cancelAlarm(notifiInfo, oldAlarmTime);
						notifiInfo.setNotifiStatus("true");
						dbu.updateNotifi(notifiInfo);
						setAlarm(notifiInfo, notifiInfo.get_id());
						EventBus.getDefault().post(notifiInfo);
						finish();
						// The toast still appears after finish() because a Toast is not tied to
						// this activity's window.
						showToast("提醒更新成功");
					}
				}

			}
		});
	}

	/**
	 * Sets each checkbox from notifiInfo before attaching the change listeners, so these initial
	 * setChecked calls do not write back into notifiInfo.
	 */
	private void initData() {

		// Both branches leave the box checked exactly when getShake() is true.
		if (notifiInfo.getShake()) {
			shakeCheck.setChecked(notifiInfo.getShake());
		} else {
			shakeCheck.setChecked(false);
		}

		if (!status) {
			notifiContext.setText(notifiInfo.getSpeechRecognition().getContent());
		}

		// Set voice report and music status
		if (Boolean.valueOf(notifiInfo.getVoiceRepore())) {
			voiceCheck.setChecked(Boolean.valueOf(notifiInfo.getVoiceRepore()));
		} else
			voiceCheck.setChecked(false);
		// The music row is shown only while music is on; the music checkbox listener keeps it that
		// way later.
		if (notifiInfo.getMusicStatus()) {
			musicCheck.setChecked(notifiInfo.getMusicStatus());
			music.setVisibility(View.VISIBLE);
		} else {
			musicCheck.setChecked(false);
			music.setVisibility(View.GONE);
		}

		editContext.setOnTouchListener(new View.OnTouchListener() {
			// 触及EditText和他的兄弟View
			public boolean onTouch(View view, MotionEvent event) {
				// 通过ACTION_DOWN 或 ACTION_MOVED 时将TouchEvent代理到EditText解决触摸冲突的问题
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (editContext.getParent() != null) {
						editContext.getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				// Returning false lets the EditText still receive and handle the touch itself.
				return false;
			}
		});
		// Each toggle writes straight into notifiInfo and reaches storage only when saved.
		shakeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notifiInfo.setShake(isChecked);
			}
		});
		voiceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notifiInfo.setVoiceRepore(isChecked);
			}
		});
		musicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notifiInfo.setMusicStatus(isChecked);
				if (isChecked) {
					music.setVisibility(View.VISIBLE);
				} else {
					music.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * After either wheel stops, both the numeric time and the spoken timeOrig are rebuilt from
	 * both wheels. This is how an edit picks up a new time.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			notifiInfo.getSpeechRecognition().getDateTime().setTime(min.getCurrentItem() + ":" + sec.getCurrentItem() + ":00");
			notifiInfo.getSpeechRecognition().getDateTime().setTimeOrig(computeTime(min.getCurrentItem()) + sec.getCurrentItem() + "分");
		}
	};

	/**
	 * Builds the two cyclic wheels in a freshly inflated picker layout and returns it for
	 * timeLayout. New mode starts at the current hour and minute; edit mode starts at the stored
	 * date's hour and minute.
	 */
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		view = inflater.inflate(R.layout.wheel_date_picker, null);
		min = (WheelView) view.findViewById(R.id.min);
		// The hour wheel covers 0 to 23 and the minute wheel 0 to 59. Both wrap around because
		// they are cyclic.
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		minAdapter.setLabel("时");
		min.setViewAdapter(minAdapter);
		min.setCyclic(true);
		min.addScrollingListener(scrollListener);

		sec = (WheelView) view.findViewById(R.id.sec);
		NumericWheelAdapter secAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		secAdapter.setLabel("分");
		sec.setViewAdapter(secAdapter);
		sec.setCyclic(true);
		sec.addScrollingListener(scrollListener);

		// Seven rows of each wheel are visible at once.
		min.setVisibleItems(7);
		sec.setVisibleItems(7);

		if (status) {
			min.setCurrentItem(c.getTime().getHours());
			sec.setCurrentItem(c.getTime().getMinutes());
		} else {
			min.setCurrentItem(notifiInfo.getSpeechRecognition().getDateTime().getInfactDate().getHours());
			sec.setCurrentItem(notifiInfo.getSpeechRecognition().getDateTime().getInfactDate().getMinutes());
		}
		return view;
	}

	/**
	 * Turns a 0 to 23 hour into a spoken period label. 0 to 9 give 早上, 10 to 14 give 中午 with the
	 * hour unchanged, and 15 to 18 give 下午 while 19 to 23 give 晚上, both minus 12. For example, 9
	 * gives "早上9点", 13 gives "中午13点", 16 gives "下午4点" and 21 gives "晚上9点".
	 */
	public String computeTime(int hour) {
		if (hour <= 14) {
			if (hour >= 10) {
				return "中午" + hour + "点";
			} else {
				return "早上" + hour + "点";
			}
		} else if (hour <= 18)
			return "下午" + (hour - 12) + "点";
		else {

			return "晚上" + (hour - 12) + "点";
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_set:
			Uri uri = Uri.parse("Enterplorer://" + this.getApplicationInfo().packageName).buildUpon().appendPath("DateTime")
					.appendQueryParameter("target", "time").build();
			// In new mode the time sub-screen gets a fresh NotifyInfo, not the one being built; in
			// edit mode it gets the current one.
			NotifyInfo timeInfo = notifiInfo;
			if (status) {
				timeInfo = new NotifyInfo();
			}

			timeInfo.getSpeechRecognition().getDateTime().getInfactDate();
			sendIntent(uri, timeInfo);
			break;
		case R.id.notifi_event:
			Uri contextUri = Uri.parse("Enterplorer://" + this.getApplicationInfo().packageName).buildUpon().appendPath("Context")
					.appendQueryParameter("target", "context").build();
			sendIntent(contextUri);
			break;
		case R.id.after_notifi:
			Uri forwardUri = Uri.parse("Enterplorer://" + this.getApplicationInfo().packageName).buildUpon().appendPath("ForwardTime")
					.appendQueryParameter("target", "afterTime").build();
			sendIntent(forwardUri);
			break;
		case R.id.music:
			doPickRingtone();
			break;
		case R.id.repetition_time:
			Uri repetitionUri = Uri.parse("Enterplorer://" + this.getApplicationInfo().packageName).buildUpon()
					.appendPath("RepetitionTime").appendQueryParameter("target", "repetition").build();
			sendIntent(repetitionUri);
			break;
		case R.id.delay_set:
			// The delay row sends the same "repetition" target value as the repetition row and is
			// told apart by its "DelaySet" path.
			Uri delayUri = Uri.parse("Enterplorer://" + this.getApplicationInfo().packageName).buildUpon().appendPath("DelaySet")
					.appendQueryParameter("target", "repetition").build();
			sendIntent(delayUri, notifiInfo);
			break;
		case R.id.delete_notifi:
			// Deletion removes the database row by id and cancels through AlarmSet's
			// single-argument cancelAlarm. It then posts the removed reminder and closes the
			// screen. The row is visible only in edit mode.
			dbu.deleteNotifi(notifiInfo.get_id());
			AlarmSet as = new AlarmSet(NotifiDetailActivity.this);
			as.cancelAlarm(notifiInfo);
			Toast.makeText(this, "提醒删除成功", Toast.LENGTH_SHORT).show();

			EventBus.getDefault().post(notifiInfo);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter shadows the status field; callers pass the field itself.
	 */
	public void showOrGoneTitle(boolean status) {
		if (status) {
			newInputNotifiInfo.setVisibility(View.VISIBLE);
			notifiEvent.setVisibility(View.GONE);
			delete_notifi.setVisibility(View.GONE);
			mTitleBar.setTitle("新建提醒");
		} else {
			newInputNotifiInfo.setVisibility(View.GONE);
			notifiEvent.setVisibility(View.VISIBLE);
			delete_notifi.setVisibility(View.VISIBLE);
			mTitleBar.setTitle("编辑提醒");
		}
	}

	// 更改震动状态
	public void changeShake(NotifyInfo notifiInfo) {
		if (notifiInfo.getShake()) {
			dbu.updateNotifiShake(notifiInfo.get_id(), "false");
			notifiInfo.setShake(false);
		} else {
			dbu.updateNotifiShake(notifiInfo.get_id(), "true");
			notifiInfo.setShake(true);
		}
	}

	/**
	 * The blank check runs on replaceBlank's result, but the original text is stored unchanged.
	 * Input of only spaces counts as empty, shows a toast and returns false.
	 */
	public boolean getEditContext(NotifyInfo notifiInfo) {
		boolean flag = false;
		String editNotifiContext = editContext.getText().toString();
		if (!TextUtils.isEmpty(StringUtilSub.replaceBlank(editNotifiContext))) {
			notifiInfo.getSpeechRecognition().setContent(editNotifiContext);
			flag = true;
		} else {
			showToast("提醒内容不能为空");
		}
		return flag;
	}

	/**
	 * 检查提醒时间
	 */
	public boolean checkNotifiTime(NotifyInfo notifiInfo) {

		boolean flag = false;
		if (notifiInfo.getSpeechRecognition().getDateTime().getInfactDate().after(Calendar.getInstance().getTime())) {
			flag = true;
		} else {
			showToast("提醒时间不正确");
		}

		return flag;
	}

	/**
	 * Sends a null "notifi" extra when no reminder is passed.
	 */
	public void sendIntent(Uri uri) {
		sendIntent(uri, null);
	}

	public void sendIntent(Uri uri, NotifyInfo notifiInfo) {

		Intent intent = new Intent();
		intent.setData(uri);
		intent.putExtra("notifi", notifiInfo);
		intent.setClass(this, AlarmSetActivity.class);
		startActivity(intent);
	}

	public void onEventMainThread(DateString ds) {
		dateView.setText(ds.getDateString());
		// Both the label and the stored date take the string as is, with no parsing.
		notifiInfo.getSpeechRecognition().getDateTime().setDate(ds.getDateString());
	}

	public void onEventMainThread(NotifiContextModel notifiContextModel) {
		notifiContext.setText(notifiContextModel.getContext());
		notifiInfo.getSpeechRecognition().setContent(notifiContextModel.getContext());
	}

	/**
	 * Indexes 0 to 6 are weekdays Monday to Sunday, matching getMap. Index 7 means every day and
	 * index 8 means never. Never is shown as "从不" but stored as an empty string.
	 */
	public void onEventMainThread(RepetitionStatusModel repetitionStatusModel) {
		if (repetitionStatusModel.getRepetitionStatusArray()[7]) {
			repetitionText.setText("每天");
			notifiInfo.setRepetitionTime("每天");
		} else if (repetitionStatusModel.getRepetitionStatusArray()[8]) {
			repetitionText.setText("从不");
			notifiInfo.setRepetitionTime("");
		} else {
			repetitionText.setText(timeString(repetitionStatusModel.getRepetitionStatusArray()));
			notifiInfo.setRepetitionTime(timeString(repetitionStatusModel.getRepetitionStatusArray()));
		}
	}

	/**
	 * Opens the system ringtone picker with a silent entry and no default entry; the choice
	 * arrives in onActivityResult under RINGTONE_PICKED.
	 */
	private void doPickRingtone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		Uri ringtoneUri;
		if (mCustomRingtone != null) {
			ringtoneUri = Uri.parse(mCustomRingtone);
		} else {
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "提醒铃声设置");
		startActivityForResult(intent, RINGTONE_PICKED);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker, leave the music fields
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RINGTONE_PICKED:
				Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// A null picked URI is the silent choice, so the name, the music path and the
				// label are all cleared.
				if (pickedUri == null) {
					notifiInfo.setMusicName("");
					notifiInfo.setMusic("");
					musicName.setText("");
					break;
				}
				String fileName = FileUriUtils.getFilePathFromUri(this, pickedUri);
				notifiInfo.setMusicName(FileUtils.getFileName(fileName));
				// The stored music value is the file URI string from changeUri, or an empty string
				// when the query returns no cursor.
				notifiInfo.setMusic(changeUri(pickedUri) != null ? changeUri(pickedUri).toString() : "");

				musicName.setText(notifiInfo.getMusicName());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将内容 URI 转换为文件 URI
	 * 
	 * @param uri
	 * @return
	 */
	public Uri changeUri(Uri uri) {
		Uri fileUri = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
		if (actualimagecursor != null) {
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor.getString(actual_image_column_index);
			File file = new File(img_path);
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}

	/**
	 * 读取延迟时间（分钟为单位进行设置）
	 * 
	 * @param delayEventModel
	 */
	public void onEventMainThread(DelayEventModel delayEventModel) {
		// Shown with "分钟" appended and stored as the plain number string.
		delayText.setText(delayEventModel.getDelayTime() + "分钟");
		notifiInfo.setDelayTime(delayEventModel.getDelayTime() + "");
	}

	/**
	 * Converts the chosen lead time to minutes before storing it. For example, 2 小时 becomes "120"
	 * and 1 天 becomes "1440". An unknown unit leaves the forward time unchanged.
	 */
	public void onEventMainThread(ForwardTimeModel forwardTimeModel) {
		if (forwardTimeModel != null) {
			if (forwardTimeModel.getUnit().equals("分钟")) {
				notifiInfo.setForwardTime(String.valueOf(forwardTimeModel.getValue()));
			} else if (forwardTimeModel.getUnit().equals("小时")) {
				notifiInfo.setForwardTime(String.valueOf(forwardTimeModel.getValue() * 60));
			} else if (forwardTimeModel.getUnit().equals("天")) {
				notifiInfo.setForwardTime(String.valueOf(forwardTimeModel.getValue() * 60 * 24));
			}
		}
	}

	/**
	 * Each overload builds a new AlarmSet bound to this activity for one call.
	 */
	public void setAlarm(NotifyInfo ni, long alarmTime) {
		AlarmSet alarmSet = new AlarmSet(NotifiDetailActivity.this);
		alarmSet.setAlarm(ni, alarmTime);
	}

	public void setAlarm(NotifyInfo ni, long alarmTime, int id) {
		AlarmSet alarmSet = new AlarmSet(NotifiDetailActivity.this);
		alarmSet.setAlarm(ni, alarmTime, id);
	}

	/**
	 * 修改闹铃
	 * 
	 * @param notifiInfo
	 */
	public void setAlarm(NotifyInfo notifiInfo) {
		String repetitionTime = notifiInfo.getRepetitionTime();
		AlarmSet alarmSet = new AlarmSet(NotifiDetailActivity.this);
		if (repetitionTime.equals("每天")) {
			alarmSet.setAlarm(notifiInfo, 60 * 60 * 24 * 1000, notifiInfo.countForwardTime());
		} else if (repetitionTime.equals("从不")) {
			alarmSet.setAlarm(notifiInfo, notifiInfo.countForwardTime());
		} else if (!repetitionTime.equals("")) {
			// One weekly alarm is set for each selected weekday, from its first day at the alarm
			// time.
			for (int i = 0; i < 7; i++) {
				if (notifiInfo.getRepetitionBool()[i])
					alarmSet.setAlarm(notifiInfo, 60 * 60 * 24 * 7 * 1000, notifiInfo.countForwardTime(i));
			}
		}
	}

	/**
	 * 添加闹铃
	 * 
	 * @param notifiInfo
	 * @param id
	 */
	public void setAlarm(NotifyInfo notifiInfo, int id) {
		String repetitionTime = notifiInfo.getRepetitionTime();
		AlarmSet alarmSet = new AlarmSet(NotifiDetailActivity.this);
		if (repetitionTime.equals("每天")) {
			alarmSet.setAlarm(notifiInfo, 60 * 60 * 24 * 1000, notifiInfo.countForwardTime(), id);
		} else if (repetitionTime.equals("从不")) {
			alarmSet.setAlarm(notifiInfo, notifiInfo.countForwardTime(), id);
		} else if (!repetitionTime.equals("")) {
			for (int i = 0; i < 7; i++) {
				if (notifiInfo.getRepetitionBool()[i])
					alarmSet.setAlarm(notifiInfo, 60 * 60 * 24 * 7 * 1000, notifiInfo.countForwardTime(i), id);
			}
		} else {
			alarmSet.setAlarm(notifiInfo, notifiInfo.countForwardTime(), id);
		}
	}

	public void cancelAlarm(NotifyInfo notifiInfo, int id) {
		AlarmSet alarmSet = new AlarmSet(NotifiDetailActivity.this);
		alarmSet.cancelAlarm(notifiInfo, id);
	}

	/**
	 * Also stores the weekday flags on notifiInfo as a side effect. For example, Monday and
	 * Wednesday give "周一,周三". No selection leaves just "周" (length 1), so an empty string is
	 * returned.
	 */
	public String timeString(boolean[] array) {
		notifiInfo.setRepetitionBool(array);
		StringBuffer sb = new StringBuffer();
		sb.append("周");
		for (int i = 0; i < 7; i++) {
			if (array[i]) {
				sb.append(transitionNumChina(i) + ",");
			}
		}
		int sbLength = sb.length();
		return sbLength > 1 ? sb.substring(0, sbLength - 1).toString() : "";
	}

	/**
	 * Any index of 7 or more gives an empty string instead of a lookup.
	 */
	private String transitionNumChina(int index) {
		HashMap<Integer, String> map = getMap();
		return (index < 7 && map != null) ? map.get(index) : "";
	}

	/**
	 * Builds a new map on each call, mapping 0 to 一 (Monday) through 6 to 日 (Sunday).
	 */
	private HashMap<Integer, String> getMap() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(0, "一");
		map.put(1, "二");
		map.put(2, "三");
		map.put(3, "四");
		map.put(4, "五");
		map.put(5, "六");
		map.put(6, "日");
		return map;
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unregisters before super.onDestroy so no event handler can touch views of a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

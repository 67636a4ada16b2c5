/*
 * Shows the logged-in user's reminders and creates new ones by voice. Pressing the touch button
 * starts speech recognition and releasing it stops recognition. The result callback parses the
 * recognizer's XML into a SpeechRecognition, saves a NotifyInfo to the database, schedules an
 * alarm and switches to the creation panel, which reads the confirmation aloud. The list is
 * reloaded from the database in onResume and whenever a NotifyInfo event arrives on EventBus,
 * always for the uuid of the stored user.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.base.speech.adapter.AsrListener;
import com.iflytek.base.speech.adapter.AsrResult;
import com.iflytek.base.speech.adapter.SpeechRecognizerExt;
import com.dravevo.adapter.NotificationAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.SpeechRecognition;
import com.dravevo.model.UserInfo;
import com.dravevo.parser.SpeechXMLParser;
import com.dravevo.ui.view.TouchTextView;
import com.dravevo.utils.AlarmSet;
import com.dravevo.utils.TtsUtil;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WarnActivity extends BaseActivity implements TouchTextView.OnMyTouchEvent, View.OnClickListener {

	private static String TAG = WarnActivity.class.getSimpleName();
	private NotificationAdapter adapter;
	/**
	 * Backs the adapter. It is replaced on every database reload, and onResult appends newly
	 * created reminders to it.
	 */
	private List<NotifyInfo> list = null;	
	private DatabaseUtil dbu = null;
	/**
	 * Hold the most recently recognized reminder, set in onResult.
	 */
	NotifyInfo notifiInfo = null;
	SpeechRecognition speechRecognition = null;
	private UserInfo userInfo;
	private TouchTextView voiceView;
	private RelativeLayout asrInfo;
	private TextView resultView;
	private SpeechRecognizerExt mAsr;
	private TtsUtil ttsUtil;
	private TextView moreText;
	private View listViewLayout;
	private LinearLayout asrCreate;
	private View addNotifi;
	private ListView listView;
	private ImageView destoryList;

	/**
	 * One Toast is reused, so a new tip replaces the text of the previous one instead of queuing
	 * another toast.
	 */
	private Toast mToast;
	int ret = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here shows changes made while another screen, such as NotifiDetailActivity,
		// was in front.
		list = dbu.queryNotifiAll(true,userInfo.getUuid());
		adapter.updateListView(list);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
		// NotifyInfo events.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_warn);
		// Decodes the user object from the "userInfo" preference string; its uuid keys every list
		// query in this screen.
		userInfo = (UserInfo) StringUtilSub.getEncodeBase64(YspPreferences.getInstance().getSharedPreferences().getString("userInfo", ""));
        dbu = new DatabaseUtil();
        // Order matters: initLayout must find listView before initData attaches the adapter, and
        // showList(list) needs the adapter that initData creates.
        initLayout();
        initData();
        showList(list);
		mAsr = SpeechRecognizerExt.getInstance(getApplicationContext());
		// The recognizer reports to mAsrListener from here on.
		mAsr.initAsrEngine(mAsrListener, null);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		ttsUtil = TtsUtil.getInstance();

  }
        
    private void initLayout(){
    	resultView = (TextView) findViewById(R.id.warn_info);
		asrInfo = (RelativeLayout) findViewById(R.id.asr_info);
		voiceView = (TouchTextView) findViewById(R.id.btn_rcd);
		voiceView.setOnMyTouchEvent(this);
		asrCreate = (LinearLayout) findViewById(R.id.asr_create);
		listViewLayout=findViewById(R.id.list_view_layout);
		moreText = (TextView) findViewById(R.id.more);
		addNotifi = findViewById(R.id.add_notifi);
		listView = (ListView) findViewById(R.id.notification_list);
		EnterplorerTitleBar titleBar = (EnterplorerTitleBar)findViewById(R.id.title_bar);
		titleBar.setTitle("智能提醒");
		destoryList = (ImageView) findViewById(R.id.destory_list);
		moreText.setOnClickListener(this);
		asrInfo.setOnClickListener(this);
		addNotifi.setOnClickListener(this);
		destoryList.setOnClickListener(this);
		// This overload only toggles visibility, because the adapter does not exist yet at this
		// point.
		showList();
    }
    private void initData() {
		list = new ArrayList<NotifyInfo>();
		list = dbu.queryNotifiAll(true,userInfo.getUuid());
		adapter = new NotificationAdapter(this, list);
		listView.setAdapter(adapter);
		// A tapped item opens NotifiDetailActivity with "form" false and the item passed as a
		// Serializable; the add button uses "form" true and passes no item.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                                    int position, long id) {
	            	Intent intent = new Intent();
	            	intent.putExtra("form", false);
	            	Bundle bundle = new Bundle();
	        		bundle.putSerializable("notifiInfo", (Serializable)list.get(position));
	        		intent.putExtras(bundle);
	        		intent.setClass(WarnActivity.this, NotifiDetailActivity.class);
	            	startActivity(intent);
	            }
	        });
    }
	/**
	 * Recognizer callbacks can call this from other threads, so the Toast update is posted to the
	 * UI thread.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});

	}

	private AsrListener mAsrListener = new AsrListener() {
		@Override
		public void onAddLexiconFinish(final String type, final int retCode,
				final String caller) {

		}

		@Override
		public void onBuildFinish(final String id, final int retCode,
				final String caller) {

		}

		// On a recognition error, shows a tip and closes the voice popup.
		@Override
		public void onError(final com.iflytek.base.speech.adapter.Error err) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showTip("识别出错");
				}
			});
			voiceView.dismissVoicePopup();
		}

		@Override
		public void onInited() {

		}

		@Override
		public void onPartialResult(final AsrResult result) {

		}

		@Override
		public void onRecordEnd() {

		}

		@Override
		public void onRecordStart() {

		}

		// All parsing, database and alarm work for a result runs on the UI thread.
		@Override
		public void onResult(final AsrResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result != null) {
						SpeechXMLParser sp = new SpeechXMLParser();
						notifiInfo = new NotifyInfo();
						speechRecognition = sp.parser(result.getResult());
						notifiInfo.setSpeechRecognition(speechRecognition);
						// A result whose focus is "other", or whose formatted date is 0, is
						// rejected with the same tip, and nothing is stored or scheduled.
						if (speechRecognition.getFocus().equals("other")
								|| speechRecognition.getDateTime()
										.getFormatDate() == 0) {
							if (speechRecognition.getFocus().equals("other")) {
								showTip("提醒设置失败");
							} else if (speechRecognition.getDateTime()
									.getFormatDate() == 0) {
								showTip("提醒设置失败");

							}
						} else {
							// The row is inserted first so that its id can serve as both the
							// reminder's _id and the alarm id.
							int insertId = dbu.insertAlarm(notifiInfo);
							AlarmSet as = new AlarmSet(WarnActivity.this);
							notifiInfo.getSpeechRecognition().getDateTime()
									.getFormatDate();
							notifiInfo.set_id(insertId);
							// NotifyInfo derives the lead time from its own data; AlarmSet
							// receives it together with the row id.
							long forwardTime = notifiInfo
									.countForwardTime();
							as.setAlarm(notifiInfo, forwardTime, notifiInfo.get_id());
							showCreatLayout(speechRecognition);
							list.add(notifiInfo);
						}

					} else {
						Log.w(TAG, "recognizer result : null");
					}
					// The popup is closed in every outcome, including a null result.
					voiceView.dismissVoicePopup();
				}
			});

		}

		@Override
		public void onSpeechEnd() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showTip("检测到后端点");
				}
			});
		}

		@Override
		public void onSpeechStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showTip("检测到前端点");
				}
			});
		}

		// Feeds the recognizer's volume level to the popup's level display.
		@Override
		public void onVolumeChanged(final int v) {
			if (voiceView != null) {
				voiceView.setCurrentVoiceDb(v);
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus, cancels any running recognition before destroying the engine,
		// and releases TTS before the superclass teardown.
		EventBus.getDefault().unregister(this);
		mAsr.cancelRecognize();
		mAsr.destroy();
		ttsUtil.destory();		
		super.onDestroy();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.asr_info:
			showTip("显示提醒详细情况");
			break;
		case R.id.destory_list:	
			Uri uri = Uri.parse("Enterplorer://" + getApplicationInfo().packageName).buildUpon().appendPath("Destory").appendQueryParameter("target", "time").build();
			Intent intent = new Intent();
			intent.setData(uri);
			intent.setClass(this, AlarmSetActivity.class);
			startActivity(intent);
			break;
		case R.id.more:
			showList(getList());
			break;
		case R.id.add_notifi:
			Intent intent2 = new Intent();
			intent2.putExtra("form", true);
			intent2.setClass(WarnActivity.this, NotifiDetailActivity.class);
			startActivity(intent2);			
			break;
		// A view with id 111 cancels recognition without waiting for a result.
		case 111:
			mAsr.cancelRecognize();
			break;

		}
	}

	@Override
	public void actionDownHandle() {
		ttsUtil.stopSpeech();
		resultView.setText(null);
		Intent asrIntent = new Intent();
		asrIntent.putExtra("engine_type", 16);
		mAsr.startRecognition(null, "schedule", 0, 0,
				asrIntent);
	}

	@Override
	public void actionUpHandle() {
		mAsr.stopRecognize();
	}
	
	public void showList(){
		asrCreate.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the list panel and refreshes the adapter from getList(), which is the field, not the
	 * argument.
	 */
	public void showList(List<NotifyInfo> list){
		asrCreate.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.VISIBLE);
		adapter.updateListView(getList());
	}
	
	public void showCreatLayout(){
		asrCreate.setVisibility(View.VISIBLE);
		listViewLayout.setVisibility(View.GONE);
	}
	/**
	 * Builds the confirmation from the original date and time text, fills the four creation-panel
	 * views and speaks the confirmation.
	 */
	public void showCreatLayout(SpeechRecognition sp){
			
			String conStr = "提醒新建成功,"+sp.getDateTime().getDateOrig()+sp.getDateTime().getTimeOrig()+"提醒您";
			asrCreate.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			TextView recognitionView = (TextView) findViewById(R.id.recognition_context);
			TextView systemCon = (TextView) findViewById(R.id.system_analyze);
			TextView asrContent = (TextView) findViewById(R.id.asr_content);
			TextView timeContent = (TextView) findViewById(R.id.time_content);
			asrContent.setText(sp.getContent());
			systemCon.setText(conStr);
			recognitionView.setText(sp.getContent());
			timeContent.setText(sp.getDateTime().getTime() +"  "+ sp.getDateTime().getDate());
			ttsUtil.startSpeech(conStr);
	}
	
	public List<NotifyInfo> getList() {
		return list;
	}

	public NotificationAdapter getAdapter() {
		return adapter;
	}
	/**
	 * EventBus delivers this on the main thread; any posted NotifyInfo triggers a full reload from
	 * the database.
	 */
	public void onEventMainThread(NotifyInfo event){
        list = dbu.queryNotifiAll(true,userInfo.getUuid());
		adapter.updateListView(list);
    }
}

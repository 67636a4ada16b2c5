/*
 * Runs an offline speech recognition engine behind a single worker thread: the public methods turn
 * requests into Message objects and queue them, and MessageThread takes them one at a time and
 * calls the core engine. A status field, changed only through the synchronized changeStatus,
 * decides which operations may start; Initiating, Building and Running are entered only from Idle,
 * and Initiating also from Uninit. startTalk queues a session that keeps the status Running while
 * core.startTalk executes on the worker thread, and during that window other threads feed audio
 * with appendData and finish it with endData or stopTalk. Engine results and errors come back
 * through resultCallback, which forwards them to the caller's AitalkCallback.
 */
package com.iflytek.yd.speech.aitalk.impl;

import android.os.Bundle;
import android.os.SystemClock;

import com.iflytek.yd.aitalk.Aitalk5;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.aitalk.AitalkCallback;
import com.iflytek.yd.speech.aitalk.AitalkEngine;
import com.iflytek.yd.speech.aitalk.AitalkListener;
import com.iflytek.yd.speech.aitalk.config.AitalkConfig;
import com.iflytek.yd.task.ControlledThread;
import com.iflytek.yd.util.AitalkUtils;

import java.util.concurrent.LinkedBlockingQueue;

public class AitalkRecognizer implements AitalkEngine {
	private enum AitalkStatus {
		Uninit, // 未启动引擎
		Initiating, // 初始化中，异步
		Idle, // 引擎已启动，未开始识别
		Running, // 引擎已启动，已开始识别
		Building; // 装载语法中
	}

	/**
	 * Generic queue item whose filled fields depend on type: arg, arg2 and arg3 carry the payload,
	 * while caller, lexId and baseId are used only by lexicon updates.
	 */
	private class Message {
		int type;
		Object arg;
		Object caller;
		Object arg2;
		Object arg3;
		int lexId;
		int baseId;
	}

	private class MessageThread extends ControlledThread {

		private LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();

		public void enqueue(Message m) {
			queue.add(m);
		}

		@Override
		protected void doWork() {
			// Loops until ControlledThread's running flag clears; take blocks while the queue is
			// empty, so handlers run strictly in enqueue order and never overlap. An interrupt is
			// only logged, and the loop then checks running again.
			while (running) {
				try {
					Message m = queue.take();
					dispatch(m);
				} catch (InterruptedException e) {
					Logger.debug(TAG, "threadProc exit InterruptedException");
				}
			}
		}

		private void dispatch(Message m) {
			switch (m.type) {
				case MSG_INIT_AITALK:
					handleInit(m);
					break;
				case MSG_BUILD_GRAMMAR:
					handleBuild(m);
					break;
				case MSG_LEXICON:
					handleLexicon(m);
					break;
				case MSG_START_AITALK:
					handleStart(m);
					break;
				case MSG_RELEASE_AITALK:
					handleRelease();
					break;
				case MSG_CHECK_INIT:
					checkAndInit();
					break;
				default:
					Logger.error(TAG, "processMessage error " + m.type);
			}
		}

		/**
		 * Explicit re-initialisation: destroys the current engine first, then reports the init
		 * code to the listener whether or not it succeeded; a non-zero code leaves the status
		 * Uninit.
		 */
		private void handleInit(Message m) {
			Logger.debug(TAG, "onInitAitalk begin ");
			int ret_code;
			// 释放上次引擎占用的资源
			if (null != core) {
				core.destroy();
			}

			changeStatus(AitalkStatus.Initiating);
			ret_code = initEngine();
			if (ret_code != 0) {
				changeStatus(AitalkStatus.Uninit);
			} else {
				changeStatus(AitalkStatus.Idle);
			}

			if (null != listener) {
				listener.onInitFinish(ret_code);
			}

			Logger.debug(TAG, "onInitAitalk end ");

		}

		private void handleBuild(Message m) {
			// Initialises lazily if needed; if that fails, the status stays Uninit, the switch to
			// Building below is refused and the listener receives -1.
			checkAndInit();

			byte[] buffer = (byte[]) m.arg;
			String caller = (String) m.arg2;
			String id = (String) m.arg3;
			int ret_code = -1;
			if (changeStatus(AitalkStatus.Building)) {
				ret_code = core.buildGrammar(buffer, caller);
				changeStatus(AitalkStatus.Idle);
			}

			if (null != listener) {
				listener.onBuildFinish(id, ret_code, caller);
			}
		}

		private void handleLexicon(Message m) {
			// Uses the same lazy init and -1 fallback as handleBuild; the lexicon id goes back to
			// the listener as a string.
			checkAndInit();

			String lexiconName = (String) m.arg;
			String[] items = (String[]) m.arg2;
			String[] dependGrammars = (String[]) m.arg3;
			String caller = (String) m.caller;
			int base_id = m.baseId;
			int lex_id = m.lexId;

			int ret_code = -1;
			if (changeStatus(AitalkStatus.Building)) {
				ret_code = core.addLexicon(lexiconName, items, base_id,
																							dependGrammars, caller);
				changeStatus(AitalkStatus.Idle);
			}

			if (null != listener) {
				listener.onAddLexiconFinish(Integer.toString(lex_id), ret_code,
																		caller);
			}
		}

		private void handleStart(Message m) {
			Logger.debug(TAG, "onStartAitalk begin ");
			checkAndInit();

			String scene = (String) m.arg;
			String caller = (String) m.arg2;

			// Error reported when the switch to Running is refused: 800016 if the engine is still
			// Uninit after checkAndInit, otherwise 800014.
			int error = 800014;
			if (AitalkStatus.Uninit == status) {
				error = 800016;
			}

			// The status is Running only while core.startTalk executes on this thread, which is
			// the window in which appendData and endData accept calls. The thread priority is
			// lowered for that call and restored afterwards.
			if (changeStatus(AitalkStatus.Running)) {
				setPriority(Thread.MIN_PRIORITY + 1);
				core.setInputType(config.getInputType());
				core.setPitchEnable(config.isSupported());
				core.startTalk(scene, resultCallback, caller);
				setPriority(Thread.NORM_PRIORITY );
				changeStatus(AitalkStatus.Idle);
			} else {
				// extListener was set by startTalk before this message was queued.
				extListener.onError(error);
			}

			Logger.debug(TAG, "onStartAitalk end ");
		}

		private void handleRelease() {
			Logger.debug(TAG, "onReleaseAitalk begin ");

			// changeStatus never refuses Uninit, so the engine is destroyed on every release.
			if (changeStatus(AitalkStatus.Uninit)) {
				core.destroy();
			}
			Logger.debug(TAG, "onReleaseAitalk end ");
		}

		/**
		 * Returns 0 without doing anything once the engine is past Uninit; otherwise it runs the
		 * same Initiating sequence as handleInit, but it neither destroys the engine nor notifies
		 * the listener.
		 */
		private int checkAndInit() {
			if (status == AitalkStatus.Uninit) {
				Logger.debug(TAG, "checkAndInit begin ");
				int retCode;
				changeStatus(AitalkStatus.Initiating);
				retCode = initEngine();
				if (retCode != 0) {
					changeStatus(AitalkStatus.Uninit);
				} else {
					changeStatus(AitalkStatus.Idle);
				}
				Logger.debug(TAG, "checkAndInit end ");
				return retCode;
			} else {
				return 0;
			}

		}

		/**
		 * Every engine parameter comes from config, so setConfig must be called before the first
		 * init, build, lexicon or start message is handled.
		 */
		private int initEngine() {
			int ret_code = core.initEngine(config.getLanguage(),
																config.getResPath(),
																config.getResVersion(),
																config.getGrammarPath());
			return ret_code;
		}
	}

	private static final int MSG_INIT_AITALK = 1; // 初始化
	private static final int MSG_BUILD_GRAMMAR = 2; // 装载语法
	private static final int MSG_LEXICON = 3; // 更新词典
	private static final int MSG_START_AITALK = 4; // 启动识别
	private static final int MSG_RELEASE_AITALK = 5; // 释放
	private static final int MSG_CHECK_INIT = 6;

	private static final String TAG = "AitalkEng";
	private AitalkConfig config;
	/**
	 * Written only through changeStatus; public methods on caller threads read it to decide
	 * whether to queue, wait or fail.
	 */
	private AitalkStatus status = AitalkStatus.Uninit;
	private AitalkListener listener;
	/**
	 * Callback of the current session; startTalk sets it, and resultCallback and handleStart use
	 * it.
	 */
	private AitalkCallback extListener;

	private com.iflytek.yd.speech.aitalk.impl.AitalkEngine core;

	private MessageThread mainThread;

	private long startTime = 0;

	public AitalkRecognizer() {
		status = AitalkStatus.Uninit;
		core = new com.iflytek.yd.speech.aitalk.impl.AitalkEngine();
	}

	@Override
	synchronized public void initAitalk(AitalkListener listener) {
		if (null == mainThread) {
			ensureThread();
		}
		this.listener = listener;
		Message m = new Message();
		m.type = MSG_INIT_AITALK;

		mainThread.enqueue(m);
	}

	public void setConfig(AitalkConfig cfg) {
		config = cfg;
	}

	@Override
	public int setParameter(String key, String value) {
		return config.setParameter(key, value);
	}

	// 将语法数据传递进来
	@Override
	public void buildGrammar(Bundle bundle) {

		if (null == mainThread) {
			ensureThread();
		}

		Message m = new Message();
		m.type = MSG_BUILD_GRAMMAR;

		// Bundle keys grm_data, caller and grm_id become arg, arg2 and arg3, which handleBuild
		// casts back in that order.
		m.arg = bundle.getByteArray("grm_data");
		m.arg2 = bundle.getString("caller");
		m.arg3 = bundle.getString("grm_id");
		mainThread.enqueue(m);
	}

	@Override
	public void addLexicon(Bundle bundle) {

		if (null == mainThread) {
			ensureThread();
		}
		Message m = new Message();
		m.type = MSG_LEXICON;
		String caller = bundle.getString("caller");

		String lexName = bundle.getString("lex_name");
		String[] items = bundle.getStringArray("lex_item");

		// Both ids arrive as strings and are converted here; lex_id is only echoed back in
		// onAddLexiconFinish, while base_id goes to the engine.
		int lex_id = AitalkUtils.toInt(bundle.getString("lex_id"));
		int base_id = AitalkUtils.toInt(bundle.getString("lex_base_id"));

		String[] dependGrammars = bundle.getStringArray("lex_depend_grm");
		bundle.getBoolean("lex_change", false);

		m.arg = lexName;
		m.arg2 = items;
		m.arg3 = dependGrammars;
		m.caller = caller;
		m.baseId = base_id;
		m.lexId = lex_id;
		mainThread.enqueue(m);
	}

	@Override
	public void startTalk(AitalkCallback listener, Bundle bundle) {
		Logger.info(TAG, "startTalk __1___");

		if (null == mainThread) {
			ensureThread();
		}

		if (AitalkStatus.Initiating == status) { // 之前的init还没执行完成，最多等待500ms
			for (int i = 0; i < 10; i++) {
				SystemClock.sleep(50);
				if (AitalkStatus.Initiating != status) {
					break;
				}
			}
			Logger.info(TAG, "startTalk __1.1___wait init OK.");
		}

		// The checks below use whatever status holds after the wait, so an init still running
		// after ten 50 ms polls makes this call fail with 800051.
		int error = 0;

		if (null != listener) {

			// Later checks overwrite error, so the last failing one wins: for a Running engine
			// with a null bundle, the current session is stopped and 800020 is reported.
			if ((AitalkStatus.Building == status) || (AitalkStatus.Initiating == status)) {
				error = 800051;
			} else if (AitalkStatus.Running == status) {
				error = 800011;
				core.stopTalk();
			}
			
			if (!Aitalk5.isJniLoaded()) {  // jni库没有加载
				error = 800052;
			}
			if (null == bundle) {
				error = 800020;
			}

			if (error > 0) {
				listener.onError(error);
			} else {
				// extListener is replaced before focus is checked, so even with an empty focus
				// this listener becomes the target of resultCallback.
				extListener = listener;
				Message m = new Message();
				m.type = MSG_START_AITALK;

				String focus = bundle.getString("focus");
				String caller = bundle.getString("caller");
				m.arg = focus;
				m.arg2 = caller;
				
				// An empty focus is reported as 800053 and nothing is queued.
				if(AitalkUtils.isEmpty(focus)){
					error = 800053;
					listener.onError(error);
				}else{
					mainThread.enqueue(m);
					Logger.info(TAG, "startTalk __1.3___ " + focus);
					// Marks the start time used by stopTalk and endData to enforce the 500 ms
					// delay.
					startTime = SystemClock.elapsedRealtime();
				}
				
				
			}
		} else {
			Logger.info(TAG, "startTalk __1.2___listener null");
		}

	}

	@Override
	public boolean isIdle() {
		Logger.debug(TAG, "isIdle " + status);
		if (AitalkStatus.Idle == status) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isRunning() {
		Logger.debug(TAG, "isRunning " + status);
		if(AitalkStatus.Running == status) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isInited() {
		// Any status other than Uninit counts, including Initiating, so this returns true before
		// init has finished.
		if (status != AitalkStatus.Uninit) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean isJniLoaded() {
		return 	Aitalk5.isJniLoaded();
		
	}

	@Override
	public void stopTalk(AitalkCallback callback) {
		if (null == mainThread) {
			Logger.error(TAG, "stopTalk NULL mMainThread");
		} else {
			// Sleeps the full 500 ms rather than the remainder: when called 100 ms after start,
			// core.stopTalk runs about 600 ms after start. No status check guards the call, unlike
			// in endData.
			if (SystemClock.elapsedRealtime() - startTime < 500) {
				SystemClock.sleep(500);
			}
			core.stopTalk();
		}

	}

	@Override
	public int appendData(byte[] buf, int len) {
		// Returns 800014 when there is no worker thread or no session is Running; otherwise
		// returns the core's code.
		int ret = 800014;
		if (null == mainThread) {
			Logger.error(TAG, "appendData NULL mMainThread");
		} else {
			if (AitalkStatus.Running == status) {
				ret = core.appendData(buf, len);
				if (ret != 0) {
					Logger.error(TAG, "appendData  ret" + ret);
				}
			} else {
				Logger.error(TAG, "appendData  mStatus error." + status);
			}

		}

		return ret;
	}

	@Override
	public int endData() {
		// Returns -1 when no session is Running and 800014 when the thread was never created.
		int ret = -1;
		if (null == mainThread) {
			Logger.error(TAG, "endData NULL mMainThread");
			ret = 800014;
		} else {
			if (SystemClock.elapsedRealtime() - startTime < 500) {
				SystemClock.sleep(500);
			}

			if (AitalkStatus.Running == status) {
				// Raises the worker thread, which is executing core.startTalk, to the highest
				// priority; handleStart restores normal priority once startTalk returns.
				mainThread.setPriority(Thread.MAX_PRIORITY);
				ret = core.endData();
				Logger.error(TAG, "endData ret=" + ret);
			} else {
				Logger.error(TAG, "endData  mStatus error." + status);
			}
		}
		return ret;
	}

	/**
	 * Passed to core.startTalk and invoked by the engine; it stops the session before forwarding
	 * results, and on error it also ends data input before stopping.
	 */
	private AitalkCallback resultCallback = new AitalkCallback() {
		@Override
		public void onResults(String result) {
			core.stopTalk();
			if (null != extListener) {
				extListener.onResults(result);
			} else {
				Logger.info(TAG, "onResults mExtendListener = null");
			}
		}

		@Override
		public void onError(int error) {
			core.endData();
			core.stopTalk();
			if (null != extListener) {
				extListener.onError(error);
			} else {
				Logger.info(TAG, "onError mExtendListener = null");
			}
		}

		@Override
		public String getCallerId() {
			return extListener.getCallerId();
		}
	};

	/**
	 * A refusal leaves status unchanged and returns false. For example, Idle to Building succeeds,
	 * a second Building request while building is refused, and Uninit to Idle is refused, so init
	 * must pass through Initiating; Uninit itself is never refused.
	 */
	private synchronized boolean changeStatus(AitalkStatus newStatus) {
		boolean result = false;
		Logger.info(TAG, "changeStatus " + status + " ==>" + newStatus);
		if ((newStatus == AitalkStatus.Initiating)
				&& (status != AitalkStatus.Idle) && (status != AitalkStatus.Uninit)) {
			Logger.info(TAG, " changeStatus error " + status);
		} else if ((newStatus == AitalkStatus.Running) && (status != AitalkStatus.Idle)) {
			Logger.info(TAG, " changeStatus error " + status);
		} else if ((newStatus == AitalkStatus.Building) && (status != AitalkStatus.Idle)) {
			Logger.info(TAG, " changeStatus error " + status);
		} else if ((newStatus == AitalkStatus.Idle) && (status == AitalkStatus.Uninit)) {
			Logger.info(TAG, " changeStatus error " + status);
		} else {
			if (newStatus == AitalkStatus.Uninit) {

			}

			status = newStatus;
			result = true;
		}

		return result;
	}

	/**
	 * Synchronized and re-checked, so concurrent first calls create only one thread.
	 */
	private synchronized void ensureThread() {
		if (null == mainThread) {
			mainThread = new MessageThread();
			mainThread.setName("Aitalk4RunThread");
			mainThread.start();
		}
	}
}

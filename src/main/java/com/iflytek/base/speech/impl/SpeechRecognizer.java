/*
 * Runs one speech-recognition session at a time, routing microphone or externally supplied PCM
 * through voice-activity detection into a local grammar engine, a network recognizer and/or a
 * wake-word engine, chosen by bit flags in engineType. Public start, stop and abort calls only
 * enqueue messages for RecognizerThread, which makes every status change in order. Recorder chunks
 * are copied onto VadThread's queue. Engine callbacks are posted to CallbackHandler, which merges
 * results and ends the session through the same queue. waitEngineInit must have run before any
 * session call, because it creates the threads and engines.
 */
package com.iflytek.base.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.base.audio.SpeexDenoiser;
import com.iflytek.base.prefs.PrefsFactory;
import com.iflytek.base.recorder.PcmRecordListener;
import com.iflytek.base.recorder.PcmRecorder;
import com.iflytek.base.speech.config.AsrMscConfig;
import com.iflytek.base.speech.interfaces.IRecognizerListener;
import com.iflytek.base.speech.interfaces.ISpeechRecognizer;
import com.iflytek.base.speech.interfaces.RecognizerIntent;
import com.iflytek.yd.log.DebugLogger;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.EngineFactory;
import com.iflytek.yd.speech.ViaAsrResult;
import com.iflytek.yd.speech.aitalk.AitalkCallback;
import com.iflytek.yd.speech.aitalk.AitalkEngine;
import com.iflytek.yd.speech.aitalk.AitalkListener;
import com.iflytek.yd.speech.msc.factory.MscFactory;
import com.iflytek.yd.speech.msc.interfaces.IMscListener;
import com.iflytek.yd.speech.msc.interfaces.IMscRecognizer;
import com.iflytek.yd.speech.msc.interfaces.MscType;
import com.iflytek.yd.speech.vad.VadCheck;
import com.iflytek.yd.speech.vad.VadData;
import com.iflytek.yd.speech.vad.VadFileLog;
import com.iflytek.yd.speech.wake.WakeCallback;
import com.iflytek.yd.speech.wake.WakeControl;
import com.iflytek.yd.system.NetworkStateHelper;
import com.iflytek.yd.task.ControlledThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Singleton that also acts as the PcmRecorder listener, so recorder chunks arrive in onRecordData
 * on the recorder's thread rather than on any thread created here.
 */
public class SpeechRecognizer implements PcmRecordListener, ISpeechRecognizer {

    /**
     * Session phases in order; setStatus accepts only forward steps, plus a return to Idle from
     * any phase except Recording.
     */
    private enum RecoStatus {
        Idle,
        BeginRecord,
        Recording,
        EndRecord,
        WaitResult
    }

    /**
     * Carries the start request's intent and listener together in one Message.obj, since a Message
     * has a single object slot.
     */
    private class RecognizeRequest {
        public final Intent intent;
        public final IRecognizerListener listener;

        public RecognizeRequest(Intent intent, IRecognizerListener listener) {
            this.intent = intent;
            this.listener = listener;
        }
    }

    /**
     * Single consumer of start (1), stop (2) and abort (3) messages, so these run one after
     * another; a stop queued behind a start runs only after the start handler has returned.
     */
    private class RecognizerThread extends ControlledThread {
        /**
         * Unbounded queue; enqueue never blocks the caller, whichever thread it is on.
         */
        private LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
        private String webScene;
        private String webAction;
        /**
         * Rate of the current session's audio, taken from the intent in external mode or from the
         * recorder, and passed to the network recognizer and VadFileLog.
         */
        private int sampleRate = 0;

        private void enqueue(Message m) {
            messageQueue.add(m);
        }

        @Override
        protected void doWork() {
            // take blocks until a message arrives; an interrupt is logged and the loop waits again
            // while the inherited running flag stays set.
            while (running) {
                try {
                    Message m = messageQueue.take();
                    dispatch(m);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "RecognizerThread InterruptedException");
                }
            }
        }

        // <<<<< 仅在此线程中运行
        private void dispatch(Message m) {
            // The what codes match those set by startRecognize (1), stopRecognize and stopInternal
            // (2), and abortRecognize and selfAbort (3).
            switch (m.what) {
                case 1:
                    startRecognize2(m);
                    break;
                case 2:
                    stopRecognize2(m);
                    break;
                case 3:
                    abortRecognize2(m);
                    break;
                default:
                    DebugLogger.info(TAG, "processMessage error " + m.what);
                    break;
            }
        }

        /**
         * Checks the request, picks the engine set from the flags and the network state, resets
         * session state, opens the recorder unless audio is external, then starts each selected
         * engine and moves to Recording; any early return reports its code to the request's
         * listener.
         */
        private void startRecognize2(Message m) {
            DebugLogger.mark();
            RecognizeRequest args = (RecognizeRequest)m.obj;
            Intent intent = args.intent;
            IRecognizerListener listener = args.listener;
            // A null intent is rejected before any shared state is touched, so a running session
            // is unaffected.
            if (intent == null) {
                sendImmediateError(listener, 800018);
                return;
            }
            String web_focus = intent.getStringExtra("web_scene");
            if (web_focus == null) {
                web_focus = "sms";
            }
            String web_action = intent.getStringExtra("web_action");
            // Both a missing engine type and ENGINE_MIX become 17, so the two requests behave the
            // same.
            int engineType = intent.getIntExtra("engine_type", 17);
            if (engineType == RecognizerIntent.ENGINE_MIX) {
                engineType = 17;
            }
            int mixed_threshold = intent.getIntExtra("mixed_threshold", 0);
            // Wait time is in milliseconds; it is later the delay before message 16 gives up on
            // the network result.
            int mixed_wait_time = intent.getIntExtra("mixed_wait_time", 1500);
            String aitalk_focus = intent.getStringExtra("local_scene");
            // A busy recognizer rejects the new request with 800009 and also queues an abort of
            // the running session, so both end; the new request is not retried.
            if (status != RecoStatus.Idle) {
                if (listener != null) {
                    sendImmediateError(listener, 800009);
                }
                DebugLogger.info(TAG, "onStartReco but old is runing. mCurrentListener=" + currentListener);
                abortRecognize(currentListener);
                return;
            }

            // Endpoint parameters for VadCheck, with defaults of 5000 for the front and 1200 for
            // the end.
            int tempVadBegin = intent.getIntExtra("vad_front_time", 5000);
            int tempVadEnd = intent.getIntExtra("vad_end_time", 1200);
            NetworkStateHelper connectionManager = new NetworkStateHelper(context);
            boolean isNetConnected = connectionManager.isNetworkConnected();

            // 使用唤醒引擎,则engineType替换为专属唤醒type
            if (isWakeupEngine(engineType)) {
                engineType = RecognizerIntent.ENGINE_WAKE;
            } else {
                // Local only: fail at once with 800014 if the local engine's native library is not
                // loaded.
                if (isLocalEngine(engineType) && !isWebEngine(engineType)) {
                    if (!aitalkEngine.isJniLoaded()) {
                        sendImmediateError(listener, 800014);
                        return;
                    }
                } else if (isLocalEngine(engineType) && isWebEngine(engineType)) {
                    if (isNetConnected == false) {
                        if (!aitalkEngine.isJniLoaded()) {
                            sendImmediateError(listener, 800008);
                            return;
                        }
                        engineType = RecognizerIntent.ENGINE_LOCAL;
                        mscError = 800008;
                        DebugLogger.debug(TAG, "onStartReco ERROR_NETWORK set engineType to LOCAL");
                    } else if (!aitalkEngine.isJniLoaded()) {
                        engineType = RecognizerIntent.ENGINE_WEB;
                        Logger.debug(TAG, "onStartReco no localEngine setto ENGINE_WEB");
                    }
                } else if (!isLocalEngine(engineType) && isWebEngine(engineType)) {
                    if (isNetConnected == false) {
                        sendImmediateError(listener, 800008);
                        return;
                    }
                } else {
                    // Neither local nor web flag set: audio is recorded and passed through VAD,
                    // but no recognizer receives it.
                    Logger.info("SPEECH_SpeechRecognizer", "onStartReco only start record.");
                }
            }
            // Errors, results, queued audio and VAD state are reset only past every rejection
            // above, so a rejected request leaves the previous session's values in place.
            localError = 0;
            mscError = 0;
            speechConfig.setType(getDefaultSource());
            resultParser.setFocusTag(null);
            resultParser.setFocus(null);
            SpeechRecognizer.this.engineType = engineType;
            currentListener = listener;
            // timeToken numbers sessions; it is passed to the network recognizer and compared with
            // getSessionToken in onSelfFinish to decide whether that recognizer's session id
            // belongs to this session.
            timeToken++;
            mixedThreshold = mixed_threshold;
            mixedWaitTime = mixed_wait_time;
            clearResults();
            vadThread.reset();
            // 30000 matches the limit that onRecordData checks against the recorder's elapsed
            // time.
            final int tempVadTimeout = 30000;
            vadCheck.setEndPointParam(tempVadEnd);
            vadCheck.setBeginPointParam(tempVadBegin);
            vadCheck.setSpeechTimeout(tempVadTimeout);
            vadCheck.setEarlyStartEnable();
            aitalkEngine.setParameter("input_type", "0");

            DebugLogger.debug(TAG, "onStartReco begin engine=" + engineType + " RecordTimeout=" + tempVadTimeout
                    + " vadEnd=" + tempVadEnd + " vadBegin=" + tempVadBegin + " timeToken=" + timeToken);

            setStatus(RecoStatus.BeginRecord);
            // With external audio no recorder is opened here; the rate comes from the intent,
            // 16000 by default.
            boolean extRecording = intent.getBooleanExtra("ext_transmit_audio_record_stream", false);
            if (true == extRecording) {
                sampleRate = intent.getIntExtra("ext_recorder_samplerate", 16000);
            } else {
                // Any previous recorder is released before a new one is built, so only one
                // recorder is held at a time.
                if (pcmRecorder != null) {
                    pcmRecorder.release();
                }
                try {
                    // This local shadows the field; the field is set below from the recorder's
                    // reported rate, which may differ from the configured one.
                    int sampleRate = speechConfig.getSampleRate();
                    pcmRecorder = new PcmRecorder(context, sampleRate);
                    pcmRecorder.setRecordListener(SpeechRecognizer.this);
                } catch (Exception e) {
                    Logger.info(TAG, "onStartReco error", e);
                    pcmRecorder = null;
                }
                // Creation failure returns to Idle, which setStatus allows from BeginRecord, and
                // reports 800001.
                if (pcmRecorder == null) {
                    setStatus(RecoStatus.Idle);
                    sendImmediateError(listener, 800001);
                    return;
                }
                sampleRate = pcmRecorder.getSampleRate();
                DebugLogger.debug(TAG, "onStartReco create PcmRecorder ok, samplerate is " + sampleRate);
                pcmRecorder.startRecording();
                DebugLogger.debug(TAG, "onStartReco startRecording OK ");
            }

            // Network setup: the grammar falls back to the scene name when it is absent or empty,
            // and the recognizer is told the recording is open before any audio is queued.
            if (isWebEngine(engineType)) {
                webScene = web_focus;
                webAction = web_action;
                resultParser.setFocus(webScene);

                String msc_grammar = intent.getStringExtra("web_grammar");
                if ((msc_grammar == null) || (msc_grammar.length() == 0)) {
                    msc_grammar = webScene;
                }
                DebugLogger.debug(TAG, "onStartReco msc_type=" + webScene + " msc_grammar=" + msc_grammar + " action="
                        + webAction);
                speechConfig.setAction(webAction);
                speechConfig.readIntent(intent);
                MscType mscType = speechConfig.getMscType(webScene);
                mscRecognizer.beginRecognize(webScene, msc_grammar, sampleRate, timeToken, mscType);
                mscRecognizer.notifyRecordOpen();
            }

            // The focus tag is set even when the local engine is not selected.
            resultParser.setFocusTag(aitalk_focus);
            if (isLocalEngine(engineType)) {
                Bundle params = new Bundle();
                params.putString("focus", aitalk_focus);
                String caller = intent.getStringExtra("caller_pkg");
                params.putString("caller", caller);
                aitalkEngine.startTalk(aitalkListener, params);
            }
            if (isWakeupEngine(engineType)) {
                String wake_focus = intent.getStringExtra("wake_scene");
                // The wake engine gets the recorder's rate, or 16000 with external audio whatever
                // rate the intent gave.
                int ivwSampleRate = 16000;
                if (pcmRecorder != null) {
                    ivwSampleRate = pcmRecorder.getSampleRate();
                }
                DebugLogger.debug(TAG, "onStartReco IvwScene=" + wake_focus + " sample=" + ivwSampleRate);
                Bundle params = new Bundle();
                params.putString("focus", wake_focus);
                params.putInt("sample_rate", ivwSampleRate);
                ivwEngine.start(ivwListener, params);
            }
            // A recorder that did not start is moved to Recording first so the queued abort takes
            // its Recording branch and stops the recorder; both error fields hold 800001, so
            // onSelfFinish reports it unless results arrived.
            if (!extRecording && !pcmRecorder.isRecording()) {
                setStatus(RecoStatus.Recording);
                DebugLogger.debug(TAG, "onStartReco startRecording faild");
                localError = 800001;
                mscError = 800001;
                selfAbort(0);
            } else {
                DebugLogger.debug(TAG, "onStartReco startRecording ok");
                // The log opened here is closed in abortRecognize2 when the recorder is released.
                VadFileLog.open(sampleRate);
                DebugLogger.debug(TAG, "onStartReco waitPlayEnd---1---");
                // Message 18 makes CallbackHandler call onBeginningOfSpeech on its own thread.
                callbackHandler.sendMessage(callbackHandler.obtainMessage(18));
                setStatus(RecoStatus.Recording);
                mscRecognizer.notifyRecordReady();
            }
            DebugLogger.debug(TAG, "onStartReco end");
        }

        /**
         * Ends recording in two passes. From Recording it moves to EndRecord, stops reading and
         * queues VadThread's end marker; when VadThread drains that marker it queues a second
         * stop, which finds EndRecord, finishes the engines, stops the recorder and moves to
         * WaitResult.
         */
        private void stopRecognize2(Message m) {
            IRecognizerListener listener = (IRecognizerListener)m.obj;
            // With a session listener present, only a stop carrying that same listener object is
            // accepted; with none, any stop is accepted.
            if ((currentListener != null) && (listener == null || currentListener != listener)) {
                DebugLogger.info(TAG, "onStopReco error listner:" + listener + " != Current:" + currentListener);
                return;
            }
            // Stops after the second pass or after an abort are ignored, so repeated endpoint and
            // timeout stops are harmless.
            if ((status == RecoStatus.Idle) || (status == RecoStatus.WaitResult)) {
                DebugLogger.info(TAG, "onStopReco  but is not runing.");
                return;
            }
            DebugLogger.debug(TAG, "onStopReco begin status=" + status);
            // setStatus(EndRecord) fails on the second pass because status is already EndRecord,
            // which is why the failure branch holds the final engine shutdown.
            if (!setStatus(RecoStatus.EndRecord)) {
                if (isLocalEngine(engineType)) {
                    aitalkEngine.endData();
                }
                if (isWebEngine(engineType)) {
                    // stopRequested is true only after the public stopRecognize; VAD endpoints and
                    // timeouts stop through stopInternal, which leaves it unchanged.
                    if (stopRequested == true) {  // 立即停止录音.
                        mscRecognizer.notifyRecordStop(1);
                    } else {
                        mscRecognizer.notifyRecordStop(0);  // 自然停止录音.
                    }
                    mscRecognizer.stopRecognize();
                }
                if (isWakeupEngine(engineType)) {
                    // 唤醒方式不等待结果
                    ivwEngine.reset();
                }
                // Message 17 makes CallbackHandler call onEndOfSpeech.
                callbackHandler.sendMessage(callbackHandler.obtainMessage(17));
                if (pcmRecorder != null) {
                    pcmRecorder.stopRecording();
                    DebugLogger.debug(TAG, "onStopReco stopRecording OK");
                }
                // In WaitResult the session waits for engine callbacks, each of which ends it with
                // selfAbort.
                setStatus(RecoStatus.WaitResult);
            } else {
                // First pass: pending audio still flows through VadThread, and the queued empty
                // array marks its end.
                mscRecognizer.notifyRecordClose();
                if (pcmRecorder != null) {
                    pcmRecorder.stopReadingData();
                }
                vadThread.enqueueEnd();
            }
            DebugLogger.debug(TAG, "onStopReco end");
        }

        /**
         * Final step of every session. arg1 is 0 for the public abort, which drops the listener so
         * nothing is delivered, and 1 for selfAbort, which keeps it so results or an error are
         * reported; arg2 is the abort type handed to the network recognizer.
         */
        private void abortRecognize2(Message m) {
            if (RecoStatus.Idle == status) {
                DebugLogger.info(TAG, "onAbortReco but not runing.");
                return;
            }
            IRecognizerListener listener = (IRecognizerListener)m.obj;
            // selfAbort passes currentListener itself, so internal aborts pass this check while
            // that listener is still current.
            if ((currentListener != null) && (listener == null || currentListener != listener)) {
                DebugLogger.info(TAG, "onAbortReco error listner:" + listener + " != Current:" + currentListener);
                return;
            }
            if (m.arg1 == 0) {  // 普通调用,监听器无效.
                DebugLogger.debug(TAG, "onAbortReco lisener to null." + currentListener);
                currentListener = null;
            } else {
                DebugLogger.debug(TAG, "onAbortReco self call.");
            }
            DebugLogger.debug(TAG, "onAbortReco begin");
            // Runs before the engines are stopped, so it reports whatever is in resultList now; it
            // also clears currentListener.
            onSelfFinish(timeToken);  // 强制调用结束消息，防止上一次未回调结束.
            // setStatus rejects Recording to Idle, so a live recording is walked through EndRecord
            // and WaitResult first.
            if (RecoStatus.Recording == status) {
                setStatus(RecoStatus.EndRecord);
                if (pcmRecorder != null) {
                    pcmRecorder.stopRecording();
                }
                setStatus(RecoStatus.WaitResult);
            }
            // The recorder is dropped so the next start builds a fresh one.
            if (pcmRecorder != null) {
                pcmRecorder.release();
                pcmRecorder = null;
                VadFileLog.close();
            }
            if (isLocalEngine(engineType)) {
                aitalkEngine.stopTalk(aitalkListener);
                // Polls every 50 ms and gives up once iTime passes 2000, after 41 sleeps or 2050
                // ms; an interrupted sleep adds nothing to iTime.
                final int MAX_WAIT_TIME = 2000;
                int iTime = 0;
                while (aitalkEngine.isInited() && !aitalkEngine.isIdle()) {
                    try {
                        Thread.sleep(50);
                        iTime += 50;
                        if (iTime > MAX_WAIT_TIME) {
                            break;
                        }
                        DebugLogger.debug(TAG, "mAitalk.abort wait.... ");
                    } catch (InterruptedException e) {
                        Logger.info(TAG, "", e);
                    }
                }
            }
            if (isWebEngine(engineType)) {
                DebugLogger.debug(TAG, "mMsc.abort " + m.arg2);
                mscRecognizer.abortRecognize(m.arg2);
                final int MAX_WAIT_TIME = 2000;
                int iTime = 0;
                // Same bounded wait for the network recognizer to become idle.
                while (!mscRecognizer.isIdle()) {
                    try {
                        Thread.sleep(50);
                        iTime += 50;
                        if (iTime > MAX_WAIT_TIME) {
                            break;
                        }
                        DebugLogger.debug(TAG, "mMsc.abort wait.... ");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isWakeupEngine(engineType)) {
                ivwEngine.reset();
            }
            // Idle is accepted here from BeginRecord, EndRecord or WaitResult, and Recording was
            // handled above.
            setStatus(RecoStatus.Idle);
            DebugLogger.debug(TAG, "onAbortReco end");
            resultParser.setFocusTag(null);
            resultParser.setFocus(null);
        }
    }

    /**
     * Consumer of copied audio chunks; an empty array marks the end of the stream and starts the
     * second stop pass.
     */
    private class VadThread extends ControlledThread {
        private LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
        private VadData vadData = new VadData();
        private int lastVolume = 0;
        private boolean running2 = true;

        /**
         * Copies the first nLen bytes into a new array, so the queued chunk has exactly the
         * reported length and does not share the caller's array.
         */
        public boolean enqueueAudio(byte[] byData, int nLen) {
            byte []data = new byte[nLen];
            System.arraycopy(byData, 0, data, 0, nLen);
            return audioQueue.add(data);
        }

        public void enqueueEnd() {
            audioQueue.add(new byte[0]);
        }

        /**
         * Called at each start; lastVolume of -1 makes the first level reported unless that level
         * is itself -1.
         */
        public void reset() {
            audioQueue.clear();
            vadCheck.reset();
            lastVolume = -1;
        }

        @Override
        protected void doWork() {
            setPriority(Thread.NORM_PRIORITY);
            while (running) {
                byte[] byData = null;
                try {
                    // take blocks until a chunk arrives; after an interrupt the thread sleeps in
                    // slices for 1000 ms and waits again.
                    byData = audioQueue.take();
                } catch (InterruptedException e) {
                    DebugLogger.verbose(TAG, "VADThread queueAudioData.take() InterruptedException", e);
                    sleepInSlices(1000);
                    continue;
                }
                if (byData == null) {
                    continue;
                }
                int size = audioQueue.size();
                if (size > 0) {
                    DebugLogger.debug(TAG, "VADThread take data size." + audioQueue.size());
                }
                processAudio(byData, byData.length);
            }
        }

        /**
         * For wake sessions, raw audio goes straight to the wake engine. Otherwise it goes through
         * VadCheck, which supplies trimmed audio for the local engine, data for the network
         * recognizer, speech positions and an endpoint status; the end marker flushes VadCheck and
         * asks for the second stop pass.
         */
        private void processAudio(byte[] byteData, int len) {
            VadFileLog.writeOriginalData(byteData);
            if(len != 0){
                if (isWakeupEngine(engineType)) {
                    byte[] denoisData = byteData;
                    VadFileLog.writeVadSent(denoisData);
                    int code = ivwEngine.processAudio(denoisData, denoisData.length);
                    DebugLogger.debug(TAG, "mIvwEngine appendData code: " + code);
                    // Codes other than 0 and 50 end the session; the code is kept as localError
                    // only while no result has been collected, so a collected wake result is still
                    // delivered.
                    if ((code != 0) && (code != 50)) {
                        if (resultList.size() == 0) {
                            localError = code;
                        }
                        selfAbort(0);
                    }
                    // Wake sessions skip VAD entirely, so no endpoint or silence status stops
                    // them; only the wake callbacks or an explicit stop end them.
                    return;
                } else {
                    mscRecognizer.notifyVadAppend(len);
                    vadCheck.checkVAD(byteData, len, vadData);
                    // Volume is reported only while Recording and only when the level changes.
                    if (status == RecoStatus.Recording) {
                        if (lastVolume != vadData.volumeLevel) {
                            notifyVolume(vadData.volumeLevel);
                            lastVolume = vadData.volumeLevel;
                        }
                    }
                    notifyBuffer(byteData);
                }
            }
            if(len == 0){  // an empty buffer marks the end of the audio stream
                vadCheck.endData();
            }
            // fixFetchData fills wavData and cmpFeaData and returns the status tested below
            // against 8 and 10.
            vadData.status = vadCheck.fixFetchData(vadData);

            putAitalkAudioData(vadData.wavData);

            // The type is set to 0 by getDefaultSource at each start, giving the network
            // recognizer the raw chunk rather than cmpFeaData.
            if (speechConfig.getType() == 0) {
                putMscAudioData(byteData);
            } else {
                putMscAudioData(vadData.cmpFeaData);
            }
            if (vadData.lastSpeechStart >= 0) {
                Logger.info(TAG, "mVadCheck. SpeechStart=" + vadData.lastSpeechStart
                        + " SpeechEnd=" + vadData.lastSpeechEnd
                        + " SpeechQuality=" + vadData.lastSpeechQuality
                        + " SpeechFirstOut=" + vadData.lastSpeechFirstOut);
                mscRecognizer.notifyVadPos(vadData.lastSpeechFirstOut, vadData.lastSpeechStart, vadData.lastSpeechEnd);
            }
            // Endpoint: stop only for real audio while Recording; the end marker triggers its own
            // stop below, which avoids a duplicate stop here.
            if (vadData.status == 8) {
                DebugLogger.debug(TAG, "vadCheckData  get endpoint");
                if(len!=0 && status==RecoStatus.Recording)
                    stopInternal(currentListener);
            } else if (vadData.status == 10) {
                if (isLocalEngine(engineType)) {
                    localError = 800010;
                }
                if (isWebEngine(engineType)) {
                    mscError = 800010;
                }
                if(len!=0 && status==RecoStatus.Recording)
                    stopInternal(currentListener);
            }

            // Every end marker queues the second stop pass, which moves EndRecord to WaitResult.
            if (len == 0) {
                DebugLogger.debug(TAG, "vadCheckData is FINISH");
                stopInternal(currentListener);
            }
        }
    };

    /**
     * Runs on RecognizerMessageThread; every engine callback except the wake and search ones is
     * posted here, so result merging and error handling run one at a time on this thread.
     */
    private final class CallbackHandler extends Handler {

        /**
         * Set after initEngines returns; other threads read it through isReady while
         * waitEngineInit polls.
         */
        private boolean ready = false;

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        public boolean isReady() {
            return ready;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    initEngines();
                    ready = true;
                    break;
                // Message 16 is posted with the mixed wait delay after a local result; if no
                // network result cancels it first, the session ends with abort type 2.
                case 16:
                    DebugLogger.debug(TAG, "MSG_CALLBACK_WAIT_NET_FINISH Ok.");
                    selfAbort(2);
                    break;
                case 11:
                    onMscError(msg.arg1);
                    break;
                case 12:
                    onMscResult((byte []) msg.obj, true);
                    break;
                case 13:
                    onMscResult((byte [])msg.obj, false);
                    break;
                case 14:
                    onAitalkResult((String) msg.obj);
                    break;
                case 15:
                    onAitalkError(msg.arg1);
                    break;
                case 18:
                    notifyBeginOfSpeech();
                    break;
                case 17:
                    notifyEndOfSpeech();
                    break;
                // Message 19 is accepted and ignored.
                case 19:
                    break;
                default:
                    DebugLogger.info(TAG, "mCallbackHandler error msg:" + msg);
                    break;
            }
        }
    };

    private static final String TAG = "SPEECH_SpeechRecognizer";
    /**
     * Set once by getInstance and never cleared.
     */
    private static SpeechRecognizer instance;

    private Context context;
    private AsrMscConfig speechConfig;
    private PcmRecorder pcmRecorder;
    private AitalkEngine aitalkEngine;
    private IMscRecognizer mscRecognizer;
    private Looper looper;
    private CallbackHandler callbackHandler;
    private VadCheck vadCheck;
    private WakeControl ivwEngine;
    private RecognizerThread recognizerThread;
    private VadThread vadThread;
    /**
     * Cached by getAppSignature once found.
     */
    private String appSignature = null;
    private SpeexDenoiser denoiser = null;
    /**
     * Single-shot: cleared after onUploadResult or onDownloadResult, and replaced by each
     * uploadCustomData call.
     */
    private IRecognizerListener uploadListener;
    /**
     * Cleared after one search result is delivered or when abortRecognize is called.
     */
    private IRecognizerListener searchListener;
    /**
     * Receives local grammar build, lexicon and init results; replaced by each buildGrammar or
     * addLexicon call.
     */
    private AitalkListener grammarListener;
    private ActionAnalyser resultParser;

    /**
     * Changed only through setStatus, and setStatus is called only on RecognizerThread.
     */
    private RecoStatus status = RecoStatus.Idle;
    private IRecognizerListener currentListener;
    /**
     * Bit flags checked with isWebEngine, isLocalEngine and isWakeupEngine; several may be set at
     * once.
     */
    private int engineType = 0;
    /**
     * Last error code per engine for this session; onSelfFinish reports mscError when positive,
     * else localError.
     */
    private int localError = 0;
    private int mscError = 0;
    private int timeToken = 0;
    /**
     * From the start intent; used by needWaitMscResult and as the delay for message 16.
     */
    private int mixedThreshold = 0;
    private int mixedWaitTime = 0;
    private boolean stopRequested = false;
    /**
     * Results gathered for the session; clearResults and addResults lock on the list itself.
     */
    private List<ViaAsrResult> resultList = new ArrayList<ViaAsrResult>();

    /**
     * Only the context is stored; threads and engines are created later by waitEngineInit.
     */
    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    /**
     * The shared instance is created on the first call and returned on later calls, and the
     * record listener passed to PcmRecorder is the instance that owns the recorder.
     */
    public static synchronized SpeechRecognizer getInstance(Context context) {
        // Only the first caller's context is kept; later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = new SpeechRecognizer(context);
        }
        return instance;
    }

    @Override
    public boolean isSupportOffline() {
        // aitalkEngine exists only after waitEngineInit has run initEngines.
        boolean ret = aitalkEngine.isJniLoaded();
        Logger.info(TAG, "isSupportOffline ret=" + ret);
        return ret;
    }

    @Override
    public void uploadCustomData(String[] data, String type, String grammar,
                                 int languageMode, IRecognizerListener l) {
        // Blocks until the engines are ready; a later upload replaces uploadListener, so only the
        // newest listener is told of a result.
        waitEngineInit();
        uploadListener = l;
        mscRecognizer.uploadData2(data, type, languageMode);
    }

    public void prepare() {
        // Blocks the caller until initEngines has finished on the handler thread.
        waitEngineInit();
    }

    @Override
    public void startRecognize(Intent intent, IRecognizerListener l) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new RecognizeRequest(intent, l);
        recognizerThread.enqueue(msg);
        // Cleared so a session starting now sees stops as natural until stopRecognize is called.
        stopRequested = false;
    }

    @Override
    public void stopRecognize(IRecognizerListener l) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = l;
        // Set before the message is queued so stopRecognize2 sees it when it runs.
        stopRequested = true;
        recognizerThread.enqueue(msg);
    }

    @Override
    public void abortRecognize(IRecognizerListener l) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = l;
        recognizerThread.enqueue(msg);
        if (searchListener != null) {
            //有语意请求
            DebugLogger.verbose(TAG, "abortRecognize will clean SERCH");
            searchListener = null;
        }
    }

    @Override
    public void understandText(Intent intent, IRecognizerListener l) {
        String focus = "";
        String action = null;
        String text = "";
        if (intent != null) {
            focus = intent.getStringExtra("web_scene");
            text = intent.getStringExtra("search_text");
            action = intent.getStringExtra("web_action");
        }
        NetworkStateHelper connectionManager = new NetworkStateHelper(context);
        if (connectionManager.isNetworkConnected() == false) {
            if (l != null) {
                l.onSearchResults(null, 800008);
            }
        } else {
            if (mscRecognizer.isIdle()) {
                searchListener = l;
                resultParser.setFocus(focus);
                speechConfig.setAction(action);
                mscRecognizer.searchText(focus, text);
            } else {
                if (l != null) {
                    l.onSearchResults(null, 800009);
                }
            }
        }
    }

    @Override
    public boolean isRecognizing(IRecognizerListener callerListener) {
        boolean isRuning = false;
        if (status == RecoStatus.BeginRecord
                || status == RecoStatus.Recording
           ) {
            isRuning = true;
        }
        return isRuning;
    }

    public boolean isEngineReady() {
        return callbackHandler == null ? false : callbackHandler.isReady();
    }

    /**
     * Synchronized so only one HandlerThread and CallbackHandler are made; message 10 runs
     * initEngines on that thread while the caller polls every 50 ms. It must not be called on
     * RecognizerMessageThread, whose blocked loop could then never set ready.
     */
    private synchronized void waitEngineInit() {
        if (callbackHandler == null) {
            Logger.info(TAG, "waitAllEngineInit create ");
            HandlerThread thread = new HandlerThread(
                    "RecognizerMessageThread", 5);
            thread.start();
            looper = thread.getLooper();
            callbackHandler = new CallbackHandler(looper);
            callbackHandler.sendEmptyMessage(10);
        }

        if (!callbackHandler.isReady()) {
            DebugLogger.verbose(TAG, "waitAllEngineInit __begin__");
            while (!callbackHandler.isReady()) {
                SystemClock.sleep(50);
            }
            DebugLogger.verbose(TAG, "waitAllEngineInit __end__");
        }
    }

    @Override
    public void buildGrammar(int localGrmId, byte[] data, AitalkListener l, String caller) {
        grammarListener = l;
        Bundle params = new Bundle();
        params.putString("grm_id", "" + localGrmId);
        params.putByteArray("grm_data", data);
        params.putString("caller", caller);
        aitalkEngine.buildGrammar(params);
    }

    @Override
    public void addLexicon(int sub_id, String focus, String[] words, int topGrmId,
                           String[] valid_grmid_list, AitalkListener l, String caller) {
        grammarListener = l;
        Bundle params = new Bundle();
        params.putString("lex_id", "" + sub_id);
        params.putString("lex_base_id", "" + topGrmId);
        params.putString("lex_name", focus);
        params.putString("caller", caller);
        params.putStringArray("lex_item", words);
        params.putStringArray("lex_depend_grm", valid_grmid_list);
        aitalkEngine.addLexicon(params);
    }

    public void setWakeupThresholds(byte[] threshData, int[] thresholds) {
        // Passed straight to the wake engine, which must exist, so waitEngineInit must have run.
        ivwEngine.setResource(threshData, thresholds);
    }

    /**
     * initEngines calls this with null, so the engine's init result is forwarded only if a grammar
     * listener has been set by then.
     */
    private void setAitalkListener(AitalkListener l) {
        grammarListener = l;
        aitalkEngine.initAitalk(aitalkInitListener);
    }

    @Override
    public void onRecordData(byte[] dataBuffer, int length, long timeMillisecond) {
        int tempVadTimeout = 30000;
        if (timeMillisecond > tempVadTimeout && !isWakeupEngine(engineType)) {
            DebugLogger.debug(TAG, "onRecordData is timeout: " + tempVadTimeout);
            if (status == RecoStatus.Recording
                    || status == RecoStatus.BeginRecord)
                stopInternal(currentListener);
        }
        if (status == RecoStatus.Recording || status == RecoStatus.EndRecord) {
            // Chunks whose bytes are all zero are dropped before the network recognizer or VAD
            // sees them.
            if (isSilent(dataBuffer)) {
                Logger.info(TAG, "onRecordData --zero data.");
                return;
            }
            mscRecognizer.notifyRecordData();
            vadThread.enqueueAudio(dataBuffer, length);
            return;
        }
        DebugLogger.debug(TAG, "onRecordData not begin recording.........");
    }

    @Override
    public void onRecordError(int errorCode) {
        // Recorder errors are only logged; the session goes on until a timeout, endpoint or
        // explicit stop.
        Logger.info(TAG, "onRecordError errorCode = " + errorCode);
    }

    /**
     * True when every byte is zero, including for an empty array.
     */
    private boolean isSilent(byte[] data) {
        final int DIFF_THREAD = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != DIFF_THREAD) {
                return false;
            }
        }
        return true;
    }

    private void putAitalkAudioData(byte[] dataBuffer) {
        // Sends only when the local flag is set and the buffer has data, so VAD output with no
        // trimmed audio is skipped.
        if (isLocalEngine(engineType)) {
            if ((dataBuffer != null) && (dataBuffer.length != 0)) {
                int code = aitalkEngine.appendData(dataBuffer, dataBuffer.length);
                Logger.debug(TAG, "putAitalkAudioData error code =" + code + " len=" + dataBuffer.length);
            } else {
                Logger.debug(TAG, "putAitalkAudioData empty data.");
            }
        }
    }

    private void putMscAudioData(byte[] dataBuffer) {
        // The byte count is reported to notifyVadOut before the data is handed over, and empty
        // buffers are skipped.
        if (isWebEngine(engineType)) {
            if ((dataBuffer != null) && (dataBuffer.length != 0)) {
                mscRecognizer.notifyVadOut(dataBuffer.length);
                mscRecognizer.putRecordData(dataBuffer, dataBuffer.length);
                Logger.debug(TAG, "putMscAudioData len=" + dataBuffer.length);
            } else {
                Logger.debug(TAG, "putMscAudioData empty data.");
            }
        }
    }

    /**
     * Requires all bits of ENGINE_WEB in engineType; the local and wake checks work the same way.
     */
    private boolean isWebEngine(int engineType) {
        return (RecognizerIntent.ENGINE_WEB & engineType) == RecognizerIntent.ENGINE_WEB;
    }

    private boolean isLocalEngine(int engineType) {
        return (RecognizerIntent.ENGINE_LOCAL & engineType) == RecognizerIntent.ENGINE_LOCAL;
    }

    private boolean isWakeupEngine(int engineType) {
        return (RecognizerIntent.ENGINE_WAKE & engineType) == RecognizerIntent.ENGINE_WAKE;
    }

    private int getDefaultSource() {
        // Returns 0, which routes raw audio to the network recognizer in processAudio.
        return 0;
    }

    /**
     * arg1 1 marks an internal abort, so abortRecognize2 keeps currentListener and onSelfFinish
     * can deliver; callers pass 2 after a local result and 0 otherwise.
     */
    private void selfAbort(int msc_abort_type) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = currentListener;
        msg.arg1 = 1;
        msg.arg2 = msc_abort_type;
        recognizerThread.enqueue(msg);
    }

    /**
     * Unlike stopRecognize, this leaves stopRequested unchanged, so VAD endpoints and timeouts
     * report a natural stop.
     */
    private void stopInternal(IRecognizerListener l) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = l;
        recognizerThread.enqueue(msg);
    }

    /**
     * Enforces Idle to BeginRecord to Recording to EndRecord to WaitResult; any state except
     * Recording may return to Idle. A rejected step returns false and leaves status unchanged,
     * which stopRecognize2 uses to tell its two passes apart.
     */
    synchronized private boolean setStatus(RecoStatus statusNew) {
        if ((statusNew == RecoStatus.BeginRecord) && (status != RecoStatus.Idle)) {
            DebugLogger.debug(TAG, "setStatus " + status + "==>" + statusNew + " ERROR");
            return false;
        }
        if ((statusNew == RecoStatus.Recording) && (status != RecoStatus.BeginRecord)) {
            DebugLogger.debug(TAG, "setStatus " + status + "==>" + statusNew + " ERROR");
            return false;
        }
        if ((statusNew == RecoStatus.EndRecord) && (status != RecoStatus.Recording)) {
            DebugLogger.debug(TAG, "setStatus " + status + "==>" + statusNew + " ERROR");
            return false;
        }
        if ((statusNew == RecoStatus.WaitResult) && (status != RecoStatus.EndRecord)) {
            DebugLogger.debug(TAG, "setStatus " + status + "==>" + statusNew + " ERROR");
            return false;
        }
        if ((statusNew == RecoStatus.Idle) && (status == RecoStatus.Recording)) {
            DebugLogger.debug(TAG, "setStatus " + status + "==>" + statusNew + " ERROR");
            return false;
        }
        DebugLogger.debug(TAG, "setStatus " + status + "==>" + statusNew + " OK");
        status = statusNew;
        return true;
    }

    private void clearResults() {
        synchronized (resultList) {
            resultList.clear();
        }
    }

    /**
     * A null or empty list is ignored, so an empty result never wipes earlier ones; clear_old true
     * replaces them, as network final and wake results do, while local results are appended.
     */
    private void addResults(List<ViaAsrResult> result, boolean clear_old) {
        if ((result == null) || (result.size() == 0)) {
            return;
        }
        synchronized (resultList) {
            if (clear_old == true) {
                resultList.clear();
            }
            for (ViaAsrResult item : result) {
                resultList.add(item);
            }
        }
    }

    /**
     * Reports without changing session state; a null listener only logs.
     */
    private void sendImmediateError(IRecognizerListener listener, int errorCode) {
        DebugLogger.info(TAG, "sendImmediatError=" + errorCode);
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    private void notifyVolume(int vol) {
        // Runs on VadThread, unlike the begin and end notices, which run on the callback thread.
        if (currentListener != null) {
            try {
                currentListener.onVolumeChanged(vol);
            } catch (NullPointerException e) {
                Logger.info(TAG, "onVolumeChangeCallback error", e);
            }
        }
    }

    /**
     * Delivers the session outcome once. Results win: the first gets the network session id when
     * the recognizer's token matches timeToken, else null. Without results, mscError beats
     * localError; for example 0 and 800010 reports 800010, and both 0 report 800003. A token
     * mismatch only logs, and the listener is cleared in every case.
     */
    private void onSelfFinish(int timeToken) {
        ArrayList<ViaAsrResult> res_list = new ArrayList<ViaAsrResult>();
        // The snapshot lets the listener keep the list after resultList is cleared by the next
        // start.
        res_list.addAll(resultList);
        String msc_sid = null;
        if (mscRecognizer.getSessionToken() == this.timeToken) {
            msc_sid = mscRecognizer.getSessionId();
            DebugLogger.info(TAG, "onSelfFinisCallback msc_sid=" + msc_sid);
        }
        if (res_list.size() > 0) {
            res_list.get(0).setSessionId(msc_sid);
            try {
                DebugLogger.info(TAG, "onSelfFinisCallback size=" + res_list.size());
                if (this.timeToken != timeToken) {
                    DebugLogger.debug(TAG, "onSelfFinisCallback errorToken " + this.timeToken + "!=" + timeToken);
                } else if (currentListener != null) {
                    currentListener.onResults(res_list);
                }
            } catch (NullPointerException e) {
                Logger.error(TAG, "NullPointerException ");
            }
        } else {
            int errorId = 0;
            if (mscError > 0) {
                errorId = mscError;
            } else if (localError > 0) {
                errorId = localError;
            }
            DebugLogger.info(TAG, "onSelfFinisCallback error=" + errorId);
            if (errorId == 0) {
                DebugLogger.info(TAG, "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
                errorId = 800003;
            }
            try {
                if (this.timeToken != timeToken) {
                    DebugLogger.debug(TAG, "onSelfFinisCallback errorToken " + this.timeToken + "!=" + timeToken);
                } else if (currentListener != null) {
                    currentListener.onError(errorId);
                }
            } catch (NullPointerException e) {
                Logger.error(TAG, "NullPointerException ");
            }
        }
        currentListener = null;
        DebugLogger.info(TAG, "onSelfFinishCallback TIME.");
    }

    private void notifyBeginOfSpeech() {
        if (currentListener != null) {
            try {
                currentListener.onBeginningOfSpeech();
            } catch (NullPointerException e) {
                Logger.info(TAG, "onSelfBeginRecordCallback error", e);
            }
        }
    }

    private void notifyEndOfSpeech() {
        if (currentListener != null) {
            try {
                currentListener.onEndOfSpeech();
            } catch (NullPointerException e) {
                Logger.info(TAG, "onSelfEndRecordCallback error", e);
            }
        }
    }

    private void notifyBuffer(byte [] buffer) {
        if (currentListener != null) {
            try {
                currentListener.onBufferReceived(buffer);
            } catch (NullPointerException e) {
                Logger.info(TAG, "onRecordDataCallback error", e);
            }
        }
    }

    /**
     * Runs once on the handler thread. RecognizerThread starts first so queued requests have a
     * consumer; engines load from the parent of the app's files directory, VadCheck gets the app
     * signature, and the network recognizer is initialized last.
     */
    private void initEngines() {
        recognizerThread = new RecognizerThread();
        recognizerThread.setPriority(Thread.MAX_PRIORITY);
        recognizerThread.setName("RecognizerThread");
        recognizerThread.start();

        speechConfig = AsrMscConfig.getInstance(context);
        mscRecognizer = MscFactory.createMscRecognizer(context, mscListener, speechConfig, speechConfig.getAppConfig());
        String aitalkFilePath = context.getFilesDir().getParent()
                + "/";
        aitalkEngine = EngineFactory.createAitalkEngine(context, aitalkFilePath,
                PrefsFactory.create(context, "aitalk"));
        // Starts local engine init with no grammar listener yet.
        setAitalkListener(null);

        vadCheck = VadCheck.createVadCheck();
        vadCheck.initialize();
        vadCheck.setAppParam(getAppSignature());

        String wakeFilePath = context.getFilesDir().getParent()
                + "/";
        ivwEngine = EngineFactory.createWakeEngine(context, wakeFilePath,
                PrefsFactory.create(context, "ivw"));
        vadThread = new VadThread();
        vadThread.setName("VadThread");
        vadThread.start();

        resultParser = new ActionAnalyser();

        mscRecognizer.initialize(speechConfig.getAppKey(), speechConfig.getTimeout());
    }

    private String getAppSignature() {
        // Scans installed packages for this app's own package and takes its first signature; if
        // none matches, the value stays null and the next call scans again.
        if (appSignature == null) {
            List<PackageInfo> apps = context.getPackageManager()
                    .getInstalledPackages(
                            android.content.pm.PackageManager.GET_SIGNATURES);
            Iterator<PackageInfo> iter = apps.iterator();
            while (iter.hasNext()) {
                PackageInfo packageinfo = iter.next();
                String packageName = packageinfo.packageName;
                if (packageName.equals(context.getPackageName())) {
                    appSignature = packageinfo.signatures[0].toCharsString();
                }
            }
        }
        return appSignature;
    }

    private void onMscError(int errorCode) {
        DebugLogger.info(TAG, "onMscErrorCallback " + errorCode);
        // A zero error is replaced by 10100 so mscError is positive and onSelfFinish can report
        // it.
        if (errorCode == 0) {
            DebugLogger.info(TAG, "onMscErrorCallback errorCode set to 10100");
            errorCode = 10100;
        }
        if (status == RecoStatus.BeginRecord) {
            DebugLogger.info(TAG, "onMscErrorCallback but BeginRecording wait...");
        }
        mscError = errorCode;
        // While the local engine is still running the session is kept open and the local result
        // may still finish it; otherwise the pending mixed wait is cancelled and the session
        // aborted.
        if (isLocalEngine(engineType) && (aitalkEngine.isRunning())) {
            DebugLogger.info(TAG, "onMscErrorCallback but Aitalk is runing.");
        } else {
            DebugLogger.debug(TAG, "onMscErrorCallback selfAbortRecognize.");
            // Cancelling message 16 stops a pending mixed wait from aborting a second time.
            callbackHandler.removeMessages(16);
            selfAbort(0);
        }
    }

    private void onAitalkError(int errorCode) {
        DebugLogger.info(TAG, "onAitalkErrorCallback " + errorCode);
        localError = errorCode;
        // Sleeps 450 ms on the callback thread when an error arrives during BeginRecord, delaying
        // every other queued callback by that much.
        if (status == RecoStatus.BeginRecord) {
            DebugLogger.info(TAG, "onAitalkErrorCallback but BeginRecording wait...");
            SystemClock.sleep(450);
        }
        // The session stays open while the network recognizer runs without error, letting its
        // result finish the session.
        if (isWebEngine(engineType) && mscRecognizer.isRuning() && (mscError == 0)) {
            DebugLogger.info(TAG, "onAitalkErrorCallback but MSC is runing.");
        } else {
            DebugLogger.debug(TAG, "onAitalkErrorCallback selfAbortRecognize.");
            selfAbort(0);
        }
    }

    private void onMscResult(byte[] result, boolean isLastResult) {
        DebugLogger.info(TAG, "onMscResultCallback TIME.");
        List<ViaAsrResult> desResult = new ArrayList<ViaAsrResult>();
        int ret = resultParser.parseMscResults(result, desResult);
        // A non-empty reply that parses to nothing sets 800021; an empty reply sets 800022 only
        // when no network error is already stored.
        if ((ret == 0) && (result != null) && (result.length > 0)) {
            Logger.error(TAG, "onMscResultCallback get Results error.");
            mscError = 800021;
        }
        if ((result == null) || (result.length == 0)) {
            Logger.error(TAG, "onMscResultCallback get Results null.");
            if (mscError == 0) { // 未触发onError,没有识别结果.
                mscError = 800022;
            }
        }
        // A final network result replaces any local results, ends the session with abort type 0
        // and cancels a pending mixed wait.
        if (isLastResult == true) {  // 收到结果后，不等待本地语法结果.
            if (desResult.size() > 0) {
                addResults(desResult, true);
                DebugLogger.debug(TAG, "onMscResultCallback . delete aitalk result.");
            }
            selfAbort(0);
            callbackHandler.removeMessages(16);
            DebugLogger.debug(TAG, "onMscResultCallback selfAbortRecognize.");
            mscRecognizer.notifyUiLastShow();
        } else { // 在还未收到结果，前提下,发送部分结果.
            // Partial results go straight to the listener and are not stored, so only a final
            // result can reach onSelfFinish.
            if (currentListener == null) {
                DebugLogger.debug(TAG, "onMscResultCallback mCurrentListener null.");
            } else if (desResult.size() == 0) {
                DebugLogger.debug(TAG, "onMscResultCallback desResult size 0.");
            } else {
                try {
                    currentListener.onPartialResults(desResult);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                mscRecognizer.notifyUiFirstShow();
            }
        }
    }

    private void onAitalkResult(String results) {
        List<ViaAsrResult> desResult = new ArrayList<ViaAsrResult>();
        resultParser.analyseTextResults(results, desResult);
        DebugLogger.debug(TAG, "onAitalkResultCallback size=" + desResult.size());
        // Local results are appended; a low-confidence one waits mixedWaitTime ms for the network
        // result through message 16, otherwise the session ends with abort type 2.
        if (desResult.size() > 0) {
            addResults(desResult, false);
            if (needWaitMscResult(desResult)) {
                callbackHandler.sendEmptyMessageDelayed(
                        16, mixedWaitTime);
            } else {
                selfAbort(2);
            }
        } else if (isWebEngine(engineType) && mscRecognizer.isRuning() && (mscError == 0)) {
            DebugLogger.debug(TAG, "onAitalkResultCallback MSC is runn.");
        } else {
            selfAbort(2);
        }
    }

    /**
     * Reads the first result's getXmlDoc as JSON and items[0].confidence. Example: threshold 60,
     * confidence 45, wait 1500 gives true, so message 16 fires after 1500 ms. With the default
     * threshold 0 only a negative confidence waits, and any parse failure returns false.
     */
    private boolean needWaitMscResult(List<ViaAsrResult> desResult) {
        boolean isNeed = false;
        try {
            if (isWebEngine(engineType) && mscRecognizer.isRuning() && (mscError == 0)) {
                ViaAsrResult result = desResult.get(0);
                JSONObject jsonRecognitionNlpJson = new JSONObject(result.getXmlDoc());
                JSONObject jsonItems = (JSONObject) jsonRecognitionNlpJson.getJSONArray("items").get(0);
                int confidence = jsonItems.getInt("confidence");
                DebugLogger.debug(TAG, "needWaitMscResult, mCurrentMixThreshold:" + mixedThreshold + " ,mCurrentMixWaitTime: " + mixedWaitTime);
                if ((confidence < mixedThreshold) && (mixedWaitTime > 0)) {
                    isNeed = true;
                }
            }
        } catch (Exception e) {
            DebugLogger.debug(TAG, "needWaitMscResult error", e);
        }
        DebugLogger.debug(TAG, "needWaitMscResult is " + isNeed);
        return isNeed;
    }

    /**
     * Result and error callbacks are posted to CallbackHandler; upload and search results are
     * handled directly on the calling thread.
     */
    private IMscListener mscListener = new IMscListener() {

        @Override
        public void onError(int error) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    11, error, 0));
        }

        @Override
        public void onInitFinish(boolean success) {
        }

        @Override
        public void onNetStatusChange(int netStatus, String message) {
        }

        @Override
        public void onResult(byte[] result, boolean isLastResult) {
            if (isLastResult == true) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(
                        12, 0, 0, result));
            } else {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(
                        13, 0, 0, result));
            }
        }

        @Override
        public void onSessionBegin() {
        }

        @Override
        public void onUploadResult(String sGrammarID, String sRequestType,
                               int sErrorCode, int iIsRemote) {

            // The listener is cleared after this one notification, so a second upload result is
            // not delivered.
            if (uploadListener != null) {
                uploadListener.onUploadCustomData(sRequestType, sErrorCode, iIsRemote);
            }
            uploadListener = null;
        }

        @Override
        public void onSearchResult(byte[] result, int errorCode) {
            // A null reply or one that parses to nothing is reported as 800022, with a null or
            // empty list.
            List<ViaAsrResult> desResult = null;
            if (result != null) {
                desResult = new ArrayList<ViaAsrResult>();
                resultParser.parseMscResults(result, desResult);
            }
            if ((desResult == null) || (desResult.size() == 0)) {
                errorCode = 800022;
            }
            if (searchListener != null) {
                try {
                    searchListener.onSearchResults(desResult, errorCode);
                } catch (NullPointerException e) {
                    Logger.error(TAG, "onSearchResult NullPointerException");
                }
                searchListener = null;
            }
        }

        @Override
        public void setLastTrafficFlow(int upTrafficFlow, int downTrafficFlow) {
        }

        @Override
        public void onDownloadResult(byte[] result, int errorCode) {
            // A download result clears the upload listener without notifying it.
            if (uploadListener != null) {
                uploadListener = null;
            }
        }
    };

    /**
     * Forwards local engine grammar, lexicon and init results to whichever grammarListener is
     * current when each arrives.
     */
    private AitalkListener aitalkInitListener = new AitalkListener() {

        @Override
        public void onAddLexiconFinish(String cookie, int err, String caller) {
            if (grammarListener != null) {
                grammarListener.onAddLexiconFinish(cookie, err, caller);
            }
        }

        @Override
        public void onBuildFinish(String cookie, int err, String caller) {
            if (grammarListener != null) {
                grammarListener.onBuildFinish(cookie, err, caller);
            }
        }

        @Override
        public void onInitFinish(int err) {
            if (grammarListener != null) {
                grammarListener.onInitFinish(err);
            }
        }
    };

    /**
     * Engine results and errors are posted as messages 14 and 15, so they are handled on the
     * callback thread in arrival order.
     */
    private AitalkCallback aitalkListener = new AitalkCallback() {

        @Override
        public void onError(int err) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    15, err, 0));
        }

        @Override
        public void onResults(String results) {
            DebugLogger.debug(TAG, "mAitalkListener_onResults___" + results);
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    14, 0, 0, results));
        }

        @Override
        public String getCallerId() {
            // Prefers VadCheck's stored app parameter and falls back to the package signature when
            // that is empty.
            String res = vadCheck.getAppParam();
            if(TextUtils.isEmpty(res)) {
                res = getAppSignature();
            }
            return res;
        }
    };

    /**
     * Wake callbacks run directly on the engine's calling thread, not through CallbackHandler, and
     * each ends the session.
     */
    private WakeCallback ivwListener = new WakeCallback() {
        @Override
        public void onError(int error) {
            localError = error;
            ivwEngine.reset();
            selfAbort(0);
            DebugLogger.debug(TAG, "mIvwListener onIvwError=" + error);
        }

        @Override
        public void onResult(int word, int currentCm) {
            List<ViaAsrResult> desResult = new ArrayList<ViaAsrResult>();
            // The word id and confidence become a result that replaces any earlier ones, so
            // onSelfFinish delivers only the latest wake result.
            resultParser.analyseWakeResults(desResult, "" + word, currentCm);
            addResults(desResult, true);
            DebugLogger.debug(TAG, "mIvwListener onIvwResult OK id=" + word + " cm=" + currentCm);
            selfAbort(0);
        }
    };
}

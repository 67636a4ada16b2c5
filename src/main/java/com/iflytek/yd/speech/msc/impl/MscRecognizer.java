/*
 * Runs speech recognition, evaluation, uploads and downloads over two engines by turning public
 * calls into messages on one queue that a single worker thread handles in order. Public methods
 * check and set a shared status under the instance lock, queue a message, and return; the worker
 * calls the engine and reports back through the listener, then usually returns the status to
 * INITED. Callers must call initialize before the other calls, which are refused or reported as
 * errors outside the INITED state. A recognition runs as beginRecognize, then putRecordData any
 * number of times, then stopRecognize or abortRecognize. The timing notify methods and engine
 * callbacks write into the current session's statistics.
 */
package com.iflytek.yd.speech.msc.impl;

import android.content.Context;

import com.iflytek.yd.config.AppConfig;
import com.iflytek.yd.log.DebugLogger;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.util.AitalkUtils;
import com.iflytek.yd.speech.msc.interfaces.IMscCallback;
import com.iflytek.yd.speech.msc.interfaces.IMscEngine;
import com.iflytek.yd.speech.msc.interfaces.IMscListener;
import com.iflytek.yd.speech.msc.interfaces.IMscRecognizer;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;
import com.iflytek.yd.speech.msc.interfaces.MscResultStatus;
import com.iflytek.yd.speech.msc.interfaces.MscType;
import com.iflytek.yd.speech.msc.interfaces.MscUploadType;
import com.iflytek.yd.speech.vad.VadFileLog;
import com.iflytek.yd.task.ControlledThread;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Registers itself as the static MscEngine callback, so network status events from the engine
 * reach onNetStatus on this instance.
 */
public class MscRecognizer implements IMscCallback, IMscRecognizer {

    private IMscListener listener = null;

    /**
     * Milliseconds handed to both engines when the worker runs INIT or REINIT; initialize replaces
     * it.
     */
    private int timeout = 10000;

    private MessageThread messageThread = null;

    /**
     * Read and written through the synchronized getStatus and setStatus by both caller threads and
     * the worker, except where the worker reads the field directly.
     */
    private AsrStatus status = AsrStatus.UNINIT;

    /**
     * Set by processResult once the engine reports the final result; beginRecognize resets it, and
     * handleAudio and handleAudioEnd stop work once it is true.
     */
    private boolean resultOver = false;

    private MscEngine asrEngine = null;

    private MscIseEngine evalEngine = null;

    /**
     * Chosen in beginRecognize, so getErrCode, getMspParams and setMspParams reach whichever
     * engine ran the latest session.
     */
    private IMscEngine currentEngine = null;

    private String appId = null;

    private AppConfig appConfig = null;

    private String errDetail = null;

    /**
     * Kept from the latest beginRecognize and also used by searchText, which falls back to 16000
     * if no session has begun.
     */
    private int sampleRate = 16000;

    /**
     * Replaced with a fresh object on every beginRecognize, so the notify methods write into the
     * newest session's statistics.
     */
    private SessionStats session = new SessionStats(0);

    /**
     * Guards searchText so that only one search thread runs at a time; it also makes isRuning
     * report true.
     */
    private boolean searching = false;

    private enum AsrStatus {
        UNINIT, INITED, SESSBEGIN, AUDIOEND, ABORT, UPLOADUSERDATA, UPLOADCONTACT, DOWNLOADDATA
    }

    private enum MessageType {
        UNINIT, INIT, SESSBEGIN, AUDIOEND, ABORT, AUDIOWRITE, UPLOADUSERDATA, UPLOADCANTONESE, DOWNLOADDATA, REINIT
    }

    /**
     * payload and extra depend on type: SESSBEGIN holds parameters and grammar, AUDIOWRITE the
     * byte array and its length, and UPLOADCANTONESE and DOWNLOADDATA the type string.
     */
    private class Message {
        public MessageType type;
        public Object payload;
        public Object extra;
        public Object languageMode;
    }

    /**
     * Both engines get the same MscConfig and AppConfig, and recognition is the default engine
     * until beginRecognize picks evaluation.
     */
    public MscRecognizer(Context context, IMscListener listener, MscConfig config, AppConfig ylConfig) {
        asrEngine = new MscEngine(context);
        evalEngine = new MscIseEngine(context);
        currentEngine = asrEngine;
        this.listener = listener;
        MscEngine.setCallback(this);
        asrEngine.setConfig(config);
        evalEngine.setMscConfig(config);
        asrEngine.setAppConfig(ylConfig);
        evalEngine.setAppConfig(ylConfig);
        this.appConfig = ylConfig;
    }

    @Override
    public String getErrDetail() {
        return errDetail;
    }

    @Override
    public String getSessionId() {
        // session is never set to null by the code shown, so these null checks fall through only
        // in theory.
        return session != null ? session.getSessionId() : null;
    }

    @Override
    public String getLoginId() {
        return session != null ? session.getEngineId() : null;
    }

    @Override
    public int getSessionToken() {
        return session != null ? session.getToken() : -1;
    }

    /**
     * Starts the worker thread once and queues INIT; handleInit then moves UNINIT to INITED and
     * reports the recognition engine's result through onInitFinish.
     */
    @Override
    public synchronized void initialize(String appId, int timeout) {

        this.appId = appId;
        this.timeout = timeout;

        if (null == messageThread) {
            messageThread = new MessageThread();
            messageThread.start();
            messageThread.setName("MessageProcessThread");
        }

        Message m = new Message();
        m.type = MessageType.INIT;
        messageThread.enqueue(m);
    }

    @Override
    public synchronized void uninitialize() {
        // Does nothing unless the worker exists and initialization has happened. An abort is
        // queued ahead of UNINIT so that a running session is ended before the engines are
        // uninitialized.
        if (null != messageThread && AsrStatus.UNINIT != getStatus()) {

            abortRecognize(1);
            setStatus(AsrStatus.UNINIT);

            Message m = new Message();
            m.type = MessageType.UNINIT;
            messageThread.enqueue(m);
        }
    }

    @Override
    public synchronized void reinitialize() {
        if (null == messageThread) {
            Logger.error("SPEECH_MscRecognizer", "reinitialize mMessageProcess null.");
            return;
        }

        Message m = new Message();
        m.type = MessageType.REINIT;
        messageThread.enqueue(m);
    }

    /**
     * A new SessionStats is created before the state check, so even a refused call replaces the
     * previous session's statistics.
     */
    @Override
    public synchronized void beginRecognize(String asrParam, String asrGrammar, int sampleRate_, int token, MscType type) {

        session = new SessionStats(token);
        session.markStart();
        if (null != appConfig) {
            session.setVersion(appConfig.getVersion());
        }
        session.setCallerAppId(appId);

        // Only INITED may begin a session; any other state, including an unfinished upload,
        // download or session, is reported as 801007.
        if (getStatus() != AsrStatus.INITED) {
            errDetail = "beginRecognize-mStatus=" + status;
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener) {
                listener.onError(801007);
            }
            return;
        }

        // A null grammar becomes "\0", so handleSessionBegin always gets a non-null grammar
        // string.
        if (null == asrGrammar) {
            asrGrammar = "\0";
        }

        if (null == messageThread) {
            errDetail = "beginRecognize-mMessageProcess=null";
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener) {
                listener.onError(801008);
            }
        } else {

            if (type == MscType.evaluate) {
                currentEngine = evalEngine;
            } else {
                currentEngine = asrEngine;
            }

            Logger.error("SPEECH_MscRecognizer", "beginRecognize type=" + currentEngine);

            sampleRate = sampleRate_;
            resultOver = false;
            errDetail = null;
            // The status is set before queuing, so putRecordData calls made right after this
            // return are accepted and land behind SESSBEGIN in the queue.
            setStatus(AsrStatus.SESSBEGIN);

            Message m = new Message();
            m.type = MessageType.SESSBEGIN;
            m.payload = asrParam;
            m.extra = asrGrammar;

            if (!messageThread.enqueue(m)) {
                errDetail = "beginRecognize-AddMessage failure";
                Logger.error("SPEECH_MscRecognizer", errDetail);

                if (null != listener) {
                    listener.onError(801006);
                }

                setStatus(AsrStatus.INITED);
            }
            // Resets the end mode to 0 so that a normal stop ends the session with "\0" rather
            // than an earlier abort's reason.
            messageThread.setEndType(0);
        }

    }

    @Override
    public synchronized void stopRecognize() {
        // The stop time is recorded even when the call is ignored because no session is running.
        session.markStop();
        Logger.error("SPEECH_MscRecognizer", "stopRecognize-mStatus=" + status);
        if (getStatus() != AsrStatus.SESSBEGIN) {
            return;
        }

        if (null == messageThread) {
            errDetail = "stopRecognize-mMessageProcess=null";
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener) {
                listener.onError(801008);
            }
        } else {

            // Only SESSBEGIN moves on to AUDIOEND; from then on putRecordData drops new audio, and
            // the worker waits for the final result.
            setStatus(AsrStatus.AUDIOEND);
            Message m = new Message();
            m.type = MessageType.AUDIOEND;

            if (!messageThread.enqueue(m)) {
                errDetail = "stopRecognize-AddMessage failure";
                Logger.error("SPEECH_MscRecognizer", errDetail);

                if (null != listener) {
                    listener.onError(801006);
                }

                setStatus(AsrStatus.INITED);
            }
        }
    }

    @Override
    public synchronized void abortRecognize(int reason) {
        // Aborting is a no-op when idle or already aborting, so repeated calls from the caller and
        // from the worker queue only one ABORT.
        if (getStatus() == AsrStatus.INITED || getStatus() == AsrStatus.ABORT) {
            return;
        }

        if (null == messageThread) {
            errDetail = "abortRecognize-mMessageProcess=null";
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener)
                listener.onError(801008);
        } else {
            // Pending messages, such as queued audio, are dropped so ABORT is handled next rather
            // than after them.
            messageThread.clearQueue();

            // reason sets the text given to sessionEnd: 2 gives "app abort"; in handleAbort any
            // other value gives "user abort".
            messageThread.setEndType(reason);
            setStatus(AsrStatus.ABORT);
            Message m = new Message();
            m.type = MessageType.ABORT;
            if (!messageThread.enqueue(m)) {
                errDetail = "abortRecognize-AddMessage failure";
                Logger.error("SPEECH_MscRecognizer", errDetail);

                if (null != listener) {
                    listener.onError(801006);
                }

                setStatus(AsrStatus.INITED);
            }
        }
    }

    @Override
    public synchronized boolean uploadData2(final String[] items, final String type, final int languageMode) {
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.log("SPEECH_MscRecognizer", "uploadData2 begin.");

                // Any type string other than userword's name is treated as a contact upload.
                MscUploadType e_type = MscUploadType.contact;
                if (MscUploadType.userword.toString().equals(type)) {
                    e_type = MscUploadType.userword;
                }

                String str_data = buildUploadText(items, e_type);
                DebugLogger.log("SPEECH_MscRecognizer", "uploadData2 getUploadString ok");
                int ret = asrEngine.uploadContacts(str_data, e_type, languageMode);
                DebugLogger.log("SPEECH_MscRecognizer", "uploadData2 end");

                // A zero return code is sent together with the grammar id, and nonzero is sent
                // with null.
                if (0 == ret)
                    listener.onUploadResult(asrEngine.getGrammarId(), type, ret, languageMode);
                else
                    listener.onUploadResult(null, type, ret, languageMode);
            }
        });
        uploadThread.setName("uploadThread");
        uploadThread.start();

        return true;
    }

    /**
     * Code 800005 with language mode 1 is reported for both refusal cases. The worker's
     * setStatus(INITED) needs this object's lock, so it cannot run before this method has set
     * UPLOADCONTACT and returned.
     */
    @Override
    public synchronized boolean uploadCantoneseData(String type) {
        boolean res = false;

        if (getStatus() != AsrStatus.INITED) {
            errDetail = "uploadContact-mStatus=" + status;
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener)
                listener.onUploadResult(null, type, 800005, 1);
        } else if (null == messageThread) {
            errDetail = "uploadContact-mMessageProcess=null";
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener)
                listener.onUploadResult(null, type, 800005, 1);
        } else {
            Message m = new Message();
            m.type = MessageType.UPLOADCANTONESE;
            m.payload = type;
            messageThread.enqueue(m);

            setStatus(AsrStatus.UPLOADCONTACT);
            res = true;
        }

        return res;
    }

    /**
     * Runs the search on a separate thread using the latest session's sample rate; it does not
     * check or change the recognition status.
     */
    @Override
    public synchronized void searchText(final String type, final String asrGrammar) {
        if (searching) {
            errDetail = "mspSearch-is running .";
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener)
                listener.onSearchResult(null, 801007);

            return;
        }

        searching = true;

        Thread mSearchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.log("SPEECH_MscRecognizer", "mspSearchText begin.");
                byte[] result = asrEngine.mspSearch(type, asrGrammar, sampleRate);
                if (null == result)
                    listener.onSearchResult(null, asrEngine.getErrorCode());
                else
                    listener.onSearchResult(result, 0);

                // Cleared only after the listener has been called, so a new searchText made from
                // inside onSearchResult is refused with 801007.
                searching = false;
                DebugLogger.log("SPEECH_MscRecognizer", "mspSearchText end");
            }
        });
        mSearchThread.setName("MSC_SearchThread");
        mSearchThread.start();
    }

    /**
     * Refusals give 801007 when not idle and 801008 when the worker is missing; the DOWNLOADDATA
     * status set afterward blocks beginRecognize until handleDownload returns to INITED.
     */
    @Override
    public synchronized void downloadData(String type) {
        if (getStatus() != AsrStatus.INITED) {
            errDetail = "mspSearch-mStatus=" + status;
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener)
                listener.onDownloadResult(null, 801007);
        } else if (null == messageThread) {
            errDetail = "mspSearch-mMessageProcess=null";
            Logger.error("SPEECH_MscRecognizer", errDetail);

            if (null != listener)
                listener.onDownloadResult(null, 801008);
        } else {
            Message m = new Message();
            m.type = MessageType.DOWNLOADDATA;
            m.payload = type;
            messageThread.enqueue(m);

            setStatus(AsrStatus.DOWNLOADDATA);
        }
    }

    /**
     * Audio is silently dropped outside SESSBEGIN; the queued message holds the same array
     * reference that the caller passed in.
     */
    @Override
    public synchronized void putRecordData(byte[] data, int len) {
        if (getStatus() != AsrStatus.SESSBEGIN) {
            return;
        }
        if (null == messageThread) {
            return;
        }

        Message m = new Message();
        m.type = MessageType.AUDIOWRITE;
        m.payload = data;
        m.extra = len;
        messageThread.enqueue(m);
    }

    @Override
    public int getErrCode() {
        return currentEngine.getErrorCode();
    }

    @Override
    public String getMspParams(String param) {
        return currentEngine.getSessionParams(param);
    }

    @Override
    public int setMspParams(String param, String val) {
        return currentEngine.setMspParams(param, val);
    }

    // ========================================================================

    private class MessageThread extends ControlledThread {
        LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
        private int endMode;

        public boolean enqueue(Message m) {
            return messageQueue.add(m); // throws IllegalStateException if the queue is full
        }

        /**
         * remove may throw NoSuchElementException if another thread empties the queue between
         * isEmpty and remove; it is logged, and the loop then sees an empty queue and stops.
         */
        public void clearQueue() {
            while (!messageQueue.isEmpty()) {
                try {
                    messageQueue.remove();
                } catch (NoSuchElementException e) {
                    Logger.error("SPEECH_MscRecognizer", "", e);
                }
            }
        }

        /**
         * Casts rely on the payload and extra types that each public method sets for its message
         * type.
         */
        void dispatch(Message m) {
            switch (m.type) {
            case AUDIOWRITE:
                handleAudio((byte[]) m.payload, (Integer) m.extra);
                break;
            case SESSBEGIN:
                handleSessionBegin((String) m.payload, (String) m.extra);
                break;
            case AUDIOEND:
                handleAudioEnd();
                break;
            case ABORT:
                handleAbort();
                break;
            case UPLOADUSERDATA:
                handleUpload((String[]) m.payload, (String) m.extra, (Integer) m.languageMode);
                break;
            case UPLOADCANTONESE:
                handleUploadCantonese((String) m.payload);
                break;
            case INIT:
                handleInit();
                break;
            case UNINIT:
                handleUninit();
                break;

            case DOWNLOADDATA:
                handleDownload((String) m.payload);
                break;
            case REINIT:
                handleReinit();
                break;
            }
        }

        @Override
        protected void doWork() {
            setPriority(Thread.MAX_PRIORITY);
            while (running) {
                try {
                    Message m = messageQueue.take();
                    if (null == m) {
                        continue;
                    }
                    dispatch(m);
                } catch (InterruptedException e) {
                    Logger.warn("SPEECH_MscRecognizer", "MessageProcessThread queueMessage.take() error", e);
                }
            }

            // When the loop ends, the current engine's session is ended with an empty reason.
            currentEngine.sessionEnd("");
        }

        /**
         * The status is set to INITED before the engines initialize, so it reads INITED even if
         * the recognition engine's initialize returns false; only that engine's result goes to the
         * listener.
         */
        void handleInit() {
            if (getStatus() != AsrStatus.UNINIT) {
                return;
            }

            setStatus(AsrStatus.INITED);

            boolean ret = asrEngine.initialize(appId, timeout);
            evalEngine.initialize(appId, timeout);

            if (null != listener) {
                listener.onInitFinish(ret);
            }
        }

        /**
         * Stops this worker and clears the outer field, so initialize must create a new thread
         * before any later messages can be queued.
         */
        void handleUninit() {
            messageThread.cancel(0);
            messageThread = null;
            asrEngine.unInitialize();
            evalEngine.unInitialize();
            MscEngine.setCallback(null);
        }

        /**
         * Only INITED triggers a restart; during a session or transfer the request is dropped
         * after logging.
         */
        private void handleReinit() {
            if (AsrStatus.INITED != getStatus()) {
                Logger.info("SPEECH_MscRecognizer", "onAsrReinit not INITED status");
                return;
            }

            asrEngine.unInitialize();
            evalEngine.unInitialize();
            boolean ret = asrEngine.initialize(appId, timeout);
            evalEngine.initialize(appId, timeout);
            Logger.info("SPEECH_MscRecognizer", "mMscAsrEngine return " + ret);
            if (null != listener) {
                listener.onInitFinish(ret);
            }
        }

        void handleAudio(byte[] data, int len) {
            // Reads the field directly; audio left in the queue after an abort or a finished
            // session is ignored.
            if (status == AsrStatus.INITED || status == AsrStatus.ABORT) {
                return;
            }

            if (resultOver) {
                return;
            }

            session.markFirstAudio();

            // Each accepted chunk is followed by a poll for partial results, so results reach the
            // listener while audio is still being sent.
            if (currentEngine.putAudioData(data, len)) {

                VadFileLog.writeVadSent(data);

                if (!processResult()) {
                    errDetail = "PutData-error == mAsrEngine.hasResult()";
                    if (null != listener) {
                        updateSessionIds();
                        listener.onError(currentEngine.getErrorCode());
                    }

                    // abortRecognize is called from the worker itself: it clears the queue,
                    // including later audio, and queues ABORT for this same thread to handle next.
                    abortRecognize(1);
                }

            } else {
                errDetail = "onSendFailure";
                updateSessionIds();
                listener.onError(currentEngine.getErrorCode());
                abortRecognize(1);
            }
        }

        /**
         * On failure the status returns to INITED, so audio that arrives afterward is dropped by
         * putRecordData and handleAudio.
         */
        void handleSessionBegin(String params, String grammarText) {
            session.markStartSpan();
            if (currentEngine.sessionBegin(params, grammarText, sampleRate)) {
                if (null != listener) {
                    listener.onSessionBegin();
                }

                // beginRecognize always passes a non-null grammar, so for its messages the grammar
                // is always sent with putText after the session starts.
                if (null != grammarText) {
                    currentEngine.putText(grammarText, null);
                }
            } else {
                errDetail = "onAsrBegin-sessionBegin failure";
                if (null != listener) {
                    listener.onError(currentEngine.getErrorCode());
                }

                setStatus(AsrStatus.INITED);
            }
        }

        void handleAudioEnd() {
            updateSessionIds();
            session.markLastAudio();

            if (currentEngine.endPutData()) {
                long time = System.currentTimeMillis();
                // Polls every 40 ms until the final result, the thread stops, or a caller abort
                // sets ABORT. More than 20,000 ms without a final result gives 800004.
                while (!resultOver && running && status != AsrStatus.ABORT) {
                    if (!processResult()) {
                        errDetail = "onAsrEnd-error==mAsrEngine.hasResult()";
                        if (null != listener) {
                            updateSessionIds();
                            listener.onError(currentEngine.getErrorCode());
                        }
                        break;
                    }

                    if (System.currentTimeMillis() - time > 20 * 1000) {
                        errDetail = "onAsrEnd-GetResult timeout! 15s";
                        Logger.debug("SPEECH_MscRecognizer", errDetail);
                        if (null != listener) {
                            updateSessionIds();
                            listener.onError(800004);
                        }
                        break;
                    }
                    sleepInSlices(40);
                }

            } else {
                errDetail = "onAsrEnd-mAsrEngine.endPutData()";
                if (null != listener) {
                    listener.onError(currentEngine.getErrorCode());
                }
            }

            // Statistics and traffic totals are reported before sessionEnd, while the engine
            // session is still open.
            currentEngine.setSessionParams("sessinfo", session.toJson());

            if (null != listener) {
                listener.setLastTrafficFlow(currentEngine.getUpTrafficFlow(), currentEngine.getDownTrafficFlow());
            }

            Logger.debug("SPEECH_MscRecognizer", "clear done");
            // endMode 1 gives "user abort", 2 gives "app abort", and 0, which beginRecognize sets,
            // gives "\0".
            if (endMode == 1) {
                currentEngine.sessionEnd("user abort\0");
            } else if (endMode == 2) {
                currentEngine.sessionEnd("app abort\0");
            } else {
                currentEngine.sessionEnd("\0");
            }

            try {
                // If abortRecognize ran during the wait, it set endMode and queued ABORT. That
                // message is removed here, so the session is ended only once, with the abort's
                // reason.
                clearQueue();
            } catch (Exception e) {
                Logger.debug("SPEECH_MscRecognizer", "clear Exception!");
            }
            Logger.debug("SPEECH_MscRecognizer", "clear done");

            setStatus(AsrStatus.INITED);
        }

        /**
         * Statistics are sent only when the session reports itself finished; traffic is always
         * reported, and the status returns to INITED.
         */
        void handleAbort() {
            clearQueue();

            if (session.isFinished()) {
                currentEngine.setSessionParams("sessinfo", session.toJson());
            }

            if (null != listener) {
                listener.setLastTrafficFlow(currentEngine.getUpTrafficFlow(), currentEngine.getDownTrafficFlow());
            }

            if (endMode == 2) {
                currentEngine.sessionEnd("app abort\0");
            } else {
                currentEngine.sessionEnd("user abort\0");
            }

            setStatus(AsrStatus.INITED);
        }

        /**
         * Each id is filled only once per session, and only from a value 2 to 64 characters long;
         * for example, a one-character sid is ignored, and a later call may try again.
         */
        private void updateSessionIds() {
            if (AitalkUtils.isEmpty(session.getSessionId())) {
                String sid = currentEngine.getSessionParams("sid");
                if (null != sid && sid.length() <= 64 && sid.length() > 1)
                    session.setSessionId(sid);
            }

            if (AitalkUtils.isEmpty(session.getEngineId())) {
                String loginid = currentEngine.getSessionParams("loginid");
                if (null != loginid && loginid.length() <= 64 && loginid.length() > 1) {
                    session.setEngineId(loginid);
                }
            }
        }

        /**
         * Returns false only for the error status; hasResult sends a partial result, resultOver
         * sends the final one and sets the flag, and other statuses do nothing and return true.
         */
        private boolean processResult() {

            boolean bRet = true;
            MscResultStatus status = currentEngine.getResultStatus();
            switch (status) {
            case hasResult:
                session.markFirstResult();
                if (null != listener)
                    listener.onResult(currentEngine.getResult(), false);
                break;

            case resultOver:
                updateSessionIds();
                session.markLastResult();
                if (null != listener)
                    listener.onResult(currentEngine.getResult(), true);
                resultOver = true;
                break;

            case error:
                bRet = false;
                break;
            }

            return bRet;
        }

        /**
         * Like uploadData2 but run on the worker; the engine's error code is reported in both
         * outcomes, and the status always returns to INITED.
         */
        void handleUpload(String[] grammarFile, String type, int languageMode) {
            MscUploadType u_type = MscUploadType.contact;
            if (MscUploadType.userword.toString().equals(type)) {
                u_type = MscUploadType.userword;
            }
            String str_data = buildUploadText(grammarFile, u_type);

            if (asrEngine.uploadMspData(str_data, u_type, languageMode)) {
                listener.onUploadResult(asrEngine.getGrammarId(), type, asrEngine.getErrorCode(), languageMode);
            } else {
                listener.onUploadResult(null, type, asrEngine.getErrorCode(), languageMode);
            }
            setStatus(AsrStatus.INITED);
        }

        void handleUploadCantonese(String type) {
            MscUploadType u_type = MscUploadType.contact;
            if (MscUploadType.userword.toString().equals(type)) {
                u_type = MscUploadType.userword;
            }

            // On success the code reported is 0 and the language mode is fixed at 1.
            if (asrEngine.uploadCantoneseData(u_type)) {
                listener.onUploadResult(asrEngine.getGrammarId(), type, 0, 1);
            } else {
                listener.onUploadResult(null, type, asrEngine.getErrorCode(), 1);
            }
            setStatus(AsrStatus.INITED);
        }

        /**
         * A null result means failure, reported with the engine's error code; otherwise the bytes
         * are passed on with code 0.
         */
        void handleDownload(String type) {
            byte[] result = asrEngine.downloadMspData(type);
            if (null == result)
                listener.onDownloadResult(null, asrEngine.getErrorCode());
            else
                listener.onDownloadResult(result, 0);

            setStatus(AsrStatus.INITED);
        }

        public void setEndType(int type) {
            endMode = type;
        }

    }

    /**
     * Synchronized on the outer instance, the same lock the public methods hold, so the worker's
     * status changes wait until any public call in progress has returned.
     */
    private synchronized AsrStatus getStatus() {
        return status;
    }

    private synchronized void setStatus(AsrStatus status) {
        this.status = status;
    }

    @Override
    public boolean isIdle() {
        return getStatus() == AsrStatus.INITED;
    }

    @Override
    public boolean isRuning() {
        // A running search counts as running even while the recognition status is INITED, so
        // isIdle and isRuning can both be true.
        return getStatus() == AsrStatus.SESSBEGIN || getStatus() == AsrStatus.AUDIOEND || searching;
    }

    @Override
    public void notifyVadAppend(int len) {
        session.markVadFirst(len);
    }

    @Override
    public void notifyVadEnd() {
        session.markVadEnd();
    }

    @Override
    public void notifyVadOut(int len) {
        session.addVadWait(len);
    }

    @Override
    public void notifyRecordOpen() {
        session.markRecOpen();
    }

    @Override
    public void notifyRecordReady() {
        session.markRecReady();
    }

    @Override
    public void notifyRecordClose() {
        session.markRecClose();
    }

    @Override
    public void notifyRecordData() {
        session.markRecStart();
    }

    @Override
    public void notifyRecordStop(int flag) {
        session.setStopType(flag);
    }

    @Override
    public void notifyUiFirstShow() {
        session.markUiFirst();
    }

    @Override
    public void notifyUiLastShow() {
        session.markUiLast();
    }

    @Override
    public void notifyVadPos(int vpos, int spos, int epos) {
        session.setVadPositions(vpos, spos, epos);
    }

    /**
     * For contacts, items are joined with a newline after each one: {"Ann","Bob"} gives
     * "Ann\nBob\n". For user words they become a JSON list: ...,"words":["Ann","Bob"]}]}. A null
     * array counts as one empty item, and any other type gives "".
     */
    private String buildUploadText(final String[] items, MscUploadType type) {
        StringBuilder strBuffer = new StringBuilder();
        String[] upload_values2 = items;
        if (null == upload_values2) {
            upload_values2 = new String[] { "" };
        }
        if (type == MscUploadType.contact) {
            for (String str : upload_values2) {
                strBuffer.append(str);
                strBuffer.append('\n');
            }
        } else if (type == MscUploadType.userword) {
            strBuffer.append("{\"userword\":[{\"name\": \"MyHotWords\",\"words\":[");
            int countTime = upload_values2.length;
            for(int i = 0; i < countTime; i++){
                strBuffer.append('\"');
                strBuffer.append(upload_values2[i]);          
                strBuffer.append('\"');
                // The comma is added between items only, so a single item produces ["Ann"] with no
                // trailing comma.
                if (i < countTime - 1){
                    strBuffer.append(',');
                }                
            }
            strBuffer.append("]}]}");
        }
        return strBuffer.toString();
    }

    /**
     * Engine callback: only the event type and error text are passed on; the length and app data
     * arguments are dropped.
     */
    @Override
    public void onNetStatus(int type, int nLen, int nAppData, String errord) {
        if (null != listener) {
            listener.onNetStatusChange(type, errord);
        }
    }

}

/*
 * Adapts the recognizer that SpeechFactory creates to the AsrListener contract. Callers get the
 * singleton, set a listener through initAsrEngine or registerAsrListener, then start, stop or
 * cancel recognition or load grammars. The adapter hands itself to the engine as the
 * IRecognizerListener and forwards each translated callback to the one stored AsrListener, while
 * grammar and lexicon completions come back through a separate AitalkListener field.
 */
package com.iflytek.base.speech.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.iflytek.base.speech.factory.SpeechFactory;
import com.iflytek.base.speech.impl.SpeechRecognizer;
import com.iflytek.base.speech.interfaces.IRecognizerListener;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.ViaAsrResult;
import com.iflytek.yd.speech.aitalk.AitalkListener;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizerExt implements IRecognizerListener {
    private static final String TAG = "SpeechRecognizerExt";
    private static final String SPLIT_CHAR = ",";
    /**
     * This is the only client listener; initAsrEngine and registerAsrListener replace it rather
     * than add to it.
     */
    private AsrListener mAsrListenerExt;
    private Handler mHandler;
    private static SpeechRecognizer mRecEngine;
    private static SpeechRecognizerExt mInstance;

   private SpeechRecognizerExt(Context ctx) {
        // A Handler built with no Looper binds to the calling thread's Looper, so the first
        // getInstance call must come from a thread that has one, and every posted Runnable runs on
        // that thread.
        mHandler = new Handler();
        mRecEngine = (SpeechRecognizer)SpeechFactory.createSpeechRecognizer(ctx);
    }
    
    /**
     * Lazily creates the single instance; only the Context from the first call is used, and later
     * Context arguments are ignored.
     */
    public static synchronized SpeechRecognizerExt getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SpeechRecognizerExt(ctx);
        }
        return mInstance;
    }

    public void initAsrEngine(AsrListener listener, Intent intent) {
        Logger.d(TAG, "initAsrEngine begin");
        mAsrListenerExt = listener;
        mRecEngine.prepare();
        // Readiness is checked once, 50 ms after prepare; onInited is sent only if the engine
        // reports ready at that moment, and nothing checks again later.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mRecEngine.isEngineReady()) {
                    mAsrListenerExt.onInited();
                }
            }
        }, 50);
    }

    public void registerAsrListener(AsrListener listener) {
        Logger.d(TAG, "registerAsrListener begin");
        mAsrListenerExt = listener;
    }

    public boolean isAsrEngineReady() {
        Logger.d(TAG, "isAsrEngineReady");
        return (mRecEngine == null) ? false : mRecEngine.isEngineReady();
    }

    public void startRecognition(final String localGrammarName, final String webScene, int recordMode,
            final int dropLength, final Intent intent) {
        Logger.d(TAG, "startRecognition begin, grammarName is " + localGrammarName + ", scene is " + webScene
                + ", recordMode is " + recordMode + ", dropLength is " + dropLength);

        // dropLength is the delay in milliseconds before recognition starts, so 300 posts the
        // start 300 ms later; recordMode only appears in the log.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A caller-supplied Intent is reused and has the scene extras written into it;
                // otherwise a new one is created.
                Intent asrIntent = intent;
                if (asrIntent == null) {
                    asrIntent = new Intent();
                }
                asrIntent.putExtra("local_scene", localGrammarName);
                asrIntent.putExtra("web_scene", webScene);
                mRecEngine.startRecognize(asrIntent, SpeechRecognizerExt.this);
            }
        }, dropLength);
    }

    public boolean isRecognizing(String scene, Intent params) {
        return mRecEngine.isRecognizing(this);
    }

    public void cancelRecognize() {
        Logger.d(TAG, "cancelRecognize begin");
        mRecEngine.abortRecognize(this);
    }

    public void stopRecognize() {
        Logger.d(TAG, "stopRecognize begin");
        mRecEngine.stopRecognize(this);
    }

    public void loadGrammar(Intent params) {
        if (params == null) {
            Logger.e(TAG, "loadGrammar error, params is null");
            return;
        }

        // The mode extra selects the operation and defaults to 0, so an Intent without it builds a
        // grammar; any mode other than 0, 1 or 2 does nothing.
        int mode = params.getIntExtra("mode", 0);// 0 build grammar 1 add lexicon 2 upload custom data
        String content = params.getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            Logger.e(TAG, "loadGrammar error, content is null");
        } else {
            switch (mode) {
            case 0:
                // The whole content string goes to the engine as bytes in the platform default
                // charset, and completion arrives at mAitalkInitlistener.onBuildFinish.
                mRecEngine.buildGrammar(0, content.getBytes(), mAitalkInitlistener, null);
                break;

            case 1:
                String grammarId = params.getStringExtra("grammarId");
                if (TextUtils.isEmpty(grammarId)) {
                    Logger.e(TAG, "loadGrammar error, grammarId is null");
                } else {
                    String lexcionName = params.getStringExtra("lexcionName");
                    // Both lists are comma separated: grammarId "g1,g2" gives two dependent
                    // grammars and content "tom,amy" gives two items, and because String.split
                    // drops trailing empty entries, "a,b," also gives two.
                    String dependGrammar[] = grammarId.split(SPLIT_CHAR);
                    String items[] = content.split(SPLIT_CHAR);
                    mRecEngine.addLexicon(0, lexcionName, items, 0, dependGrammar, mAitalkInitlistener, null);
                }
                break;

            case 2:
                String uploadItems[] = content.split(SPLIT_CHAR);
                String uploadType = params.getStringExtra("upload_type");
                // The adapter itself is the callback here, so completion arrives at
                // onUploadCustomData and reaches the client as onBuildFinish.
                mRecEngine.uploadCustomData(uploadItems, uploadType, null, 0, this);
                break;
            }
        }
    }

    /**
     * Starts recognition with engine_type 256 and the command list under wake_scene; dynamicType
     * and dynamicMode are only logged.
     */
    public void startDynamicRecognize(int dynamicType, int dynamicMode, ArrayList<String> commandsList) {
        Logger.d(TAG, "startDynamicRecognize begin, dynamicType is " +  dynamicType +",dynamicMode is " + dynamicMode +",commandsList is " + commandsList);
        Intent intent = new Intent();
        intent.putExtra("engine_type", 256);
        intent.putExtra("wake_scene", commandsList);
        mRecEngine.startRecognize(intent, this);
    }
    
    public void startDynamicRecognize(int dynamicType, int dynamicMode, ArrayList<String> commandsList, Intent intent) {
        Logger.d(TAG, "startDynamicRecognize begin, dynamicType is " +  dynamicType +",dynamicMode is " + dynamicMode +",commandsList is " + commandsList);
        // This overload reuses a caller-supplied Intent, and the two extras overwrite any values
        // already stored under those keys.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("engine_type", 256);
        intent.putExtra("wake_scene", commandsList);
        mRecEngine.startRecognize(intent, this);
    }

    public void setDynamicResource(byte[] data, int[] threshhold) {
        mRecEngine.setWakeupThresholds(data, threshhold);
    }

    public void appendRecoData(byte[] data, int length, long time) {
        mRecEngine.onRecordData(data, length, time);
    }

    public void canelDynamicRecognize(int cmd) {
        Logger.d(TAG, "canelDynamicRecognize begin");
        mRecEngine.abortRecognize(this);
    }

    public void destroy() {

    }

    /**
     * Relays grammar build and lexicon add completions from loadGrammar to the client unchanged,
     * and ignores init completion.
     */
    private AitalkListener mAitalkInitlistener = new AitalkListener() {

        @Override
        public void onInitFinish(int errorCode) {
        }

        @Override
        public void onAddLexiconFinish(String content, int errorCode, String uploadId) {
            mAsrListenerExt.onAddLexiconFinish(content, errorCode, uploadId);
        }

        @Override
        public void onBuildFinish(String content, int errorCode, String uploadId) {
            mAsrListenerExt.onBuildFinish(content, errorCode, uploadId);
        }
    };

    @Override
    public void onBeginningOfSpeech() {
        // The engine's speech begin and end are reported as record start and record end; this
        // adapter never calls onSpeechStart or onSpeechEnd.
        mAsrListenerExt.onRecordStart();
    }

    @Override
    public void onEndOfSpeech() {
        mAsrListenerExt.onRecordEnd();
    }

    @Override
    public void onVolumeChanged(int volume) {
        mAsrListenerExt.onVolumeChanged(volume);
    }

    @Override
    public void onError(int errorCode) {
        // The numeric code is carried as its decimal text, so errorCode 3 becomes "3".
        Error aitalkError = new Error();
        aitalkError.code = errorCode + "";
        mAsrListenerExt.onError(aitalkError);
    }

    @Override
    public void onResults(List<ViaAsrResult> recognizerList) {
        // Only the first list entry is forwarded, as its engine number plus XML document; a null
        // or empty list sends nothing.
        if (recognizerList != null && recognizerList.size() > 0) {
            ViaAsrResult aitalkResult = recognizerList.get(0);
            AsrResult asrRes = new AsrResult(aitalkResult.getEngine(), aitalkResult.getXmlDoc());
            mAsrListenerExt.onResult(asrRes);
        }
    }

    @Override
    public void onSearchResults(List<ViaAsrResult> recognizerList, int status) {
    }

    @Override
    public void onPartialResults(List<ViaAsrResult> recognizerList) {
        // Uses the same first-entry rule as onResults.
        if (recognizerList != null && recognizerList.size() > 0) {
            ViaAsrResult aitalkResult = recognizerList.get(0);
            AsrResult asrRes = new AsrResult(aitalkResult.getEngine(), aitalkResult.getXmlDoc());
            mAsrListenerExt.onPartialResult(asrRes);
        }
    }

    @Override
    public void onBufferReceived(byte[] dbuff) {

    }
    
    @Override
    public void onUploadCustomData(String content, int errorCode, int dataType) {
        // Upload completion reuses onBuildFinish with no extra info, and dataType is dropped.
        mAsrListenerExt.onBuildFinish(content, errorCode, null);
    }

}

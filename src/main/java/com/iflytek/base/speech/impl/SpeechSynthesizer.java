/*
 * Turns text into speech with two engines: a local Aisound engine and a cloud MSC engine. Public
 * calls only queue requests. One worker thread, MessageThread, takes each request, picks an engine
 * and runs a blocking speak while listener callbacks report begin, progress, pause, resume and
 * completion. Audio reaches the caller's DataCallback, a buffer that is played whole at the end,
 * or an AudioPlayer fed chunk by chunk. Pausing works through the shared status field: playback
 * threads wait on resumeCondition while it is PAUSE.
 */
package com.iflytek.base.speech.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.base.audio.AudioPlayer;
import com.iflytek.base.log.ViaFlyLog;
import com.iflytek.base.prefs.PrefsFactory;
import com.iflytek.base.speech.config.AsrMscConfig;
import com.iflytek.base.speech.config.TtsMscConfig;
import com.iflytek.base.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.base.speech.interfaces.ISynthesizerListener;
import com.iflytek.yd.log.DebugLogger;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.SpeechEngineFactory;
import com.iflytek.yd.speech.aisound.AisoundEngine;
import com.iflytek.yd.speech.aisound.AisoundListener;
import com.iflytek.yd.speech.msc.factory.MscFactory;
import com.iflytek.yd.speech.msc.interfaces.IMscTtsEngine;
import com.iflytek.yd.speech.msc.interfaces.IMscTtsListener;
import com.iflytek.yd.task.ControlledThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

 /**
  * The status, params, listener, audioTrack and audioBuffer fields are read and written both by
  * callers and by the worker threads.
  */
 public class SpeechSynthesizer implements
 ISpeechSynthesizer, AisoundListener {

 private static final String SPEECH_TAG = "SPEECH_SpeechSynthesizer";

 /**
  * Only the application context is kept. The worker thread starts here, but the engines are built
  * lazily when the first speak request is handled.
  */
 private SpeechSynthesizer(Context context){
 this.context = context.getApplicationContext();
 startSynthThread();
 }

    private static SpeechSynthesizer instance = null;

    /**
     * Builds the instance on the first call and returns that same instance on later calls.
     */
    public static SpeechSynthesizer getInstance(Context context)
    {
        if (instance==null)
        {
            instance = new SpeechSynthesizer(context.getApplicationContext());
        }
        return instance;
    }

 /**
  * Creates both engines and then runs the local init at once, so engineReady reflects the Aisound
  * init result.
  */
 private void initEngines(){
 TtsMscConfig.getInstance(context);
 aisoundEngine = SpeechEngineFactory.createAisoundEngine(context, context.getFilesDir().getParent() + "/",
 PrefsFactory.create(context, "aisound"));
 mscEngine = MscFactory.createMscTtsEngine(AsrMscConfig.getInstance(context).getAppKey(),
 10000, TtsMscConfig.getInstance());
 setStatus(TtsStatus.IDLE);
 ensureInitialized();
 }

 /**
  * Stores the result so isReady can report it. The two listed return codes only add an error log
  * line; the code is returned either way.
  */
 private int initAisound(){
 initResult = initTts();
 if (initResult == 32776
 || initResult == 32777) {
 Logger.error(SPEECH_TAG, "initAisound error | no resource");
 }
 return initResult;
 }

 /**
  * engineReady is cleared first, so a failed retry leaves it false. It becomes true only when the
  * Aisound init returns 0.
  */
 private boolean ensureInitialized(){
 engineReady = false;
 if (aisoundEngine == null) {
 initEngines();
 }
 int result = initAisound();
 if (result == 0)
 {
 engineReady = true;
 return true;
 }
 return false;
 }

 private int initTts()
 {
 synchronized (status){
 Logger.debug(SPEECH_TAG,"init tts");
 int ret = aisoundEngine.init(context);
 if(ret == 0 ){
 setStatus(TtsStatus.IDLE);
 }
 return ret;
 }
 }

 /**
  * Locks on the current status object, which setStatus replaces, so this lock does not order reads
  * against setStatus.
  */
 public TtsStatus getStatus(){
 synchronized (status){
 return status;
 }
 }

 /**
  * True when the last Aisound init returned 0.
  */
 public boolean isReady(){
 return initResult == 0;
 }

 /**
  * Releases the previous player before making a new one, so only one AudioPlayer is open at a
  * time. It always uses a 16000 sample rate.
  */
 private void openAudioTrack( int audioType ){
 //播放
 if ( audioTrack != null )
 {
 audioTrack.release();
 audioTrack = null;
 }

 audioTrack = new AudioPlayer( context ,audioType,16000/**rate*/);

 }

 /**
  * Like the other notify helpers, this skips a null listener and catches anything the listener
  * throws, so a faulty callback cannot kill the worker thread.
  */
 private void notifyInterrupted(ISynthesizerListener listener){
 if (listener != null) {
 try {
 listener.onInterruptedCallback();
 } catch (Exception e) {
 e.printStackTrace();
 }
 }
 }

 /**
  * The status goes to IDLE before the callback runs, so a listener that queues a new request from
  * inside the callback is not treated as interrupting playback.
  */
 private void notifyCompleted( ISynthesizerListener listener,int error ){
 setStatus(TtsStatus.IDLE);
 //播放结束监听者回调
 if( null != listener )
 {
 try{
 Logger.debug(SPEECH_TAG,"sendCompletedCallback | error = " + error);
 listener.onPlayCompletedCallBack(error);
 }
 catch(Exception e){
 e.printStackTrace();
 }
 }
 }

 private void notifyBegin(ISynthesizerListener listener) {
 if( null != listener )
 {
 try{
 listener.onPlayBeginCallBack();
 }
 catch(Exception e){
 e.printStackTrace();
 }
 }
 }

 private void notifyPause(ISynthesizerListener listener){
 if( null != listener )
 {
 try{
 listener.onPlayPauseCallBack();
 }
 catch(Exception e){
 e.printStackTrace();
 }
 }
 }

 private void notifyResume(ISynthesizerListener listener){
 if( null != listener )
 {
 try{
 listener.onPlayResumeCallBack();
 }
 catch(Exception e){
 e.printStackTrace();
 }
 }
 }

 private int lastProgressPos = 0;

 /**
  * Repeated and non-positive positions are ignored. For example, with 10 characters (textLength
  * 20) and pos 5, progress = 5*100/20 = 25. A pos beyond the length reports 0.
  */
 private void notifyProgress(ISynthesizerListener listener,int pos){
 if (lastProgressPos != pos && pos > 0) {
 lastProgressPos = pos;
 int len = synthThread.getTextLength();
 int progress = 0;
 if (pos <= len && pos > 0 && len > 0) {
 progress = (pos * 100) / len;
 }
 Logger.debug(SPEECH_TAG,"sendProcessCallback | " + " totalLen=" + len + " procBegin=" + pos + " progress=" + progress);
 if (listener != null) {
 try {
 listener.onProgressCallBack(progress);
 } catch (Exception e) {
 e.printStackTrace();
 }
 }
 }
 }

 private void startSynthThread(){
 if (synthThread == null) {
 synthThread = new MessageThread();
 synthThread.setPriority(Thread.NORM_PRIORITY);
 synthThread.start();
 }
 }

 /**
  * The new request's params replace the shared field before the message is queued, so the worker
  * reads the latest params even for a message queued earlier.
  */
 private void enqueueSpeak(String text,Bundle params,ISynthesizerListener ttsListener,DataCallback callback){
 try{
 if( null != this.params){
 this.params = null;
 }
 this.params = new SpeechParams();
 this.params.applyParams(params);
 this.params.setCallback(callback);

 TtsMessage message = new TtsMessage();
 message.type = TtsMessageType.TTS_ADD;
 message.payload = text;
 synthThread.postMessage(message,ttsListener);
 } catch(Exception e){
 e.printStackTrace();
 }
 }

 /**
  * Stops the player, clears queued requests, stops both engines and drops any buffered audio. The
  * result is 0 unless the Aisound stop returned nonzero.
  */
 private int stopPlayback(ISynthesizerListener ttsListener){
 int ret = 0;
 ViaFlyLog.logMessage(SPEECH_TAG, "tts status = " + status);
 TtsStatus oldTtsStatus = status;

 try {
 setStatus(TtsStatus.STOPPING);
 ViaFlyLog.logMessage(SPEECH_TAG, "ttsStop current time = "
 + System.currentTimeMillis());

 // Threads blocked on resumeCondition while paused must be woken so they see STOPPING and leave
 // their wait loops.
 if (oldTtsStatus == TtsStatus.PAUSE) {
 wakeWaiters();
 }

 if (audioTrack != null) {
 audioTrack.stop();
 }
 if (synthThread != null) {
 synthThread.clearQueue();
 }
 if (engineReady && aisoundEngine != null) {
 ret = aisoundEngine.stop();
 }
 if (mscEngine != null) {
 mscEngine.stop();
 }
 if (audioBuffer != null) {
 audioBuffer.flush();
 audioBuffer.close();
 audioBuffer = null;
 }

 // Only a request that was actually playing or paused gets an interrupted callback. Stopping from
 // IDLE is silent.
 if (oldTtsStatus == TtsStatus.RUNNING
 || oldTtsStatus == TtsStatus.PAUSE) {
 notifyInterrupted(ttsListener);
 }
 }
 catch(Exception e){
 e.printStackTrace();
 }
 return (ret == 0) ? 0 : -1;
 }

 /**
  * A PAUSE status counts as not speaking. The listener argument is not used.
  */
 private boolean checkSpeaking(ISynthesizerListener ttsListener){
 boolean isSpeaking = false;
 if( status == TtsStatus.RUNNING ){
 Logger.debug(SPEECH_TAG,"isTtsSpeaking | true");
 isSpeaking = true;
 }
 else{
 Logger.debug(SPEECH_TAG,"isTtsSpeaking | false");
 isSpeaking = false;
 }
 return isSpeaking;
 }

 /**
  * Stops playback first, so the engines are not in the middle of speaking when they are torn down.
  * The status ends as UNINIT.
  */
 private int release(){
 int ret = 0;
 try{
 stopPlayback(listener);
 if( null != aisoundEngine ){
 aisoundEngine.destroy();
 aisoundEngine = null;
 }
 if( null != mscEngine ){
 mscEngine = null;
 MscFactory.releaseMscTtsEngine();
 }
 if (audioTrack != null)
 {
 audioTrack.release();
 audioTrack = null;
 }

 setStatus(TtsStatus.UNINIT);
 }
 catch(Exception e){
 e.printStackTrace();
 }
 return ret;
 }

 /**
  * Blocks until the Aisound engine has finished. Its audio arrives through onOutput and its
  * progress through onProgress on this object.
  */
 private int speakAisound(String text,ISynthesizerListener ttsListener){
 int ret = 0;
 setStatus(TtsStatus.RUNNING);
 try{
 listener = ttsListener;
 notifyBegin(listener);
 openAudioTrack(params.getAudioType());

 Logger.debug(SPEECH_TAG,"speak text = " + text);
 Bundle bundle = null;
 int speed = 0;
 // Values are mapped linearly as 655.34*v - 32767. For example, 50 gives 0, 100 gives 32767 and 0
 // gives -32767. A non-positive speed is sent as 0 rather than mapped.
 if (params.getSpeed() > 0) {
 speed = (int)(655.34 * params.getSpeed() - 32767.0) ;
 }
 int tone = (int)(655.34 * params.getPitch() - 32767.0);
 int volume = (int)(655.34 * params.getVolume() - 32767.0);

 bundle = new Bundle();
 bundle.putInt("pitch", tone);
 bundle.putInt("speed", speed);
 bundle.putInt("volume", volume);
 bundle.putInt("role_cn", SpeechParams.RoleMapper.getRoleId(params.getVoiceName()));
 bundle.putInt("role_en",SpeechParams.RoleMapper.getRoleId(params.getVoiceName()));

 ret = aisoundEngine.speak(text, bundle,this);
 }
 catch(Exception e){
 Logger.debug(SPEECH_TAG, "",e);
 }
 finally{
 // After a stop, no completion callback is sent, because stopPlayback already reported the
 // interruption. In output mode 100, the buffered audio is played in one call before completion is
 // reported.
 if (status != TtsStatus.STOPPING) {
 if (100 == params.getOutputMode() && null != audioBuffer&&null != audioTrack&&status==TtsStatus.RUNNING) {
 Logger.debug(SPEECH_TAG,"play data size = " + audioBuffer.toByteArray().length);
 audioTrack.play(
 audioBuffer.toByteArray().length,
 audioBuffer.toByteArray());
 try {
 if (audioBuffer != null) {
 audioBuffer.flush();
 audioBuffer.close();
 }
 }
 catch (IOException e) {
 e.printStackTrace();
 }
 audioBuffer = null;
 }

 notifyCompleted(listener, ret);
 }

 // The worker always leaves the request in IDLE, even after a stop, so the next message starts
 // from a known state.
 if (getStatus() != TtsStatus.IDLE)
 {
 setStatus(TtsStatus.IDLE);
 }

 if (audioTrack != null) {
 audioTrack.stop();
 }
 Logger.debug(SPEECH_TAG,"tts status = " + status);
 }

 return ret;
 }

 /**
  * The MSC engine pushes audio into a separate MscPlayerThread, which plays it. This method waits
  * for that thread and then reports completion.
  */
 private int speakMsc(String text,ISynthesizerListener ttsListener){
 TtsMscConfig.setTtsParam(params);

 int ret = 0;
 DebugLogger.reset();

 setStatus(TtsStatus.RUNNING);
 DebugLogger.debug(SPEECH_TAG, "startMscSpeak begin:" + text);

 final MscPlayerThread mscPlayerThread = new MscPlayerThread();
 mscPlayerThread.start();

 try {
 listener = ttsListener;
 openAudioTrack(params.getAudioType());

 IMscTtsListener ttsMscListener = new IMscTtsListener() {
 @Override
 public boolean onAudioGet(byte[] audioData, int pos) {
 // Audio that arrives after a stop is dropped. Otherwise it goes to the DataCallback or is queued
 // for the player thread.
 if (status == TtsStatus.RUNNING || status == TtsStatus.PAUSE) {
 if( params.getDataCallback() != null){
 params.getDataCallback().onData( audioData ,audioData.length);
 }
 else {
 mscPlayerThread.addAudio(audioData,pos);
 }

 }
 return true;
 }

 @Override
 public void onLastTrafficFlow(int upTrafficFlow,
 int downTrafficFlow) {
 }
 };
 ret = mscEngine.speak(text, ttsMscListener,1 );
 Logger.debug(SPEECH_TAG, "startMscSpeak speak finish ret = " + ret);
 // Marks the end of audio, so the player thread can leave once its queue drains.
 mscPlayerThread.endAudio();

 // Polls every 10 ms until playback finishes or a stop changes the status. After a normal finish,
 // there is an extra 200 ms wait before completion.
 while (mscPlayerThread.isRunning()
 && (status == TtsStatus.RUNNING || status == TtsStatus.PAUSE)) {
 Thread.sleep(10);
 }
 if (status == TtsStatus.RUNNING || status == TtsStatus.PAUSE) {
 Thread.sleep(200);
 }

 }
 catch (Exception e) {
 e.printStackTrace();
 }
 finally {
 Logger.debug(SPEECH_TAG, "startMscSpeak end status = " + status);
 // Cancels the player thread and its timeout timer whether the speak succeeded, failed or was
 // stopped.
 mscPlayerThread.cancel(0);
 if (mscPlayerThread.timer != null) {
 mscPlayerThread.timer.cancel();
 }
 if (status != TtsStatus.STOPPING) {
 if (100 == params.getOutputMode() && null != audioBuffer && null != audioTrack && status == TtsStatus.RUNNING) {
 byte[] buffered = audioBuffer.toByteArray();
 audioTrack.play(buffered.length, buffered);
 audioBuffer = null;
 }
 // The timeout task in MscPlayerThread sets this code when no audio position arrived in time. It
 // replaces the engine's result.
 if (mscPlayerThread.errorCode == 800024) {
 ret = 800024;
 }
 notifyCompleted(listener, ret);
 }

 if (getStatus() != TtsStatus.IDLE) {
 setStatus(TtsStatus.IDLE);
 }

 if (audioTrack != null) {
 audioTrack.stop();
 }
 }

 return ret;
 }

 private void setStatus( TtsStatus status ){
 this.status = status;
 }

 @Override
 public synchronized void speak(String text,Bundle params,ISynthesizerListener ttsListener) {
 Logger.debug(SPEECH_TAG,"ISpeechSynthesizer | speak" );

 if(TextUtils.isEmpty(text)){
 Logger.debug(SPEECH_TAG,"ISpeechSynthesizer | speak text length=0" );
 return ;
 }

 Logger.debug(SPEECH_TAG,"speak ttsListener = " + ttsListener);
 enqueueSpeak(text,params,ttsListener,null);
 }

 @Override
 public boolean isSpeaking(ISynthesizerListener ttsListener){
 Logger.debug(SPEECH_TAG,"ISpeechSynthesizer | isSpeaking");
 return checkSpeaking(ttsListener);
 }

 /**
  * Only the current listener, or a null one, may pause. Setting PAUSE is enough: the playback
  * threads block on their own in onOutput or MscPlayerThread.
  */
 @SuppressWarnings("unused")
 @Override
 public int pauseSpeak(ISynthesizerListener ttsListener) {

 int ret = -1 ;
 ViaFlyLog.logMessage(SPEECH_TAG, "---->> pauseSpeak() currentStatus = " + status);
 int result = checkListener(ttsListener);
 if(-1 != result){

 if( status == TtsStatus.RUNNING ){
 ViaFlyLog.logMessage(SPEECH_TAG,"tts paused");
 status = TtsStatus.PAUSE ;
 notifyPause(ttsListener);
 }
 ret = 0 ;
 }
 return ret ;

 }
 /**
  * Wakes every thread waiting to resume. The lock must be held to signal the condition.
  */
 private void wakeWaiters() {
 lock.lock();
 try {
 resumeCondition.signalAll();
 } finally {
 lock.unlock();
 }
 }
 /**
  * Clears the PAUSE status before signalling, so the woken threads see RUNNING and continue
  * playing.
  */
 @Override
 public int resumeSpeak(ISynthesizerListener ttsListener) {
 int ret = -1 ;
 ViaFlyLog.logMessage(SPEECH_TAG,"---->> resumeSpeak() currentStatus = " + status);
 int result = checkListener(ttsListener);
 if(-1 != result){

 if( status == TtsStatus.PAUSE ) {
 ViaFlyLog.logMessage(SPEECH_TAG, "tts resume ");
 status = TtsStatus.RUNNING ;
 notifyResume(ttsListener);
 wakeWaiters();
 }
 ret = 0 ;

 }
 return ret ;
 }

 /**
  * Returns -1 only when both listeners are non-null and differ. If either one is null, the check
  * passes.
  */
 private int checkListener(ISynthesizerListener ttsListener){
 int ret = 0;
 if(listener != null && ttsListener != null && listener != ttsListener){
 ViaFlyLog.logMessage(SPEECH_TAG, listener + " != " + ttsListener);
 ret = -1;
 }

 return ret ;
 }

 /**
  * Synchronized with speak, so a stop and a new enqueue do not interleave.
  */
 @Override
 public synchronized int stopSpeak(ISynthesizerListener ttsListener) {
 ViaFlyLog.logMessage(SPEECH_TAG,"ISpeechSynthesizer | stop speak tts listener = " + ttsListener);
 int result = checkListener(ttsListener);
 if( -1 != result){
 result = stopPlayback(ttsListener);
 }
 return result;
 }

 /**
  * Skips the listener check and sends no interrupted callback, since the listener passed is null.
  */
 public synchronized int forceStop(){
 ViaFlyLog.logMessage(SPEECH_TAG,"forceStopSpeak begin");
 return stopPlayback(null);
 }

 @Override
 public void onProgress(int pos){
 notifyProgress(listener,pos);
 }

 /**
  * There are three outputs in priority order: the DataCallback, buffering for output mode 100, or
  * direct playback.
  */
 @Override
 public void onOutput(byte[] data,int pos) {
 if( params.getDataCallback() != null){
 params.getDataCallback().onData( data ,data.length);
 }
 else if( params.getOutputMode() == 100 )
 {
 if( data != null ) {
 if (audioBuffer == null) {
 audioBuffer = new ByteArrayOutputStream();
 }
 try {
 audioBuffer.write(data);
 } catch (IOException e) {
 e.printStackTrace();
 }
 }
 }
 else if (audioTrack != null)
 {

 // ReentrantLock allows this path when MscPlayerThread calls it while already holding the lock.
 lock.lock();
 try {
 // The player is paused and the thread waits until resumeSpeak or stopPlayback signals. Looping
 // again handles early wake-ups.
 while (status == TtsStatus.PAUSE){
 ViaFlyLog.logMessage(SPEECH_TAG,"onOutPutCallBack() blocked");
 try {
 audioTrack.pause();
 resumeCondition.await();
 }catch(Exception e){
 e.printStackTrace();
 }
 }
 if (status == TtsStatus.RUNNING) {

 audioTrack.play(data.length, data);
 notifyProgress(listener,pos );

 }
 } finally {
 lock.unlock();
 }

 }
 }

 @Override
 public void onWatch(int sylType, String sylText){}

 private ISynthesizerListener listener = null;
 private AisoundEngine aisoundEngine;
 private IMscTtsEngine mscEngine;

 private AudioPlayer audioTrack = null;

 private Context context = null;

 /**
  * A queued request for the worker thread. For TTS_ADD, the payload is the text.
  */
 private class TtsMessage{
 public TtsMessageType type;
 public Object payload;
 }

 private enum TtsMessageType{
 AISOUND_INIT,TTS_ADD,UNINIT
 }

 /**
  * The single worker that handles queued messages one at a time, so engine calls never overlap.
  */
 private class MessageThread extends ControlledThread {

 LinkedBlockingQueue<TtsMessage> messageQueue = new LinkedBlockingQueue<TtsMessage>();
 ISynthesizerListener currentListener = null ;
 /**
  * A new request stops the one playing, which also clears earlier queued requests, so only the
  * latest is played.
  */
 public void postMessage(TtsMessage message, ISynthesizerListener ttsListener){
 //如果当前正在播放，则终止当前的播放，启动新一轮的播放
 if(status == TtsStatus.RUNNING || status == TtsStatus.PAUSE){
 stopPlayback(listener);
 listener = ttsListener;
 }
 currentListener = ttsListener ;
 messageQueue.add(message);
 }

 public void clearQueue(){
 while(!messageQueue.isEmpty()){
 messageQueue.remove();
 }
 }

 @Override
 protected void doWork() {
 while(running){
 TtsMessage message;
 try {
 message = messageQueue.take();
 if(message == null){
 continue;
 }
 handleMessage(message);
 } catch (InterruptedException e) {
 e.printStackTrace();
 }
 }

 }

 /**
  * Twice the character count; this is the length that notifyProgress divides by.
  */
 private int textLength = 0;

 public int getTextLength(){
 return textLength;
 }

 /**
  * For TTS_ADD, "cloud" goes to MSC. Any other engine type uses Aisound, after one init retry if
  * it is not ready.
  */
 private void handleMessage(TtsMessage message){
 if(message != null){
 switch(message.type){
 case AISOUND_INIT:
 Logger.debug(SPEECH_TAG,"handleMessage | INIT");
 ensureInitialized();
 break;

 case TTS_ADD:
 Logger.debug(SPEECH_TAG,"handleMessage | TTS_ADD");
 if( null == aisoundEngine || null == mscEngine)
 {
 initEngines();
 }
 String text = (String)message.payload;
 if( null != text) {
 textLength = text.length() * 2;
 }
 if(params.getEngineType().equals("cloud")){
 speakMsc( text, currentListener);
 }
 else{
 if (!engineReady) {
 ensureInitialized();
 if (!engineReady) {
 // When the local engine still fails, the request falls back to MSC. For "local", the voice is
 // kept if it is xiaoyan and otherwise set to xiaoyu.
 if(params.getEngineType().equals("local")){
 if(params.getVoiceName().equals("xiaoyan")){
 params.setVoiceName("xiaoyan");
 }
 else{
 params.setVoiceName("xiaoyu");
 }
 }
 speakMsc(text, currentListener);
 break;
 }
 }

 speakAisound(text, currentListener);
 }

 break;

 // Release runs only if the engine is not already UNINIT, so a repeated message does nothing.
 case UNINIT:
 Logger.debug(SPEECH_TAG,"handleMessage | UNINIT");
 if(status != TtsStatus.UNINIT){
 release();
 }
 break;

 default:
 break;
 }
 }
 }
 }

 private MessageThread synthThread = null;

 private ByteArrayOutputStream audioBuffer;

 private SpeechParams params = new SpeechParams();
 private TtsStatus status = TtsStatus.UNINIT;
 private int initResult = 0;

 private boolean engineReady = false;// tts引擎是否初始化完成
 /**
  * Shared by onOutput and MscPlayerThread for pause waiting. resumeCondition is signalled by
  * resumeSpeak and stopPlayback.
  */
 private final ReentrantLock lock = new ReentrantLock();
 private final Condition resumeCondition = lock.newCondition();

 /**
  * UNINIT before any init or after release, IDLE between requests, RUNNING and PAUSE while
  * speaking, and STOPPING during a stop.
  */
 public enum TtsStatus{
 UNINIT, IDLE, RUNNING,PAUSE,STOPPING ;
 }

 /**
  * Plays MSC audio on its own thread. It splits the incoming data into 1600-byte chunks and tags
  * each chunk with a text position for progress.
  */
 private class MscPlayerThread extends ControlledThread {
 private final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
 private List<byte[]> pendingChunks = new ArrayList<byte[]>();
 /**
  * Keyed by array identity, so each chunk object maps to its own position.
  */
 private HashMap<byte[],Integer> chunkPositions = new HashMap<byte[],Integer>();
 private int lastPos = 0;
 private boolean endOfAudio = false;
 private boolean started = false;
 private boolean cancelled = false;
 private Object chunkLock = new Object();
 public int errorCode;
 private Timer timer;

 /**
  * With a positive timeout, the MSC engine is stopped if no audio position has been recorded when
  * the time runs out.
  */
 public MscPlayerThread() {
 int delay = params.getTimeout();
 Logger.debug(SPEECH_TAG, "MscPlayerThread TtsWeb Timeout = " + delay);
 if (delay > 0) {
 timer = new Timer();
 DebugLogger.debug(SPEECH_TAG, "MscPlayerThread start timer");
 timer.schedule(new TimerTask() {
 @Override
 public void run() {
 synchronized (chunkLock) {
 if (lastPos == 0) {
 DebugLogger.warn(SPEECH_TAG, "time up | stop msc tts");
 cancelled = true;
 errorCode = 800024;
 mscEngine.stop();
 }else{
 DebugLogger.warn(SPEECH_TAG, "time up pos = " + lastPos);
 }
 }
 timer.cancel();
 }
 }, delay);
 }
 }

 /**
  * Chunks from the previous call are released to the queue first, tagged with that call's
  * position. New chunks wait for the next call or endAudio.
  */
 public void addAudio(byte[] data, int pos) {
 if (data == null) {
 Logger.debug(SPEECH_TAG, "MscPlayerThread data null ");
 return;
 }

 synchronized (pendingChunks) {
 int length = data.length;
 DebugLogger.debug(SPEECH_TAG, "MscPlayerThread add length = " + length + " pos=" + pos + " oldPos=" + lastPos);
 while (pendingChunks.size() > 0) {
 byte[] tmp_data = pendingChunks.remove(0);
 chunkPositions.put(tmp_data, lastPos);
 audioQueue.add(tmp_data);
 }

 final int step = 1600;

 // For example, 4000 bytes become chunks of 1600, 1600 and 800 bytes.
 for (int i = 0; i < data.length; i += step) {
 int copy_len = step;
 byte[] buff = new byte[copy_len];
 if (data.length - i < step) {
 copy_len = data.length - i;
 buff = new byte[copy_len];
 }
 System.arraycopy(data, i, buff, 0, copy_len);

 pendingChunks.add(buff);
 }
 lastPos = pos;
 }
 }

 /**
  * Flushes the held chunks and queues an empty array, so a blocked take() returns even when no
  * audio is left.
  */
 public void endAudio() {
 synchronized (pendingChunks) {
 while (pendingChunks.size() > 0) {
 byte[] tmp_data = pendingChunks.remove(0);
 chunkPositions.put(tmp_data, lastPos);
 audioQueue.add(tmp_data);
 }

 endOfAudio = true;
 Logger.debug(SPEECH_TAG, "MscPlayerThread endAudioData ");

 if (pendingChunks.size() == 0) {
 byte[] data = new byte[0];
 audioQueue.add(data);
 }

 }
 }

 /**
  * Playback ends when the queue is empty after the end marker, or when the thread is cancelled.
  */
 @Override
 protected void doWork() {

 setName("MscPlayerThread");
 Logger.error(SPEECH_TAG, "MscPlayerThread running...");

 while (running) {
 try {

 lock.lock();
 try {
 while (status == TtsStatus.PAUSE){
 ViaFlyLog.logMessage(SPEECH_TAG,"threadProc blocked");
 try {
 audioTrack.pause();
 resumeCondition.await();
 }catch(Exception e){
 e.printStackTrace();
 }
 }
 // take() blocks while the lock is held. The empty end marker is skipped by the length check
 // below.
 byte[] audio = audioQueue.take();
 if (status == TtsStatus.RUNNING && audio.length > 0) {
 synchronized (chunkLock) {
 if (!cancelled) {
 // The begin callback fires with the first chunk actually played, not when the request starts.
 if (!started) {
 started = true;
 Logger.debug(SPEECH_TAG, "startMscSpeak begin");
 notifyBegin(listener);
 }

 if (status == TtsStatus.RUNNING) {
 // A chunk without a recorded position falls back to the latest position.
 Integer pos = chunkPositions.get(audio);
 if (pos == null) {
 pos = lastPos;
 }
 onOutput(audio, pos);
 }
 }
 }

 } else {
 Logger.debug(SPEECH_TAG,
 "MscPlayerThread running not play... ");
 }

 if (audioQueue.size() == 0 && endOfAudio == true) {
 break;
 }
 }
 finally {
 lock.unlock();
 }
 } catch (InterruptedException e) {
 Logger.error(SPEECH_TAG,
 "MscPlayerThread InterruptedException");
 }
 }

 DebugLogger.debug(SPEECH_TAG, "MscPlayerThread finish...");
 }
 }
 }

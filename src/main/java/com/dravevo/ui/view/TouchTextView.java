/*
 * A push-to-talk TextView that records microphone audio while pressed and shows a full-screen
 * popup with a volume meter. Touches post messages to a Handler that uses this view as its
 * callback, so popup changes and recorder start/stop run in the order the touches arrived. A down
 * touch shows the popup and starts recording. Lifting or cancelling the touch switches the popup
 * to a progress state and stops the recorder, and dismissVoicePopup closes it. Callers feed volume
 * levels through setCurrentVoiceDb and can read the raw level from getCurrentVoiceDb.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.sight.R;

import java.io.File;
import java.io.IOException;

public class TouchTextView extends TextView implements Handler.Callback {

    /**
     * The MSG_ values are both Handler message codes and, for MSG_READY and MSG_NORMAL, the values
     * stored in mStatus.
     */
    private static final int MSG_NORMAL = 0; //正常状态
    private static final int MSG_SEC = 1;
    private static final int MSG_CANCEL = 2; // 取消语音
    private static final int MSG_SAMPLING = 3; //语音采样
    private static final int MSG_READY = 4;//语音提示
    private static final int MSG_COMPLETE = 5;

    private static final int MSG_SHORT = 7; // 语音录制时间过短
    private static final int MSG_HANDLE = 8;//处理语音

    private AudioManager mAudioManager;
    private MediaRecorder mMediaRecorder;
    private Uri mCurrentRecUri;
    /**
     * Holds the elapsed-realtime timestamp taken when recording starts, not a duration.
     */
    private long mVoiceLength;

    private String TAG = TouchTextView.class.getSimpleName();
    private OnMyTouchEvent onMyTouchEvent = null;
    private int mStatus = 0;
    private Context context;
    private Handler mHandler;
    private boolean getVolumeStatus = true;
    private int currentVoiceDb = 0;
    private PopupWindow mPopWindow;
    private ImageView mIcon;
    private TextView mMessage;
    private ProgressBar progressBar;
    private float lastTouchY;

    public interface OnMyTouchEvent {
        void actionDownHandle();

        void actionUpHandle();
    }

    public TouchTextView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, mHandler, mAudioManager and the recorder, so the view
     * must be created this way, as layout inflation does, before it is touched.
     */
    public TouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mHandler = new Handler(this);
        mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        mMediaRecorder = new MediaRecorder();

    }

    public TouchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onMyTouchEvent.actionDownHandle();
                lastTouchY = event.getY();

                // The root view is passed as the message object because the popup needs a window
                // anchor for showAtLocation.
                mHandler.obtainMessage(MSG_READY, getRootView()).sendToTarget();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like up, so an interrupted gesture still stops the recorder.
                mHandler.obtainMessage(MSG_HANDLE).sendToTarget();
                onMyTouchEvent.actionUpHandle();
                break;
        }
        return true;
    }

    public void setOnMyTouchEvent(OnMyTouchEvent onMyTouchEvent) {

        this.onMyTouchEvent = onMyTouchEvent;
    }

    public void dismissVoicePopup(){

        mHandler.obtainMessage(MSG_COMPLETE).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_READY:
                // The popup and its child views are built once and reused until MSG_COMPLETE
                // clears mPopWindow. MSG_HANDLE and MSG_SAMPLING use mIcon, mMessage and
                // progressBar, so they rely on a MSG_READY having been handled first.
                if (mPopWindow == null) {
                    View view = LayoutInflater.from(getContext()).inflate(com.dravevo.enterplorer.R.layout.notifi_voice_popup_layout, null);
                    mIcon = (ImageView) view.findViewById(com.dravevo.enterplorer.R.id.notifi_icon);
                    mMessage = (TextView) view.findViewById(com.dravevo.enterplorer.R.id.notifi_message);
                    progressBar = (ProgressBar) view.findViewById(com.dravevo.enterplorer.R.id.process_voice);
                    mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    View mRoot = (View) msg.obj;
                    mPopWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
                    mPopWindow.setFocusable(true);
                    mPopWindow.setOutsideTouchable(false);
                    mPopWindow.setTouchable(false);
                }else {
                    Log.e("mPopWindow","mPopWindow not is null");
                }
                startRec();
                mStatus = MSG_READY;
                // 发送要采样音量大小的消息
                mVoiceLength = SystemClock.elapsedRealtime();
                // This delayed sampling message carries no bundle, so the sampling branch reads
                // voiceDb as 0 and shows the lowest volume icon.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAMPLING), 500);

                mMessage.setText("");
                mIcon.setImageResource(R.drawable.rc_ic_volume_1);
                mMessage.setBackgroundColor(Color.TRANSPARENT);
                break;


            case MSG_COMPLETE:
                RLog.e("handleMessage", "----MSG_COMPLETE-----");
                // Pending ready messages are dropped so a queued press cannot reopen the popup
                // after it has been dismissed.
                mHandler.removeMessages(MSG_READY);
                mHandler.removeMessages(MSG_SEC);
                mHandler.removeMessages(MSG_CANCEL);
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                    // Clearing the field makes the next MSG_READY build and show a fresh popup.
                    mPopWindow = null;
                }

                break;

            case MSG_HANDLE:


                mIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                mMessage.setText("正在识别中..");
                // Cancels the pending delayed sample so it cannot overwrite the progress state
                // with a volume icon.
                mHandler.removeMessages(MSG_SAMPLING);
                stopRec();

                break;
            case MSG_SAMPLING:

                int voiceDb = msg.getData().getInt("voiceDb");
                // Levels 0 through 6 select icons 1 through 7, and any other value, including
                // negatives, selects icon 8. For example, setCurrentVoiceDb(3) shows
                // rc_ic_volume_4.
                switch (voiceDb) {
                    case 0:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_1);
                        break;
                    case 1:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_2);
                        break;
                    case 2:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_3);
                        break;
                    case 3:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_4);
                        break;
                    case 4:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_5);
                        break;
                    case 5:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_6);
                        break;
                    case 6:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_7);
                        break;
                    default:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_8);
                }
                break;
        }
        return false;
    }


    /**
     * Stores the level for getCurrentVoice and posts it as a MSG_SAMPLING message under the bundle
     * key "voiceDb", which the sampling branch reads.
     */
    public void setCurrentVoiceDb(int voiceDb) {
        getVolumeStatus = false;
        currentVoiceDb = voiceDb;
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("voiceDb", voiceDb);
        message.setData(bundle);
        message.what = MSG_SAMPLING;
        mHandler.sendMessage(message);
    }

    public int getCurrentVoice() {

        Log.e("currentVoice", currentVoiceDb + "");
        return currentVoiceDb;
    }

    /**
     * Divides the recorder's maximum amplitude since its previous call by 600 using integer
     * division. For example, an amplitude of 2500 gives 4, and the 16-bit maximum of 32767 gives
     * 54, which maps to the top icon. It returns 0 when no recorder exists.
     */
    public int getCurrentVoiceDb() {
        int readVolume = 0;
        if (mMediaRecorder == null) {
            Log.e("TouchTextView", "mMediaRecorder is null");
        } else {
            int ratio = mMediaRecorder.getMaxAmplitude() / 600;
            readVolume = ratio;
        }
        return readVolume;
    }


    /**
     * Creates a new recorder on each call. It writes AMR narrowband audio in a 3GP container to
     * temp.voice in the parent of the files directory, so each recording overwrites the last one.
     */
    public void startRec() throws VoiceException {
        // 设置音频模式为普通模式
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            File voiceFolder = new File(context.getFilesDir().getParentFile(), "temp.voice");
            mCurrentRecUri = Uri.fromFile(voiceFolder);



            mMediaRecorder.setOutputFile(mCurrentRecUri.getPath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (RuntimeException ex) {
            // If setup fails, the recorder is released and cleared, so stopRec and
            // getCurrentVoiceDb then treat the view as having no recorder.
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            Log.e("RunTimeException", ex.toString());
            mMediaRecorder = null;
            ex.printStackTrace();
        } catch (IOException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            e.printStackTrace();
        }

        // mStatus becomes MSG_READY even when setup failed.
        mStatus = MSG_READY;
    }

    /**
     * This is an inner, non-static class, so an instance needs an enclosing TouchTextView. It
     * wraps the cause as a RuntimeException.
     */
    public class VoiceException extends RuntimeException {
        public VoiceException(Throwable throwable) {
            super(throwable);
        }
    }


    /**
     * Does nothing when no recorder exists. If stop throws, the recorder is still released and
     * cleared, and a failure toast is shown.
     */
    public void stopRec() throws VoiceException {
        if (mMediaRecorder != null) {

            boolean hasError = false;
            try {
                // Both paths end with the recorder released and the field cleared, so a later
                // stopRec call is a no-op until startRec runs again.
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (RuntimeException e) {
                e.printStackTrace();
                hasError = true;
                mMediaRecorder.release();
                mMediaRecorder = null;
            }

            if (hasError) {
                // The failure message is taken from the RongContext singleton's resources rather
                // than from this view's context.
                Toast.makeText(RongContext.getInstance(), RongContext.getInstance().getResources().getString(io.rong.imkit.R.string.rc_voice_failure), Toast.LENGTH_SHORT).show();
            }
            mStatus = MSG_NORMAL;
        }
    }


}

package com.iflytek.base.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.iflytek.yd.log.Logger;

/**
 * Plays 16-bit mono PCM through a streaming AudioTrack on the given stream type (an
 * AudioManager.STREAM_* value). play() writes a block and starts the track if it is not playing,
 * so playback goes on after pause() or stop() with the next block.
 */
public class AudioPlayer {
    private static final String TAG = "SPEECH_AudioPlayer";
    // read into a local by each call, so stop() from another thread can cut a blocking write short
    private volatile AudioTrack audioTrack;

    public AudioPlayer(Context context, int audioType, int sampleRate) {
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // at least half a second of audio
        int bufferSize = Math.max(minSize, sampleRate);
        audioTrack = new AudioTrack(audioType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Writes the first length bytes of data; returns the bytes written or a negative
     * AudioTrack error.
     */
    public int play(int length, byte[] data) {
        AudioTrack track = audioTrack;
        if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
            Logger.error(TAG, "play: track not initialized");
            return AudioTrack.ERROR_INVALID_OPERATION;
        }
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        return track.write(data, 0, length);
    }

    public void pause() {
        AudioTrack track = audioTrack;
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.pause();
        }
    }

    /**
     * Stops playback; what was written and not yet played is dropped.
     */
    public void stop() {
        AudioTrack track = audioTrack;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED
                && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            track.pause();
            track.flush();
            track.stop();
        }
    }

    public void release() {
        AudioTrack track = audioTrack;
        if (track != null) {
            stop();
            audioTrack = null;
            track.release();
        }
    }
}

/*
 * Holds the settings that TtsMscConfig turns into web session parameters and RoleMapper turns into
 * local role ids; applyParams lays a caller's Bundle over the current values, and an optional
 * DataCallback redirects the output.
 */
package com.iflytek.base.speech.impl;

import android.media.AudioManager;
import android.os.Bundle;

/**
 * Settings of one speak request. applyParams takes the values SpeechSynthesizerExt puts in its
 * Bundle ("speed" and "volume" on a 0..100 scale, the voice under "role" and "local" or "cloud"
 * under "tts_engine_type"); everything else keeps its default: middle speed, volume and pitch,
 * the xiaoyan voice, the local engine, the music stream, audio played as it comes (output mode
 * 0; mode 100 collects the whole utterance first) and a 10 s wait for the first cloud audio.
 */
public class SpeechParams {

    /**
     * Voice names to the role ids of the local engine; unknown names get the default voice.
     */
    public static class RoleMapper {
        /**
         * The position gives the id: index 0 is role 1, so xiaoyan maps to 1 and xiaoyu to 2.
         */
        private static final String[] ROLES = { "xiaoyan", "xiaoyu" };

        public static int getRoleId(String voiceName) {
            for (int i = 0; i < ROLES.length; i++) {
                if (ROLES[i].equals(voiceName)) {
                    return i + 1;
                }
            }
            // Unknown or null names fall back to 1, the same id as xiaoyan.
            return 1;
        }
    }

    /**
     * On a 0..100 scale, where 50 is the middle.
     */
    private int speed = 50;
    private int volume = 50;
    /**
     * Pitch, audioType, outputMode and timeout have no setter and are not read from the Bundle, so
     * they always keep these values.
     */
    private int pitch = 50;
    private String voiceName = "xiaoyan";
    private String engineType = "local";
    private int audioType = AudioManager.STREAM_MUSIC;
    private int outputMode = 0;
    private int timeout = 10000;
    private DataCallback callback;

    /**
     * A null Bundle leaves every default.
     */
    public void applyParams(Bundle params) {
        if (params == null) {
            return;
        }
        // Using the current value as the default keeps it when the key is missing or holds another
        // type, and values are taken as given, with no clamp to 0..100.
        speed = params.getInt("speed", speed);
        volume = params.getInt("volume", volume);
        String role = params.getString("role");
        // Only a present role replaces the voice, so a reused object keeps a voice set by an
        // earlier Bundle.
        if (role != null) {
            voiceName = role;
        }
        String type = params.getString("tts_engine_type");
        // A missing engine type likewise leaves the previous one, "local" at first.
        if (type != null) {
            engineType = type;
        }
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * When set, synthesized audio goes to this callback instead of the speaker.
     */
    public DataCallback getDataCallback() {
        return callback;
    }

    public int getSpeed() {
        return speed;
    }

    public int getVolume() {
        return volume;
    }

    public int getPitch() {
        return pitch;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getEngineType() {
        return engineType;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getOutputMode() {
        return outputMode;
    }

    /**
     * Milliseconds to wait for the first audio of a cloud synthesis before giving up.
     */
    public int getTimeout() {
        return timeout;
    }
}

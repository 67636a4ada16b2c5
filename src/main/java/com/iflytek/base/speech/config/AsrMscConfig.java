package com.iflytek.base.speech.config;

import android.content.Context;
import android.content.Intent;

import com.iflytek.yd.config.AppConfig;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;
import com.iflytek.yd.speech.msc.interfaces.MscType;

/**
 * Settings of web recognition: the app id and timeout the engine is started with, the recording
 * rate, and for each session the scene, the kind of audio sent, the web action and the optional
 * extras of the start Intent (domain, language, accent and the caller's location), which all go
 * into the session parameters.
 */
public class AsrMscConfig extends MscConfig {
    private static final int SAMPLE_RATE = 16000;
    private static final int TIMEOUT = 10000;
    private static AsrMscConfig instance;

    private AppConfig appConfig;
    // 0: the raw recording is sent; otherwise the compressed data of the VAD
    private int type = 0;
    private String action;
    private String domain;
    private String language;
    private String accent;
    private String city;
    private String street;
    private String longitude;
    private String latitude;
    private String addressName;

    private AsrMscConfig(Context context) {
        super(context);
        appConfig = new AppConfig(context);
        setAppconfig(appConfig);
    }

    public static synchronized AsrMscConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AsrMscConfig(context.getApplicationContext());
        }
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * The app identifies itself to the speech service by its package name.
     */
    public String getAppKey() {
        return mContext.getPackageName();
    }

    public int getTimeout() {
        return TIMEOUT;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Takes the session extras of a start Intent; extras it lacks are cleared, so nothing is
     * left over from an earlier session.
     */
    public void readIntent(Intent intent) {
        domain = intent.getStringExtra("web_domain");
        language = intent.getStringExtra("web_language");
        accent = intent.getStringExtra("web_accent");
        city = intent.getStringExtra("ext_city");
        street = intent.getStringExtra("ext_street");
        longitude = intent.getStringExtra("ext_longtitude");
        latitude = intent.getStringExtra("ext_latitude");
        addressName = intent.getStringExtra("ext_addressName");
    }

    /**
     * The preset named like the scene, or unknown for a scene without a preset.
     */
    public MscType getMscType(String scene) {
        for (MscType type : MscType.values()) {
            if (type.toString().equals(scene)) {
                return type;
            }
        }
        return MscType.unknown;
    }

    /**
     * Starts from the preset of MscConfig, then adds the scene, the kind of audio and the
     * session extras before the closing NUL. A scene without a preset, which MscConfig hands
     * back as it is, is asked for as speech to understand in that scene, e.g. "schedule" gives
     * "aue=raw,sub=iat,ssm=1,auf=audio/L16;rate=16000,scene=schedule".
     */
    @Override
    public String getSessionParam(String scene, int sampleRate) {
        String aue = type == 0 ? "raw" : "speex-wb";
        String param = super.getSessionParam(scene, sampleRate);
        if (param == null || param.equals(scene)) {
            param = "aue=" + aue + ",sub=iat,ssm=1,auf=audio/L16;rate=" + sampleRate;
        } else {
            param = param.replace("aue=speex-wb", "aue=" + aue);
        }
        int end = param.indexOf('\u0000');
        StringBuilder sb = new StringBuilder(end < 0 ? param : param.substring(0, end));
        append(sb, "scene", scene);
        append(sb, "action", action);
        append(sb, "domain", domain);
        append(sb, "language", language);
        append(sb, "accent", accent);
        append(sb, "city", city);
        append(sb, "street", street);
        append(sb, "longitude", longitude);
        append(sb, "latitude", latitude);
        append(sb, "address", addressName);
        sb.append('\u0000');
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value != null && value.length() > 0) {
            sb.append(',').append(key).append('=').append(value);
        }
    }
}

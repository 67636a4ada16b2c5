/*
 * Drives the native synthesizer: init creates the native engine from the config's resource ids,
 * speak reads voice settings from a Bundle and starts synthesis, and stop and destroy end it.
 * Native callbacks pull resource bytes from the matching AisoundResource and report progress,
 * audio and watch events to the listener stored by the latest speak.
 */
package com.iflytek.yd.speech.aisound.engine;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.iflytek.base.prefs.PrefsStore;
import com.iflytek.yd.aisound.Aisound;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.aisound.AisoundEngine;
import com.iflytek.yd.speech.aisound.AisoundListener;
import com.iflytek.yd.speech.aisound.config.AisoundConfig;

public class AisoundEngineImpl implements Aisound.IAisoundCallback, AisoundEngine {

	/**
	 * Replaced by each speak; callbacks go to the latest listener and are dropped while none is
	 * set.
	 */
	private AisoundListener listener = null;
	private int watchType = 0;
	private AisoundConfig config = null;
	private boolean initialized = false;
	private Object lock = new Object();
	private PrefsStore settings = null;
	private SparseArray<AisoundResource> resources;

	public AisoundEngineImpl(PrefsStore settings) {
		Aisound.setAisoundCallbak(this);
		this.settings = settings;
	}

    public void setConfig(AisoundConfig config) {
        this.config = config;
    }

    @Override
	public int init(Context context) {
		// 800041 is returned when the library is missing, the resource array is empty or native
		// creation fails; 800042 is returned when no config is set.
		int err = 800041;
		if (!Aisound.isJniLoaded()) {
			Logger.warn("AisoundEng", "init not found library");
		} else {
			// A repeated init first tears down the native engine and closes resource files, so it
			// starts fresh.
			if (initialized) {
				destroy();
			}
			synchronized (lock) {
				if(config != null) {
					// Assigned here because onReadResCallBack looks up resources in this field.
					resources = config.getResources();
					if(resources != null && resources.size() > 0) {
						// SparseArray keeps keys in ascending order, so with the default config
						// resourceIds is {9}.
						int[] resourceIds = new int[resources.size()];
						for(int i = 0;i < resources.size();i++) {
							resourceIds[i] = resources.keyAt(i);
						}
						err = Aisound.JniCreate(resourceIds);
						Logger.debug("AisoundEng", "init error:" + err);
						// Any nonzero native result is reported as 800041 and leaves the engine
						// uninitialized.
						if (err != 0) {
							err = 800041;
							initialized = false;
						} else {
							initialized = true;
						}
					} else {
						Logger.warn("AisoundEng", "init resource is empty");
					}
				} else {
					err = 800042;
				}

			}
		}
		return err;
	}

	@Override
	public void onReadResCallBack(int type, int offset, int len) {
		// type is a resource id given to JniCreate; unknown ids are ignored and nothing is copied
		// back.
		AisoundResource aisoundResource = resources.get(type);
		if (aisoundResource != null) {
			byte[] buff = aisoundResource.read(offset, len);
			if (buff != null) {
				Aisound.JniReadResCopy(type, buff);
			}
		}
	}

	@Override
	public void onOutPutCallBack(int size, byte[] buf) {
		if (listener != null) {
			listener.onOutput(buf, watchType);
		}
	}

	@Override
	public int speak(String content, Bundle params, AisoundListener listener) {
		int err = 800043;
		if (params == null) {
			Logger.warn("AisoundEng", "speak null param.");
		} else {
			if (!Aisound.isJniLoaded()) {
				Logger.warn("AisoundEng", "speak not found library");
				err = 800042;
			} else {
				if (!initialized) {
					// Lazy initialization needs a config set by setConfig, since this line
					// dereferences it.
					init(config.getContext());
				}
				// Missing keys read as 0, except speed and pitch, which default to 50.
				int role_cn = params.getInt("role_cn");
				int role_en = params.getInt("role_en");
				int effect = params.getInt("effect");
				int speed = params.getInt("speed",50);
				int pitch = params.getInt("pitch",50);
				int volume = params.getInt("volume");
				watchType = params.getInt("watch_type");

				this.listener = listener;
				err = Aisound.JniSpeak(content, role_cn, role_en, effect, speed,pitch, volume);
			}
		}
		return err;
	}

	@Override
	public void onProcessCallBack(int per) {
		if (listener != null) {
			listener.onProgress(per);
		}
	}

	@Override
	public void onJniWatchCallBack(int cmd, String pText) {
		// callback from c++
		if (listener != null) {
			listener.onWatch(cmd, pText);
		}
	}

	@Override
	public void destroy() {
		synchronized (lock) {
			if (!Aisound.isJniLoaded()) {
				Logger.warn("AisoundEng", "destory not found library");
			} else {
				if(resources != null && resources.size() > 0) {
					for (int i = 0;i < resources.size();i++) {
						AisoundResource aisoundResource = resources.valueAt(i);
						if (aisoundResource != null) {
							// Closing only drops the file handle; a later read reopens it.
							aisoundResource.close();
						}
					}
				}
				if (initialized) {
					Aisound.JniDestory();
					initialized = false;
				}
			}
		}
	}

	@Override
	public int stop() {
		int err = 0;
		if (!Aisound.isJniLoaded()) {
			Logger.warn("AisoundEng", "stop not found library");
			err = 800042;
		} else {
			err = Aisound.JniStop();
		}
		return err;
	}
}

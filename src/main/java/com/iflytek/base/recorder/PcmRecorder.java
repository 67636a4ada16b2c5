package com.iflytek.base.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.yd.log.Logger;

/**
 * Records 16-bit mono PCM from the microphone through AudioRecord and hands it to the listener in
 * chunks of 100 ms, on a reading thread of its own. Each chunk comes with its length in bytes and
 * the time in milliseconds of audio recorded so far, counted from the bytes read. The buffer is
 * reused for the next chunk, so a listener that keeps the data copies it.
 */
public class PcmRecorder {
	private static final String TAG = "SPEECH_PcmRecorder";
	// tried when the device refuses the requested rate
	private static final int FALLBACK_SAMPLE_RATE = 8000;

	private AudioRecord audioRecord;
	private int sampleRate;
	private int chunkSize;
	private PcmRecordListener listener;
	private Thread readThread;
	private volatile boolean reading = false;

	/**
	 * Throws IllegalStateException when the microphone cannot be opened at the requested rate
	 * nor at 8000 Hz; getSampleRate tells which rate was opened.
	 */
	public PcmRecorder(Context context, int sampleRate) {
		audioRecord = createRecord(sampleRate);
		if (audioRecord == null && sampleRate != FALLBACK_SAMPLE_RATE) {
			audioRecord = createRecord(FALLBACK_SAMPLE_RATE);
		}
		if (audioRecord == null) {
			throw new IllegalStateException("AudioRecord init failed, sampleRate=" + sampleRate);
		}
		this.sampleRate = audioRecord.getSampleRate();
		chunkSize = this.sampleRate * 2 / 10;
	}

	private AudioRecord createRecord(int rate) {
		int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minSize <= 0) {
			Logger.error(TAG, "getMinBufferSize error " + minSize + " rate=" + rate);
			return null;
		}
		// room for one second of audio, so short stalls of the reading thread lose nothing
		int bufferSize = Math.max(minSize, rate * 2);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			Logger.error(TAG, "AudioRecord not initialized, rate=" + rate);
			record.release();
			return null;
		}
		return record;
	}

	public void setRecordListener(PcmRecordListener listener) {
		this.listener = listener;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public boolean isRecording() {
		return audioRecord != null
				&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	/**
	 * Starts the microphone and the reading thread; isRecording tells whether the device
	 * started.
	 */
	public void startRecording() {
		if (audioRecord == null || isRecording()) {
			return;
		}
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Logger.error(TAG, "startRecording error", e);
			return;
		}
		if (!isRecording()) {
			Logger.error(TAG, "startRecording: device did not start");
			return;
		}
		reading = true;
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "PcmRecorder");
		readThread.start();
	}

	/**
	 * Stops the microphone; the reading thread ends with it.
	 */
	public void stopRecording() {
		if (audioRecord != null && isRecording()) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				Logger.error(TAG, "stopRecording error", e);
			}
		}
	}

	/**
	 * Stops handing audio to the listener while the microphone may still run.
	 */
	public void stopReadingData() {
		reading = false;
	}

	public void release() {
		stopReadingData();
		stopRecording();
		Thread thread = readThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Logger.info(TAG, "release interrupted");
			}
		}
		readThread = null;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void readLoop() {
		byte[] buffer = new byte[chunkSize];
		long totalBytes = 0;
		while (reading) {
			AudioRecord record = audioRecord;
			if (record == null || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				break;
			}
			int len = record.read(buffer, 0, buffer.length);
			if (len < 0) {
				Logger.error(TAG, "read error " + len);
				if (reading && listener != null) {
					listener.onRecordError(len);
				}
				break;
			}
			if (len == 0) {
				// nothing recorded yet; wait a little instead of spinning
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			if (!reading) {
				break;
			}
			totalBytes += len;
			long timeMillis = totalBytes * 1000 / (sampleRate * 2);
			if (listener != null) {
				listener.onRecordData(buffer, len, timeMillis);
			}
		}
		Logger.debug(TAG, "read thread end");
	}
}

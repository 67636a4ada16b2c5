/*
 * Keeps the two open files in static fields shared by all callers and guarded by the class lock;
 * the order is open, any number of writes, then close. open first closes any files left from a
 * previous session, so none keeps an unfinished header. Each file starts with a placeholder header
 * whose sizes are zero, and closeWav reads the sample rate back from it and rewrites the header
 * with the real sizes.
 */
package com.iflytek.yd.speech.vad;

import android.os.Environment;

import com.iflytek.yd.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug record of a recognition session's audio: while debug logging is on, open() starts two
 * 16-bit mono WAV files under "vadlog" on external storage, one with the audio as recorded and one
 * with the audio handed on to the engine; close() finishes their headers. With debug logging off
 * every call does nothing.
 */
public class VadFileLog {
	private static final String TAG = "SPEECH_VadFileLog";
	/**
	 * The size of a canonical PCM WAV header: 12 bytes of RIFF header, 24 of fmt chunk and 8 of
	 * data chunk header.
	 */
	private static final int HEAD_LEN = 44;

	/**
	 * Null when no session is being recorded, and the write calls then do nothing.
	 */
	private static RandomAccessFile originalFile = null;
	private static RandomAccessFile sentFile = null;

	public static synchronized void open(int sampleRate) {
		// Closing first finishes any files left from an earlier open that was never closed.
		close();
		// Checked only here, so turning debug on during a session records nothing until the next
		// open.
		if (!Logger.isDebugEnabled()) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "vadlog");
		// If the folder cannot be made, both files stay null and the session is not recorded.
		if (!dir.exists() && !dir.mkdirs()) {
			Logger.debug(TAG, "open cannot create " + dir);
			return;
		}
		// The name has one-second resolution, so two opens in the same second reuse the names, and
		// setLength(0) in openWav empties the earlier files.
		String name = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
		originalFile = openWav(new File(dir, name + "_original.wav"), sampleRate);
		// Each file is opened on its own, so if one fails the other still records.
		sentFile = openWav(new File(dir, name + "_vadsent.wav"), sampleRate);
	}

	public static synchronized void close() {
		originalFile = closeWav(originalFile);
		sentFile = closeWav(sentFile);
	}

	/**
	 * Bytes are written as given, so callers pass 16-bit samples at the rate given to open.
	 */
	public static synchronized void writeOriginalData(byte[] data) {
		write(originalFile, data);
	}

	public static synchronized void writeVadSent(byte[] data) {
		write(sentFile, data);
	}

	/**
	 * Runs under the lock of its synchronized callers; a failed write is logged and dropped, which
	 * leaves a shorter file.
	 */
	private static void write(RandomAccessFile file, byte[] data) {
		if (file == null || data == null) {
			return;
		}
		try {
			file.write(data);
		} catch (IOException e) {
			Logger.debug(TAG, "write error", e);
		}
	}

	private static RandomAccessFile openWav(File path, int sampleRate) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			// Truncates any file that already exists under this name.
			file.setLength(0);
			// sizes are filled in by closeWav
			file.write(wavHeader(sampleRate, 0));
			return file;
		} catch (IOException e) {
			Logger.debug(TAG, "open " + path + " error", e);
			return null;
		}
	}

	private static RandomAccessFile closeWav(RandomAccessFile file) {
		if (file != null) {
			try {
				// Everything after the header counts as audio; e.g. 32000 bytes are one second at
				// 16 kHz and give a data size of 32000 and a RIFF size of 32036.
				int dataLen = (int) file.length() - HEAD_LEN;
				byte[] head = new byte[HEAD_LEN];
				file.seek(0);
				file.readFully(head);
				// The rate is read back from offset 24 of the placeholder header, so closing needs
				// no state beyond the file itself.
				int sampleRate = readInt(head, 24);
				file.seek(0);
				file.write(wavHeader(sampleRate, dataLen));
				file.close();
			} catch (IOException e) {
				Logger.debug(TAG, "close error", e);
			}
		}
		// Always null, so callers clear their field with the result whether or not closing worked.
		return null;
	}

	private static byte[] wavHeader(int sampleRate, int dataLen) {
		byte[] h = new byte[HEAD_LEN];
		putText(h, 0, "RIFF");
		// The RIFF size counts everything after its own first 8 bytes: the 36 remaining header
		// bytes plus the audio.
		putInt(h, 4, 36 + dataLen);
		putText(h, 8, "WAVE");
		putText(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1);               // PCM
		putShort(h, 22, 1);               // mono
		putInt(h, 24, sampleRate);
		// The rate times 2 bytes per frame, e.g. 16000 gives 32000.
		putInt(h, 28, sampleRate * 2);    // bytes per second
		putShort(h, 32, 2);               // bytes per frame
		putShort(h, 34, 16);              // bits per sample
		putText(h, 36, "data");
		putInt(h, 40, dataLen);
		return h;
	}

	private static void putText(byte[] b, int pos, String s) {
		for (int i = 0; i < s.length(); i++) {
			// Each char is cut to its low byte, which holds only for ASCII tags such as these.
			b[pos + i] = (byte) s.charAt(i);
		}
	}

	private static void putShort(byte[] b, int pos, int v) {
		// Little-endian, as WAV requires: low byte first.
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
	}

	private static void putInt(byte[] b, int pos, int v) {
		putShort(b, pos, v);
		// v >> 16 passes the high half, again low byte first, so 16000 (0x3E80) becomes 80 3E 00
		// 00.
		putShort(b, pos + 2, v >> 16);
	}

	private static int readInt(byte[] b, int pos) {
		// Masking with 0xff undoes the sign extension of Java bytes; this is the inverse of
		// putInt.
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
	}
}

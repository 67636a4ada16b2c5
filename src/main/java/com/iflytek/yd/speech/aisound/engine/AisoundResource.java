/*
 * Reads byte ranges from one resource file on demand. It opens a read-only handle on the first
 * read and keeps it until close, after which the next read reopens it.
 */
package com.iflytek.yd.speech.aisound.engine;

import com.iflytek.yd.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AisoundResource {

	private RandomAccessFile resFile = null;
	private boolean available = false;
	private String resPath;

	public AisoundResource(String resFilePath) {
		resPath = resFilePath;
		File fp = new File(resPath);
		available = fp.isFile() && fp.exists();
		Logger.debug("AisoundRes", "create path=" + resFilePath + " check=" + available);
	}

	public byte[] read(int offset, int len) {
		return readFromPath(offset, len, resPath);
	}

	private byte[] readFromPath(int offset, int len, String destDir) {
		// Always returns a len-sized buffer, and a negative len throws here, outside the try; if
		// the path is null or reading throws, untouched bytes stay zero.
		byte[] buff = new byte[len];
		if (destDir == null) {
			Logger.debug("AisoundRes", "destDir is null");
		} else {
			try {
				if (resFile == null) {
					resFile = new RandomAccessFile(destDir, "r");
				}
				resFile.seek(offset);
				resFile.read(buff, 0, len);
			} catch (Exception e) {
				Logger.debug("AisoundRes", "readResFromAssert  IOException.", e);
			}
		}
		return buff;
	}

	public void close() {
		try {
			if (resFile != null) {
				resFile.close();
			}
		} catch (IOException e) {
			Logger.trace("", "", e);
		}
		resFile = null;
	}

}

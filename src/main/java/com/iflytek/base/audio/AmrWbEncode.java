/*
 * Writes an AMR-WB file: open creates the parent folders, empties the target file, writes the
 * header and then starts the native encoder at the given level. Each later write passes raw audio
 * to AmrEncode.input and appends the encoded bytes it returns. close closes the file and shuts
 * down the encoder. mOutFile is the only state held here, and it is non-null only between a
 * successful open and close.
 */
package com.iflytek.base.audio;

import com.iflytek.yd.log.Logger;
import com.iflytek.yd.vad.AmrEncode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AmrWbEncode {
    public static final int ERR_OUT_FILE = -1;
    public static final int ERR_AMR_OBJ = -2;
    public static final int ERR_AMR_INIT = -3;
    public static final int MODE_LEVEL_MIN = 0;
    public static final int MODE_LEVEL_MAX = 8;
    public static final int DEF_MODE_LEVEL = 5;
    private static final String TAG = "SPEECH_EncodeV4";
    /**
     * Written once at the start of every output file, before any encoded frame.
     */
    private static final String HEAD = "#!AMR-WB" + (char) 0x0a;
    private RandomAccessFile mOutFile = null;

    public AmrWbEncode() {
    }

    /**
     * Returns -1 if the file cannot be created or written, and the encoder is then never
     * initialised; otherwise returns whatever AmrEncode.init reports.
     */
    public int open(String fname, int level) {
        int ret = -1;

        File m = new File(fname);
        File p = m.getParentFile();
        try {
            p.mkdirs();
            mOutFile = new RandomAccessFile(m, "rw");
            // "rw" mode does not truncate an existing file, so the old content is cut first and
            // the header lands at offset 0 of an empty file.
            mOutFile.setLength(0);
            mOutFile.write(HEAD.getBytes());
        } catch (FileNotFoundException e) {
            Logger.logDebug(TAG, "open FileNotFoundException:" + fname);
            mOutFile = null;
        } catch (IOException e) {
            mOutFile = null;
            Logger.logDebug(TAG, "open IOException:" + fname);
        }

        if (mOutFile == null) {
            ret = -1;
        } else {
            ret = AmrEncode.init(level);
            Logger.logDebug(TAG, "open ret=" + ret);
        }
        return ret;
    }

    /**
     * Returns -1 when no file is open, 0 when the encoder yields nothing or the disk write fails,
     * and otherwise the count of encoded bytes appended.
     */
    public int write(byte[] buf, int len) {
        int ret = 0;
        byte[] result = null;

        if (mOutFile == null) {
            Logger.logDebug(TAG, "write file not create;");
            ret = -1;
        } else {
            result = AmrEncode.input(buf, len);
            if (result != null) {
                try {
                    mOutFile.write(result);
                    ret = result.length;
                    Logger.logDebug(TAG, "write ret=" + ret);
                } catch (IOException e) {
                    ret = 0;
                    Logger.logDebug(TAG, "write IOException");
                }
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    public int close() {
        if (mOutFile != null) {
            try {
                mOutFile.close();
                Logger.logDebug(TAG, "close ok");
            } catch (IOException e) {
                Logger.logDebug(TAG, "close IOException");
            }
            mOutFile = null;
        }
        // The encoder is shut down even when no file was open, and its result is what close
        // returns.
        return AmrEncode.dinit();
    }
}

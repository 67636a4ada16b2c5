package com.iflytek.base.audio;

public class SpeexDenoiser {
    // frame size passed to speex per call
    private static final int FRAME_SIZE = 640;
    private byte[] mResultBuffer;
    private byte[] mFrameBuffer;
    private boolean isInit = false;

    /**
     * Frees the native resources that were allocated on the first call to denoise.
     */
    public int release() {
        int err = 0;
        if (isInit) {
            Speex.destroy();
            isInit = false;
        }
        return err;
    }

    /**
     * @param buf pcm data to denoise, processed in frames of FRAME_SIZE bytes
     * @return null if buf is null; the denoised data, or buf itself when the
     *         native library is not loaded.
     */
    public byte[] denoise(byte[] buf) {
        // Lazily initialises native state on the first call, even when buf is null.
        byte[] res_buf = buf;
        if (!isInit) {
            init();
        }

        if (buf == null) {
            res_buf = null;
        } else if (Speex.isJniLoaded()) {
            // The result buffer is reused while lengths match, so the returned array is
            // overwritten by the next call.
            if (buf.length != mResultBuffer.length && buf.length > 0) {
                mResultBuffer = new byte[buf.length];
            }

            int i = 0;
            // For a 1500-byte buffer, j is 2: bytes 0 to 1279 are processed and the last 220,
            // less than a frame, are passed on as they are.
            int j = buf.length / FRAME_SIZE;
            byte[] ret_data;

            for (i = 0; i < j; i++) {

                System.arraycopy(buf, i * FRAME_SIZE, mFrameBuffer, 0, FRAME_SIZE);

                Speex.appendData(mFrameBuffer, FRAME_SIZE);

                ret_data = Speex.getWavData();
                // A null result leaves that frame slot with whatever the buffer held before.
                if (ret_data != null) {
                    System.arraycopy(ret_data, 0, mResultBuffer, i * FRAME_SIZE, FRAME_SIZE);
                }
            }
            System.arraycopy(buf, j * FRAME_SIZE, mResultBuffer, j * FRAME_SIZE, buf.length - j * FRAME_SIZE);
            
            res_buf = mResultBuffer;
        }
        return res_buf;
    }

    private void init() {
        isInit = true;
        mResultBuffer = new byte[FRAME_SIZE * 2];
        mFrameBuffer = new byte[FRAME_SIZE];
        Speex.create();
    }

}

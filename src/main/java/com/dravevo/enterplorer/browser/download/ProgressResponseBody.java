/*
 * Counts bytes as the caller pulls them from the body. source() wraps the real source once in a
 * counting layer and a buffer, and every read through it adds to a running total and calls the
 * listener. contentType and contentLength pass straight through to the wrapped body.
 */
package com.dravevo.enterplorer.browser.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports to the listener how many bytes have been read so far.
 * The listener is called on the thread that reads the body; done is true once the end is reached.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Created lazily by source() and then reused, so every caller reads through the same counter.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Without this cache, a second call to source() would wrap the body again and start a new
        // count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(countingSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source countingSource(Source source) {
        return new ForwardingSource(source) {
            private long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at end of stream, and that is not added, so the total stays
                // equal to the bytes read. For example, reads of 8192, 8192 and 100 followed by -1
                // report 8192, 16384, 16484 and 16484.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // total is -1 when the body's length is unknown. The listener is called on every
                // read, and done is true only for the final end-of-stream read.
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}

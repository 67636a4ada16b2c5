/*
 * Moves progress reports from the reading thread onto the main looper by posting each one through
 * a single Handler, and turns the stream of reports into start, progress and finish calls.
 * Subclasses must implement onUIProgress, and the other hooks do nothing unless overridden.
 */
package com.dravevo.enterplorer.browser.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Progress listener whose callbacks run on the main thread: onUIStart before the first progress
 * report, onUIProgress for every report, and onUIFinish after the last one.
 */
public abstract class UIProgressListener implements ProgressListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and set only inside posted runnables, so only the main thread touches it. It is never
     * reset, so a listener reused for a second download does not call onUIStart again.
     */
    private boolean isStarted = false;

    @Override
    public void onProgress(final long progress, final long total, final boolean done) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runnables run in the order they were posted, so the first report triggers start.
                // A single report that is both first and done calls start, progress and finish, in
                // that order.
                if (!isStarted) {
                    isStarted = true;
                    onUIStart(progress, total, done);
                }
                onUIProgress(progress, total, done);
                if (done) {
                    onUIFinish(progress, total, done);
                }
            }
        });
    }

    public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);

    public void onUIStart(long currentBytes, long contentLength, boolean done) {
    }

    public void onUIFinish(long currentBytes, long contentLength, boolean done) {
    }

    /**
     * For the owner to report a failed download on the main thread.
     */
    public void onUIFailure(String error) {
    }
}

/*
 * Callback for reporting download progress as an amount done against a total, with a flag marking
 * completion.
 */
package com.dravevo.enterplorer.browser.download;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}

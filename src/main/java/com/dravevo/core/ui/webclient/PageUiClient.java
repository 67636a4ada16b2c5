/*
 * UI client that passes window-close, load-stop and file-chooser events from a Crosswalk view to a
 * PageCallback, and logs console errors. For the file chooser it keeps the engine's upload
 * callback. The host can then fetch it with getFileCallback after onFileChooser and deliver the
 * chosen file. After detach, the relays skip the listener, and a file request is not stored.
 */
package com.dravevo.core.ui.webclient;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.dravevo.core.common.ContentValues;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.YspLogUtils;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public final class PageUiClient extends XWalkUIClient {
    private ValueCallback<Uri> fileCallback;
    private PageCallback listener;

    public PageUiClient(XWalkView view, PageCallback listener) {
        super(view);
        this.listener = listener;
    }

    public ValueCallback<Uri> getFileCallback() {
        return fileCallback;
    }

    public void detach() {
        listener = null;
    }

    @Override
    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        if (messageType == ConsoleMessageType.ERROR) {
            // Only error-level messages are logged; every type still reaches the superclass.
            YspLogUtils.p2("[ConsoleError] message:" + message + ",lineNumber:" + lineNumber + ",sourceId:" + sourceId);
        }

        return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
    }

    @Override
    public void onJavascriptCloseWindow(XWalkView view) {
        if (listener != null) {
            listener.onCloseWindow();
        }
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String arg1) {
        super.onPageLoadStarted(view, arg1);

        // Clears the tab's finished flag on to-do pages; EngineWebClient sets it again when the
        // load finishes, using the same URL tests.
        if (arg1.contains(ContentValues.OATODOURL1) || arg1.contains(ContentValues.OATODOURL2)) {
            TabFragment.isLoadFinish = false;
        } else if (arg1.toLowerCase().contains("todo") || arg1.toLowerCase().contains("oatodo")) {
            TabFragment.isLoadFinish = false;
        }

    }

    @Override
    public void onPageLoadStopped(XWalkView view, String arg1, LoadStatus arg2) {
        // Reports 100 whatever the LoadStatus is, so the progress display completes on every stop.
        if (listener != null) {
            listener.onProgress(100);
        }
    }

    @Override
    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // The upload callback is kept only when a listener exists to act on it, and it replaces
        // any earlier one.
        if (listener != null) {
            fileCallback = uploadFile;
            listener.onFileChooser();
        }
    }

    public interface PageCallback {
        void onFileChooser();

        void onProgress(int progress);

        void onCloseWindow();
    }
}

/*
 * Callback interface that receives the View to be handled as pinned.
 */
package io.rong.app.ui;

import android.view.View;

public interface DePinnedHandler {
    public void  handlerPinnedView(View view);
}

/*
 * Callback a browser view uses to report an integer load progress and to ask to return home.
 */
package com.dravevo.inter;

public interface BrowserCallBack {
    public void  updateProgress(int progress);
    public void backHome();
}

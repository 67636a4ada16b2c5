/*
 * Actions a browser menu forwards to its host, including navigation, refresh, sharing, settings
 * and changes to menu visibility.
 */
package com.dravevo.inter;

import android.view.View;

public interface MenuClickCallBack {
    void goForward();
    void goBack();
    void refresh();
    void home();
    void share(View view);
    void message();
    void openPC();
    void addCollection();
    void settings();
    void onMoreMenuHide(boolean isHide);
}

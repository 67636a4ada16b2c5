/*
 * No-op implementation of every MenuClickCallBack method, so a listener can extend it and override
 * only the actions it handles.
 */
package com.dravevo.inter;

import android.view.View;

public class MenuClickCallBackAdapter implements MenuClickCallBack {
    @Override
    public void goForward(){}

    @Override
    public void goBack(){}

    @Override
    public void refresh(){}

    @Override
    public void home(){}

    @Override
    public void message(){}

    @Override
    public void openPC(){}

    @Override
    public void addCollection(){}

    @Override
    public void settings(){}

    @Override
    public void share(View view){}

    @Override
    public void onMoreMenuHide(boolean isHide){}
}

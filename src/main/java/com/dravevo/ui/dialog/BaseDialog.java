/*
 * Base for app dialogs: each constructor runs the empty baseInit hook and the three-argument one
 * also runs setAttr, so subclasses override these hooks to build their content.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravevo.core.R;

public class BaseDialog extends Dialog {


    /**
     * Falls back to the shared dialog_common style when no theme is given.
     */
    protected BaseDialog(Context context) {
        this(context, R.style.dialog_common);
    }

    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        baseInit(context);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        baseInit(context);
        setAttr(context);
    }

    //设置属性
    protected void setAttr(Context context) {

    }


    protected void baseInit(Context context) {
    }
}

/*
 * A Dialog whose constructors each register the supplied context as the owner activity. The cast
 * means every context passed in must be an Activity, or construction throws ClassCastException.
 */
package com.dravevo.ui.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class FullScreenDialog extends Dialog{
    public FullScreenDialog(Context context) {
        super(context);
        setOwnerActivity((Activity)context);
    }

    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
        setOwnerActivity((Activity)context);
    }

    protected FullScreenDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setOwnerActivity((Activity)context);
    }
}

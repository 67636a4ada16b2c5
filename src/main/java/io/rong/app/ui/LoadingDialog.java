/*
 * Wraps a WaitDialog so callers can show, hide, relabel and query it. show and dismiss check
 * isShowing first, so a repeated call neither shows nor dismisses the dialog a second time.
 */
package io.rong.app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.dravevo.ui.dialog.WaitDialog;

public class LoadingDialog {

    private WaitDialog waitDialog;

    public LoadingDialog(Context context) {
        waitDialog = new WaitDialog(context);
    }


    public void show() {
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    public void dismiss() {
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void setText(String text) {
        // Null or empty text falls back to the default waiting message.
        if (TextUtils.isEmpty(text)) {
            waitDialog.setMessage("请稍后...");
        } else {
            waitDialog.setMessage(text);
        }
    }


    public boolean isShowing(){
        return waitDialog.isShowing();
    }
    public void setCancelable(boolean isCancelable) {
        waitDialog.setCancelable(isCancelable);
    }
}

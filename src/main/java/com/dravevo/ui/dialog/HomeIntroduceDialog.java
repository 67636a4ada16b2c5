/*
 * Full-screen intro overlay that the user can close only through its hide view, because cancel by
 * the back key is turned off. Whichever way it is dismissed, the dismiss listener writes false
 * under the shoule_show_introduce_view key in the enter_no_clear_sp preferences file, which other
 * code can read to decide whether the intro appears again. Both constructors run the same init.
 */
package com.dravevo.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravevo.enterplorer.R;

public class HomeIntroduceDialog extends Dialog {


    public HomeIntroduceDialog(Context context) {
        this(context, R.style.dialog_home_intrudoce);
    }

    public HomeIntroduceDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected HomeIntroduceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(final Context context) {
        // With cancel off, the back key does not close the overlay; the hide view's click is the
        // path the user has.
        setCancelable(false);
        // Must run before setContentView, since Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_home_introduce, null);
        content.findViewById(R.id.hide_introduce_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Attached to dismissal rather than to the click, so the flag is saved whether the hide
        // view or code elsewhere closes the dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences preferences = context.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
                // apply writes asynchronously, so the dialog is not held up by the disk write.
                preferences.edit().putBoolean("shoule_show_introduce_view", false).apply();
            }
        });
        setContentView(content);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both dimensions use MATCH_PARENT so the intro covers the whole window, not just the
        // content's size.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}

/*
 * Shows a non-cancelable dialog with a name field and two text buttons, sized to part of the
 * screen width. The one- and two-argument constructors inflate the layout, tint the confirm text
 * with the global color from EnterConfig and route each button's click to a listener that callers
 * store through the two setters. Callers read the typed name with getNameEditTextValues.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;

public class CreateGroupDialog extends Dialog{

    private TextView refrim;
    private TextView quit_group_dialog;
    private EditText nameEditText;
    /**
     * Read only when the button is clicked, so it may be set after construction but must be
     * non-null before the user taps the confirm view.
     */
    private View.OnClickListener refrimOnClickListener;
    private View.OnClickListener quitOnClickListener;

    public CreateGroupDialog(Context context) {
        super(context);
        init(context);
    }

    public CreateGroupDialog(Context mContext, int themeResId) {
        super(mContext, themeResId);
        init(mContext);
    }

    protected CreateGroupDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void init(Context mContext){
        View myView = LayoutInflater.from(mContext).inflate(R.layout.ysp_create_group_dialog, null);
        refrim = (TextView) myView.findViewById(R.id.refrim);
        // The confirm text takes the app-wide color from EnterConfig, so it follows whatever
        // global color is configured there.
        int color = EnterConfig.getInstance().getGlobalColor();
        refrim.setTextColor(color);
        quit_group_dialog = (TextView) myView.findViewById(R.id.quit_group_dialog);
        nameEditText = (EditText) myView.findViewById(R.id.editName);
        setContentView(myView);
        // Back-key cancel and outside touch are both off, so the dialog closes only when code
        // calls dismiss or cancel, for example from one of the stored listeners.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        WindowManager m = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Width is 80% of the default display width in pixels, truncated to int: a 1080 px display
        // gives 864 px. Height keeps the window's default.
        p.width = (int) (d.getWidth() * 0.8);
        window.setWindowAnimations(R.style.cike_alert_dialog_anim);
        // The edited attributes take effect only once they are written back here.
        window.setAttributes(p);
        refrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the listener stored by setRefrimOnClickListener; the inner listener
                // is fixed at init, so swapping the field later changes the target without
                // rewiring the view.
                refrimOnClickListener.onClick(v);
            }
        });
        quit_group_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitOnClickListener.onClick(v);
            }
        });
    }

    public void setRefrimOnClickListener(View.OnClickListener listener){
        refrimOnClickListener = listener;
    }

    public void setQuitOnClickListener(View.OnClickListener listener){
        quitOnClickListener = listener;
    }

    public String getNameEditTextValues(){
        return nameEditText.getText().toString();
    }

}

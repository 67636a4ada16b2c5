/*
 * A dialog whose themed constructor inflates the file2html_dialog layout as its content and
 * exposes that layout's cancel TextView, so callers can attach their own click handling to it.
 */
package com.dravevo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravevo.enterplorer.R;

public class File2HtmlChangeDialog extends Dialog {

    Context context
    ;
    private View customView;
    private TextView cancleButton;


    /**
     * Sets no content view, so getCancleButton returns null for dialogs built this way.
     */
    public File2HtmlChangeDialog(Context context) {
        super(context);

        this.context = context;
    }

    public File2HtmlChangeDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
        customView= LayoutInflater.from(context).inflate(R.layout.file2html_dialog,null);
        setContentView(customView);
        cancleButton = (TextView) customView.findViewById(R.id.file2html_cancel);
    }

    /**
     * Returns null unless the dialog was created with the themed constructor.
     */
    public TextView getCancleButton() {
        return cancleButton;
    }
}

/*
 * Builds the waiting panel entirely in code: a dark rounded box with a spinner and an optional
 * line of text. The views are created when the BaseDialog constructor calls baseInit. That is why
 * the message constructor can call setMessage right after this(context): the text view already
 * exists by then.
 */
package com.dravevo.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravevo.core.R;
import com.dravevo.utils.BaseUtil;

/**
 * Small waiting dialog: a spinner and an optional message. Its views are built in code.
 */
public class WaitDialog extends BaseDialog {

    private TextView mMessageView;

    public WaitDialog(Context context) {
        this(context, R.style.dialog_waiting);
    }

    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public WaitDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    /**
     * Runs from the BaseDialog constructor; mMessageView has no initializer, so it keeps the view.
     */
    @Override
    protected void baseInit(Context context) {
        // The no-title feature has to be requested before setContentView at the end of this
        // method, because Android rejects window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels for the screen density. It is used both as the panel padding
        // and as the gap between spinner and text.
        int padding = BaseUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The alpha byte CC makes the black about 80% opaque, so the page behind the dialog still
        // shows faintly.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(BaseUtil.dip2px(context, 8));
        root.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new LinearLayout.LayoutParams(BaseUtil.dip2px(context, 32), BaseUtil.dip2px(context, 32)));

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Starts hidden, so a dialog with no message shows only the 32 dp spinner.
        mMessageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.leftMargin = padding;
        root.addView(mMessageView, messageParams);
        setContentView(root);
    }

    /**
     * Shows the text beside the spinner; empty text hides it.
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        // TextUtils.isEmpty treats null and "" alike, so setMessage(null) also hides the text and
        // the panel shrinks back around the spinner.
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}

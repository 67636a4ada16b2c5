/*
 * Builds a vertical dialog layout in code: title, message, custom content, a divider line and a
 * bar with negative and positive buttons. Every part starts hidden except the line and the bar,
 * and each setter shows its part only when given non-empty input. The setters use the views made
 * in baseInit, so they work only after the BaseDialog constructor has run it. setButton also
 * recomputes the divider between the buttons, so it shows only while both are visible.
 */
package com.dravevo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.utils.BaseUtil;

/**
 * The app's alert dialog: a title, a message (HTML) or custom content, and up to two mButtonBar.
 * Its views are built in code.
 */
public class CommonDialog extends BaseDialog {

    private TextView mTitleView;
    private TextView mMessageView;
    private FrameLayout mContentView;
    private View mButtonLine;
    private LinearLayout mButtonBar;
    private View mButtonDivider;
    private TextView mNegativeButton;
    private TextView mPositiveButton;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs from the BaseDialog constructor; the view fields have no initializers, so they keep
     * what is set here.
     */
    @Override
    protected void baseInit(Context context) {
        // Must come before setContentView below; the dialog draws its own title view instead of
        // the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = BaseUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The dialog is at least 80% of the screen width; for example, a screen 1080 px wide gives
        // a minimum of 864 px.
        root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(BaseUtil.dip2px(context, 6));
        // White with 6 dp rounded corners.
        root.setBackgroundDrawable(background);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setPadding(padding, padding, padding, 0);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, matchWrap());

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.parseColor("#666666"));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setPadding(padding, padding, padding, padding);
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView, matchWrap());

        mContentView = new FrameLayout(context);
        mContentView.setPadding(padding, padding, padding, padding);
        mContentView.setVisibility(View.GONE);
        root.addView(mContentView, matchWrap());

        mButtonLine = new View(context);
        mButtonLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(mButtonLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = BaseUtil.dip2px(context, 48);
        mNegativeButton = newButton(context, Color.parseColor("#666666"));
        mNegativeButton.setVisibility(View.GONE);
        // Both buttons have width 0 and weight 1, so visible buttons share the width equally, and
        // one shown alone takes all of it.
        mButtonBar.addView(mNegativeButton, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        mButtonDivider = new View(context);
        mButtonDivider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        mButtonDivider.setVisibility(View.GONE);
        // Divider 1 px wide between the buttons.
        mButtonBar.addView(mButtonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        // The theme colour is read once, when the dialog is built; a later change to the global
        // colour does not reach a dialog that already exists.
        mPositiveButton = newButton(context, EnterConfig.getInstance().getGlobalColor());
        mPositiveButton.setVisibility(View.GONE);
        mButtonBar.addView(mPositiveButton, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(mButtonBar, matchWrap());

        setContentView(root);
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView newButton(Context context, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    /**
     * An empty title hides the title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * The message is read as HTML, so markup such as &lt;br/&gt; is rendered.
     */
    public void setMessage(String message) {
        // A null message gives empty text and hides the view, so Html.fromHtml is never called
        // with null.
        mMessageView.setText(message == null ? "" : Html.fromHtml(message));
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the given view in place of the message.
     */
    public void setContent(View content) {
        mContentView.removeAllViews();
        // Replaces any earlier content; by Android's rule the view must not already have a parent,
        // or addView throws.
        mContentView.addView(content);
        mContentView.setVisibility(View.VISIBLE);
        // The message is hidden here, but a later setMessage with text shows it again next to the
        // content.
        mMessageView.setVisibility(View.GONE);
    }

    /**
     * An empty text hides the button. The listener gets BUTTON_NEGATIVE; without one the click
     * does nothing.
     */
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * An empty text hides the button. The listener gets BUTTON_POSITIVE; without one the click
     * does nothing.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Removes the button bar, e.g. when the content brings its own mButtonBar.
     */
    public void hideAllButton() {
        mButtonLine.setVisibility(View.GONE);
        mButtonBar.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the button's listener; the dialog is not dismissed here, so a listener
     * must dismiss it if needed.
     */
    private void setButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                }
            }
        });
        // Evaluated after this button's visibility has changed. For example, giving the positive
        // button text while the negative button is visible shows the divider, and clearing either
        // text hides it.
        boolean both = mNegativeButton.getVisibility() == View.VISIBLE
                && mPositiveButton.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}

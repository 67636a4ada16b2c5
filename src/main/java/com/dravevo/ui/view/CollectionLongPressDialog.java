/*
 * Builds a plain white dialog entirely in code, as a vertical column holding a grey single-line
 * title row and a 48dp action row. The constructor sets the theme, drops the window title and sets
 * the column as the content. Callers then find both rows through the ids on the view from
 * getCustomView.
 */
package com.dravevo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.enterplorer.R;
import com.dravevo.utils.BaseUtil;

/**
 * Long-press menu with a title line (R.id.collection_title) and one action (R.id.del_collection);
 * the callers fill in the texts and the click through getCustomView(). Built in code.
 */
public class CollectionLongPressDialog extends Dialog {

    private View mCustomView;

    public CollectionLongPressDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView, since the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = BaseUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Keeps the dialog at least 80% of the screen width, so a 1080 px wide screen gives at
        // least 864 px.
        root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));

        TextView title = new TextView(context);
        // These ids are the only way callers can reach the rows, through
        // getCustomView().findViewById.
        title.setId(R.id.collection_title);
        title.setTextColor(Color.parseColor("#999999"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setSingleLine(true);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView action = new TextView(context);
        action.setId(R.id.del_collection);
        // The action row comes with a fixed preset text, and callers may replace it.
        action.setText("删除");
        action.setGravity(Gravity.CENTER_VERTICAL);
        action.setTextColor(Color.parseColor("#333333"));
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        action.setPadding(padding, 0, padding, 0);
        root.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BaseUtil.dip2px(context, 48)));

        // Held so callers get the same root view that was set as the content.
        mCustomView = root;
        setContentView(root);
    }

    public View getCustomView() {
        return mCustomView;
    }
}

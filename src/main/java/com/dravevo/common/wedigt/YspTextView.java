/*
 * A TextView given a rounded background in the global color. init builds one drawable from the
 * radius dimension with the color passed for both color arguments, and hands it to
 * DrawableUtils.newSelector as the first state with the other three null.
 */
package com.dravevo.common.wedigt;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.utils.DrawableUtils;

public class YspTextView extends TextView{

    public YspTextView(Context context) {
        this(context, null);
    }

    public YspTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YspTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setBackground(Drawable) exists only from API 16 (JELLY_BEAN), hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        // In the layout editor init returns early and the default background stays.
        if (isInEditMode()) {
            return;
        }
        int color = EnterConfig.getInstance().getGlobalColor();
        int radio = context.getResources().getDimensionPixelOffset(R.dimen.btn_radio_size);
        Drawable normalState = DrawableUtils.newRadioDrawable(0, radio, color, color);
        setBackground(DrawableUtils.newSelector(normalState, null, null, null));
    }
}

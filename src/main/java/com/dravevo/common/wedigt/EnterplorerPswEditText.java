/*
 * An EditText styled from the global color. Each constructor runs init, which builds a background
 * from a corner-radius dimension, the global color, white and a line width, then sets the same
 * padding on all four sides.
 */
package com.dravevo.common.wedigt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.utils.DrawableUtils;

public class EnterplorerPswEditText extends EditText {

    public EnterplorerPswEditText(Context context) {
        super(context);
        init(context);
    }


    public EnterplorerPswEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnterplorerPswEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int color = EnterConfig.getInstance().getGlobalColor();
        int radio = context.getResources().getDimensionPixelOffset(R.dimen.btn_radio_size);
        int lineSize = context.getResources().getDimensionPixelOffset(R.dimen.edit_text_line_size);
        setBackground(DrawableUtils.newEditTextBg(radio, color, Color.WHITE, lineSize));
        // Padding is applied after setBackground because setting a background can replace the
        // view's padding with the drawable's own; setting it afterwards keeps the dimension value.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.edit_text_padding);
        setPadding(padding, padding, padding, padding);
    }


}

/*
 * A CheckBox whose background is built once, at construction, by DrawableUtils from an unchecked
 * image, a checked icon and the app-wide global color read from EnterConfig. Each of the three
 * constructors calls init after super, so the background is set however the view is created.
 */
package com.dravevo.common.wedigt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.utils.DrawableUtils;

public class EnterplorerCheckBox extends CheckBox {

    public EnterplorerCheckBox(Context context) {
        super(context);
        init(context);
    }


    public EnterplorerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnterplorerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The global color is read only here, so a later change to it does not restyle boxes that
     * already exist.
     */
    private void init(Context context) {
        Drawable normalDraw = context.getResources().getDrawable(R.drawable.select_off);
        Drawable inIcon = context.getResources().getDrawable(R.drawable.icon_checked_src);
        Drawable cDraw = DrawableUtils
                .getYspCheckBoxDraw(EnterConfig.getInstance().getGlobalColor(), normalDraw, inIcon);
        setBackground(cDraw);
    }
}

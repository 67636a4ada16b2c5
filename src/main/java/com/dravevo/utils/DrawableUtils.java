package com.dravevo.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables built in code, so widgets can take the company's global colour.
 */
public class DrawableUtils {

    /**
     * Rounded rectangle with a stroke of strokeWidth pixels in strokeColor, filled with fillColor.
     */
    public static GradientDrawable newRadioDrawable(int strokeWidth, int radius, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /**
     * Edit text background: rounded, a lineSize pixel border in strokeColor, filled with fillColor.
     */
    public static GradientDrawable newEditTextBg(int radius, int strokeColor, int fillColor, int lineSize) {
        return newRadioDrawable(lineSize, radius, strokeColor, fillColor);
    }

    /**
     * State list for normal, pressed, focused and disabled; a null drawable leaves its state out.
     */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed, Drawable focused, Drawable unable) {
        StateListDrawable selector = new StateListDrawable();
        if (pressed != null) {
            selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        }
        if (focused != null) {
            selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
        }
        if (unable != null) {
            selector.addState(new int[]{-android.R.attr.state_enabled}, unable);
        }
        if (normal != null) {
            selector.addState(new int[]{}, normal);
        }
        return selector;
    }

    /**
     * Check box or radio button drawable: the off image normally, the checked image when checked,
     * both tinted with the given colour.
     */
    public static StateListDrawable getYspCheckBoxDraw(int color, Drawable normal, Drawable checked) {
        Drawable normalTinted = normal.mutate();
        normalTinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable checkedTinted = checked.mutate();
        checkedTinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, checkedTinted);
        selector.addState(new int[]{}, normalTinted);
        return selector;
    }
}

// Stand-in for the SwitchButton widget library's com.kyleduo.switchbutton.SwitchButton: an on/off
// CompoundButton drawn as a coloured track with a round thumb, toggled by a tap.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private ColorStateList backColor = ColorStateList.valueOf(Color.LTGRAY);

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        setMinWidth((int) (48 * density));
        setMinHeight((int) (28 * density));
        setClickable(true);
    }

    /**
     * The track takes the colour for the current state, e.g. a checked and an unchecked colour.
     */
    public void setBackColor(ColorStateList backColor) {
        this.backColor = backColor;
        invalidate();
    }

    /**
     * The stand-in has no animation, so this is the same as setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2;
        track.set(left, top, right, bottom);
        paint.setColor(backColor.getColorForState(getDrawableState(), backColor.getDefaultColor()));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb jumps straight to the other end, unlike the library's SwitchButton, which
        // slides it across with an animation.
        float centerX = isChecked() ? right - radius : left + radius;
        canvas.drawCircle(centerX, top + radius, radius * 0.85f, paint);
    }
}

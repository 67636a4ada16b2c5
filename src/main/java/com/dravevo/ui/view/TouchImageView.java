/*
 * Shows an image through a matrix that fitImage resets to fit and centre it whenever the drawable
 * or the view size changes. Touches feed a ScaleGestureDetector for pinch zoom, clamped between
 * fitted size and MAX_SCALE, and single-finger moves pan the image. After every change
 * fixTranslation pulls the mapped image back so it stays centred or covers the view. mScale tracks
 * zoom relative to the fitted size and is set back to 1 on each fit.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image on screen and lets the user zoom it with two fingers (up to 3x)
 * and move the zoomed image with one. Clicks and long clicks still reach the view's listeners.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Last finger position, so a move applies only the distance since the previous event.
     */
    private final PointF mLast = new PointF();
    /** Zoom relative to the fitted size; 1 means fitted. */
    private float mScale = 1f;
    /**
     * Set on down and cleared on up or cancel; panning only happens in between.
     */
    private boolean mDragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the total zoom rather than the step. With mScale 2.5 and factor 1.5 the
                // target 3.75 becomes 3, and the factor applied is recalculated as 3 / 2.5 = 1.2.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = newScale / mScale;
                mScale = newScale;
                // Scales around the fingers' focus point, so the spot under the fingers stays put
                // before fixTranslation adjusts it.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Called from the ImageView constructor too, before the fields are set.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole image: a 2000x1000 image in a 1000x1000 view gets 0.5,
        // giving 1000x500 with 250 px left above and below by the translate.
        float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((getWidth() - imageWidth * scale) / 2f, (getHeight() - imageHeight * scale) / 2f);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below can tell a pinch from a
        // one-finger pan.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pan needs exactly one finger and no pinch running, so a second finger never
                // drags the image.
                if (mDragging && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                // Updated even when no pan was applied, so a pan that resumes after a pinch starts
                // from the current point.
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues from where it is, without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Passing the event on keeps click and long-click detection working; returning true keeps
        // the rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Keeps the image over the view: centred while smaller than it, its edges at the view's
     * edges otherwise.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the current matrix to get where the image lies on
        // screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(fixDelta(rect.left, rect.right, getWidth()), fixDelta(rect.top, rect.bottom, getHeight()));
    }

    /**
     * Returns the shift for one axis. For a 1000 px view: an image at 100..700 (smaller) moves by
     * 200 − 100 = 100 to 200..800; one at 50..2050 moves by −50 so its start meets the edge; one
     * at −1500..500 moves by 500 so its end meets the edge.
     */
    private static float fixDelta(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}

/*
 * Picks an item from an adapter by turning a wheel of rows, with currentItem drawn in the centre
 * row and scrollingOffset as the sub-row shift. Drags feed doScroll directly. A fling drives the
 * Scroller, which computeScroll turns into doScroll steps. When motion ends, justify animates the
 * remaining offset to the nearest row. isScrollingPerformed pairs each onScrollingStarted with one
 * onScrollingFinished. Item views are cached per row slot and reused through the adapter's
 * convertView, and a data change clears the measured height so layout and drawing start over.
 */
package com.dravevo.ui.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dravevo.ui.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The adapter's item views are drawn one under the other with the current
 * item in the middle between two lines; dragging or flinging turns the wheel, and when it stops
 * it settles on the nearest item and tells the scrolling listeners.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Length of the settling animation in milliseconds, as passed to Scroller.startScroll.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    /** Item height in pixels, taken from the first item view; 0 until measured. */
    private int itemHeight = 0;
    /** How far the items are drawn below their resting place, in pixels. */
    private int scrollingOffset = 0;
    /**
     * True from the first drag or fling until finishScrolling, so listeners hear one start and one
     * finish per gesture.
     */
    private boolean isScrollingPerformed;
    /**
     * True while the Scroller runs the settling animation rather than a fling; computeScroll uses
     * it to decide what comes after the animation.
     */
    private boolean justifying;
    /**
     * Last Scroller Y seen, so only the change since the previous frame goes to doScroll; reset to
     * 0 before each Scroller start because both start at 0.
     */
    private int lastScrollY;

    private Scroller scroller;
    private GestureDetector gestureDetector;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /** Item views kept for reuse, one per drawn row. */
    private final List<View> itemViews = new ArrayList<View>();
    private LinearLayout itemsParent;
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clearing the height makes getItemHeight measure again with the new items.
            itemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (!scroller.isFinished()) {
                    // A touch during a fling or settle stops the wheel where it is; justify runs
                    // again when the finger lifts.
                    scroller.forceFinished(true);
                    justifying = false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous position minus the current one, so negating it makes a
                // downward drag a positive delta, which moves items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                justifying = false;
                lastScrollY = 0;
                // Bounds of ±Integer.MAX_VALUE/2 leave the fling unbounded; doScroll does the
                // clamping at the ends.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // Detached so changes in the old adapter no longer reach this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Cached views came from the old adapter and cannot be passed back to the new one as
        // convertView.
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * How many rows the wheel is tall when its height is not fixed by the layout.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * A cyclic wheel goes on from the last item to the first and back.
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the item at index in the middle; on a cyclic wheel any index is wrapped into range,
     * otherwise an index out of range is ignored. Scrolling listeners are not called.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps negatives too: with 10 items, −3 gives ((−3 % 10) + 10) % 10 = 7 and 23 gives
            // 3.
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            // Iterates a copy so a listener can add or remove listeners inside its callback.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the items by delta pixels (down for a positive delta), stepping the current item each
     * time a whole row has passed.
     */
    private void doScroll(int delta) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int height = getItemHeight();
        if (count == 0 || height == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the offset left afterwards stays between
        // −height and height. With height 40, currentItem 5, offset 30 and delta 60: offset 90,
        // steps 2, pos 3, offset 90 − 80 = 10.
        int steps = scrollingOffset / height;
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Past the top, only currentItem steps are taken. From item 1 with offset 90 this
            // gives item 0 and offset 90 − 40 = 50, which the end check below then zeroes.
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // Same clamp at the last item, taking only the steps that reach it.
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * height;
        currentItem = pos;
        if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == count - 1 && scrollingOffset < 0))) {
            // No turning past either end.
            scrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * Turns the wheel to the nearest item; reports the end of scrolling once it rests there.
     */
    private void justify() {
        int height = getItemHeight();
        int delta = -scrollingOffset;
        // Rounds to the nearer row. With height 40, offset 25 (past half) gives delta 15, and
        // doScroll turns the resulting 40 into one full step with offset 0; offset −25 gives −15;
        // offset 10 gives −10 back to the current row.
        if (height > 0 && Math.abs(scrollingOffset) > height / 2) {
            delta = scrollingOffset > 0 ? height - scrollingOffset : -height - scrollingOffset;
        }
        if (delta != 0) {
            justifying = true;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; invalidate below keeps frames coming until the
        // Scroller is done.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                // The end of a settle finishes the gesture; the end of a fling still needs justify
                // to land on a row.
                if (justifying) {
                    finishScrolling();
                } else {
                    justify();
                }
            } else {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // Returning true even when disabled or empty keeps the touch from going to views
            // behind the wheel.
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A fling is reported as handled and is settled in computeScroll. Any other release, with
        // no animation running, settles here.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null) {
            // Uses item 0 in slot 0, measured unconstrained. With no items it stays 0 and is tried
            // again on the next call.
            View view = obtainItemView(0, 0);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
        }
        return itemHeight;
    }

    /**
     * The view for the row at slot showing item index: wrapped on a cyclic wheel, an empty item
     * beyond the ends of a non-cyclic one.
     */
    private View obtainItemView(int slot, int index) {
        int count = viewAdapter.getItemsCount();
        if (count == 0) {
            return null;
        }
        // Grows the cache with nulls so every slot has an entry, and null means the adapter builds
        // a new view.
        while (itemViews.size() <= slot) {
            itemViews.add(null);
        }
        View convertView = itemViews.get(slot);
        View view;
        if (isCyclic) {
            // Wraps the index the same way as setCurrentItem, so row −1 shows the last item.
            view = viewAdapter.getItem(((index % count) + count) % count, convertView, itemsParent);
        } else if (index < 0 || index >= count) {
            view = viewAdapter.getEmptyItem(convertView, itemsParent);
        } else {
            view = viewAdapter.getItem(index, convertView, itemsParent);
        }
        itemViews.set(slot, view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural height is visibleItems rows: five rows of 40 px give 200 px plus padding.
        int height = getItemHeight() * visibleItems;
        int width = 0;
        if (viewAdapter != null) {
            int count = viewAdapter.getItemsCount();
            for (int i = 0; i < count; i++) {
                // Reuses slot 0 for each item in turn, since only the widest measured width is
                // kept.
                View view = obtainItemView(0, i);
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    width = Math.max(width, view.getMeasuredWidth());
                }
            }
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        // resolveSize keeps the parent's exact or at-most limits over these natural sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        if (viewAdapter == null || height == 0) {
            return;
        }
        int width = getWidth();
        // Top of the centre row: a 200 px view with 40 px rows gives 80.
        int centerTop = (getHeight() - height) / 2;
        // Enough rows to cover the view, plus one at each end for the part scrolled in.
        int half = Math.max(visibleItems, getHeight() / height) / 2 + 1;
        // With half 3, rows −3..3 use slots 0..6, and row i is drawn at centerTop + i·height +
        // scrollingOffset.
        for (int i = -half; i <= half; i++) {
            View view = obtainItemView(i + half, currentItem + i);
            if (view == null) {
                continue;
            }
            // Each row is measured and laid out by hand because the item views are never attached
            // to a parent.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            canvas.save();
            canvas.translate(0, centerTop + i * height + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // The two lines frame the centre row, which holds currentItem.
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, width, centerTop + height, linePaint);
    }
}

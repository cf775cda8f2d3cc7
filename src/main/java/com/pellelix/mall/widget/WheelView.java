/*
 * A vertical picker that draws the adapter's item texts in rows around the current index and
 * changes that index from touch. The adapter is observed, so a change in data or text size clamps
 * the index and remeasures the wheel. setCurrentItem wraps or clamps an index and notifies the
 * registered listeners only on a real change. While a drag is in progress, onDraw shifts the rows
 * by the finger's offset; on release, onTouchEvent turns either the tap position or the drag
 * distance into a whole-item step.
 */
package com.pellelix.mall.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pellelix.mall.widget.adapters.ListWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It shows visibleItems rows of the adapter's texts centred on the
 * current item, which sits in a highlighted band. Dragging moves the wheel; on release it settles
 * on the item the drag distance reaches, and a tap selects the tapped row. A cyclic wheel wraps
 * around its ends, otherwise the index is clamped to the items.
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    private float downY;
    /**
     * The finger's travel since ACTION_DOWN, positive downward; it is zero whenever no drag is in
     * progress.
     */
    private float dragOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A shorter list keeps the index inside it; no change event is fired for this.
            currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ListWheelAdapter<?> viewAdapter) {
        // Detaching from the old adapter stops its later changes from reaching this wheel.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Called directly so that a new adapter, or none, clamps the index and remeasures at once.
        observer.onChanged();
    }

    public void setVisibleItems(int count) {
        // At least one row, so the row-height divisions in onDraw and onTouchEvent never divide by
        // zero.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (wrapped when cyclic, clamped otherwise) and tells the listeners if it changed. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        // With no items there is no valid index; the call does nothing, not even a redraw.
        if (count == 0) {
            return;
        }
        // The double modulo keeps negative values in range: with count 5, index -1 gives (-1 % 5 +
        // 5) % 5 = 4. Without cyclic, -1 clamps to 0 and 7 clamps to 4.
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float textSizePx() {
        int sp = adapter == null ? 18 : adapter.getTextSize();
        // Text size is kept in sp and converted with scaledDensity, so the user's font scaling
        // applies.
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row gets twice the text height: 5 rows at 18sp with scaledDensity 2 give 5 * 36 * 2
        // = 360 px plus padding; resolveSize lets the parent's spec limit this.
        int height = (int) (visibleItems * textSizePx() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Row height comes from the actual height, so a view made taller than measured spaces its
        // rows out.
        float itemHeight = getHeight() / (float) visibleItems;
        float centerY = getHeight() / 2f, centerX = getWidth() / 2f;
        paint.setColor(0x0F000000);
        // The translucent band and its two divider lines mark the selection slot; they are drawn
        // even when there are no items.
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        paint.setTextSize(textSizePx());
        paint.setTextAlign(Paint.Align.CENTER);
        // The drag splits into whole rows and a remainder: dragOffset 130 with itemHeight 50 gives
        // shift 2 and rest 30, so the item two places earlier is drawn 30 px below the centre.
        // Dragging down therefore brings earlier items into view.
        int shift = (int) (dragOffset / itemHeight);
        float rest = dragOffset - shift * itemHeight;
        // One extra row beyond each visible edge is drawn, so rows that are partly scrolled in at
        // the top and bottom are filled.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem - shift + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + rest;
            // Only the row whose centre lies within half a row of the slot centre is drawn dark;
            // the others are grey.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? 0xFF333333 : 0xFF999999);
            canvas.drawText(adapter.getItemText(index), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty lets the touch go to other views.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Keeps the parent, such as a scrolling container, from taking over the vertical
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                float itemHeight = getHeight() / (float) visibleItems;
                // Movement under the touch slop counts as a tap: a tap 1.6 rows below the centre
                // gives +2. A real drag steps the opposite way, so dragOffset +120 with itemHeight
                // 50 gives -2, matching what onDraw showed.
                int delta = Math.abs(dragOffset) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        ? Math.round((event.getY() - getHeight() / 2f) / itemHeight)
                        : -Math.round(dragOffset / itemHeight);
                // Cleared before setCurrentItem, so its redraw shows the settled position with no
                // leftover offset.
                dragOffset = 0;
                setCurrentItem(currentItem + delta);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back without changing the item.
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}

/*
 * init takes the ListView's own scroll listener and forwards every event to the delegate stored by
 * setOnScrollListener. On each scroll, updatePinned finds the current section header and builds
 * its view once per section. It then works out how far the next header pushes that view up, and
 * dispatchDraw paints it over the children. The DataSetObserver drops the cached view whenever the
 * data changes, and setAdapter moves the observer to the new adapter. Pinning happens only with
 * adapters that implement PinnedSectionListAdapter.
 */
package com.pellelix.mall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header row of the current section (the nearest pinned row at or above
 * the first visible row) over its top edge. The next header pushes it up as it arrives. Scroll
 * events are still passed to the listener set with setOnScrollListener.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose view types can be marked as section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener delegate;
    private PinnedSectionListAdapter pinnedAdapter;
    private View pinnedView;
    /**
     * -1 means no row is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * The pinned view's vertical shift in pixels, always 0 or less.
     */
    private int pinnedOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clearing both fields forces the header view to be rebuilt on the next scroll.
            pinnedPosition = -1;
            pinnedView = null;
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // super is called because the overridden setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (delegate != null) {
                    delegate.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (delegate != null) {
                    delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegate = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is taken off the old adapter before the field is replaced.
        if (pinnedAdapter != null) {
            pinnedAdapter.unregisterDataSetObserver(observer);
        }
        pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        if (pinnedAdapter != null) {
            pinnedAdapter.registerDataSetObserver(observer);
        }
        // Any cached header from the previous adapter is dropped before the switch.
        observer.onChanged();
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // Needs pinnedAdapter to be non-null. Both callers reach this only after that check.
        return pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visibleCount) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        if (pinnedAdapter != null && adapter != null && visibleCount > 0) {
            // Walks back from the first visible row, kept within the last index, to the nearest
            // pinned row. For example, with headers at 0 and 5 and first row 7, the section is 5.
            for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
                if (isPinned(adapter, i)) {
                    section = i;
                    break;
                }
            }
        }
        // A header already showing fully at the top needs no copy.
        if (section == first && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop()) {
            section = -1;
        }
        if (section == -1) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // The view is rebuilt only when the section changes or the cache was cleared. A null
        // convertView keeps it separate from the list's recycled rows.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedPosition = section;
            pinnedView = adapter.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // The view is measured at the list's inner width with an unconstrained height, then
            // laid out at the origin.
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        pinnedOffset = 0;
        // Looks for the next pinned row among the visible ones. For example, with a pinned height
        // of 40 and the next header's top 25 px below the padding, the offset is -15. At a top of
        // 40 or more, the offset stays 0.
        for (int i = 1; i < visibleCount && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                pinnedOffset = Math.min(0, top - pinnedView.getHeight());
                break;
            }
        }
        // Requests a redraw so that dispatchDraw picks up the new view and offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            // Moves past the padding and applies the push-up offset, then clips drawing to the
            // header's own bounds.
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}

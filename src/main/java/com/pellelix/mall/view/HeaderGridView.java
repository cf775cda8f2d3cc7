/*
 * addHeaderView wraps each header in a FrameLayout that measures itself at the grid's inner width.
 * setAdapter then wraps the caller's adapter in HeaderAdapter. HeaderAdapter puts headers.size() x
 * columns() cells in front of the items and maps every later position back by subtracting that
 * count. columns() prefers the value passed to setNumColumns. Data-set observers are registered on
 * the inner adapter, so its change notices reach the grid directly.
 */
package com.pellelix.mall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items. Each header fills one whole row: it takes the
 * first cell of the row, measured at the grid's full width, and the other cells of that row are
 * empty placeholders. Adapter positions therefore count numColumns cells per header, so with two
 * columns and one header the first item is at position 2. Header cells are not clickable.
 * Add headers before calling setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FrameLayout wrappers, not the views the caller passed in.
     */
    private final List<View> headers = new ArrayList<View>();
    /** Requested column count; set from the super constructor, so it has no initializer. */
    private int requestedColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * Uses the value given to setNumColumns when it is positive. Otherwise it falls back to
     * getNumColumns, kept at 1 or more so that header cell counts never collapse to zero.
     */
    private int columns() {
        if (requestedColumns > 0) {
            return requestedColumns;
        }
        return Math.max(1, getNumColumns());
    }

    public void addHeaderView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The width is the grid's measured width minus its horizontal padding. This makes
                // the header span the whole row even though its cell is one column wide.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        // The caller's view fills the wrapper's width and takes its own height.
        row.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers or a null adapter, the adapter is passed through unwrapped. Headers
        // added after this call take effect only when setAdapter is called again.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * For example, 2 headers with 3 columns take 6 cells.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have a null item and an id of -1.
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // position / columns() picks the header row. For example, with 3 columns, position 4
            // is in header row 1, and 4 % 3 = 1, so it gets a placeholder.
            View header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // A new invisible placeholder is made on every call. Its minimum height follows the
            // header's current height, which is 0 before the header's first layout.
            View placeholder = new View(parent.getContext());
            placeholder.setVisibility(INVISIBLE);
            placeholder.setMinimumHeight(header.getHeight());
            return placeholder;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells use the header/footer type, which the AdapterView does not recycle into
            // item views.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The header type is not counted among the view types, so the inner adapter's count is
            // used as it is.
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // This is false because header cells are disabled, which makes the grid ask isEnabled
            // for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}

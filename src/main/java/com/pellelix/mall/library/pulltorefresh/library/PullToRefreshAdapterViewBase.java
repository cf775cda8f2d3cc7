/*
 * Supplies the two readiness checks the pull gesture asks for when the refreshable view is a list
 * or grid, plus pass-throughs for its adapter and item clicks.
 */
package com.pellelix.mall.library.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Pull to refresh around a list or grid: ready at the start when the first row is fully shown, at the end likewise. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T v = getRefreshableView();
        // An empty view counts as ready. Otherwise the first visible row must be position 0, with
        // its top not tucked under the top padding: top 0 with padding 0 passes, while top -5
        // fails because the row is partly scrolled off.
        return v.getChildCount() == 0
                || (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T v = getRefreshableView();
        int n = v.getChildCount();
        if (n == 0) {
            return true;
        }
        View last = v.getChildAt(n - 1);
        // With 20 positions, position 19 must be visible and its bottom must lie at or above the
        // height minus the bottom padding.
        return v.getLastVisiblePosition() >= v.getCount() - 1 && last.getBottom() <= v.getHeight() - v.getPaddingBottom();
    }
}

/*
 * Wraps a BottomScrollView in the pull gesture and decides readiness at each end from the scroll
 * offset alone.
 */
package com.pellelix.mall.library.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pellelix.mall.view.BottomScrollView;

/** Pull to refresh around a BottomScrollView; the content declared inside this view in XML goes into the scroll view. */
public class PullToRefreshScrollView extends PullToRefreshBase<BottomScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BottomScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new BottomScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready at the start only when the view is not scrolled at all.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        BottomScrollView v = getRefreshableView();
        View child = v.getChildAt(0);
        // Ready when there is no child, or when the scroll offset plus the height reaches the
        // child's bottom plus the bottom padding. For example, with a child bottom of 1000,
        // padding 0 and height 400, scrollY must be at least 600.
        return child == null || v.getScrollY() + v.getHeight() >= child.getBottom() + v.getPaddingBottom();
    }
}

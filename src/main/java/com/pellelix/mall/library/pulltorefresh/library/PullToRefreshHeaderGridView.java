package com.pellelix.mall.library.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.pellelix.mall.view.HeaderGridView;

/** Pull to refresh around a HeaderGridView; grid attributes (numColumns…) set on this view apply to the grid. */
public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new HeaderGridView(context, attrs);
    }
}

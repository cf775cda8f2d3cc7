package com.pellelix.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view wrapped by PullToRefreshScrollView (UserCenterFragment); that class decides
 * from its scroll position whether it is at the top or the bottom.
 */
public class BottomScrollView extends ScrollView {

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

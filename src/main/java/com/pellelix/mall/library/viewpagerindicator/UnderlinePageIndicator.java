/*
 * Draws a bar one page's share of this view's width and slides it as the pager scrolls.
 * setViewPager must be called first; it replaces the pager's page listener, so other listeners are
 * set here instead. Each scroll, each selection while at rest and each return to idle calls
 * show(). show() makes the bar visible and, when fading is on and the pager is idle, posts a hide
 * after FADE_DELAY. mHidden is shared between show() and the posted hide, and only onDraw reads
 * it.
 */
package com.pellelix.mall.library.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pellelix.mall.R;

/**
 * A line one page wide under the current page, following the pager's scroll. With fades on, the
 * line hides once the pager has been idle for a moment. It is the pager's page listener and
 * forwards every event to the one set on it.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Milliseconds the pager must stay idle before the bar hides; postDelayed takes milliseconds.
     */
    private static final int FADE_DELAY = 300;

    private final Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mFades = true;
    private boolean mHidden;
    private int mCurrent;
    private float mOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mHidden = true;
            invalidate();
        }
    };

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.text_red));
    }

    public void setFades(boolean fades) {
        mFades = fades;
        show();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        mCurrent = viewPager.getCurrentItem();
        mOffset = 0;
        show();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Shows the line; with fades on, hides it again after the delay. */
    private void show() {
        // Cancels any pending hide, so only the latest call schedules one.
        removeCallbacks(mHide);
        mHidden = false;
        // No hide is posted while the pager is dragging or settling; the bar stays until the pager
        // reports idle.
        if (mFades && mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            postDelayed(mHide, FADE_DELAY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The page count is read on every draw, so the bar width follows the adapter whenever the
        // view is redrawn.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0 || mHidden) {
            return;
        }
        // The content width divided by the page count: 300 px and 3 pages give 100 px. At position
        // 1 with offset 0.5, the bar starts at 150 px plus the left padding.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (mCurrent + mOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrent = position;
        mOffset = positionOffset;
        show();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is moving, onPageScrolled already tracks the position. Setting it here
        // would jump the bar to the target page before the scroll gets there.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrent = position;
            mOffset = 0;
            show();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        // Returning to idle starts the fade timer that show() skipped during the scroll.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            show();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

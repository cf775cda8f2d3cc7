/*
 * Draws a centred row of dots for the pager's pages and highlights the selected one. setViewPager
 * must be called first: it takes over the pager's page listener and reads the current page and the
 * page count. Other code sets its own listener here rather than on the pager, since setting one on
 * the pager replaces this indicator. The count is cached in mCount, so notifyDataSetChanged must
 * be called again after the adapter's page count changes. Measuring and drawing share spacing(),
 * so the drawn dots fit the measured width.
 */
package com.pellelix.mall.library.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager's adapter, the current one filled white, the others half
 * transparent. It is the pager's page listener and forwards every event to the one set on it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCount;
    private int mCurrent;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3 dp in pixels, e.g. 9 px at density 3.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        mCurrent = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Re-reads the page count from the pager's adapter. */
    public void notifyDataSetChanged() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        mCount = adapter == null ? 0 : adapter.getCount();
        // Keeps the highlighted dot inside the new count: with current at 4, shrinking to 3 pages
        // moves it to 2, and with no pages it becomes 0.
        if (mCurrent >= mCount) {
            mCurrent = Math.max(0, mCount - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Distance between the centres of two dots. */
    private float spacing() {
        // Twice the diameter, so the gap between two dots equals one diameter.
        return 4 * mRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spans from the first dot's left edge to the last dot's right edge: 3 dots of radius 9
        // give 2 × 36 + 18 = 90 px, plus padding.
        int w = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(mCount == 0 ? 0 : (mCount - 1) * spacing() + 2 * mRadius);
        int h = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount == 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the span between the first and last centres in the content width. With content
        // width 200, 3 dots and spacing 36, x = (200 − 72) / 2 = 64, so the centres fall at 64,
        // 100 and 136.
        float x = getPaddingLeft() + (contentWidth - (mCount - 1) * spacing()) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * spacing(), y, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the highlight; scroll offsets are forwarded but do not move it.
        mCurrent = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

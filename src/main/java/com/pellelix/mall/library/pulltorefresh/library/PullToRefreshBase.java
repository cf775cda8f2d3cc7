package com.pellelix.mall.library.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout holding a header loading view, the refreshable view made by the subclass and a
 * footer loading view. Dragging past the start (or end) of the refreshable view opens the header
 * (or footer); releasing it far enough starts a refresh, which lasts until {@link #onRefreshComplete()}.
 * Child views declared inside it in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called for a refresh from either end; isHeaderShown()/isFooterShown() tell which. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, START = 1, END = 2;
    /** The loading view opens by half the finger's travel. */
    private static final int FRICTION = 2;

    private final T mRefreshableView;
    private final View mHeader, mFooter;
    private final int mThreshold, mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    /** The end being pulled or refreshed. */
    private int mPull = NONE;
    private boolean mRefreshing;
    private float mStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createLoadingView(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = createLoadingView(context);
        super.addView(mHeader, -1, mHeader.getLayoutParams());
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, mFooter.getLayoutParams());
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so an upward drag pulls the footer. */
    protected abstract boolean isReadyForPullEnd();

    private View createLoadingView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        v.setVisibility(GONE);
        return v;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isHeaderShown() {
        return mHeader.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return mFooter.getVisibility() == VISIBLE;
    }

    /** The loading views selected by the flags, header first. */
    public List<View> getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        List<View> views = new ArrayList<View>();
        if (includeStart) views.add(mHeader);
        if (includeEnd) views.add(mFooter);
        return views;
    }

    /** Ends the running refresh and hides its loading view; does nothing when none is running. */
    public void onRefreshComplete() {
        if (mRefreshing) {
            reset();
        }
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && !mRefreshing && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPull = NONE;
                mStartY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return mPull != NONE || checkPullStart(ev.getY());
            default:
                return mPull != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPull = NONE;
                mStartY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == NONE) {
                    checkPullStart(ev.getY());
                } else {
                    updatePull(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPull != NONE && pullDistance(ev.getY()) >= mThreshold) {
                    startRefresh();
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull once the finger has moved past the slop towards an end the view is ready at. */
    private boolean checkPullStart(float y) {
        float dy = y - mStartY;
        boolean start = mMode.canPullStart() && isReadyForPullStart();
        boolean end = mMode.canPullEnd() && isReadyForPullEnd();
        if (start && dy > mTouchSlop) {
            mPull = START;
        } else if (end && dy < -mTouchSlop) {
            mPull = END;
        } else {
            if (!start && !end) {
                mStartY = y; // the view scrolls itself until it reaches an end
            }
            return false;
        }
        updatePull(y);
        return true;
    }

    private int pullDistance(float y) {
        float d = mPull == START ? y - mStartY : mStartY - y;
        return Math.max(0, (int) d / FRICTION);
    }

    private void updatePull(float y) {
        int d = pullDistance(y);
        View v = mPull == START ? mHeader : mFooter;
        v.getLayoutParams().height = d;
        v.setVisibility(VISIBLE);
        v.requestLayout();
        int label = d >= mThreshold ? R.string.pull_to_refresh_release_label
                : mPull == START ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label;
        ((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(label);
    }

    private void startRefresh() {
        mRefreshing = true;
        View v = mPull == START ? mHeader : mFooter;
        v.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        v.requestLayout();
        v.findViewById(R.id.pull_to_refresh_progress).setVisibility(VISIBLE);
        ((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (mPull == START) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void reset() {
        mPull = NONE;
        mRefreshing = false;
        for (View v : new View[]{mHeader, mFooter}) {
            v.setVisibility(GONE);
            v.findViewById(R.id.pull_to_refresh_progress).setVisibility(GONE);
        }
    }
}

/*
 * Pages a ViewPager through a list of ready-made views supplied by the caller, adding each view to
 * the container when the pager asks for it and removing it when the page is destroyed.
 */
package com.pellelix.mall.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per view of the list given to setViewList.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount returns 0 before setViewList is called; the given list is kept by
     * reference, not copied.
     */
    private List<View> viewList = new ArrayList<View>();

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view may still sit in a container, for instance when a new list reuses it, and addView
        // throws for a child that already has a parent, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after a new list is set. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Both touch hooks return false while mScrollable is false, so the pager neither intercepts its
 * children's touches nor pages by drag; setCurrentItem is not affected.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class CanDisableViewPager extends ViewPager {
    private boolean mScrollable = true;

    public CanDisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips super entirely when disabled, so ViewPager tracks no part of the
        // gesture.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}

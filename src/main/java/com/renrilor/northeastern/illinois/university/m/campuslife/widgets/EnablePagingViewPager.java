/*
 * Wraps the support-library ViewPager so page swiping can be switched off at runtime. While paging
 * is disabled, both touch hooks return false without reaching the pager, so it neither intercepts
 * nor consumes touches and child views receive them instead.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EnablePagingViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public EnablePagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enable) {
        pagingEnabled = enable;
    }
}

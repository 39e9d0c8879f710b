/*
 * Relays ViewPager page events to a SlidingTabLayout, where it moves the strip's indicator,
 * scrolls the tab row and recolors the tab text. Every event is then forwarded to the layout's
 * optional pageChangeListener. onPageScrollStateChanged records the scroll state that
 * onPageSelected checks later.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page change listener used to monitor page changes and update
 * the indicator position.
 * Also sends off events to the (optional) attached listener when the state changes.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private int scrollState;
    final SlidingTabLayout tabLayout;

    TabPageChangeListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageScrolled(
            int position, float positionOffset, int positionOffsetPixels) {
        final int tabCount = tabLayout.tabStrip.getChildCount();
        // Also rejects positions with no matching tab, because the strip calls below index
        // children by position.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            // When the page count is zero, don't do anything
            return;
        }

        tabLayout.tabStrip.setIndicatorPosition(position, positionOffset);

        View selectedTitle = tabLayout.tabStrip.getChildAt(position);
        // Scrolls past the current tab by the swiped fraction of its width; an offset of 0.5 on a
        // 200 px tab gives 100.
        int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth())
                : 0;
        tabLayout.scrollToTab(position, extraOffset);
        tabLayout.tabStrip.updateTextColors(position);
        
        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 0 is the idle scroll state
        if (scrollState == 0) {
        	tabLayout.tabStrip.setIndicatorPosition(position, 0f);
        	tabLayout.scrollToTab(position, 0);
        }
        for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
        	// Sets the selected state on every child, which also clears it on the previously
        	// selected tab.
        	tabLayout.tabStrip.getChildAt(i).setSelected(position == i);
        }

        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageSelected(position);
        }
    }

}

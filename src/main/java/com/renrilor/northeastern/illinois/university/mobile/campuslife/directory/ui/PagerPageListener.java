package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Keeps keyTagView's tag, the tab bar's visibility and the selected tab in step with the pager.
 */
class PagerPageListener implements ViewPager.OnPageChangeListener {
    final CoursesScreen screen;

    PagerPageListener(CoursesScreen paramCoursesScreen) {
        screen = paramCoursesScreen;
    }

    @Override
    public void onPageScrolled(int position, float s, int temp3) {
        // Scroll callbacks are ignored once onPageSelected has set pageSelecting.
        if ((screen.pageSelecting) || (screen.tabAdapter.tabKeys == null) || (screen.tabAdapter.tabKeys.length < position)) {
            return;
        }

        String localKeysValue = screen.tabAdapter.tabKeys[position];
        String localString = "";
        if ((screen.tabAdapter.tabTitles != null) && (screen.tabAdapter.tabTitles.length >= position)) {
            localString = screen.tabAdapter.tabTitles[position];
        }
        if (localKeysValue == null) {
            return;
        }
        // The tag holds the current page's key; the course dialog listeners read it from here.
        screen.keyTagView.setTag(localKeysValue);
        if (screen.isTabBarNeeded()) {
            screen.tabContainer.setVisibility(View.VISIBLE);
        } else {
            screen.tabContainer.setVisibility(View.GONE);
        }
        screen.tabAdapter.selectTab(position);
    }

    @Override
    public void onPageSelected(int position) {
        // Set first, so scroll callbacks that arrive while this selection is handled do nothing.
        screen.pageSelecting = true;

        if ((screen.tabAdapter.tabKeys == null) || (screen.tabAdapter.tabKeys.length < position)) {
            screen.pageSelecting = false;
            return;
        }

        String str = screen.tabAdapter.tabKeys[position];
        String localObject = "";
        if ((screen.tabAdapter.tabTitles != null) && (screen.tabAdapter.tabTitles.length >= position)) {
            localObject = screen.tabAdapter.tabTitles[position];
        }
        if (str == null) {
            return;
        }
        screen.keyTagView.setTag(str);
        if (screen.isTabBarNeeded()) {
            screen.tabContainer.setVisibility(View.VISIBLE);
        } else {
            screen.tabContainer.setVisibility(View.GONE);
        }
        screen.tabAdapter.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}

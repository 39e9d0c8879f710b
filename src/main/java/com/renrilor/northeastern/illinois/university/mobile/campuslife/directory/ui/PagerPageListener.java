/*
 * Keeps the courses screen in step with the pager on scrolling and on selection: both set the
 * header title's tag to the page's course code, show or hide the tab bar, and refresh that page.
 * pageSelecting is raised for the whole of onPageSelected and lowered on every exit from it, and
 * onPageScrolled returns at once while it is set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Keeps the header title's tag, the tab bar's visibility and the selected tab in step with the pager.
 */
class PagerPageListener implements ViewPager.OnPageChangeListener {
    final CoursesScreen screen;

    PagerPageListener(CoursesScreen coursesScreen) {
        screen = coursesScreen;
    }

    @Override
    public void onPageScrolled(int position, float s, int temp3) {
        // A null courseCodes array, or a position past its end, is ignored.
        if ((screen.pageSelecting) || (screen.pagerAdapter.courseCodes == null) || (screen.pagerAdapter.courseCodes.length <= position)) {
            return;
        }

        String courseCode = screen.pagerAdapter.courseCodes[position];
        String sectionTitle = "";
        if ((screen.pagerAdapter.sectionTitles != null) && (screen.pagerAdapter.sectionTitles.length > position)) {
            sectionTitle = screen.pagerAdapter.sectionTitles[position];
        }
        // A null course code leaves the tag and the tabs as they were.
        if (courseCode == null) {
            return;
        }
        screen.headerTitle.setTag(courseCode);
        if (screen.isTabBarNeeded()) {
            screen.tabs.setVisibility(View.VISIBLE);
        } else {
            screen.tabs.setVisibility(View.GONE);
        }
        screen.pagerAdapter.refreshPage(position);
    }

    @Override
    public void onPageSelected(int position) {
        // Raised first so scroll callbacks arriving during selection do not repeat this work.
        screen.pageSelecting = true;

        if ((screen.pagerAdapter.courseCodes == null) || (screen.pagerAdapter.courseCodes.length <= position)) {
            // Each early return lowers the flag again; otherwise later scroll updates would stay
            // blocked.
            screen.pageSelecting = false;
            return;
        }

        String courseCode = screen.pagerAdapter.courseCodes[position];
        String sectionTitle = "";
        if ((screen.pagerAdapter.sectionTitles != null) && (screen.pagerAdapter.sectionTitles.length > position)) {
            sectionTitle = screen.pagerAdapter.sectionTitles[position];
        }
        if (courseCode == null) {
            screen.pageSelecting = false;
            return;
        }
        screen.headerTitle.setTag(courseCode);
        if (screen.isTabBarNeeded()) {
            screen.tabs.setVisibility(View.VISIBLE);
        } else {
            screen.tabs.setVisibility(View.GONE);
        }
        screen.pagerAdapter.refreshPage(position);
        screen.pageSelecting = false;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}

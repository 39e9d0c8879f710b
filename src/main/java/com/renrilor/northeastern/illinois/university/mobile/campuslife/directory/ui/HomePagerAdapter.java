package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.TreeSet;

/**
 * Page count comes from the sorted modules, using the same 9 or 12 items per page rule as
 * HomeIconAdapter.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Static, so every instance and reader shares the latest items and screen.
     */
    public static DashboardItem[] items = null;
    public static HomeScreen homeScreen = null;
    private static int itemsPerPage = 9;
    /**
     * Stays 0, which means no pages, until notifyDataSetChanged runs.
     */
    private int pageCount = 0;

    public HomePagerAdapter(FragmentManager fm, HomeScreen screen, TreeSet modules) {
        super(fm);
        homeScreen = screen;
        items = (DashboardItem[]) modules.toArray(new DashboardItem[0]);
        this.pageCount = 0;
        if (homeScreen.isLargeScreen() && !homeScreen.hasSponsorText()) {
            itemsPerPage = 12;
        }
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        return new HomeScreen$HomeFragment(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after each notify the pager treats every page as
        // removed and asks for it again.
        return -2;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // Skips the recount once the screen is gone or finishing.
            if (homeScreen != null && homeScreen.getApplicationContext() != null
                    && !homeScreen.isFinishing()) {
                float offset;
                items = (DashboardItem[]) HomeScreen.getSortedModules()
                        .toArray(new DashboardItem[0]);
                // Integer division happens before the cast, so 20 items at 9 per page give 2.0.
                float divisor = (float) (items.length / itemsPerPage);
                if (items.length % itemsPerPage == 0) {
                    offset = 0.0f;
                } else {
                    offset = 0.5f;
                }
                // A partial page adds one: 20 items give round(2.5) = 3 pages, 18 items give 2,
                // and 0 items give 0.
                this.pageCount = Math.round(offset + divisor);
                if (HomeScreen.pageIndicator != null) {
                    // The page indicator is hidden when there are fewer than two pages.
                    if (this.pageCount < 2) {
                        HomeScreen.pageIndicator.setVisibility(View.GONE);
                    } else {
                        HomeScreen.pageIndicator.setVisibility(View.VISIBLE);
                    }
                }
                super.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}

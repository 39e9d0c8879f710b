package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.view.View;

/**
 * OnClickListener for the Tab.
 * It forwards all clicks on the tab to the attached ViewPager.
 */
class TabClickListener implements View.OnClickListener {
    final SlidingTabLayout tabLayout;

    TabClickListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v) {
        // Children are matched by identity and the first match wins. A view not in the strip
        // changes nothing.
        for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
            if (v == tabLayout.tabStrip.getChildAt(i)) {
            	tabLayout.viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}

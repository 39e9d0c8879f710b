/*
 * Gives the sliding tab strip one indicator color, fixed at construction, for every tab.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class RssFeedTabColorizer implements
        TabColorizer {

	final RssFeedFragment rssFeedFragment;
	final int color;

	RssFeedTabColorizer(RssFeedFragment rssFeedFragment, int tabTextColor) {
		this.rssFeedFragment = rssFeedFragment;
		color = tabTextColor;
	}

	@Override
    public int getIndicatorColor(int position) {
        // The position is ignored, so every tab shares the color.
        return color;
    }

}

package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class NewsTabColorizer implements TabColorizer {
	
	final int indicatorColor;
	final NewsScreenParentFragment owner;
	
	NewsTabColorizer(NewsScreenParentFragment owner, int color) {
		this.owner = owner;
		this.indicatorColor = color;
	}
	
	/**
	 * Returns indicatorColor for every position, so all tabs share one indicator color.
	 */
	@Override
	public int getIndicatorColor(int position) {
		return indicatorColor;
	}
}

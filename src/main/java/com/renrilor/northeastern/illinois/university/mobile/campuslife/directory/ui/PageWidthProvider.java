package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class PageWidthProvider implements TabColorizer {
	
	final int index;
	final NewsScreenParentFragment owner;
	
	PageWidthProvider(NewsScreenParentFragment owner, int index) {
		this.owner = owner;
		this.index = index;
	}
	
	/**
	 * Returns index for every position, so all tabs share one indicator color.
	 */
	@Override
	public int getIndicatorColor(int position) {
		return index;
	}
}

/*
 * Returns the same indicator color for every tab position. The color is fixed in the constructor
 * and the position is ignored.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class FixedColorProvider implements TabColorizer {

	final SportsFragment fragment;
	final int color;

	FixedColorProvider(SportsFragment fragment, int color) {
		this.fragment = fragment;
		this.color = color;
	}

	@Override
	public int getIndicatorColor(int position) {
		return color;
	}

}

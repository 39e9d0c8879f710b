/*
 * Gives every tab position the same indicator color, the value passed to the constructor;
 * getIndicatorColor never reads the stored screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class ConstantIntProvider implements TabColorizer {
	final DashboardScreen screen;
	ConstantIntProvider(DashboardScreen screen, int value) {
		this.screen = screen;
		this.value = value;
	}
	final int value;
	@Override
	public int getIndicatorColor(int position) {
		return value;
	}
}

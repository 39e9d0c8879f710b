/*
 * Supplies the header text for the second dining hall tab: the screen's restricted label followed
 * by the row count, so size 5 gives the label plus " (5)".
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class DiningHallSecondTabAdapter extends DiningHallListAdapter {
	final DiningHallScreen screen3;
	DiningHallSecondTabAdapter(DiningHallScreen screen,
			View[] headerTabList) {
		super(screen, headerTabList);
		screen3 = screen;
	}

	@Override
	protected String getHeaderText(int size) {

		return DiningHallScreen.restrictedLabel + " (" + size + ")";
	}
	
}

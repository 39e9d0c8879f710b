/*
 * Supplies the header text for the first dining hall tab: the screen's unrestricted label followed
 * by the row count, so a size of 3 gives the label plus " (3)".
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class DiningHallFirstTabAdapter extends DiningHallListAdapter {
	final DiningHallScreen screen2;	
	DiningHallFirstTabAdapter(DiningHallScreen screen,
			View[] headerTabList) {
		super(screen, headerTabList);
		screen2 = screen;
	}

	@Override
	protected String getHeaderText(int size) {

		return DiningHallScreen.unrestrictedLabel + " (" + size + ")";
	}
}

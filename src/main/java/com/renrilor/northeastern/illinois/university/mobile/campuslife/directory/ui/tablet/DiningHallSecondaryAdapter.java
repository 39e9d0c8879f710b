/*
 * Dining hall adapter that changes only the detail header from its base: the secondary header
 * followed by the day in brackets, e.g. day 3 ends in " (3)".
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

class DiningHallSecondaryAdapter extends TabletDiningHallAdapter {
	
	final TabletDiningHallScreen screen5;
	
	DiningHallSecondaryAdapter(final TabletDiningHallScreen screen5,
			final View[] views) {
		super(screen5, views);
		this.screen5 = screen5;
	}
	
	



	@Override
	protected String getDetailHeader(final int day) {
		
		return TabletDiningHallScreen.secondaryHeader + " (" + day
				+ ")";
	}

}

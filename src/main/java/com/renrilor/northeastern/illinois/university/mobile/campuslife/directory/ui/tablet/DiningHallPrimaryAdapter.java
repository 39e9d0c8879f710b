/*
 * Dining hall adapter that changes only the detail header from its base: the primary header
 * followed by the day in brackets, e.g. day 3 ends in " (3)".
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

class DiningHallPrimaryAdapter extends TabletDiningHallAdapter {
	
	final TabletDiningHallScreen screen4;
	
	DiningHallPrimaryAdapter(final TabletDiningHallScreen screen4,
			final View[] dateViews) {
		super(screen4, dateViews);
		this.screen4 = screen4;
	}

	@Override
	protected String getDetailHeader(final int day) {
		
		return TabletDiningHallScreen.primaryHeader + " (" + day
				+ ")";
	}

}

/*
 * Records the dining hall picked in a spinner as the screen's selected building.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.widget.AdapterView;

import com.school.model.DiningHall;

class DiningHallSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TabletDiningHallScreen screen;

	DiningHallSpinnerListener(final TabletDiningHallScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View v,
			final int pos, final long id) {
		// The cast requires every spinner item to be a DiningHall. Clearing the selection leaves
		// the last choice in place.
		this.screen.selectedBuilding = (DiningHall)parent.getItemAtPosition(pos);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do
	}
}

/*
 * Records the dining hall chosen in a spinner on the screen's selectedHall field, where other code
 * on the screen can read it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.AdapterView;

import com.school.model.DiningHall;

class DiningHallSpinnerListener implements AdapterView.OnItemSelectedListener {
	final DiningHallScreen screen;
	DiningHallSpinnerListener(DiningHallScreen owner) {
		screen = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int post, long id) {

		// Get the selected dining hall.
		DiningHall selectedHall = (DiningHall) parent.getItemAtPosition(post);
		// Clearing the spinner selection calls onNothingSelected, which is empty, so the last
		// chosen hall stays stored.
		screen.selectedHall = selectedHall;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}

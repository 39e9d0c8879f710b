/*
 * Click listener that empties the dining hall screen's search field in place through its Editable
 * rather than by setting new text.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class SearchClearListener implements View.OnClickListener {

	final DiningHallScreen screen;
	SearchClearListener(DiningHallScreen owner) {
		screen = owner;
	}

	@Override
	public void onClick(View arg0) {
		screen.searchField.getText().clear();
	}
}

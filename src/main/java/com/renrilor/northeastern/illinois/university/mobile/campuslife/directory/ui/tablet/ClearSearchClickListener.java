/*
 * Empties the dining screen's search field when the view this is attached to is clicked; the field
 * itself stays in place and only its text is cleared.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
	
	final TabletDiningHallScreen screen;

	ClearSearchClickListener(final TabletDiningHallScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(final View v) {
		this.screen.searchField.getText().clear();
	}
}

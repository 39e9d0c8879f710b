/*
 * Long-click handler for sports items that consumes every long click.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class SportsLongClickListener implements View.OnLongClickListener {
	final DashboardSportsFragment dashboardSportsFragment;

	SportsLongClickListener(DashboardSportsFragment dashboardSportsFragment) {
		super();
		this.dashboardSportsFragment = dashboardSportsFragment;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long click as handled, so no further long-click handling runs.
		return true;
	}
}

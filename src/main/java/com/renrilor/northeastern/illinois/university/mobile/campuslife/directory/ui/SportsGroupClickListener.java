/*
 * Group-click handler for the sports list that consumes every click.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

class SportsGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final DashboardSportsFragment dashboardSportsFragment;

	SportsGroupClickListener(DashboardSportsFragment dashboardSportsFragment) {
		super();
		this.dashboardSportsFragment = dashboardSportsFragment;
	}

	@Override
	public boolean onGroupClick(final ExpandableListView parent, final View v,
			final int groupPosition, final long id) {
		// Returning true marks the click as handled, so the list does not expand or collapse the
		// group itself.
		return true;
	}
}

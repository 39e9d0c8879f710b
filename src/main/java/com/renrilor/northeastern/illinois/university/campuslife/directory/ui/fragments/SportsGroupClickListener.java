/*
 * Consumes every group header tap by returning true, so the expandable list never expands or
 * collapses a group on click.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

class SportsGroupClickListener implements
		ExpandableListView.OnGroupClickListener {

	final SportsChildFragment mF;

	SportsGroupClickListener(SportsChildFragment sportsFragment) {
		mF = sportsFragment;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
		}

}

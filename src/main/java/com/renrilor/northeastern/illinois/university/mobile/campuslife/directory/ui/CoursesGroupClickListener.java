package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

class CoursesGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final CoursesFragment fragment;

    CoursesGroupClickListener(CoursesFragment fragment) {
        this.fragment = fragment;
    }
    /**
	 * <p>
	 * Handle touchscreen selections for the group headers in the Courses screen.
	 * In this, the headings do nothing on any click.
	 * </p>
	 * 
	 * @param parent the expandable list view item.
	 * @param view the expandable list group item in which the touch occurred.
	 * @param groupPosition the index of the group item that generated the click event.
	 * @param id the id of the row that was clicked.
	 */
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		// Returning true consumes the click, so the ExpandableListView never expands or collapses
		// a group on a header tap.
		return true;
	}
}
